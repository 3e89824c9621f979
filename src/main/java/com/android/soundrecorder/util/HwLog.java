/*
 * Forwards each level to android.util.Log with a shared tag prefix, so every app log can be
 * filtered by one prefix; for example, tag "Foo" logs as "SoundRecorder_Foo".
 */
package com.android.soundrecorder.util;

/**
 * 录音机日志类
 */
public final class HwLog {
    private static final String TAG_PREFIX = "SoundRecorder_";

    private HwLog() {
    }

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so android.util.Log never
        // receives null.
        android.util.Log.v(TAG_PREFIX + tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(TAG_PREFIX + tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(TAG_PREFIX + tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(TAG_PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(TAG_PREFIX + tag, String.valueOf(msg));
    }
}
