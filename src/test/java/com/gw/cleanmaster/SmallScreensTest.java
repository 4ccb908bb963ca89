/*
 * Checks the about, feedback and test screens against Robolectric's paused main looper. idleFor
 * advances the looper's clock by the given time and runs whatever falls due, so assertions can be
 * placed just before and just after delayed work. The feedback tests time the delayed finish and
 * read the toasts through ShadowToast; the test-screen check samples a number animation at chosen
 * elapsed times.
 */
package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.gw.cleanmaster.act.FeedbackActivity;
import com.gw.cleanmaster.view.risenumber.RiseNumberTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SmallScreensTest extends AppHost {

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aboutShowsTheVersionName() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本：v1.0", ((TextView) about.findViewById(R.id.about_tv_version)).getText().toString());
    }

    @Test
    public void feedbackIgnoresEmptyInputAndFinishesWithThanksWhenOnline() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.submit_btn).performClick();
        // Even after 1.5 s, an empty submit must neither finish the screen nor show a toast.
        idleFor(1500);
        assertFalse(feedback.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());

        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("很好用");
        feedback.findViewById(R.id.submit_btn).performClick();
        // The finish falls due between 1400 and 1500 ms after the click: it has not happened at
        // 1400 and has happened 100 ms later.
        idleFor(1400);
        assertFalse(feedback.isFinishing());
        idleFor(100);
        assertTrue(feedback.isFinishing());
        assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackAsksToRetryWithoutANetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the screen counts as offline, so the submit must show the
        // retry toast and keep the screen open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("很好用");
        feedback.findViewById(R.id.submit_btn).performClick();
        idleFor(1500);
        assertFalse(feedback.isFinishing());
        assertEquals("没有网络，请稍后重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testScreenRisesFrom888To1666InOneSecondAndTheButtonSetsText() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        RiseNumberTextView number = test.findViewById(R.id.rnt);
        // A nonzero width confirms the view has been laid out before the animation is started.
        assertTrue(number.getWidth() > 0);
        number.performClick();
        idleFor(20);
        // 20 ms in, the shown value must still be near its start of 888.
        assertTrue(Float.parseFloat(number.getText().toString()) < 900);
        idleFor(1000);
        // After the full second the end value 1666 has passed 1024 and is shown in the next unit:
        // 1666 / 1024 ≈ 1.63.
        assertEquals("1.63", number.getText().toString());

        // The button replaces the animated text with a fixed string at once, with no idling.
        test.findViewById(R.id.btn).performClick();
        assertEquals("11111111111", number.getText().toString());
    }
}
