package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.gw.cleanmaster.act.FeedbackActivity;
import com.gw.cleanmaster.view.floatview.FloatWindowShowUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppHost {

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

    private static String opened(SettingActivity settings, int viewId) {
        settings.findViewById(viewId).performClick();
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreensAndTheBallCheckboxShowsOrHidesTheBall() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(WhiteListActivity.class.getName(), opened(settings, R.id.setting_item_white_list_rl));
        assertEquals(AboutActivity.class.getName(), opened(settings, R.id.setting_item_about_lyt));
        assertEquals(FeedbackActivity.class.getName(), opened(settings, R.id.setting_item_feedback_lyt));

        CheckBox ball = settings.findViewById(R.id.setting_item_cb_ball_toggle);
        assertFalse(ball.isChecked());
        ShadowSettings.setCanDrawOverlays(false);
        ball.performClick();
        Intent ask = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals(Uri.parse("package:com.gw.cleanmaster"), ask.getData());
        assertFalse(FloatWindowShowUtils.getInstance(app()).isShowing());

        ball.performClick();
        ShadowSettings.setCanDrawOverlays(true);
        ball.performClick();
        assertTrue(FloatWindowShowUtils.getInstance(app()).isShowing());
        assertEquals(1, overlays().size());

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox ballAgain = again.findViewById(R.id.setting_item_cb_ball_toggle);
        assertTrue(ballAgain.isChecked());
        ballAgain.performClick();
        assertFalse(FloatWindowShowUtils.getInstance(app()).isShowing());
        assertEquals(0, overlays().size());
    }
}
