/*
 * Shared constants for audio transcription: supported sample rates and bit depths, encoding names,
 * a language code, numbered task progress stages, and the two field keys that
 * DatabaseManager.getTaskField accepts to read a stored task's remote id or status.
 */
package com.huawei.hms.mlsdk.aft;

public class MLAftConstants {
    public static final int SAMPLE_RATE_16K = 16000;

    public static final int SAMPLE_RATE_8K = 8000;

    public static final int BIT_DEPTH_16 = 16;

    public static final int BIT_DEPTH_8 = 8;

    public static final String PCM_ENCODING = "pcm";

    public static final String AMR_ENCODING = "amr";

    public static final String MP3_ENCODING = "mp3";

    public static final String AAC_ENCODING = "aac";

    public static final String WAV_ENCODING = "wav";

    public static final String LANGUAGE_ZH = "zh";

    /**
     * Progress stages are numbered 1 through 5, and none of them uses 0.
     */
    public static class ProgressStatus {
        public static final int INITED = 1;
        public static final int UPLOADING = 2;
        public static final int TRANSCRIPTING = 3;
        public static final int RESULTED = 4;
        public static final int TRANSCRIPTFAILED = 5;
    }

    public static class TaskMetadata {
        public static final String REMOTE_TASK_ID = "remoteTaskId";
        public static final String TASK_STATUS = "taskStatus";
    }
}
