/*
 * A view pager whose touch handling can be turned off through markScroll. On its first layout it
 * records the orientation and a page offset derived from the scroll position. While scrolling is
 * off, both the intercept and touch handlers return false, so the pager neither takes gestures
 * from its children nor consumes them.
 */
package com.android.soundrecorder.visual;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.soundrecorder.util.HwLog;
import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

public class CustomViewPager extends HwViewPager {
    private static final String TAG = "CustomViewPager";
    private int mPageScrollOffset;
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    private int oldRight;
    private boolean mIsCanScroll = true;
    /**
     * The constructor replaces this value based on orientation, so 720 is only the field's initial
     * value.
     */
    private int mWidthDefault = 720; //For the case that width can not be got

    private interface OnPageScrolledListener {
        void onPageScrolled();
    }

    private OnPageScrolledListener mPageScrolledListener;

    public void unRegisterPageScrolledListener() {
        mPageScrolledListener = null;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (mPageScrolledListener != null) {
            mPageScrolledListener.onPageScrolled();
        }
    }

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Portrait and other orientations get different fallback divisors.
        mWidthDefault = getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_PORTRAIT ? 1002 : 1198;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionevent) {
        // An IllegalArgumentException thrown by the superclass is logged and treated as not
        // intercepted.
        try {
            if (!isCanSroll()) {
                HwLog.debug(TAG, "return false");
                return false;
            }
            HwLog.debug(TAG, "onInterceptTouchEvent");
            return super.onInterceptTouchEvent(motionevent);
        } catch (IllegalArgumentException ex) {
            HwLog.error(TAG, "onInterceptTouchEvent : IllegalArgumentException");
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isCanSroll()) {
            HwLog.debug(TAG, "return false");
            return false;
        }
        return super.onTouchEvent(event);
    }

    private boolean isCanSroll() {
        return mIsCanScroll;
    }

    public void markScroll(boolean param) {
        mIsCanScroll = param;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs only on the first layout, while mOrientation is still undefined.
        if (mOrientation == Configuration.ORIENTATION_UNDEFINED) {
            int orientation = getResources().getConfiguration().orientation;
            mOrientation = orientation;

            // getWidth() might still be zero here; fall back to the default width to avoid dividing by zero
            if (getWidth() == 0) {
                // Integer division is used. For example, with scrollX 2004, width 0 in portrait
                // and current item 2, the result is 2004 / 1002 - 2 = 0.
                mPageScrollOffset = getScrollX() / mWidthDefault -
                        getCurrentItem();
            } else {
                mPageScrollOffset = getScrollX() / getWidth() -
                        getCurrentItem();
            }
            HwLog.info(TAG, "onLayout : mPageScrollOffset = " + mPageScrollOffset + " mWidthDefault = " +
                    mWidthDefault);
        }
        int newOrientation = getResources().getConfiguration().orientation;
        // The stored orientation changes only if the right edge also moved since the previous
        // layout.
        if (mOrientation != newOrientation && oldRight != getRight()) {
            mOrientation = newOrientation;
        }
        // This records the right edge for the comparison on the next layout.
        oldRight = right;
    }
}
