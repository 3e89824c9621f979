package com.huawei.soundrecorder.util;

import com.android.soundrecorder.util.HwLog;

/**
 * Number parsing that falls back to a caller-supplied default instead of throwing.
 */
public class ParseUtils {
    /**
     * convert string to int, if failed then return incoming default value
     *
     * @param value  string
     * @param defVal default int value
     * @return int value
     */
    public static int parseInt(final String value, final int defVal) {
        int ret = 0;
        try {
            // Null, empty, non-numeric or out-of-range input (for example "2147483648") throws
            // NumberFormatException, logs, and returns defVal.
            ret = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            ret = defVal;
            HwLog.error("ParseUtils", "parseInt: failed");
        }
        return ret;
    }

    /**
     * convert string to long, if failed then return incoming default value
     *
     * @param value  string
     * @param defVal default long value
     * @return long value
     */
    public static long parseLong(final String value, final long defVal) {
        long ret = 0L;
        try {
            ret = Long.parseLong(value);
        } catch (NumberFormatException e) {
            ret = defVal;
            HwLog.error("ParseUtils", "parseLong: failed");
        }
        return ret;
    }
}
