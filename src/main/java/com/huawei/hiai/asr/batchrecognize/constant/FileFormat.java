package com.huawei.hiai.asr.batchrecognize.constant;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Audio formats the batch engine accepts, by file extension.
 */
public class FileFormat {
    private static final Set<String> FORMATS = new HashSet<>(Arrays.asList(
        "mp3", "m4a", "aac", "amr", "awb", "wav", "3gp", "ogg", "flac"));

    private FileFormat() {
    }

    /**
     * @param format file extension without the dot, any case
     * @return true if supported
     */
    public static boolean isFormatLegal(String format) {
        return format != null && FORMATS.contains(format.toLowerCase(Locale.ROOT));
    }
}
