// Stands in for the uikit scrollbar helper: binds a scrollbar view to the view it tracks (hiding that view's
// own scrollbar) and wakes the bar on touches.
package com.huawei.uikit.hwscrollbarview.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public final class HwScrollbarHelper {
    private HwScrollbarHelper() {
    }

    public static void bindListView(AbsListView listView, HwScrollbarView scrollbarView) {
        bind(listView, scrollbarView);
    }

    /** The bar here always shows while there is content to scroll, so the flag changes nothing. */
    public static void bindListView(AbsListView listView, HwScrollbarView scrollbarView, boolean isAutoHide) {
        bind(listView, scrollbarView);
    }

    public static void bindScrollView(ScrollView scrollView, HwScrollbarView scrollbarView) {
        bind(scrollView, scrollbarView);
    }

    public static void bindRecyclerView(RecyclerView recyclerView, HwScrollbarView scrollbarView) {
        bind(recyclerView, scrollbarView);
    }

    public static void onScrollableViewTouchEvent(View view, HwScrollbarView scrollbarView, MotionEvent event) {
        if (scrollbarView != null) {
            scrollbarView.onScrollChanged();
        }
    }

    private static void bind(View view, HwScrollbarView scrollbarView) {
        if (view == null || scrollbarView == null) {
            return;
        }
        view.setVerticalScrollBarEnabled(false);
        scrollbarView.setScrollableView(view);
    }
}
