package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.gw.cleanmaster.act.MainActivity;
import com.gw.cleanmaster.act.UninstallActivity;
import com.gw.cleanmaster.view.floatview.CircleProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MainScreenTest extends AppHost {

    /** MemTotal of the host's /proc/meminfo, in bytes. */
    static long hostMemTotal() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            return Long.parseLong(reader.readLine().replaceAll("\\D+", "")) * 1024;
        }
    }

    static void setAvailableMemory(long bytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = bytes;
        shadowOf(activityManager()).setMemoryInfo(info);
    }

    static int progress(CircleProgressBar ring) {
        return ReflectionHelpers.getField(ring, "progress");
    }

    private static String opened(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void ringsShowUsedSharesAndRowsOpenTheirScreens() throws Exception {
        setAvailableMemory(hostMemTotal() / 4);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 30, 25);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 75, 75);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CircleProgressBar memory = main.findViewById(R.id.circle_progress_bar4);
        CircleProgressBar storage = main.findViewById(R.id.circle_progress_bar3);
        waitFor(() -> progress(storage) != 30);
        assertEquals(75, progress(memory));
        assertEquals(50, progress(storage));

        assertEquals("手机加速", ((TextView) main.findViewById(R.id.main_item_memory)).getText().toString());
        assertEquals(SettingActivity.class.getName(), opened(main, R.id.title_right_button));
        assertEquals(MemoryCleanActivity.class.getName(), opened(main, R.id.main_item_memory));
        assertEquals(MemoryCleanActivity.class.getName(), opened(main, R.id.circle_progress_bar4));
        assertEquals(UninstallActivity.class.getName(), opened(main, R.id.main_item_uninstall));
    }

    @Test
    public void storageRingLeavesOutExternalStorageThatIsNotMounted() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 30, 25);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CircleProgressBar storage = main.findViewById(R.id.circle_progress_bar3);
        waitFor(() -> progress(storage) != 30);
        assertEquals(75, progress(storage));
    }
}
