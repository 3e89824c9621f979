package com.huawei.hiai.asr.batchrecognize;

/**
 * Client callback of BatchRecognizer.
 */
public interface BatchRecognizeListener {
    /**
     * @param event event code (0 inited ... 7 result)
     * @param result event as JSON
     */
    void onEvent(int event, String result);

    /**
     * @param error error code
     * @param uri audio uri of the failed request, or "NaN"
     */
    void onError(int error, String uri);
}
