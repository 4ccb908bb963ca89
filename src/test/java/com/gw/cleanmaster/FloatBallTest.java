package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gw.cleanmaster.manager.AppWhitelist;
import com.gw.cleanmaster.manager.ProcessScanner;
import com.gw.cleanmaster.model.AppInfo;
import com.gw.cleanmaster.service.CoreService;
import com.gw.cleanmaster.view.floatview.CircleProgressBar;
import com.gw.cleanmaster.view.floatview.FloatWindowShowUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloatBallTest extends AppHost {

    private static void touch(View ball, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static WindowManager.LayoutParams position(View ball) {
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    @Test
    public void ballShowsMemoryUseMovesSnapsToASideAndCleansOnATap() throws Exception {
        runDeviceProcesses();
        setAvailableMemory(hostMemTotal() / 2);
        FloatWindowShowUtils.getInstance(app()).show();
        View ball = overlays().get(0);
        CircleProgressBar ring = (CircleProgressBar) ((ViewGroup) ball).getChildAt(0);
        waitFor(() -> progress(ring) == 50);
        assertEquals(2, (int) ReflectionHelpers.getField(ring, "colorLevel"));

        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 200);
        assertEquals(90, position(ball).x);
        assertEquals(190, position(ball).y);
        touch(ball, MotionEvent.ACTION_UP, 250, 300);
        int right = app().getResources().getDisplayMetrics().widthPixels - ball.getLayoutParams().width;
        assertEquals(right, position(ball).x);
        assertEquals(290, position(ball).y);
        SharedPreferences saved = app().getSharedPreferences("ffffloatloc", 0);
        assertEquals(right, saved.getInt("xxxxpositionx", -1));
        assertEquals(290, saved.getInt("xxxxpositiony", -1));

        FloatWindowShowUtils.getInstance(app()).hide();
        FloatWindowShowUtils.getInstance(app()).show();
        ball = overlays().get(0);
        assertEquals(right, position(ball).x);
        assertEquals(290, position(ball).y);

        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 12, 12);
        assertEquals("正在加速…", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "清理完成，共释放 2.0 MB 内存".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("com.demo.alpha", shadowOf(activityManager()).getBackgroundPackage());
        assertEquals(0, position(ball).x);
    }

    private static AppInfo process(String packageName, long memorySize) {
        AppInfo info = new AppInfo(packageName, 1, 1);
        info.memorySize = memorySize;
        return info;
    }

    @Test
    public void cleanUnlistedStopsAndDropsOnlyAppsOutsideTheWhitelist() {
        List<AppInfo> scanned = new ArrayList<>(List.of(process("com.demo.alpha", 3 << 20),
                process("com.tencent.mm", 1 << 20), process("com.demo.beta:remote", 5 << 20)));
        assertTrue(AppWhitelist.getInstance().contains("com.tencent.mm"));
        assertEquals(8 << 20, ProcessScanner.getInstance().cleanUnlisted(scanned));
        assertEquals(1, scanned.size());
        assertEquals("com.tencent.mm", scanned.get(0).packageName);
        assertEquals("com.demo.alpha", shadowOf(activityManager()).getBackgroundPackage());
    }

    @Test
    public void aShowThatTheWindowManagerRefusesLeavesNoRefreshTimer() throws Exception {
        FloatWindowShowUtils ball = FloatWindowShowUtils.getInstance(app());
        WindowManager windows = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        ReflectionHelpers.setField(ball, "windowManager", Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("overlay permission not granted");
                    }
                    return method.invoke(windows, args);
                }));
        try {
            ball.show();
            throw new AssertionError("the refused window was taken as shown");
        } catch (WindowManager.BadTokenException expected) {
        }
        Thread.sleep(100);
        assertFalse(((Handler) ReflectionHelpers.getField(ball, "refreshHandler")).hasMessages(0));
    }

    @Test
    public void scanListenerHearsTheServiceScanThatCountsEachProcessOnceAndCleans() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        installApp("com.demo.music", "Music", false);
        installApp("com.demo.notes", "Notes", false);
        shadowOf(activityManager()).setServices(Arrays.asList(service("com.demo.music", 5120),
                service("com.demo.music", 5120), service("com.demo.notes", 3072), service("com.demo.gone", 2048)));
        List<String> heard = new ArrayList<>();
        ProcessScanner.getInstance().setScanListener(new CoreService.ScanListener() {
            public void onScanStarted(Context context) {
                heard.add("started");
            }

            public void onItemScanned(Context context, int progress, AppInfo appInfo) {
                heard.add(progress + " " + appInfo.label);
            }

            public void onMemoryUpdated(int position, long memorySize) {
                heard.add(position + " +" + memorySize);
            }

            public void onScanFinished(Context context, List<AppInfo> result) {
                heard.add("finished " + result.size());
            }
        });
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(List.of("started", "1 Music", "2 Notes", "finished 2"), heard);
        assertEquals("清理完成，共释放 8.0 MB 内存", ShadowToast.getTextOfLatestToast());
    }
}
