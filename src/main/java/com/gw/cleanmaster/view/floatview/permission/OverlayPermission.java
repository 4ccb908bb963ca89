package com.gw.cleanmaster.view.floatview.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permission to draw over other apps, which the floating ball needs.
 */
public class OverlayPermission {
    private static final OverlayPermission INSTANCE = new OverlayPermission();

    public static OverlayPermission getInstance() {
        return INSTANCE;
    }

    /**
     * From API 23 the user grants it in the system settings; below that the manifest entry grants it.
     */
    public boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Opens the system screen that grants the permission to this package.
     */
    public void requestPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
