/*
 * Fixed recording time limits, content URIs and storage paths, plus range checks for the record
 * mode and speech flag values.
 */
package com.android.soundrecorder.util;

import android.net.Uri;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class Config {
    /**
     * 12 hours is 43,200,000 ms; the 8-hour limits below are 28,800,000 ms.
     */
    public static final long MAX_NORMAL_RECORD_DURATION = TimeUnit.HOURS.toMillis(12);
    public static final long MAX_INTERVIEW_RECORD_DURATION = TimeUnit.HOURS.toMillis(12);
    public static final long MAX_MEETING_RECORD_DURATION = TimeUnit.HOURS.toMillis(12);
    public static final long MAX_CONCERT_RECORD_DURATION = TimeUnit.HOURS.toMillis(8);
    public static final long MAX_SPEECH_RECORD_DURATION = TimeUnit.HOURS.toMillis(8);
    public static final long MAX_SPEECH_SPEECH_RECORD_DURATION = TimeUnit.HOURS.toMillis(12);
    public static final long GET_CONTENT_RECORD_DURATION = TimeUnit.HOURS.toMillis(12);
    public static final Uri PHONE_AUTORECORD_URI = Uri.parse("content://com.android.phone.autorecord/files");
    public static final Uri HICLOUD_SWITCH_STATUS_URI = Uri.parse("content://com" +
            ".huawei.android.hicloud.SwitchStatusProvider/backup");
    /**
     * With '/' as the separator this is "/Sounds/", with slashes on both sides.
     */
    public static final String RECORD_DIR_PATH = File.separator + "Sounds" + File.separator;
    /**
     * A relative path, "Sounds/CallRecord", with no leading separator.
     */
    public static final String CALL_RECORD_DIR = "Sounds" + File.separator + "CallRecord";

    public static boolean isValidRecordMode(int recordMode) {
        // Valid modes are 0 to 5 inclusive, six values in all.
        return recordMode >= 0 && recordMode <= 5;
    }

    /**
     * @param speechFlag 标记
     * @return 是否合法
     */
    public static boolean isValidSpeechFlag(long speechFlag) {
        // Accepts five values, from -2 to 2 inclusive.
        return speechFlag >= -2L && speechFlag <= 2L;
    }
}
