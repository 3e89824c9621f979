package com.huawei.hiai.asr.batchrecognize.batch;

/**
 * In-process listener of the batch engine; BatchRecognizeEngineManager wraps the client's binder
 * callback in one.
 */
public interface IBatchRecognizeListenerLocal {
    void onEvent(int event, String result);

    void onError(int error, String uri);
}
