/*
 * A list view placed inside an outer ScrollView that decides, per gesture, which of the two
 * scrolls, and forwards scroll updates to an optional external scrollbar view. After
 * setScrollView, a touch down records its raw Y and stops the outer view from intercepting. Each
 * move then compares the current Y with that start point and hands the gesture to the outer view
 * or keeps it, depending on whether the first or last item is fully shown. Without a scroll view,
 * touches go straight to the base class.
 */
package com.android.soundrecorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.android.soundrecorder.util.HwLog;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import huawei.android.widget.ListView;

public class RecorderListView extends ListView {
    private HwScrollbarView mScrollBarView;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int mOverScrollY = 0;
    private ScrollView mScrollView;
    private float mDownY;

    public RecorderListView(Context context) {
        super(context);
    }

    public RecorderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecorderListView(Context context,
                            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollBarView(HwScrollbarView view) {
        mScrollBarView = view;
    }

    public void notifyHwScrollbarView() {
        if (mScrollBarView != null) {
            mScrollBarView.onScrollChanged();
        }
    }

    public int getOverScrollY() {
        return mOverScrollY;
    }

    public void setOverScrollY(int overScrollY) {
        mOverScrollY = overScrollY;
    }

    public void adjustScrollbarTranslationY(int dis) {
        if (mScrollBarView != null) {
            mScrollBarView.setTranslationY(dis);
        }
    }

    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mScrollView == null || ev == null) {
            return super.dispatchTouchEvent(ev);
        }

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Later moves are measured against this point, not the previous move, so the 10
                // pixel threshold applies to the total drag.
                mDownY = ev.getRawY();
                mScrollView.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(ev);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // Lets the outer ScrollView take over scrolling once the list is at an edge
    // and the finger moves past that edge.
    private void handleActionMove(MotionEvent ev) {
        // When all content fits, both edges hold and the outer view always scrolls. At the top, a
        // drag down of more than 10 px, for example from Y 300 to 320, releases to the outer view,
        // while a drag up keeps the list. At the bottom it is the reverse. Moves within 10 px
        // change nothing.
        float curY = ev.getRawY();
        if (isListViewReachBottomEdge() && isListViewReachTopEdge()) {
            mScrollView.requestDisallowInterceptTouchEvent(false);
        } else if (isListViewReachTopEdge()) {
            if (curY - mDownY > 10) {
                mScrollView.requestDisallowInterceptTouchEvent(false);
            } else if (mDownY - curY > 10) {
                mScrollView.requestDisallowInterceptTouchEvent(true);
            } else {
                HwLog.debug("RecorderListView", "do nothing");
            }
        } else if (isListViewReachBottomEdge()) {
            if (curY - mDownY > 10) {
                mScrollView.requestDisallowInterceptTouchEvent(true);
            } else if (mDownY - curY > 10) {
                mScrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                HwLog.debug("RecorderListView", "do nothing");
            }
        } else {
            HwLog.debug("RecorderListView", "do nothing");
        }
    }

    private boolean isListViewReachBottomEdge() {
        boolean result = false;
        if (getLastVisiblePosition() == (getCount() - 1)) {
            // getChildAt counts only attached children, hence the offset by the first visible
            // position; a null child counts as at the edge.
            final View bottomChildView = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            if (bottomChildView == null) {
                result = true;
            } else {
                result = getHeight() >= bottomChildView.getBottom();
            }
        }
        return result;
    }

    private boolean isListViewReachTopEdge() {
        boolean result = false;
        if (getFirstVisiblePosition() == 0) {
            final View topChildView = getChildAt(0);
            if (topChildView == null) {
                result = true;
            } else {
                // The first item counts as fully shown only when its top sits exactly at zero.
                result = topChildView.getTop() == 0;
            }
        }
        return result;
    }
}
