/*
 * Checks UninstallActivity's list of installed apps. Three fake packages are installed, the last
 * with true as its final argument, and that one must stay out of the list. The test waits for rows
 * to attach, taps one and checks the uninstall intent, then broadcasts the removal and waits for
 * the row to disappear. Finally it checks that the whitelist preferences are written only when the
 * activity is destroyed.
 */
package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gw.cleanmaster.act.UninstallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class UninstallTest extends AppHost {

    /**
     * Reads only the attached child views, so it sees the rows that have been laid out, not every
     * adapter item.
     */
    private static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.white_list_item_tv_name)).getText().toString());
        }
        return labels;
    }

    @Test
    public void listsUserAppsAsksToUninstallATappedOneAndDropsItOnceRemoved() throws Exception {
        installApp("com.demo.alpha", "Alpha", false);
        installApp("com.demo.beta", "Beta", false);
        installApp("com.android.phone", "Phone", true);
        ActivityController<UninstallActivity> controller = Robolectric.buildActivity(UninstallActivity.class).setup();
        UninstallActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.white_list_listview);
        waitFor(() -> list.getChildCount() > 0);
        // This app's own entry comes first, then Alpha and Beta; the phone package does not
        // appear.
        assertEquals(List.of("内存清理", "Alpha", "Beta"), labels(list));
        View alpha = list.getChildAt(1);
        assertNotNull(((ImageView) alpha.findViewById(R.id.white_list_item_iv_icon)).getDrawable());
        assertEquals(View.GONE, alpha.findViewById(R.id.white_list_item_iv_toggle).getVisibility());
        // Consecutive rows are one pixel apart.
        assertEquals(list.getChildAt(0).getBottom() + 1, alpha.getTop());

        alpha.performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.demo.alpha"), delete.getData());

        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.demo.alpha")));
        // The list refreshes after the broadcast is handled, so the test polls until one row is
        // gone.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("内存清理", "Beta"), labels(list));

        // wlist stays absent while the activity lives and is present after destroy.
        assertFalse(app().getSharedPreferences("sp_app_white", 0).contains("wlist"));
        controller.destroy();
        assertTrue(app().getSharedPreferences("sp_app_white", 0).contains("wlist"));
    }
}
