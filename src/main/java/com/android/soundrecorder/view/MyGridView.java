/*
 * Keeps this GridViewPager from taking vertical drags. Each touch-down records the start point and
 * clears the movement totals. Each move adds the absolute x and y steps to those totals, and once
 * vertical travel is greater than horizontal, both touch handlers return false without reaching
 * the pager. All other events go to the superclass, and an IllegalArgumentException thrown there
 * is logged and counted as not handled. setScrollEnable(false) makes both handlers refuse every
 * event.
 */
package com.android.soundrecorder.view;

import android.content.Context;
import android.support.wearable.view.GridViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.soundrecorder.util.AppLog;

public class MyGridView extends GridViewPager {

    /**
     * Total path length on each axis since the last ACTION_DOWN, not net displacement, so going
     * back and forth still adds up.
     */
    private float totalDeltaX;
    private float totalDeltaY;
    /**
     * Position of the previous event seen by either handler; because both handlers share it, a
     * second call with the same event adds zero to the totals.
     */
    private float lastX;
    private float lastY;
    private boolean scrollEnabled = true;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 判断是否是垂直滑动
     */
    private boolean isVerticalScroll(MotionEvent event) {

        float eventX = event.getX();
        float eventY = event.getY();
        totalDeltaX += Math.abs(eventX - lastX);
        totalDeltaY += Math.abs(eventY - lastY);

        lastX = eventX;
        lastY = eventY;

        // Equal totals count as horizontal; e.g. down at (0,0) then a move to (3,10) gives 3 < 10,
        // so the drag is vertical.
        if (totalDeltaX < totalDeltaY) {
            return true;
        }
        return false;
    }

    /**
     * 记录起始位置
     */
    private void setDownPosition(MotionEvent event) {
        // Must run on every ACTION_DOWN, otherwise movement from the previous gesture would bias
        // this one.
        totalDeltaX = totalDeltaY = 0f;
        lastX = event.getX();
        lastY = event.getY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            //禁止滑动
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setDownPosition(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning false here skips the superclass entirely, so the pager neither
                // intercepts nor pages on a vertical drag.
                if (isVerticalScroll(event)) {
                    return false;
                }
                break;
            default:
                break;
        }
        //水平滑动交由父类处理
        try {
            // Horizontal drags, downs and ups reach the pager's own interception logic.
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // The exception is swallowed and the event reported as not intercepted.
            AppLog.d("MyGridView","onInterceptTouchEvent() IllegalArgumentException");
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            //禁止滑动
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setDownPosition(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isVerticalScroll(event)) {
                    return false;
                }
                break;
            default:
                break;
        }
        //水平滑动交由父类处理
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            AppLog.d("MyGridView","onTouchEvent() IllegalArgumentException");
            return false;
        }
    }

    /**
     * true可以滑动，false禁止滑动
     */
    public void setScrollEnable(boolean isScroll) {
        // While false, both handlers return false before any tracking, so the totals stay stale
        // until the next handled down.
        scrollEnabled = isScroll;
    }

}
