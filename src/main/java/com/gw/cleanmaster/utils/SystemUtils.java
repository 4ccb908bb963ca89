/*
 * Static helpers that query the platform. They read the app version name and manifest meta-data
 * through PackageManager, connectivity through ConnectivityManager, and display metrics from
 * Resources. Memory comes from ActivityManager and /proc/meminfo.
 */
package com.gw.cleanmaster.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class SystemUtils {


	public static List<String[]> cachedLines = null;

    /**
     * Falls back to "1.0" only when the lookup throws. Otherwise it returns whatever versionName
     * the package holds.
     */
    public static String getVersionName(Context context) {
        String version = "1.0";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }



    /**
     * Returns "UNKNOWN" when the package is not found. A key absent from the meta-data bundle
     * gives null from getString.
     */
    public static String getMetaData(Context ctx, String metaKey) {
        String metaValue = "UNKNOWN";
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            metaValue = ai.metaData.getString(metaKey);
            LogUtils.logDebug("getMeta: " + metaValue);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtils.logDebug("getMeta: " + metaValue);
        }

        return metaValue;
    }


    /**
     * Returns true only when an active network exists, reports connected and is in
     * State.CONNECTED. A missing service, no active network or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean networkIsAllow=false;
        try{
            ConnectivityManager manager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkinfo = manager.getActiveNetworkInfo();
                if (networkinfo != null && networkinfo.isConnected()) {

                    if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }
        return networkIsAllow;


    }


    /**
     * A null context falls back to Resources.getSystem(), which lets DensityUtils.toPixels convert
     * without a context.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        Resources res;
        if (context == null) {
            res = Resources.getSystem();
        } else {
            res = context.getResources();
        }

        return res.getDisplayMetrics();

    }

    /**
     * Returns ActivityManager's figure for available memory, in bytes.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Uses the first line of /proc/meminfo, second whitespace-separated field, in kB, then scales
     * to bytes. For example, "MemTotal: 3901234 kB" gives 3901234 * KB. Any read or parse
     * failure returns 0.
     */
    public static long getTotalMemory(Context context) {
        String line;

        long memTotal = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);

            // The loop exits after the first line, so only that line is parsed. The reader is
            // closed inside the loop before the break.
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\\s+");


                for (String field : fields) {
                    // Each field is logged only when LogUtils.DEBUG is set.
                    LogUtils.logInfo(SystemUtils.class,field + "\t");
                }

                // fields[0] is the label, so fields[1] is the number. It is parsed as an int and
                // widened to long.
                memTotal = Integer.parseInt(fields[1]);

                reader.close();

                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return memTotal * StorageUtils.KB;
    }



}
