package com.gw.cleanmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.gw.cleanmaster.manager.ProcessScanner;
import com.gw.cleanmaster.manager.TgStatusManager;
import com.gw.cleanmaster.service.CoreService;
import com.gw.cleanmaster.utils.ToastUtils;
import com.gw.cleanmaster.view.floatview.CircleProgressBar;
import com.gw.cleanmaster.view.floatview.FloatWindowShowUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.SdkStatusServer;

/**
 * Base of the tests: the host parts Robolectric lacks (a bound CoreService, installed apps,
 * running processes), the SDK status stand-in that every App start asks, and the reset of the
 * app's singletons, which outlive one test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    private static SdkStatusServer statusServer;

    /** The stand-in enables no package, so App starts store status 0 and load nothing. */
    @BeforeClass
    public static void pointStatusRequestsAtStandIn() throws IOException {
        if (statusServer == null) {
            statusServer = new SdkStatusServer(0);
        }
        statusServer.useAsProxy();
    }

    @After
    public void resetAppSingletons() throws IOException {
        ReflectionHelpers.setStaticField(TgStatusManager.class, "INSTANCE", null);
        FloatWindowShowUtils ball = ReflectionHelpers.getStaticField(FloatWindowShowUtils.class, "instance");
        if (ball != null && ball.isShowing()) {
            ball.hide();
        }
        ReflectionHelpers.setStaticField(FloatWindowShowUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(FloatWindowShowUtils.class, "activityManager", null);
        ReflectionHelpers.setStaticField(ToastUtils.class, "toast", null);
        ReflectionHelpers.setField(ProcessScanner.getInstance(), "scanning", false);
        pointStatusRequestsAtStandIn();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ActivityManager activityManager() {
        return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
    }

    static void installApp(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * A user app (2 MB), a whitelisted user app (1 MB), a system app and this app, each running
     * one process.
     */
    static void runDeviceProcesses() {
        installApp("com.demo.alpha", "Alpha", false);
        installApp("com.tencent.mm", "WeChat", false);
        installApp("com.android.phone", "Phone", true);
        shadowOf(activityManager()).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.demo.alpha", 2048, null),
                new ActivityManager.RunningAppProcessInfo("com.tencent.mm", 1024, null),
                new ActivityManager.RunningAppProcessInfo("com.android.phone", 4096, null),
                new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 512, null)));
    }

    /** A running service of the package, in the process pid. */
    static ActivityManager.RunningServiceInfo service(String packageName, int pid) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(packageName, packageName + ".Service" + pid);
        info.pid = pid;
        return info;
    }

    /** bindService does not create a service under Robolectric: hand over CoreService's binder. */
    static void bindCoreService() {
        CoreService service = Robolectric.setupService(CoreService.class);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app(), CoreService.class), new ComponentName(app(), CoreService.class),
                service.onBind(null));
    }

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

    /** The overlay windows, of the system type the ball uses. */
    static List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : windows.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == 2010) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /** Runs the main looper until the condition holds, while the app's worker threads go on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
