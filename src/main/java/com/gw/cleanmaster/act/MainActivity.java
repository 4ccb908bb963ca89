/*
 * The home screen: two circular gauges show memory and storage usage, with entries leading to
 * memory cleaning, uninstalling and settings. Each time the screen resumes, refreshRunnable is
 * handed to the ConfigLoader singleton. It computes both percentages and posts them as messages 11
 * and 12, and the handler applies them to the progress bars.
 */
package com.gw.cleanmaster.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gw.cleanmaster.BaseActivity;
import com.gw.cleanmaster.MemoryCleanActivity;
import com.gw.cleanmaster.R;
import com.gw.cleanmaster.SettingActivity;
import com.gw.cleanmaster.manager.ConfigLoader;
import com.gw.cleanmaster.model.MemoryStats;
import com.gw.cleanmaster.utils.StorageUtils;
import com.gw.cleanmaster.utils.SystemUtils;
import com.gw.cleanmaster.view.biz.ListItemView;
import com.gw.cleanmaster.view.floatview.CircleProgressBar;

public class MainActivity extends BaseActivity {

    private CircleProgressBar  memoryProgress;
    private CircleProgressBar  storageProgress;
    private ListItemView memoryItem;
    private ListItemView uninstallItem;

    /**
     * A Handler built with the no-argument constructor during field initialisation binds to the
     * creating thread's looper, here the main thread. The progress bars are therefore updated only
     * from handleMessage. Message 11 carries memory usage and message 12 carries storage usage,
     * each in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    memoryProgress.setProgress(msg.arg1);
                    break;
                case 12:
                    storageProgress.setProgress(msg.arg1);
                    break;

            }
        }
    };

    /**
     * Gathers the usage figures and reports them through handler messages rather than touching
     * views, so it does not depend on which thread ConfigLoader runs it on.
     */
    private Runnable    refreshRunnable = new Runnable() {
        @Override
        public void run() {
            long memAvail = SystemUtils.getAvailableMemory(MainActivity.this);
            long memTotal = SystemUtils.getTotalMemory(MainActivity.this);
            Message msg = handler.obtainMessage(11);
            // Used share of memory as a whole percent, truncated. For example, total 4000 and
            // available 1000 gives 3000 / 4000.0 * 100 = 75. Dividing by a double avoids integer
            // division, which would give 0 for any usage below 100%.
            msg.arg1 = (int)((memTotal - memAvail) / (double)memTotal * 100);   // mem usage (percentage)
            msg.sendToTarget();

            // calculate external and internal storage
            MemoryStats externalStats = StorageUtils.getExternalStorageInfo();
            MemoryStats internalStats = StorageUtils.getInternalStorageInfo(MainActivity.this);
            long availableBytes = 0, totalBytes = 0;
            // When external storage info is null, only internal storage counts. Otherwise both are
            // summed, and internalStats is dereferenced on both branches.
            if (externalStats != null) {
                availableBytes = externalStats.availableBytes + internalStats.availableBytes;
                totalBytes = internalStats.totalBytes + externalStats.totalBytes;
            } else {
                availableBytes = internalStats.availableBytes;
                totalBytes = internalStats.totalBytes;
            }

            // Same truncating percentage as memory. For example, 64 GB total with 16 GB free gives
            // 48 / 64.0 * 100 = 75.
            int storagePerc = (int)((totalBytes - availableBytes) / (double)totalBytes * 100);  // storage usage (percentage)
            msg = handler.obtainMessage(12);
            msg.arg1 = storagePerc;
            msg.sendToTarget();

        }
    };

    private void refreshStatus() {
        ConfigLoader.getInstance().execute(refreshRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        memoryProgress = (CircleProgressBar)findViewById(R.id.circle_progress_bar4);
        storageProgress = (CircleProgressBar)findViewById(R.id.circle_progress_bar3);
        memoryItem = (ListItemView) findViewById(R.id.main_item_memory);
        uninstallItem = (ListItemView) findViewById(R.id.main_item_uninstall);
        memoryItem.setTitle("手机加速");
        uninstallItem.setTitle("软件管理");

        ((TextView)findViewById(R.id.title_tv_title)).setText(R.string.app_name);
        findViewById(R.id.title_right_button).setVisibility(View.VISIBLE);

        findViewById(R.id.title_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        memoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MemoryCleanActivity.class);
                startActivity(intent);
            }
        });

        memoryProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MemoryCleanActivity.class);
                startActivity(intent);
            }
        });

        uninstallItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UninstallActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Refreshes on every return to the screen, so the gauges reflect changes made by the cleaning
     * or uninstall screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshStatus();
    }

}
