/*
 * Converts a value given in a TypedValue unit to pixels using a DisplayMetrics. toPixels fetches
 * the metrics through SystemUtils.getDisplayMetrics and converts dp.
 */
package com.gw.cleanmaster.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DensityUtils {

    /**
     * Points are 1/72 inch and 0.03937008 is inches per millimetre, so both scale by xdpi. For
     * example, 16 dip at density 2.0 gives 32. Any other unit returns 0.
     */
    public static float convertDimension(int unit, float value, DisplayMetrics metrics) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                return value;

            case TypedValue.COMPLEX_UNIT_DIP:
                return value*metrics.density;

            case TypedValue.COMPLEX_UNIT_SP:
                return value*metrics.scaledDensity;

            case TypedValue.COMPLEX_UNIT_PT:
                return value*metrics.xdpi*(1.0f/72);

            case TypedValue.COMPLEX_UNIT_IN:
                return value*metrics.xdpi;

            case TypedValue.COMPLEX_UNIT_MM:
                return value*metrics.xdpi*0.03937008f;
        }
        return 0;



    }

    public static float toPixels( Context context,float dp) {
        DisplayMetrics metrics = SystemUtils.getDisplayMetrics(context);

        return convertDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }


}
