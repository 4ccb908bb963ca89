package com.gw.cleanmaster.model;

/**
 * Plain holder pairing a size value with its unit label, such as 1.5 and "MB".
 */
public class ScoreItem {
	public float value;
	public String unit;
}
