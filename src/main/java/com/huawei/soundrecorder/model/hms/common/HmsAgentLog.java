/*
 * Static logging under the fixed tag HMSAgent; String.valueOf means a null message is logged as
 * the word null.
 */
package com.huawei.soundrecorder.model.hms.common;

import android.util.Log;

/**
 * HMS 代理日志类
 */
public final class HmsAgentLog {
    private static final String TAG = "HMSAgent";

    private HmsAgentLog() {
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
