/*
 * Shows a small draggable overlay window holding a CircleProgressBar that displays system memory
 * use. show() builds the window, adds it through WindowManager and starts a Timer whose task posts
 * a message each second. refreshHandler then reads /proc/meminfo and ActivityManager and sets the
 * bar's percent and colour level. Touches drag the window, a quick tap shows a toast, and on
 * release the window snaps to the nearer side edge, with its position saved to SharedPreferences
 * for the next show(). hide() removes the window and stops the timer.
 */
package com.gw.cleanmaster.view.floatview;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gw.cleanmaster.R;
import com.gw.cleanmaster.manager.ProcessScanner;
import com.gw.cleanmaster.model.AppInfo;
import com.gw.cleanmaster.service.CoreService;
import com.gw.cleanmaster.utils.LogUtils;
import com.gw.cleanmaster.utils.PermissionUtils;
import com.gw.cleanmaster.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowShowUtils {
    private WindowManager.LayoutParams layoutParams = null;
    private WindowManager windowManager = null;
    /**
     * Set after the window is added and cleared by hide(). show() returns early while it is true.
     */
    private boolean showing;
    private int screenWidth;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * The window's side in pixels, set in show(). snapToEdge uses it for the right-edge position.
     */
    private int iconSize;
    private Context context;
    private FrameLayout container;
    private CircleProgressBar progressBar;

    private Timer refreshTimer;


    SharedPreferences prefs;

    private static FloatWindowShowUtils instance;

    /**
     * Keeps the application context rather than the caller's. The screen width is read only here,
     * once.
     */
    public FloatWindowShowUtils(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("ffffloatloc", Context.MODE_PRIVATE);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;


    }

    /**
     * Adds 0.1 before truncating. For example, 30 dp at density 2.75 gives 82.6, which truncates
     * to 82.
     */
    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.1f);
    }

    /**
     * Only the first call's context is used. Later calls return the same instance.
     */
    public static FloatWindowShowUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatWindowShowUtils.class) {
                if (instance == null) {
                    instance = new FloatWindowShowUtils(context);
                }
            }
        }
        return instance;
    }


    static ActivityManager activityManager;
    private static int ignoredCount = 0;


    /**
     * Reads MemTotal in kB from the first line of /proc/meminfo by stripping non-digits, and
     * converts available bytes to kB. It returns the used share truncated to an int. For example,
     * a total of 4,000,000 kB with 1,024,000,000 available bytes (1,000,000 kB) gives 75. An
     * IOException leaves the result at 1.
     */
    public static int getMemoryUsagePercent(Context context) {
        int percent = 1;

        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(
                    fileReader, 2048);
            String firstLine = reader.readLine();
            String memTotalText = firstLine.substring(firstLine.indexOf("MemTotal:"));
            reader.close();
            long memTotal = Integer.parseInt(memTotalText.replaceAll("\\D+", ""));
            long availSize = getAvailableMemory(context) / StorageUtils.KB;
            percent = (int) ((float) (memTotal - availSize) / memTotal * 100);
        } catch (IOException e) {
            e.printStackTrace();
        }


        return percent;


    }

    private static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        getActivityManager(context).getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Cached in a static field on first use and reused by every later call.
     */
    private static ActivityManager getActivityManager(final Context context) {
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }



    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created this instance. Timer messages therefore reach progressBar there, not on the Timer
     * thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int percent = FloatWindowShowUtils.getMemoryUsagePercent(context);

            // Bands: 20 to 39 gives level 1, 40 to 59 level 2, 60 to 79 level 3 and 80 to 100
            // level 4. Anything else, such as a value below 20, falls to level 1.
            if (percent >= 20 & percent < 40) {
                progressBar.setProgressAndColor(percent, 1);
            } else if (percent >= 40 & percent < 60) {
                progressBar.setProgressAndColor(percent, 2);
            } else if (percent >= 60 & percent < 80) {
                progressBar.setProgressAndColor(percent, 3);
            } else if (percent >= 80 & percent < 101) {
                progressBar.setProgressAndColor(percent, 4);
            } else {
                progressBar.setProgressAndColor(percent, 1);
            }
        }
    };


    /**
     * rawX and rawY hold the last touch position on screen. downX and downY hold where the finger
     * landed inside the window, kept so that dragging preserves that offset.
     */
    private float rawX;
    private float rawY;

    private float downX;
    private float downY;

    private float moveX;
    private long downTime;

    /**
     * With LEFT|TOP gravity, x and y are the window's top-left corner, so subtracting the
     * in-window offset keeps the same point under the finger. A touch at raw (500, 800) that began
     * at (20, 25) inside the window puts it at (480, 775).
     */
    private void updateFloatPosition() {
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(container, layoutParams);
    }

    /**
     * Only x snaps; y stays where the window was dropped. With a 1080 px screen and a 90 px icon,
     * a release at raw x 700 is past the centre at 540, so x becomes 990. Both coordinates are
     * saved under the keys that show() reads.
     */
    private void snapToEdge() {
        LogUtils.logDebug("upup: " + rawX);
        int screenCenter = screenWidth / 2;
        if ((int) rawX < screenCenter) {
            layoutParams.x = 0;
        } else {
            layoutParams.x = screenWidth - iconSize;
        }

        prefs.edit().putInt("xxxxpositionx", layoutParams.x).commit();
        prefs.edit().putInt("xxxxpositiony", layoutParams.y).commit();
        windowManager.updateViewLayout(container, layoutParams);
    }


    public void show() {

        // Checks only that the permission is listed in the manifest. Without it, no window is
        // added.
        boolean permisoSystemAlert = PermissionUtils.hasPermission(context, android.Manifest.permission.SYSTEM_ALERT_WINDOW);
        LogUtils.logDebug("system.alert.permission: " + permisoSystemAlert);

        if (!permisoSystemAlert) {
            return;
        }


        // Prevents adding a second window and timer while one is already showing.
        if (showing) return;

        LogUtils.logDebug("showWindows!");

        if (null == windowManager) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = context.getPackageName();
        int dpSize = 30;
        iconSize = dpToPx(context,dpSize);
        layoutParams.width = iconSize;

        layoutParams.height = iconSize;
        // NOT_FOCUSABLE keeps key input with other windows. NOT_TOUCH_MODAL passes touches outside
        // this small window to whatever lies behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // system error window type, drawn above other apps
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_8888;




        // Top-left gravity makes x and y absolute screen offsets, which the drag and snap
        // arithmetic rely on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;


        // Without a saved position, the window starts at the right edge, 100 dp from the top.
        int xx = prefs.getInt("xxxxpositionx", screenWidth - iconSize);
        int yy = prefs.getInt("xxxxpositiony", dpToPx(context, 100));

        LogUtils.logDebug("x : " + xx + " y: " + yy + " h:" + height);





        layoutParams.x = xx;
        layoutParams.y = yy;


        // A fresh container and bar are made on each show(), because hide() drops the old
        // container.
        container = new FrameLayout(context);
        container.setBackgroundResource(R.drawable.float_rrr_icon);

        progressBar = new CircleProgressBar(context);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        container.addView(progressBar);

        windowManager.addView(container, layoutParams);
        showing = true;

        // Fires after 1 ms and then every second. The task only posts a message, leaving view work
        // to refreshHandler. Started only once the window is added, so a failed add leaves no timer.
        refreshTimer = new Timer();
        RefreshTask refreshTask = new RefreshTask();
        refreshTimer.schedule(refreshTask, 1, 1000);




        // Returns true for every event, so this listener consumes the whole gesture. The view's
        // own handling, including the click listener set above, does not run.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Raw coordinates are read before the switch so that updateFloatPosition and
                // snapToEdge use this event's position.
                rawX = motionEvent.getRawX();
                rawY = motionEvent.getRawY();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // getX and getY are relative to the window, which gives the grab offset
                        // used while dragging.
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        float deltaX = motionEvent.getX() - downX;
                        float deltaY = motionEvent.getY() - downY;
                        long time = System.currentTimeMillis() - downTime;
                        // Moves the window to the final position before snapping, so the release
                        // point is applied even if no move events came.
                        updateFloatPosition();

                        // a short touch with little movement counts as a tap
                        if (Math.abs(deltaX) < 11 && Math.abs(deltaY) < 11 && time < 300) {
                            // On a tap, replaces the ProcessScanner's scan listener with this one
                            // and then shows a toast.
                            ProcessScanner.getInstance().setScanListener(new CoreService.ScanListener() {
                                @Override
                                public void onScanStarted(Context context) {

                                }

                                @Override
                                public void onItemScanned(Context context, int total, AppInfo appInfo) {

                                }

                                @Override
                                public void onScanFinished(Context context, List<AppInfo> result) {

                                }

                                @Override
                                public void onMemoryUpdated(int position, long memorySize) {

                                }
                            });
                            Toast.makeText(context, R.string.floating_ball_click_speeding, Toast.LENGTH_SHORT).show();
                        }
                        snapToEdge();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateFloatPosition();
                        moveX = motionEvent.getX();

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;

                }
                return true;
            }
        });

    }

    /**
     * When nothing is shown, this only clears the flag and cancels any old timer. A cancelled
     * Timer cannot be reused, so show() creates a new one each time.
     */
    public void hide() {
        showing = false;
        if (null != container) {
            windowManager.removeView(container);
            container = null;
        }
        if (refreshTimer != null) refreshTimer.cancel();

    }

    public boolean isShowing() {
        return showing;
    }


    /**
     * Runs on the Timer's background thread and only posts an empty message, so only
     * refreshHandler touches the view.
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            refreshHandler.sendMessage(msg);
        }
    }


}
