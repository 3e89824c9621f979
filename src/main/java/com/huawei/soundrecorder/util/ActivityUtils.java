/*
 * Static wrappers around common Activity operations that check for null arguments and catch the
 * likely exceptions, logging them through HwLog instead of throwing. The launch helpers return
 * whether the intent reached the system, so callers can react to a missing target activity.
 */
package com.huawei.soundrecorder.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.soundrecorder.R;

import huawei.android.widget.HwToolbar;

public class ActivityUtils {
    private static final String TAG = "ActivityUtils";

    /**
     * Returns false for a null argument or an ActivityNotFoundException, and true once
     * startActivity returns.
     */
    public static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            HwLog.warn(TAG, "startActivity: context or intent is null.");
            return false;
        }
        // A non-Activity context has no task to launch into, so FLAG_ACTIVITY_NEW_TASK is added to
        // the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            HwLog.error(TAG, "startActivity: error");
            return false;
        }
    }

    /**
     * Same failure handling as startActivity; the result later comes back to the activity's
     * onActivityResult under requestCode.
     */
    public static boolean startActivityForResult(Activity context, Intent intent, int requestCode) {
        if (context == null || intent == null) {
            HwLog.warn(TAG, "startActivityForResult: context or intent is null.");
            return false;
        }
        try {
            context.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            HwLog.error(TAG, "startActivityForResult: error");
            return false;
        }
    }

    public static void applyOrientation(Activity activity) {
        if (activity == null) {
            return;
        }
        // Devices that support rotation let the system pick the orientation; all others are locked
        // to portrait.
        activity.setRequestedOrientation(ScreenUtils.isSupportRotation()
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void executeFragmentTransactions(FragmentActivity fragmentActivity) {
        if (fragmentActivity == null) {
            HwLog.warn(TAG, "executeFragmentTransactions: activity is null");
            return;
        }
        try {
            // Runs queued fragment transactions right away; an IllegalStateException from the
            // fragment manager is logged at info level and swallowed, so the caller carries on.
            fragmentActivity.getSupportFragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
            HwLog.info(TAG, "executeFragmentTransactions: error");
        }
    }

    public static void finishActivity(Activity activity) {
        if (activity == null) {
            HwLog.warn(TAG, "finishActivity: activity is null.");
            return;
        }

        try {
            activity.finish();
        } catch (ActivityNotFoundException | SecurityException ignored) {
            HwLog.error(TAG, "ActivityNotFoundException | SecurityException");
        } catch (Exception e) {
            HwLog.error(TAG, "new CodeX finishActivity: Exception");
        }
    }

    /**
     * 设置HwToolBar背景色
     *
     * @param toolbar  toolbar
     * @param activity activity
     */
    public static void setHwToolBarBackground(HwToolbar toolbar, Activity activity) {
        if (toolbar == null || activity == null) {
            return;
        }
        // The toolbar, status bar and navigation bar all take the same color resource, so they
        // read as one surface.
        toolbar.setBackgroundResource(R.color.emui_color_subbg);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.emui_color_subbg));
        activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.emui_color_subbg));
    }

}
