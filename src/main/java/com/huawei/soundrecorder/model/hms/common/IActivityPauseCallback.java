package com.huawei.soundrecorder.model.hms.common;

import android.app.Activity;

/**
 * On activity paused callback.
 */
public interface IActivityPauseCallback {

    /**
     * On activity paused callback.
     *
     * @param activity The paused activity.
     */
    void onActivityPause(Activity activity);
}
