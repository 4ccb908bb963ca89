/*
 * Draws a circular progress ring with the percentage as white text in its centre. Callers set the
 * progress and a colour level, which choose the arc's sweep and colour, and setting progress
 * triggers a redraw. onDraw reuses the one Paint and RectF made at construction.
 */
package com.gw.cleanmaster.view.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("NewApi")
public class CircleProgressBar extends View {

    private int maxProgress = 100;
    private int progress = 30;
    /**
     * Level 1 draws green, 2 blue, 3 yellow and 4 red. Any other value draws yellow.
     */
    private int colorLevel = 1;

    private int strokeWidth = 6;

    public CircleProgressBar(Context context) {
        super(context);
        initDrawing();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawing();
    }


    RectF arcBounds;

    Paint paint;

    private void initDrawing() {
        arcBounds = new RectF();

        paint = new Paint();
    }

    /**
     * postInvalidate lets this be called from threads other than the UI thread, unlike
     * setProgress, which calls invalidate.
     */
    public void setProgressAndColor(int percentage, int levelColor) {
        this.progress = percentage;
        this.colorLevel = levelColor;
        this.postInvalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);


        int customTextSize = 1;
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();
        int px = (int) this.getX();
        int py = (int) this.getY();

        // A non-square view is drawn in the top-left square whose side is the smaller dimension.
        if (viewWidth != viewHeight) {
            int min = Math.min(viewWidth, viewHeight);
            viewWidth = min;
            viewHeight = min;
        }

        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawColor(Color.TRANSPARENT);

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // The bounds are inset by half the stroke so the ring stays inside the view. With stroke 6
        // and a 90 px view, the bounds run from 3 to 87.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = viewWidth - strokeWidth / 2;
        arcBounds.bottom = viewHeight - strokeWidth / 2;
        // The full background ring is drawn with the transparent colour set above.
        canvas.drawArc(arcBounds, 90, 360, false, paint);

        switch (colorLevel) {
            case 1:
                paint.setColor(Color.GREEN);
                break;

            case 2:
                paint.setColor(Color.BLUE);
                break;
            case 3:
                paint.setColor(Color.YELLOW);
                break;
            case 4:
                paint.setColor(Color.RED);
                break;

            default:
                paint.setColor(Color.YELLOW);
                break;

        }


        // The arc starts at 90 degrees, the bottom of the circle, and sweeps clockwise. Progress
        // 45 of 100 gives 162 degrees.
        float sweepAngle = 360 * ((float) progress / maxProgress);
        canvas.drawArc(arcBounds, 90, sweepAngle, false, paint);

        paint.setStrokeWidth(5);

        String text = progress + "%";
        // The text height is a third of the side, and the text is centred by its measured width.
        // For a 90 px view the size is 30, the baseline is 45 + 15 - 2 = 58, and x is 45 minus
        // half the text width minus 2.
        int textHeightMin = viewHeight / 3;
        int textWidth;
        paint.setTextSize(textHeightMin);
        paint.setColor(Color.WHITE);
        textWidth = (int) paint.measureText(text, 0, text.length());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, (viewWidth / 2) - textWidth / 2 - customTextSize * 2, viewHeight / 2 + textHeightMin / 2 - customTextSize * 2, paint);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Leaves the colour level unchanged. It must run on the UI thread because it calls invalidate.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
