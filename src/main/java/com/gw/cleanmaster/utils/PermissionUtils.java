/*
 * Tells whether the app's own package lists a given permission among those it requests in its
 * manifest.
 */
package com.gw.cleanmaster.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * Returns false for a null context or PackageManager, when the package lookup throws, or when
     * no requested name equals the argument exactly. The check is against requested names only, by
     * exact string equality.
     */
    public static boolean hasPermission(Context context,String permission){

        if(context==null){
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if(pm==null){
            return false;
        }

        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = pInfo.requestedPermissions;

            if (null != permissions && permissions.length > 0) {

                for (String p : permissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
        }
        catch(PackageManager.NameNotFoundException e){

        }

        return false;

    }
}
