package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.gw.cleanmaster.config.Constants;
import com.gw.cleanmaster.manager.AppWhitelist;
import com.gw.cleanmaster.manager.ProcessScanner;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AppStartTest extends AppHost {

    @Test
    public void startReadsTheConfigAndPreparesWhitelistAnalyticsAndScanner() {
        assertTrue(UMConfigure.getInitStatus());
        assertEquals("90029", UMConfigure.sChannel);

        Constants.productCode = "changed";
        ((App) app()).onCreate();
        assertEquals("90029", Constants.productCode);
        assertTrue(AppWhitelist.getInstance().contains("com.tencent.mobileqq"));
        assertTrue(AppWhitelist.getInstance().contains("com.tencent.mm"));
        ProcessScanner.getInstance().forceStopPackage("com.demo.alpha");
        assertEquals("com.demo.alpha", shadowOf(activityManager()).getBackgroundPackage());
    }

    private static boolean nativeLibraryLoaded() throws IOException {
        return new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains("libtencentmusicsdk.so");
    }

    @Test
    public void nativeLibraryIsLoadedOnlyWhenTheStoredStatusIsEnabled() throws Exception {
        SharedPreferences prefs = app().getSharedPreferences("appConfig", 0);
        waitFor(() -> prefs.contains("tglastt"));
        assertFalse(nativeLibraryLoaded());

        prefs.edit().putInt("tgcurstatus", 1).commit();
        ((App) app()).onCreate();
        assertTrue(nativeLibraryLoaded());
    }
}
