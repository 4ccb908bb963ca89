/*
 * Wraps android.util.Log so that nothing is written unless the shared DEBUG flag, false by
 * default, is set. logInfo tags with the class name and the others tag with "sage".
 */
package com.gw.cleanmaster.utils;

import android.util.Log;

public class LogUtils {

    public static boolean DEBUG = false;

    public static void logInfo(Class<?> className, String info) {
        if (DEBUG) {
            Log.i(className.getName(), info);
        }
    }

    public static void logDebug(String text) {
        if (DEBUG) {
            Log.d("sage", text);
        }
    }

    public static void logError(String text) {
        if (DEBUG) {
            Log.e("sage", text);
        }
    }


}
