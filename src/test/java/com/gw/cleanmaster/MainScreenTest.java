package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.gw.cleanmaster.act.MainActivity;
import com.gw.cleanmaster.act.UninstallActivity;
import com.gw.cleanmaster.view.floatview.CircleProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;


public class MainScreenTest extends AppHost {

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

        assertNull(main.findViewById(R.id.title_iv_back));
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
