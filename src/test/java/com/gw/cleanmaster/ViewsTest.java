/*
 * Checks the custom views and the recycler-adapter helpers by driving them directly.
 * RecordingCanvas turns drawing calls into lists that the ring and divider tests compare. idleFor
 * advances the paused main looper so that animations can be sampled at chosen times. The divider
 * test measures and lays out a RecyclerView by hand, so its rows exist without a window.
 */
package com.gw.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.gw.cleanmaster.view.floatview.CircleProgressBar;
import com.gw.cleanmaster.view.risenumber.RiseNumberTextView;
import com.widget.recycler.adapter.base.BaseQuickAdapter;
import com.widget.recycler.adapter.base.BaseViewHolder;
import com.widget.recycler.adapter.base.divider.DividerItemDecoration;
import com.widget.recycler.adapter.base.state.ViewStateController;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ViewsTest extends AppHost {

    /** Records what a view draws: each arc's sweep and colour, each rectangle and text. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Each entry is {sweep angle, colour}; the colour is kept as a float and cast back to int
         * when compared, which is exact for the colours used here.
         */
        final List<float[]> arcs = new ArrayList<>();
        final List<Rect> rects = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            arcs.add(new float[] {sweepAngle, paint.getColor()});
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rects.add(new Rect((int) left, (int) top, (int) right, (int) bottom));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void riseNumberRisesFromTheLastValueCountsIntegersAndSwitchesUnitAt1024() {
        RiseNumberTextView number = new RiseNumberTextView(app());
        boolean[] switched = new boolean[1];
        number.setOnEndListener(new RiseNumberTextView.OnEndListener() {
            @Override
            public void onEnd() {
            }

            @Override
            public void onUnitSwitch() {
                switched[0] = true;
            }
        });
        // A 1000 ms rise to 100; idling 1100 ms lets it finish.
        number.riseTo(100, 1000);
        idleFor(1100);
        assertEquals("100.00", number.getText().toString());
        // The second rise starts from the last value, so even 20 ms in, the text is at least 100.
        number.riseTo(200, 1000);
        idleFor(20);
        assertTrue(Float.parseFloat(number.getText().toString()) >= 100);
        idleFor(1100);
        assertEquals("200.00", number.getText().toString());
        assertFalse(switched[0]);

        // 2048 passes 1024, so the number is shown in the next unit, 2048 / 1024 = 2.00, and
        // onUnitSwitch fires.
        number.riseTo(2048, 1000);
        idleFor(1100);
        assertEquals("2.00", number.getText().toString());
        assertTrue(switched[0]);

        // setInt shows whole numbers with no decimals and finishes within 600 ms; the second call
        // starts from the previous value, so it never drops below 5.
        number.setInt(5);
        idleFor(600);
        assertEquals("5", number.getText().toString());
        number.setInt(9);
        idleFor(20);
        assertTrue(Integer.parseInt(number.getText().toString()) >= 5);
        idleFor(600);
        assertEquals("9", number.getText().toString());
    }

    @Test
    public void circleProgressSweepsItsShareInTheLevelColourWithThePercentage() {
        CircleProgressBar ring = new CircleProgressBar(app());
        // A 60×60 layout gives the ring a size to draw in.
        ring.layout(0, 0, 60, 60);
        // Expected progress colour for levels 1 to 5; level 5 is yellow again.
        int[] colours = {Color.GREEN, Color.BLUE, Color.YELLOW, Color.RED, Color.YELLOW};
        for (int level = 1; level <= 5; level++) {
            ring.setProgressAndColor(30, level);
            RecordingCanvas canvas = new RecordingCanvas();
            ring.draw(canvas);
            // 30% of 360° is 108°, drawn as the second arc.
            assertEquals(108f, canvas.arcs.get(1)[0], 0.01f);
            assertEquals(colours[level - 1], (int) canvas.arcs.get(1)[1]);
            assertEquals(List.of("30%"), canvas.texts);
        }
    }

    @Test
    public void dividerChecksOrientationReservesItsSizeAndDrawsUnderEachRow() {
        try {
            // 5 is neither LinearLayoutManager orientation, so the constructor must throw.
            new DividerItemDecoration(app(), 5);
            throw new AssertionError("orientation 5 accepted");
        } catch (IllegalArgumentException expected) {
        }
        // A vertical divider, 3 px high, in grey.
        DividerItemDecoration divider = new DividerItemDecoration(app(), LinearLayoutManager.VERTICAL, 3, Color.GRAY);
        RecyclerView list = new RecyclerView(app());
        list.setLayoutManager(new LinearLayoutManager(app()));
        list.addItemDecoration(divider);
        list.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.white_list_list_item, List.of("a", "b")) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.white_list_item_tv_name, item);
            }
        });
        // An exact measure and layout at 200×400 lays out both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 400);

        Rect offsets = new Rect();
        divider.getItemOffsets(offsets, list.getChildAt(0), list, new RecyclerView.State());
        // Each item reserves 3 px below itself and nothing on its other sides.
        assertEquals(new Rect(0, 0, 0, 3), offsets);
        RecordingCanvas canvas = new RecordingCanvas();
        divider.onDraw(canvas, list, new RecyclerView.State());
        int bottom = list.getChildAt(0).getBottom();
        assertEquals(2, canvas.rects.size());
        // The divider spans the list's width from the row's bottom, and the next row starts right
        // after it, so the reserved space and the drawing line up.
        assertEquals(new Rect(0, bottom, 200, bottom + 3), canvas.rects.get(0));
        assertEquals(list.getChildAt(1).getTop(), bottom + 3);
    }

    @Test
    public void stateControllerTurnsOnOneIndexOfARowPerState() {
        BaseViewHolder row = new BaseViewHolder(LayoutInflater.from(app()).inflate(R.layout.white_list_list_item, null));
        ViewStateController controller = new ViewStateController() {
            public int getLayoutType() {
                return 0;
            }

            protected int getPrimaryIndex() {
                return R.id.white_list_item_iv_icon;
            }

            protected int getSecondaryIndex() {
                return R.id.white_list_item_tv_name;
            }

            protected int getTertiaryIndex() {
                return R.id.white_list_item_iv_toggle;
            }
        };
        int[] ids = {R.id.white_list_item_iv_icon, R.id.white_list_item_tv_name, R.id.white_list_item_iv_toggle};
        // A new controller starts in state 1.
        assertEquals(1, controller.getState());
        for (int state = 1; state <= 4; state++) {
            controller.setState(state);
            controller.applyState(row);
            for (int i = 0; i < ids.length; i++) {
                // State s shows only the view at index s − 2: state 1 hides all three, and states
                // 2, 3 and 4 show the icon, the name and the toggle in turn.
                int expected = state == i + 2 ? View.VISIBLE : View.GONE;
                assertEquals(expected, row.itemView.findViewById(ids[i]).getVisibility());
            }
        }
        assertFalse(controller.isFlagEnabled());
    }
}
