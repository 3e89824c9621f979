/*
 * Displays a number as percentage text, either at once or by rolling to it over a given time with
 * a ValueAnimator whose frames each pass through showNumber. showNumber records every value it
 * shows, so a new roll starts from whatever is currently on screen. Each new request, reset and
 * window detach first cancels the running animator.
 */
package com.android.soundrecorder.widget.circleview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a percentage (0..100) as text and rolls it to a new value over a given time.
 */
public class RollingView extends TextView {
    private int mNumber;
    private ValueAnimator mAnimator;

    public RollingView(Context context) {
        super(context);
    }

    public RollingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RollingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNumberImmediately(int number) {
        cancelAnimator();
        showNumber(number);
    }

    public void setNumberByDuration(int number, int durationMs) {
        cancelAnimator();
        // Starts from the last shown value, even a mid-roll frame: cancelling a 0→80 roll at 40
        // and then asking for 100 rolls 40→100.
        mAnimator = ValueAnimator.ofInt(mNumber, number);
        mAnimator.setDuration(durationMs);
        mAnimator.addUpdateListener(animation -> showNumber((Integer) animation.getAnimatedValue()));
        mAnimator.start();
    }

    /**
     * Stops any rolling and clears the text.
     */
    public void reset() {
        cancelAnimator();
        mNumber = 0;
        setText("");
    }

    private void showNumber(int number) {
        mNumber = number;
        setText(NumberLocationPercent.getPercentage(number, 0));
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimator();
    }
}
