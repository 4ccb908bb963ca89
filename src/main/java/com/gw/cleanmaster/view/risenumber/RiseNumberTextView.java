/*
 * Animates a number inside a TextView from a start value to an end value, either as a float with
 * two decimals or as a whole integer. setValues, riseTo and setInt record the start, end and mode
 * in shared fields, and startAnimation or riseTo then builds a ValueAnimator that reads them. Each
 * frame's update listener sets the text, stores the frame value for the next call, and clears
 * animState at the final frame before notifying OnEndListener.
 */
package com.gw.cleanmaster.view.risenumber;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 本View没有提供文字大小、颜色之类的属性功能
 */
public class RiseNumberTextView extends TextView {
    private float startValue; //初始值
    /**
     * Last float frame shown; riseTo starts its next animation from here, so successive rises
     * continue from the displayed value.
     */
    private float currentValue;
    /**
     * Last integer frame shown; setInt uses it as the start of its next animation.
     */
    private float currentIntValue;
    private float endValue; //结束值
    /**
     * 1 while an animation runs, 0 otherwise; startAnimation will not start a new one while this
     * is 1.
     */
    private int animState = 0;                        //动画状态
    private long duration = 500;                             //动画时间
    private int animMode = FLOAT_MODE;              //动画模式
    /**
     * Always two decimals and at least one integer digit, e.g. 3.5 shows as "3.50" and 0.4 as
     * "0.40".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");      //数字格式化
    private OnEndListener onEndListener = null;
    private ValueAnimator floatAnimator;
    private ValueAnimator intAnimator;

    private static final int INT_MODE = 1;           //整型模式
    private static final int FLOAT_MODE = 2;         //浮点模式

    public RiseNumberTextView(Context context) {
        this(context, null);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(30);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void startFloatAnimator(long duration) {
        // startValue and endValue are read at this moment, so callers must set them before
        // calling.
        floatAnimator = ValueAnimator.ofFloat(startValue, endValue);
        floatAnimator.setDuration(duration);
        floatAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValue = Float.parseFloat(animation.getAnimatedValue().toString());
                float changeUtil = currentValue;
                //值达到1024时换算为上一级单位 并通知监听
                if (currentValue >= 1024) {
                    changeUtil = currentValue / 1024;
                    if (onEndListener != null) {
                        onEndListener.onUnitSwitch();
                    }
                }
                setText(decimalFormat.format(changeUtil));
                // The end is detected from the fraction inside the update listener; animState is
                // cleared before onEnd, so the listener may start another animation.
                if (animation.getAnimatedFraction() >= 1) {
                    animState = 0;
                    if (onEndListener != null) {
                        onEndListener.onEnd();
                    }
                }
            }
        });
        floatAnimator.start();
    }

    private void startFloatRise() {
        startFloatAnimator(duration);
    }

    private void startIntAnimator() {
        // The float fields are truncated, e.g. 3.9 becomes 3.
        intAnimator = ValueAnimator.ofInt((int) startValue, (int) endValue);
        intAnimator.setDuration(duration);
        intAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentIntValue = Integer.parseInt(animation.getAnimatedValue().toString());
                setText(String.valueOf((int) currentIntValue));

                if (animation.getAnimatedFraction() >= 1) {
                    animState = 0;
                    if (onEndListener != null) {
                        onEndListener.onEnd();
                    }
                }
            }
        });
        intAnimator.start();
    }

    /**
     * 设置数值
     *
     * @param start 起始值
     * @param end   结束值
     */
    public void setValues(float start, float end) {
        // Only stores the range in float mode; nothing moves until startAnimation is called.
        currentValue = start;
        endValue = end;
        animMode = FLOAT_MODE;
        startValue = start;
    }

    /**
     * 从当前值增长至end
     *
     * @param end      结束值
     * @param duration 动画时间(毫秒), 不大于0时使用默认时间
     */
    public void riseTo(float end, long duration) {
        // Cancelling first stops the old animator's frames from overwriting the text of the new
        // one.
        if (floatAnimator != null){
            floatAnimator.cancel();
        }
        startValue = currentValue;
        endValue = end;
        animMode = FLOAT_MODE;
        // Sets the running flag directly, so riseTo starts even while another animation is
        // running.
        animState = 1;
        startFloatAnimator(duration > 0 ? duration : this.duration);
    }

    public boolean isRunning() {
        return animState == 1;
    }

    /**
     * 开启动画
     */
    public void startAnimation() {
        // A call made while an animation is running is ignored.
        if (!isRunning()) {
            animState = 1;
            if (animMode == INT_MODE) {
                startIntAnimator();
            } else {
                startFloatRise();
            }
        }
    }

    /**
     * 设置动画持续时间
     *
     * @param duration 毫秒
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 设置文字(整型)
     *
     * @param value 结束值
     */
    public void setInt(int value) {
        if (intAnimator != null){
            intAnimator.cancel();
        }
        // The old animator is cancelled and animState forced to 0, so startAnimation always starts
        // the new integer run.
        startValue = currentIntValue;
        endValue = value;
        animMode = INT_MODE;
        animState = 0;
        startAnimation();
    }

    /**
     * 设置动画结束的监听
     *
     * @param onEndListener 监听
     */
    public void setOnEndListener(OnEndListener onEndListener) {
        this.onEndListener = onEndListener;
    }


    /**
     * 不带动画 直接显示
     *
     * @param value 浮点类型 格式化为两位小数
     */
    public void setTextStr(float value) {
        // Shown without animation or 1024 scaling, and currentValue is not updated, so a later
        // riseTo starts from the last animated value.
        setText(decimalFormat.format(value));
    }


    /**
     * Callbacks for the final frame and for frames shown divided by 1024.
     */
    public interface OnEndListener {
        void onEnd();

        void onUnitSwitch();
    }
}
