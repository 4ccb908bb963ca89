package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CleanResultTest extends AppHost {

    @Test
    public void showsTheFreedSizeAndTheAdAndItsButtonsOpenTheirScreens() {
        Intent intent = new Intent(app(), CleanResultActivity.class).putExtra("text", "2.0 MB");
        ActivityController<CleanResultActivity> controller = Robolectric.buildActivity(CleanResultActivity.class, intent).setup();
        CleanResultActivity result = controller.get();
        assertEquals("已释放内存 2.0 MB", ((TextView) result.findViewById(R.id.boost_size_ad)).getText().toString());
        LinearLayout content = result.findViewById(R.id.clean_result_lyt_content);
        View ad = content.getChildAt(0);
        assertEquals(View.VISIBLE, ad.getVisibility());

        assertNull(result.findViewById(R.id.title_iv_back));
        assertEquals(View.VISIBLE, result.findViewById(R.id.title_right_button).getVisibility());
        result.findViewById(R.id.title_right_button).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        result.findViewById(R.id.boost_again_btn).performClick();
        assertEquals(MemoryCleanActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());

        controller.destroy();
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, content.getChildCount());
    }
}
