/*
 * Short-named logging entry points: each passes tag and message unchanged to the HwLog method of
 * the same level.
 */
package com.android.soundrecorder.util;

/**
 * 手表界面使用的日志类，输出与 {@link HwLog} 相同
 */
public final class AppLog {
    private AppLog() {
    }

    public static void d(String tag, String msg) {
        HwLog.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        HwLog.info(tag, msg);
    }

    public static void error(String tag, String msg) {
        HwLog.error(tag, msg);
    }
}
