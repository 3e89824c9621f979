/*
 * Static Android log helpers that put a fixed prefix before every tag and pass each message
 * through String.valueOf, so a null message is logged as the text null.
 */
package com.huawei.hms.mlsdk.aft.util;

import android.util.Log;

/**
 * 音频文件转写日志类
 */
public final class Logger {
    private static final String TAG_PREFIX = "MLAft_";

    private Logger() {
    }

    /**
     * Gives the same output as debug, since both write at debug level.
     */
    public static void d(String tag, String msg) {
        Log.d(TAG_PREFIX + tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(TAG_PREFIX + tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(TAG_PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(TAG_PREFIX + tag, String.valueOf(msg));
    }
}
