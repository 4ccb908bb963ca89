/*
 * Lists installed non-system apps in a RecyclerView and starts the system uninstall flow for the
 * tapped app. The tapped index is remembered in selectedPosition. A package-removed receiver
 * registered in onCreate drops that row once the broadcast names its package, then refreshes the
 * adapter. The receiver is unregistered, and the whitelist saved, in onDestroy.
 */
package com.gw.cleanmaster.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gw.cleanmaster.BaseActivity;
import com.gw.cleanmaster.R;
import com.gw.cleanmaster.manager.AppWhitelist;
import com.gw.cleanmaster.model.AppItem;
import com.gw.cleanmaster.utils.LogUtils;
import com.widget.recycler.adapter.base.BaseQuickAdapter;
import com.widget.recycler.adapter.base.BaseViewHolder;
import com.widget.recycler.adapter.base.divider.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class UninstallActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView titleView;
    private UninstallAdapter appAdapter;
    private List<AppItem> apps;
    private UninstallReceiver packageReceiver;
    /**
     * Index of the app last sent to the uninstaller; -1 means none is pending.
     */
    private int     selectedPosition    = -1;

    /**
     * Same scan as the whitelist screen, building AppItem rows. selected is filled from whitelist
     * membership, but this screen's adapter never displays it.
     */
    public static List<AppItem> loadApps(Context context) {

        List<AppItem> apps = new ArrayList<AppItem>();
        try {
            AppItem info;

            PackageManager manager = context.getPackageManager();
            // 读取手机已经安装应用程序的PackageInfo信息
            List<PackageInfo> packageInfos = manager.getInstalledPackages(0);

            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    info = new AppItem();
                    info.packageName = packageInfo.packageName;
                    info.label = packageInfo.applicationInfo.loadLabel(manager).toString();
                    if (packageInfo.applicationInfo.loadIcon(manager) == null) {
                        info.icon = context.getResources().getDrawable(R.drawable.ic_launcher);
                    } else {
                        info.icon = packageInfo.applicationInfo.loadIcon(manager);
                    }
                    info.selected = AppWhitelist.getInstance().contains(info.packageName);
                    apps.add(info); // 添加至列表中
                }
            }
        } catch (Exception e) {
        }
        return apps;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_list);

        recyclerView = (RecyclerView) findViewById(R.id.white_list_listview);

        apps = loadApps(this);
        LogUtils.logDebug("appsize: " + apps.size());

        LogUtils.logDebug("whitelist: " + AppWhitelist.getInstance().size());
        // The adapter is given the same list object the receiver later removes from, so
        // notifyDataSetChanged reflects the removal.
        appAdapter = new UninstallAdapter(apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.setting_list_divider_color)));
        recyclerView.setAdapter(appAdapter);

        // Package broadcasts carry a package: URI as their data, so the filter needs the package
        // data scheme or ACTION_PACKAGE_REMOVED would never match.
        packageReceiver = new UninstallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        LogUtils.logDebug("registerReceiver");
        registerReceiver(packageReceiver, intentFilter);

        backButton = (ImageView) findViewById(R.id.title_iv_back);
        titleView = (TextView) findViewById(R.id.title_tv_title);
        titleView.setText(R.string.uninstall_app);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Launches the system uninstall dialog for the tapped app. The position is recorded only
        // after startActivity, and whether the user confirms is known only from the broadcast.
        appAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                AppItem item = apps.get(position);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DELETE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + item.packageName));
                startActivity(intent);
                selectedPosition = position;
            }
        });
    }


    private class UninstallAdapter extends BaseQuickAdapter<AppItem, BaseViewHolder> {

        public UninstallAdapter(List<AppItem> data) {
            super(R.layout.uninstall_list_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AppItem item) {
            helper.setImageDrawable(R.id.white_list_item_iv_icon, item.icon);
            helper.setText(R.id.white_list_item_tv_name, item.label);
            LogUtils.logDebug("status: " + item.selected);
            // The whitelist toggle from the shared row layout is hidden on this screen.
            helper.setGone(R.id.white_list_item_iv_toggle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppWhitelist.getInstance().save();
        LogUtils.logDebug("list ondestroy");

        if (packageReceiver != null) {
            LogUtils.logDebug("unregisterReceiver");
            unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        AppWhitelist.getInstance().save();
    }

    /**
     * Reacts to package removals for as long as the activity is registered. It refreshes the list
     * on every such broadcast, including ones for apps not chosen here.
     */
    private class UninstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtils.logDebug("------------ uninstall " + intent.getAction());
            if (appAdapter != null) {
                // remove selected item, once the broadcast names its package
                if (selectedPosition >= 0 && apps.get(selectedPosition).packageName.equals(intent.getData().getSchemeSpecificPart())) {
                    apps.remove(selectedPosition);
                    selectedPosition = -1;
                }
                appAdapter.notifyDataSetChanged();
            }
        }
    }
}
