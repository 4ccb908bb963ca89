/*
 * Drives SettingActivity's rows and its floating-ball checkbox under Robolectric. opened clicks a
 * row and returns the class of the next activity started by the screen. The test then takes the
 * checkbox through the cases without and with overlay permission, and reopens the screen to see
 * the checked state and the shown ball carry over to a new instance.
 */
package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CheckBox;

import com.gw.cleanmaster.act.FeedbackActivity;
import com.gw.cleanmaster.view.floatview.FloatWindowShowUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;


public class SettingsTest extends AppHost {

    private static String opened(SettingActivity settings, int viewId) {
        settings.findViewById(viewId).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // the activity started by the latest click.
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
        // Without overlay permission, a click must send the user to the system overlay-permission
        // screen for this package and leave the ball hidden.
        ShadowSettings.setCanDrawOverlays(false);
        ball.performClick();
        Intent ask = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals(Uri.parse("package:com.gw.cleanmaster"), ask.getData());
        assertFalse(FloatWindowShowUtils.getInstance(app()).isShowing());

        ball.performClick();
        // Permission is granted only before the third click, which must show the ball as exactly
        // one overlay.
        ShadowSettings.setCanDrawOverlays(true);
        ball.performClick();
        assertTrue(FloatWindowShowUtils.getInstance(app()).isShowing());
        assertEquals(1, overlays().size());

        // A new SettingActivity reads the ball state back, so its checkbox starts checked;
        // unchecking it there removes the overlay.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox ballAgain = again.findViewById(R.id.setting_item_cb_ball_toggle);
        assertTrue(ballAgain.isChecked());
        ballAgain.performClick();
        assertFalse(FloatWindowShowUtils.getInstance(app()).isShowing());
        assertEquals(0, overlays().size());
        // The title's back arrow must finish the activity.
        again.findViewById(R.id.title_iv_back).performClick();
        assertTrue(again.isFinishing());
    }
}
