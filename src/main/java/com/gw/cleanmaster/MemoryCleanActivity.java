package com.gw.cleanmaster;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gw.cleanmaster.memory.MemoryCleanAdapter;
import com.gw.cleanmaster.model.AppInfo;
import com.gw.cleanmaster.model.ScoreItem;
import com.gw.cleanmaster.manager.AppWhitelist;
import com.gw.cleanmaster.service.CoreService;
import com.gw.cleanmaster.utils.LogUtils;
import com.gw.cleanmaster.utils.StorageUtils;
import com.gw.cleanmaster.utils.ToastUtils;
import com.gw.cleanmaster.view.risenumber.RiseNumberTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans running processes through CoreService and shows their memory total. It then stops the
 * checked ones one by one before opening the result screen.
 */
public class MemoryCleanActivity extends BaseActivity implements CoreService.ScanListener {

    private RelativeLayout headerLayout;
    private LinearLayout bottomLayout;
    private MemoryCleanAdapter adapter;
    /**
     * Backs the adapter; memory updates and removals reach it on the UI thread.
     */
    private List<AppInfo> processes = new ArrayList<>();
    private ListView listView;
    private Button clearButton;
    private Context context;
    private ImageButton rightButton;
    private CoreService coreService;
    private RiseNumberTextView riseCounter;
    private TextView unitText;
    private ImageView scanIcon;
    private TextView countText;
    private TranslateAnimation scanAnimation;
    /**
     * The count shown as still running. It is set to the list size when the scan ends and
     * decremented for each stopped process.
     */
    private int runningCount = 0;
    /**
     * The memorySize sum kept in step with scan results, memory updates, check changes and
     * removals.
     */
    private long totalSize;
    public static MemoryCleanActivity instance;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            coreService.setListener(null);
            coreService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is registered before startScan, so no scan callback is missed.
            coreService = ((CoreService.LocalBinder) service).getService();
            coreService.setListener(MemoryCleanActivity.this);
            coreService.startScan();
        }
    };


    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 单个进程清理完成
                case 666:
                    // arg1 is the item's current index in processes, not its original one; see
                    // cleanSelected.
                    countText.setText(getString(R.string.running_process_tip, --runningCount));
                    // The total is reduced before removal because the item is read by this same
                    // index.
                    updateTotal(processes.get(msg.arg1), false);
                    processes.remove(msg.arg1);
                    adapter.notifyDataSetChanged();
                    listView.smoothScrollToPosition(msg.arg1);
                    break;
                // 全部清理完成
                case 667:
                    // The summed memorySize of all stopped items, sent as a Long.
                    long size = (Long) msg.obj;
                    String text = StorageUtils.formatSize(size);
                    ToastUtils.showLongToast(context, getString(R.string.clean_memory_result_tips, text));
                    if (MemoryCleanActivity.this.totalSize > 0) {
                        refreshCount();
                    }
                    // The formatted size goes to the result screen as the "text" extra.
                    Intent intent = new Intent(MemoryCleanActivity.this, CleanResultActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("text", text);
                    startActivity(intent);
                    finish();
                    // Called after startActivity and finish, so the custom animation replaces the
                    // default one for this switch.
                    overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_stay);
                    break;

                default:
                    break;
            }
        }
    };

    private void initViews() {
        context = this;
        rightButton = (ImageButton) findViewById(R.id.title_right_button);
        rightButton.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listview);
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        riseCounter = (RiseNumberTextView) findViewById(R.id.textCounter);
        unitText = (TextView) findViewById(R.id.sufix);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_lin);
        clearButton = (Button) findViewById(R.id.clear_button);
        scanIcon = (ImageView) findViewById(R.id.main_scan_iv_bg);
        countText = (TextView) findViewById(R.id.main_scan_tv_count);


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
                cleanSelected();
                // Disabled so a second tap cannot start another worker while one is still removing
                // items.
                clearButton.setEnabled(false);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemoryCleanActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        riseCounter.setOnEndListener(new RiseNumberTextView.OnEndListener() {
            @Override
            public void onEnd() {
            }

            @Override
            public void onUnitSwitch() {
                // Called by the counter on its unit switch; only the label is changed here.
                unitText.setText("GB");
            }
        });
    }


    private void updateTotal(AppInfo item, boolean add) {
        if (add) {
            this.totalSize += item.memorySize;
        } else {
            this.totalSize -= item.memorySize;
        }
        // Uses the GB-based format, while the scan callbacks use the MB-based one.
        ScoreItem si = StorageUtils.getSizeInfoGb(totalSize);
        riseCounter.setTextStr(si.value);
        unitText.setText(si.unit);
    }

    private void cleanSelected() {
        Thread logicThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int num = 0;
                // The worker walks a copy, because processes shrinks on the UI thread while this
                // loop runs.
                List<AppInfo> filtered = new ArrayList<>();
                for (AppInfo item : processes) {
                    filtered.add(new AppInfo(item));
                }
                long total = 0;

                int size = filtered.size();
                for (int i = 0; i < size; i++) {
                    AppInfo item = filtered.get(i);
                    if (item.checked) {
                        total += item.memorySize;
                        coreService.forceStopProcess(item.packageName);
                        Message msg = handler.obtainMessage(666);
                        // num counts the unchecked items seen so far, which is this item's
                        // position once earlier checked ones are removed. For [A checked, B
                        // unchecked, C checked], A is sent as 0 and C as 1, since the list is [B,
                        // C] by then.
                        msg.arg1 = num;
                        msg.sendToTarget();
                        // The 200 ms pause between stops lets each removal show on screen before
                        // the next.
                        SystemClock.sleep(200);

                    } else {
                        num++;
                    }
                }
                // Sent once after the loop, even when nothing was checked.
                Message msg = handler.obtainMessage(667);
                msg.obj = total;
                msg.sendToTarget();
            }
        });
        logicThread.start();

    }

    private void refreshCount() {

        long total = 0;
        for (AppInfo item : processes) {
            total += item.memorySize;
        }
        LogUtils.logDebug("refreshCount:float_ttt_icon " + total);

        LogUtils.logDebug("refreshCount: " + totalSize);
        // Replays the counter from 0 up to the current total.
        ScoreItem si = StorageUtils.getSizeInfoMb(this.totalSize);
        riseCounter.setValues(0, si.value);
        unitText.setText(si.unit);
        riseCounter.startAnimation();

    }

    private void startScanAnimation() {
        scanIcon.setVisibility(View.VISIBLE);
        if (scanAnimation == null) {
            // Slides from one own width left of its position to one parent width right, with no
            // vertical movement.
            scanAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_PARENT,
                    1f, Animation.RELATIVE_TO_PARENT,
                    0f, Animation.RELATIVE_TO_PARENT,
                    0f);
            scanAnimation.setDuration(1000);
            scanAnimation.setRepeatMode(Animation.RESTART);
            // Integer.MAX_VALUE repeats keep it running until stopScanAnimation cancels it.
            scanAnimation.setRepeatCount(Integer.MAX_VALUE);
            scanAnimation.setInterpolator(new AccelerateInterpolator());
            scanIcon.startAnimation(scanAnimation);
        } else {
            // A later scan restarts the same animation object from the beginning.
            scanIcon.clearAnimation();
            scanIcon.startAnimation(scanAnimation);
        }
    }

    private void stopScanAnimation() {
        if (scanAnimation != null) {
            // The icon is hidden only if an animation was ever created.
            scanIcon.setVisibility(View.INVISIBLE);
            scanAnimation.cancel();
        }
    }

    @Override
    public void onMemoryUpdated(final int index, final long memorySize) {
        // Posted to the UI thread because processes and the counter are changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.logDebug("onScanSampleProcess " + totalSize + " " + memorySize);
                LogUtils.logDebug("onScanSampleProcess2 " + totalSize + " ");
                AppInfo item = processes.get(index);
                // Only checked items add to the total, but the item's own size always grows, so
                // unchecking it later subtracts the full amount.
                if (item.checked) {
                    totalSize += memorySize;
                    ScoreItem si = StorageUtils.getSizeInfoMb(totalSize);
                    riseCounter.riseTo(si.value, 0);
                }
                item.memorySize += memorySize;

            }
        });
    }

    @Override
    public void onScanStarted(Context ctx) {
        // Reset before the first item arrives, so totals from a previous scan do not carry over.
        totalSize = 0;
        runningCount = 0;
        riseCounter.setValues(0, 0);
        startScanAnimation();
        processes.clear();
    }

    @Override
    public void onItemScanned(Context ctx, int total, AppInfo item) {
        AppInfo tmp = new AppInfo(item);
        // Whitelisted processes are listed unchecked and left out of the total.
        if (AppWhitelist.getInstance().contains(item.packageName)) {
            tmp.checked = false;
        } else {
            totalSize += tmp.memorySize;
        }
        ScoreItem si = StorageUtils.getSizeInfoMb(totalSize);
        riseCounter.riseTo(si.value, 0);
        processes.add(tmp);
        countText.setText(getString(R.string.running_process_tip, total));
        adapter.notifyDataSetChanged();

        // Keeps the newest row in view.
        listView.smoothScrollToPosition(processes.size());
    }

    @Override
    public void onScanFinished(Context ctx, List<AppInfo> items) {
        adapter.notifyDataSetChanged();
        stopScanAnimation();
        // Counts the items currently in the list.
        runningCount = processes.size();
        ScoreItem si = StorageUtils.getSizeInfoMb(totalSize);
        riseCounter.riseTo(si.value, 1200);
        // Visibility depends on the list passed by the service, not on processes.
        if (items.size() > 0) {
            headerLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
        listView.smoothScrollToPosition(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_clean);
        instance = this;
        initViews();


        adapter = new MemoryCleanAdapter(context, processes);
        listView.setAdapter(adapter);
        Intent intent = new Intent(context, CoreService.class);
        // BIND_AUTO_CREATE creates the service if needed; the scan starts in onServiceConnected.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Resources res = context.getResources();
        int footerHeight = res.getDimensionPixelSize(R.dimen.footer_height);
        adapter.setListener(new MemoryCleanAdapter.OnItemCheckedListener() {

            @Override
            public void onItemChecked(boolean checked, AppInfo info) {
                // Keeps the total equal to the sum of the checked items.
                if (checked) {
                    MemoryCleanActivity.this.totalSize += info.memorySize;
                } else {
                    MemoryCleanActivity.this.totalSize -= info.memorySize;
                }
                ScoreItem si = StorageUtils.getSizeInfoGb(totalSize);
                riseCounter.setTextStr(si.value);
                unitText.setText(si.unit);
            }
        });

    }

    @Override
    public void onDestroy() {
        instance = null;
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
