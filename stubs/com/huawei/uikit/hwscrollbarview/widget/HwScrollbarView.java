// Stands in for the uikit scrollbar view: a separate view that draws a thumb for the list, recycler or scroll
// view bound to it (HwScrollbarHelper), redrawn whenever anything in the window scrolls.
package com.huawei.uikit.hwscrollbarview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

public class HwScrollbarView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = this::onScrollChanged;
    private View mScrollableView;
    private HwOverScrollProxy mOverScrollProxy;

    public HwScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x66000000);
    }

    void setScrollableView(View view) {
        mScrollableView = view;
        invalidate();
    }

    public void setHwOverScrollProxy(HwOverScrollProxy proxy) {
        mOverScrollProxy = proxy;
    }

    /** Redraws the thumb for the bound view's current position. */
    public void onScrollChanged() {
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] range = getScrollRange(mScrollableView);
        if (range == null) {
            return;
        }
        float track = getHeight() - getPaddingTop() - getPaddingBottom();
        float thumb = Math.max(track * range[1] / range[0], getWidth() * 2f);
        float top = getPaddingTop() + (track - thumb) * Math.min(1f, range[2] / (range[0] - range[1]));
        if (mOverScrollProxy != null && mOverScrollProxy.isOverScroll()) {
            top += mOverScrollProxy.getOverScrollOffset();
        }
        float radius = getWidth() / 2f;
        canvas.drawRoundRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + thumb, radius, radius, mPaint);
    }

    /** Total, visible and scrolled amounts of the view, or null when it has nothing to scroll. */
    private static float[] getScrollRange(View view) {
        float total;
        float visible;
        float offset;
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            total = recyclerView.computeVerticalScrollRange();
            visible = recyclerView.computeVerticalScrollExtent();
            offset = recyclerView.computeVerticalScrollOffset();
        } else if (view instanceof AbsListView) {
            AbsListView listView = (AbsListView) view;
            total = listView.getCount();
            visible = listView.getChildCount();
            offset = listView.getFirstVisiblePosition();
        } else if (view != null) {
            View child = view instanceof android.view.ViewGroup && ((android.view.ViewGroup) view).getChildCount() > 0
                    ? ((android.view.ViewGroup) view).getChildAt(0) : view;
            total = child.getHeight();
            visible = view.getHeight();
            offset = view.getScrollY();
        } else {
            return null;
        }
        return total > visible && visible > 0 ? new float[] {total, visible, offset} : null;
    }
}
