/*
 * Hosts the settings screen, which links to the whitelist, about and feedback screens and turns
 * the floating ball on or off. The checkbox first copies whether FloatWindowShowUtils reports the
 * window as showing. Only after that does a change listener forward later toggles to show or hide,
 * with an overlay-permission check before showing.
 */
package com.gw.cleanmaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gw.cleanmaster.act.FeedbackActivity;
import com.gw.cleanmaster.utils.LogUtils;
import com.gw.cleanmaster.view.floatview.FloatWindowShowUtils;
import com.gw.cleanmaster.view.floatview.permission.OverlayPermission;

public class SettingActivity extends BaseActivity {
    private RelativeLayout whiteListRow;
    private CheckBox ballToggle;
    private ImageView backButton;
    private TextView titleView;

    /**
     * Shows the floating window only when overlay permission is already held. Otherwise it asks
     * for the permission, and nothing in this method shows the window once the request returns.
     */
    private void showFloatWindow() {
        if (OverlayPermission.getInstance().hasPermission(this)) {
            FloatWindowShowUtils.getInstance(this).show();
        } else {
            OverlayPermission.getInstance().requestPermission(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        backButton = (ImageView) findViewById(R.id.title_iv_back);
        titleView = (TextView) findViewById(R.id.title_tv_title);
        titleView.setText(R.string.settings);
        backButton.setVisibility(View.VISIBLE);

        ballToggle = (CheckBox) findViewById(R.id.setting_item_cb_ball_toggle);
        whiteListRow = (RelativeLayout) findViewById(R.id.setting_item_white_list_rl);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        whiteListRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, WhiteListActivity.class);
                startActivity(intent);
            }
        });

        // The checkbox is synced to the window's current state before its listener is attached.
        boolean isShowing = FloatWindowShowUtils.getInstance(this).isShowing();
        LogUtils.logDebug("isShowing : " + isShowing);
        ballToggle.setChecked(isShowing);

        // Attached after setChecked above, so the initial sync does not fire this listener and
        // trigger a show or hide. Only user toggles reach it.
        ballToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                LogUtils.logDebug("isChecked : " + isChecked);
                if (isChecked) {
                    showFloatWindow();
                } else {
                    FloatWindowShowUtils.getInstance(SettingActivity.this).hide();
                }
            }
        });
        
        findViewById(R.id.setting_item_about_lyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        
        findViewById(R.id.setting_item_feedback_lyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });
        
    }
}
