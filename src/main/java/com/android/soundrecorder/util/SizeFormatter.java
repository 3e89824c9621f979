package com.android.soundrecorder.util;

import java.util.Locale;

/**
 * Watch app: file size text.
 */
public final class SizeFormatter {
    private SizeFormatter() {
    }

    /**
     * Bytes as B, KB or MB, one decimal above bytes.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024L) {
            return bytes + " B";
        }
        return bytes < 1024L * 1024L ? String.format(Locale.getDefault(), "%.1f KB", bytes / 1024f)
                : String.format(Locale.getDefault(), "%.1f MB", bytes / (1024f * 1024f));
    }
}
