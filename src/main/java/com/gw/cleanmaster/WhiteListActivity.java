/*
 * Lists every installed non-system app with a toggle that adds or removes its package from the
 * shared AppWhitelist singleton. The static loadApps builds AppEntry rows, marking each as checked
 * if the whitelist already holds it. WhiteListAdapter renders those rows and writes toggle changes
 * straight into both the entry and the whitelist. The whitelist is saved in onSaveInstanceState
 * and onDestroy.
 */
package com.gw.cleanmaster;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gw.cleanmaster.manager.AppWhitelist;
import com.gw.cleanmaster.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class WhiteListActivity extends BaseActivity {
    private ListView listView;
    private ImageView backButton;
    private TextView titleView;

    /**
     * Builds one AppEntry per installed app whose ApplicationInfo lacks FLAG_SYSTEM. Any exception
     * during the scan is swallowed, so the caller gets whatever entries were added before the
     * failure, possibly an empty list.
     */
    public static List<AppEntry> loadApps(Context context) {

        List<AppEntry> apps = new ArrayList<AppEntry>();
        try {
            AppEntry info;

            PackageManager manager = context.getPackageManager();
            // 读取手机已经安装应用程序的PackageInfo信息
            List<PackageInfo> packageInfos = manager.getInstalledPackages(0);

            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                // A bitwise test of the system flag: apps with FLAG_SYSTEM set are skipped,
                // leaving user-installed ones.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    info = new AppEntry();
                    info.packageName = packageInfo.packageName;
                    info.label = packageInfo.applicationInfo.loadLabel(manager).toString();
                    // Falls back to the app's own launcher icon when the package yields no icon;
                    // loadIcon is called again on the other branch.
                    if (packageInfo.applicationInfo.loadIcon(manager) == null) {
                        info.icon = context.getResources().getDrawable(R.drawable.ic_launcher);
                    } else {
                        info.icon = packageInfo.applicationInfo.loadIcon(manager);
                    }
                    // The initial toggle state reflects whitelist membership at load time.
                    info.checked = AppWhitelist.getInstance().contains(info.packageName);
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
        setContentView(R.layout.activity_white_list);

        listView = (ListView) findViewById(R.id.white_list_listview);

        // The package scan runs synchronously on the UI thread inside onCreate.
        List<AppEntry> apps = loadApps(this);
        LogUtils.logDebug("appsize: " + apps.size());

        LogUtils.logDebug("whitelist: " + AppWhitelist.getInstance().size());
        WhiteListAdapter adapter = new WhiteListAdapter(this, apps);
        listView.setAdapter(adapter);


        backButton = (ImageView) findViewById(R.id.title_iv_back);
        titleView = (TextView) findViewById(R.id.title_tv_title);
        titleView.setText(R.string.white_list);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView toggle;
    }

    /**
     * Adapts the AppEntry list. The entries are shared with the toggle listeners, which mutate
     * them in place.
     */
    private class WhiteListAdapter extends BaseAdapter {

        private Context context;
        private List<AppEntry> apps;

        public WhiteListAdapter(Context context, List<AppEntry> data) {
            this.context = context;
            this.apps = data;
        }

        public AppEntry getApp(int position) {
            return apps.get(position);
        }

        @Override
        public int getCount() {
            // A null list is shown as empty rather than failing.
            return apps == null ? 0 : apps.size();
        }

        @Override
        public Object getItem(int position) {
            return getApp(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder vh;

            // Inflates and caches child views only for a fresh row. Recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.white_list_list_item, null);
                vh.icon = (ImageView) convertView.findViewById(R.id.white_list_item_iv_icon);
                vh.name = (TextView) convertView.findViewById(R.id.white_list_item_tv_name);
                vh.toggle = (ImageView) convertView.findViewById(R.id.white_list_item_iv_toggle);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final AppEntry appInfo = getApp(position);
            LogUtils.logDebug("name: " + appInfo.label + " pkg: " + appInfo.packageName + " icon " + appInfo.icon + " vh: " + vh);
            vh.icon.setImageDrawable(appInfo.icon);
            vh.name.setText(appInfo.label);
            // The toggle's activated state carries the on/off look, so it must be reset on every
            // bind or a recycled row would keep the previous app's state.
            vh.toggle.setActivated(appInfo.checked);

            // Rebound on every getView so the listener captures this position's entry, not the
            // entry of whatever app the recycled row showed before.
            vh.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the entry's own flag. The entry, the view and the whitelist are then
                    // all updated to the same value, so a later rebind draws the new state.
                    boolean checked = !appInfo.checked;

                    listView.setItemChecked(position, checked);
                    appInfo.checked = checked;
                    v.setActivated(checked);
                    if (checked) {
                        AppWhitelist.getInstance().add(appInfo.packageName);
                    } else {
                        AppWhitelist.getInstance().remove(appInfo.packageName);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            return convertView;
        }


    }

    /**
     * One row of the whitelist screen.
     */
    public static class AppEntry {
        public Drawable icon;
        public String label;
        public String packageName;
        public boolean checked;      // true if in whitelist
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppWhitelist.getInstance().save();
        LogUtils.logDebug("list ondestroy");
    }

    /**
     * Also saves here, so whitelist edits are written when the activity is stopped and saves
     * state, not only when it is destroyed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        AppWhitelist.getInstance().save();
        LogUtils.logDebug("list onSaveInstanceState");
    }
}
