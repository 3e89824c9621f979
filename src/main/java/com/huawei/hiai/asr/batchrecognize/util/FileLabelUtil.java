package com.huawei.hiai.asr.batchrecognize.util;

import android.content.Context;

import com.huawei.hiai.asr.batchrecognize.log.Log;

/**
 * Security labels for files the engine writes. Setting a label needs the device's file-protection
 * service, which this build does not have, so the label is only logged.
 */
public final class FileLabelUtil {
    private static final String TAG = "FileLabelUtil";

    private FileLabelUtil() {
    }

    /**
     * @param context context
     * @param path file path
     * @param label security level, e.g. "S2" or "S3"
     */
    public static void setLabel(Context context, String path, String label) {
        Log.d(TAG, "label " + label + " not applied");
    }
}
