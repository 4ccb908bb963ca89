/*
 * Binds the memory-clean list of AppInfo rows. Each row shows the icon, label and formatted memory
 * size, a whitelist tag when AppWhitelist contains the package, and a radio button mirroring the
 * item's checked flag. Clicking the radio button flips that flag in place, then reports the new
 * state to the optional OnItemCheckedListener, then redraws the whole list.
 */
package com.gw.cleanmaster.memory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gw.cleanmaster.R;
import com.gw.cleanmaster.manager.AppWhitelist;
import com.gw.cleanmaster.model.AppInfo;
import com.gw.cleanmaster.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class MemoryCleanAdapter extends BaseAdapter {

    public List<AppInfo> items;

    LayoutInflater inflater = null;
    private Context context;

    /**
     * Static, so every adapter instance shares it. Each constructor call replaces it with a new
     * empty list.
     */
    public static List<Integer> selectedItems;

    /**
     * Optional. When it is null, toggles still change the item but nobody is told.
     */
    private OnItemCheckedListener listener;

    public MemoryCleanAdapter(Context context, List<AppInfo> items) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        selectedItems = new ArrayList<Integer>();
        this.items = items;
    }

    public void setListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    public interface OnItemCheckedListener {
        void onItemChecked(boolean isChecked, AppInfo appInfo);
    }

    class ViewHolder {
        ImageView icon;
        TextView  name;
        TextView  size;
        TextView  whitelistTag;
        RadioButton checkBox;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.memory_clean_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.size = (TextView) convertView.findViewById(R.id.memory);
            viewHolder.whitelistTag = (TextView) convertView.findViewById(R.id.whitelist);
            viewHolder.checkBox = (RadioButton) convertView.findViewById(R.id.choice_radio);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final AppInfo appInfo = (AppInfo) getItem(position);

        // Membership is read from the whitelist on each bind, so a whitelist change shows up at
        // the next redraw.
        int tagVisible = AppWhitelist.getInstance().contains(appInfo.packageName) ? View.VISIBLE : View.GONE;
        viewHolder.whitelistTag.setVisibility(tagVisible); // 标记白名单

        viewHolder.icon.setImageDrawable(appInfo.icon);
        viewHolder.name.setText(appInfo.label);
        // memorySize is turned into display text by StorageUtils.formatSize.
        viewHolder.size.setText(StorageUtils.formatSize(appInfo.memorySize));

        // Set on every bind, because a recycled row would otherwise keep the previous item's
        // checked state.
        if (appInfo.checked) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        // Flips the item's own flag rather than reading the button, so the model, not the widget,
        // is the source of truth. The listener receives the new value.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (appInfo.checked) {
                    appInfo.checked = false;
                } else {
                    appInfo.checked = true;
                }

                if (listener != null) {
                    listener.onItemChecked(appInfo.checked, appInfo);
                }


                // Redraws every row, so the radio button is re-derived from appInfo.checked by the
                // branch above.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

}
