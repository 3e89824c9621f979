/*
 * Lays a full-size colored view over a parent ViewGroup so that it covers the parent and swallows
 * clicks while a selection popup is shown. The constructor builds the cover once. showSelectionPop
 * attaches it and dismissSelectionPop removes it. A shared AtomicBoolean makes repeated calls of
 * either method do nothing until the other one runs. No cover is ever attached if the given view
 * is not a ViewGroup.
 */
package com.huawei.soundrecorder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.soundrecorder.util.InkDeviceUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * CoverForSelection gray cover
 */
public class GrayCover {
    /**
     * True from a show call until the next dismiss call; compareAndSet lets only the first of
     * several repeated show or dismiss calls act.
     */
    private AtomicBoolean mIsShowing = new AtomicBoolean(false);
    private Activity mActivity;
    private ViewGroup mParentView;
    private View mContentView;

    public GrayCover(Activity activity, View view) {
        // With a null activity every field stays null, so show and dismiss later return at once.
        if (activity == null) {
            return;
        }
        mActivity = activity;
        if (view instanceof ViewGroup) {
            mParentView = (ViewGroup) view;
        }
        mContentView = new View(mActivity);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        // Consume clicks so they do not reach the views under the cover
        mContentView.setOnClickListener((view1) -> { });
        // Ink-screen devices get a white cover and all others the gray one.
        mContentView.setBackgroundColor(mActivity.getColor(InkDeviceUtils.isInkScreenDevice()
                ? R.color.whiteForInk : R.color.color_gray_20));
    }

    /**
     * Replaces the empty listener set in the constructor, so taps on the cover can trigger an
     * action instead of only being absorbed.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mContentView.setOnClickListener(listener);
    }

    public void showSelectionPop() {
        if (mActivity == null) {
            return;
        }
        if (mIsShowing.compareAndSet(false, true)) {
            if (mParentView == null || mContentView == null) {
                return;
            }
            if (mContentView.getParent() == null) {
                mParentView.addView(mContentView);
            }
        }
    }

    public void dismissSelectionPop() {
        if (mActivity == null) {
            return;
        }
        if (mIsShowing.compareAndSet(true, false)) {
            if (mParentView == null || mContentView == null) {
                return;
            }
            ViewParent parent = mContentView.getParent();
            // The cover is removed only if it is still a child of this parent.
            if (parent == mParentView) {
                mParentView.removeView(mContentView);
            }
        }
    }
}
