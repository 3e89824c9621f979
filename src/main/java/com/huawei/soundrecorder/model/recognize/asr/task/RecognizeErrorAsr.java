/*
 * An ASR recognition error that passes its code and URI to the base error and also keeps the URI
 * for getUri.
 */
package com.huawei.soundrecorder.model.recognize.asr.task;

import com.huawei.soundrecorder.model.task.RecognizeError;

public class RecognizeErrorAsr extends RecognizeError {
    private final String uri;

    public RecognizeErrorAsr(int errorCode, String uri) {
        super(errorCode,uri);
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
