/*
 * Checks WhiteListActivity against the whitelist held by AppWhitelist and saved under wlist in the
 * sp_app_white preferences. row asks the adapter for each row until the label matches, and the
 * toggles are clicked on those rows. The saved state is checked by reinitialising AppWhitelist
 * from the preferences, once after an instance-state save and once after the activity is
 * destroyed.
 */
package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gw.cleanmaster.manager.AppWhitelist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WhiteListTest extends AppHost {

    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows come from the adapter, not from the list's children, so a row is found even if
            // the list has not laid it out.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.white_list_item_tv_name)).getText().toString().equals(label)) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void switchesShowMembershipAndTapsChangeTheSavedWhitelist() {
        installApp("com.tencent.mm", "WeChat", false);
        installApp("com.demo.alpha", "Alpha", false);
        installApp("com.android.phone", "Phone", true);
        ActivityController<WhiteListActivity> controller = Robolectric.buildActivity(WhiteListActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.white_list_listview);
        assertEquals(3, list.getAdapter().getCount());
        View wechat = row(list, "WeChat").findViewById(R.id.white_list_item_iv_toggle);
        View alpha = row(list, "Alpha").findViewById(R.id.white_list_item_iv_toggle);
        // WeChat starts switched on though the test never added it, while Alpha starts off.
        assertTrue(wechat.isActivated());
        assertFalse(alpha.isActivated());

        alpha.performClick();
        assertTrue(alpha.isActivated());
        // Saving instance state already persists the change: reinitialising AppWhitelist from the
        // preferences then finds Alpha.
        controller.saveInstanceState(new Bundle());
        AppWhitelist.getInstance().init(app());
        assertTrue(AppWhitelist.getInstance().contains("com.demo.alpha"));

        wechat.performClick();
        assertFalse(wechat.isActivated());
        // Right after the tap the stored set still holds WeChat; its removal is saved by the time
        // the activity has been paused, stopped and destroyed.
        assertTrue(app().getSharedPreferences("sp_app_white", 0).getStringSet("wlist", null).contains("com.tencent.mm"));
        controller.pause().stop().destroy();
        AppWhitelist.getInstance().init(app());
        assertTrue(AppWhitelist.getInstance().contains("com.demo.alpha"));
        assertFalse(AppWhitelist.getInstance().contains("com.tencent.mm"));
    }
}
