package com.android.soundrecorder.util;

import android.text.format.DateUtils;

/**
 * Watch app: duration text.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * Milliseconds as MM:SS, or H:MM:SS from one hour.
     */
    public static String formatDuration(long durationMs) {
        return DateUtils.formatElapsedTime(durationMs / 1000L);
    }
}
