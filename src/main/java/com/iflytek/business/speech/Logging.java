/*
 * Static logging that prefixes each tag with Speech_, so tag Engine logs as Speech_Engine;
 * String.valueOf prints a null message as null.
 */
package com.iflytek.business.speech;

import android.util.Log;

/**
 * 语音服务日志类
 */
public final class Logging {
    private static final String TAG_PREFIX = "Speech_";

    private Logging() {
    }

    /**
     * Checks only the bare tag Speech_ at DEBUG, not the prefixed tags, and the d, i, w and e
     * methods log whatever this returns.
     */
    public static boolean isLogEnable() {
        return Log.isLoggable(TAG_PREFIX, Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG_PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(TAG_PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(TAG_PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable tr) {
        Log.w(TAG_PREFIX + tag, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG_PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(TAG_PREFIX + tag, String.valueOf(msg), tr);
    }
}
