/*
 * Shows a guide view once per item name by adding it directly to an activity window's decor view,
 * and records in preferences that it was shown so later calls skip it. showHelpPop checks the
 * flag, attaches the view and sets the flag; dismiss removes the same view and calls the onDismiss
 * hook that subclasses override.
 */
package com.android.soundrecorder.guide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;

public class BaseGuide {

    private ViewGroup mParentView;
    private View mContentView;
    private boolean mIsShowing = false;

    private void showPop(View contentView, View decorView) {
        if (contentView == null || !(decorView instanceof ViewGroup)) {
            return;
        }

        mParentView = (ViewGroup) decorView;
        mContentView = contentView;
        mParentView.addView(contentView);

        mIsShowing = true;
    }

    public void showHelpPop(View view, Activity activity, String itemName) {
        if (activity == null) {
            return;
        }

        if (isEverShowed(itemName)) {
            return;
        }

        View decorView = activity.getWindow().getDecorView();
        showPop(view, decorView);
        // The flag is set even when showPop returned early for a null view, so later calls for
        // this item name skip the guide.
        setShowed(itemName);
    }

    public void dismiss() {
        if (mParentView != null && mContentView != null) {
            mParentView.removeView(mContentView);
            onDismiss();
        }
        // mIsShowing is cleared even if nothing was attached, and onDismiss runs only when a view
        // was actually removed.
        mIsShowing = false;
    }

    protected void onDismiss() {
        HwLog.debug("BaseGuide", "onDismiss");
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    protected boolean isEverShowed(String itemName) {
        return PreferenceUtil.getInstance().getBoolean(itemName, false);
    }

    protected void setShowed(String itemName) {
        PreferenceUtil.getInstance().putBoolean(itemName, true);
    }
}
