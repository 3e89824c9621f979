/*
 * Reports whether either of two call-recorder packages is installed and whether either one is a
 * system app.
 */
package com.huawei.soundrecorder.util;

import com.android.soundrecorder.util.AppUtils;

/**
 * This tool supplies the total call recorder install status
 */
public class CallRecorderHelper {
    /**
     * Evaluated once when the class loads, so later installs or removals are not reflected in
     * either flag.
     */
    private static final boolean IS_CALL_RECORDER_INSTALLED = AppUtils.isAppExist("com.huawei.phone.recorder")
            || AppUtils.isAppExist("com.android.phone.recorder");

    private static final boolean IS_CALL_RECORDER_IS_SYSTEM_APP = AppUtils.isSystemApp("com.huawei.phone.recorder")
            || AppUtils.isSystemApp("com.android.phone.recorder");


    public static boolean isCallRecorderInstalled() {
        return IS_CALL_RECORDER_INSTALLED;
    }

    public static boolean isCallRecorderIsSystemApp() {
        return IS_CALL_RECORDER_IS_SYSTEM_APP;
    }

}
