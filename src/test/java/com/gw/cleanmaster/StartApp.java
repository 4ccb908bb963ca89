/*
 * Prints and saves what the launched app shows, without asserting anything. The class setup starts
 * the server before start runs, and the class teardown stops it afterwards. Inside start, the host
 * figures must be registered before the launcher activity is built, so the screen reads them while
 * it sets itself up; the looper is then driven for about a second before the texts are read and
 * the screen is drawn.
 */
package com.gw.cleanmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gw.cleanmaster.view.floatview.CircleProgressBar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.SdkStatusServer;

/**
 * The app's start under Robolectric, run by the README's start command; not a test. The SDK
 * status stand-in runs, enabling this app, and the status request is pointed at it; Robolectric
 * creates App from the manifest; the launcher activity is opened from the launcher intent. It
 * prints the main screen's texts and saves a PNG of the screen to target/main-screen.png. The
 * host figures Robolectric lacks, available memory and storage, are this machine's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static SdkStatusServer statusServer;

    @BeforeClass
    public static void startStatusStandIn() throws IOException {
        statusServer = new SdkStatusServer(0, "com.gw.cleanmaster");
        statusServer.useAsProxy();
        System.out.println("SDK status stand-in on 127.0.0.1:" + statusServer.getPort());
    }

    @AfterClass
    public static void stopStatusStandIn() {
        statusServer.stop();
    }

    private static void useHostFigures(Application app) throws IOException {
        // /proc/meminfo gives MemAvailable in kB; the digits are kept and multiplied by 1024, so
        // "MemAvailable: 2048000 kB" becomes 2097152000 bytes.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemAvailable:")) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                info.availMem = Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
            }
        }
        // The root file system's total, free and usable bytes, divided into ShadowStatFs blocks,
        // are registered for the data directory.
        File root = new File("/");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (root.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (root.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (root.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, so only visible content is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty TextView is neither a CircleProgressBar nor a ViewGroup, so it prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof CircleProgressBar) {
            // The ring's value is read from its private progress field by reflection.
            System.out.println("  " + ReflectionHelpers.getField(view, "progress") + "%");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        useHostFigures(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent, not from a name written
        // here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        // About a second in 20 ms steps: each sleep lets background threads work, and each idle
        // runs what they posted to the main looper.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = main.getWindow().getDecorView();
        System.out.println(app.getClass().getName() + " started " + launcher.getName() + "; its texts:");
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so its target folder must
        // already exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the main screen to " + png.getPath());
    }
}
