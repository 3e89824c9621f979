/*
 * Stand-in for the EMUI SDK class com.huawei.android.app.ActivityManagerEx: current user and the
 * vendor window mode, worked out from public platform state.
 */
package com.huawei.android.app;

import android.app.Activity;
import android.os.Process;

public class ActivityManagerEx {
    /** Vendor window modes: 1 full screen; 100 split screen (the platform only says "multi-window"). */
    private static final int WINDOWING_MODE_FULLSCREEN = 1;
    private static final int HW_WINDOWING_MODE_SPLIT_SCREEN_PRIMARY = 100;

    /** The user this process runs as; in-process that is the current user. */
    public static int getCurrentUser() {
        return Process.myUid() / 100000;
    }

    public static int getActivityWindowMode(Activity activity) {
        return activity != null && activity.isInMultiWindowMode()
                ? HW_WINDOWING_MODE_SPLIT_SCREEN_PRIMARY : WINDOWING_MODE_FULLSCREEN;
    }
}
