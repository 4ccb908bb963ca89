/*
 * Has only a constructor that takes a Context and ignores it.
 */
package com.gw.cleanmaster.utils;

import android.content.Context;

public class BootStartUtils {

    public BootStartUtils(Context context) {
    }

}
