package com.huawei.soundrecorder.model.hms.common;

import android.app.Activity;

/**
 * On activity resumed callback.
 */
public interface IActivityResumeCallback {
    /**
     * On activity resumed callback.
     *
     * @param activity The resumed activity.
     */
    void onActivityResume(Activity activity);
}
