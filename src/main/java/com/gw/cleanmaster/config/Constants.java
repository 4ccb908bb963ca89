/*
 * Holds one public static, non-final product code string shared app-wide.
 */
package com.gw.cleanmaster.config;

public class Constants {

	public static String productCode = "90029";
}
