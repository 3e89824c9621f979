/*
 * Short-named wrappers that hand each call to the matching HwLog level, so messages carry the same
 * tag prefix; there is no verbose variant.
 */
package com.android.soundrecorder.util;

/**
 * 日志类，短方法名版本，输出与 {@link HwLog} 相同
 */
public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        HwLog.debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        HwLog.info(tag, msg);
    }

    public static void w(String tag, String msg) {
        HwLog.warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        HwLog.error(tag, msg);
    }
}
