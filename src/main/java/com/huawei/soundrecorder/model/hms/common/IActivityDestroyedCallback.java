package com.huawei.soundrecorder.model.hms.common;

import android.app.Activity;

/**
 * On activity destroyed callback.
 */
public interface IActivityDestroyedCallback {
    /**
     * On activity destroyed callback.
     *
     * @param activity The destroyed activity.
     * @param top Activity on top now.
     */
    void onActivityDestroyed(Activity activity, Activity top);
}
