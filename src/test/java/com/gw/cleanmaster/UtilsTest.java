/*
 * Runs the size-formatting, density, system, permission and reflective view-loading helpers with
 * fixed inputs, inside the app's Robolectric host so that manifest values and host memory can be
 * read.
 */
package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.gw.cleanmaster.model.ScoreItem;
import com.gw.cleanmaster.utils.DensityUtils;
import com.gw.cleanmaster.utils.PermissionUtils;
import com.gw.cleanmaster.utils.StorageUtils;
import com.gw.cleanmaster.utils.SystemUtils;
import com.plugin.ad.view.loader.ReflectiveViewLoader;

import org.junit.Test;

public class UtilsTest extends AppHost {

    @Test
    public void formatSizePicksTheLargestUnitReached() {
        // The unit switches once 1024 of the smaller unit is reached: 1023 stays in bytes, while
        // 1536 = 1.5 × 1024 becomes 1.5 KB.
        assertEquals("1023 B", StorageUtils.formatSize(1023));
        assertEquals("1.5 KB", StorageUtils.formatSize(1536));
        assertEquals("150 MB", StorageUtils.formatSize(150L << 20));
        // 99.5 MB keeps one decimal while 150 MB shows none.
        assertEquals("99.5 MB", StorageUtils.formatSize((long) (99.5 * (1 << 20))));
        assertEquals("3.0 GB", StorageUtils.formatSize(3L << 30));
    }

    private static void assertSize(ScoreItem size, float value, String unit) {
        assertEquals(value, size.value, 0.001f);
        assertEquals(unit, size.unit);
    }

    @Test
    public void sizeInfoStopsAtMegabytesOrGigabytes() {
        // getSizeInfoMb stops at MB, so 3 GiB is 3072 MB, while getSizeInfoGb goes on to GB; small
        // inputs stay in KB or B.
        assertSize(StorageUtils.getSizeInfoMb(3L << 30), 3072, "MB");
        assertSize(StorageUtils.getSizeInfoGb(3L << 30), 3, "GB");
        assertSize(StorageUtils.getSizeInfoGb(1536), 1.5f, "KB");
        assertSize(StorageUtils.getSizeInfoMb(512), 512, "B");
    }

    @Test
    public void densityConvertsEachUnit() {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = 2;
        metrics.scaledDensity = 3;
        metrics.xdpi = 144;
        // With density 2, scaledDensity 3 and xdpi 144, for a value of 10: px stays 10, dip is 10
        // × 2 = 20, sp is 10 × 3 = 30, pt is 10 × 144 / 72 = 20, in is 10 × 144 = 1440, mm is 1440
        // / 25.4 ≈ 56.69.
        assertEquals(10, DensityUtils.convertDimension(TypedValue.COMPLEX_UNIT_PX, 10, metrics), 0.001);
        assertEquals(20, DensityUtils.convertDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics), 0.001);
        assertEquals(30, DensityUtils.convertDimension(TypedValue.COMPLEX_UNIT_SP, 10, metrics), 0.001);
        assertEquals(20, DensityUtils.convertDimension(TypedValue.COMPLEX_UNIT_PT, 10, metrics), 0.001);
        assertEquals(1440, DensityUtils.convertDimension(TypedValue.COMPLEX_UNIT_IN, 10, metrics), 0.001);
        assertEquals(56.69, DensityUtils.convertDimension(TypedValue.COMPLEX_UNIT_MM, 10, metrics), 0.01);
        // An unknown unit code gives 0.
        assertEquals(0, DensityUtils.convertDimension(99, 10, metrics), 0.001);
        float density = app().getResources().getDisplayMetrics().density;
        assertEquals(5 * density, DensityUtils.toPixels(app(), 5), 0.001);
    }

    @Test
    public void systemUtilsReadTotalMemoryAndManifestValues() throws Exception {
        // getTotalMemory must report the same total as the host's own figure.
        assertEquals(hostMemTotal(), SystemUtils.getTotalMemory(app()));
        assertEquals("gw90029", SystemUtils.getMetaData(app(), "GW_CHANNEL"));
        // A missing meta-data key yields null.
        assertNull(SystemUtils.getMetaData(app(), "NO_SUCH_KEY"));
        assertEquals("1.0", SystemUtils.getVersionName(app()));
    }

    @Test
    public void permissionUtilsTellWhatTheManifestRequests() {
        assertTrue(PermissionUtils.hasPermission(app(), Manifest.permission.SYSTEM_ALERT_WINDOW));
        assertFalse(PermissionUtils.hasPermission(app(), Manifest.permission.CAMERA));
        // A null context yields false, not an exception.
        assertFalse(PermissionUtils.hasPermission(null, Manifest.permission.SYSTEM_ALERT_WINDOW));
    }

    /** A class that can be built as an ad view but has none of its methods. */
    public static class NotAnAdView {
        /**
         * Matches the constructor types passed to initView, so construction succeeds and only the
         * method lookups fail.
         */
        public NotAnAdView(Context context, String slot) {
        }
    }

    @Test
    public void viewLoaderGivesNullForAMissingClassOrMethod() {
        Class<?>[] types = {Context.class, String.class};
        Object[] args = {app(), "slot"};
        ReflectiveViewLoader missingClass = new ReflectiveViewLoader();
        missingClass.initView(app(), types, args, "com.example.NoSuchView");
        assertNull(missingClass.getView());
        // show and close must not throw when the view is null.
        missingClass.show();
        missingClass.close();

        ReflectiveViewLoader missingMethods = new ReflectiveViewLoader();
        missingMethods.initView(app(), types, args, NotAnAdView.class.getName());
        assertNull(missingMethods.getView());
        missingMethods.show();
        missingMethods.close();
    }
}
