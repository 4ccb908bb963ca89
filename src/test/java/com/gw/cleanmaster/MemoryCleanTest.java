package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gw.cleanmaster.act.MainActivity;
import com.gw.cleanmaster.service.CoreService;
import com.gw.cleanmaster.view.risenumber.RiseNumberTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class MemoryCleanTest extends AppHost {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsUserAppsAndClearStopsTheCheckedOnes() throws Exception {
        runDeviceProcesses();
        bindCoreService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_item_memory).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        MemoryCleanActivity clean = Robolectric.buildActivity(MemoryCleanActivity.class, open).setup().get();
        waitFor(() -> (int) ReflectionHelpers.getField(clean, "runningCount") == 2);

        ListView list = clean.findViewById(R.id.listview);
        View alpha = list.getAdapter().getView(0, null, list);
        View wechat = list.getAdapter().getView(1, null, list);
        assertEquals("Alpha", text(alpha, R.id.name));
        assertEquals("2.0 MB", text(alpha, R.id.memory));
        assertTrue(((RadioButton) alpha.findViewById(R.id.choice_radio)).isChecked());
        assertEquals(View.GONE, alpha.findViewById(R.id.whitelist).getVisibility());
        assertEquals("WeChat", text(wechat, R.id.name));
        assertFalse(((RadioButton) wechat.findViewById(R.id.choice_radio)).isChecked());
        assertEquals(View.VISIBLE, wechat.findViewById(R.id.whitelist).getVisibility());
        assertEquals("正在运行的进程：2 个", text(clean.getWindow().getDecorView(), R.id.main_scan_tv_count));
        waitFor(() -> text(clean.getWindow().getDecorView(), R.id.textCounter).equals("2.00"));
        assertEquals("MB", text(clean.getWindow().getDecorView(), R.id.sufix));
        assertNull(clean.findViewById(R.id.title_iv_back));

        wechat.findViewById(R.id.choice_radio).performClick();
        assertEquals("3.00", text(clean.getWindow().getDecorView(), R.id.textCounter));
        assertEquals("MB", text(clean.getWindow().getDecorView(), R.id.sufix));
        wechat.findViewById(R.id.choice_radio).performClick();
        assertEquals("2.00", text(clean.getWindow().getDecorView(), R.id.textCounter));

        clean.findViewById(R.id.clear_button).performClick();
        waitFor(clean::isFinishing);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("正在运行的进程：1 个", text(clean.getWindow().getDecorView(), R.id.main_scan_tv_count));
        assertEquals("com.demo.alpha", shadowOf(activityManager()).getBackgroundPackage());
        assertEquals("清理完成，共释放 2.0 MB 内存", ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(clean).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("2.0 MB", result.getStringExtra("text"));
    }

    @Test
    public void serviceScanCountsEachProcessOfAPackageOnceAndSkipsUnknownPackages() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        installApp("com.demo.music", "Music", false);
        installApp("com.demo.notes", "Notes", false);
        shadowOf(activityManager()).setServices(Arrays.asList(
                service("com.demo.music", 5120), service("com.demo.notes", 3072), service("com.demo.music", 1024),
                service("com.demo.music", 5120), service("com.demo.gone", 2048)));
        bindCoreService();
        MemoryCleanActivity clean = Robolectric.buildActivity(MemoryCleanActivity.class).setup().get();
        waitFor(() -> (int) ReflectionHelpers.getField(clean, "runningCount") > 0);

        ListView list = clean.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View music = list.getAdapter().getView(0, null, list);
        assertEquals("Music", text(music, R.id.name));
        assertEquals("6.0 MB", text(music, R.id.memory));
        assertEquals("3.0 MB", text(list.getAdapter().getView(1, null, list), R.id.memory));
        waitFor(() -> !((RiseNumberTextView) clean.findViewById(R.id.textCounter)).isRunning());
        assertEquals("9.00", text(clean.getWindow().getDecorView(), R.id.textCounter));
    }

    @Test
    public void forceStopProcessStopsThePackageOfASubProcess() {
        CoreService service = Robolectric.setupService(CoreService.class);
        service.forceStopProcess("com.demo.alpha:remote");
        assertEquals("com.demo.alpha", shadowOf(activityManager()).getBackgroundPackage());
    }
}
