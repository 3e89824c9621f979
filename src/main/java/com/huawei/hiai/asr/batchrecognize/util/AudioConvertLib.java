package com.huawei.hiai.asr.batchrecognize.util;

import com.huawei.hiai.asr.batchrecognize.log.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Prepares the audio for upload. It stands in for the native m4a transcoder, which this build does
 * not have: the source is copied unchanged, so the data keeps the format its extension names.
 */
public class AudioConvertLib {
    private static final String TAG = "AudioConvertLib";

    /**
     * @param srcPath source audio file
     * @param destPath file to write
     * @return 0 on success, 10 if the file cannot be read or written
     */
    public int convertAudio(String srcPath, String destPath) {
        try {
            FileUtils.copyFile(new File(srcPath), new File(destPath));
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "convertAudio failed: " + e.getMessage());
            return 10;
        }
    }
}
