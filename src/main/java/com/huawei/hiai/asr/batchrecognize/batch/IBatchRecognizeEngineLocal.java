/*
 * Engine contract: the listener is handed over at init, and the other calls each take their
 * per-request parameters in an Intent.
 */
package com.huawei.hiai.asr.batchrecognize.batch;

import android.content.Intent;

/**
 * Engine behind BatchRecognizeEngineManager.
 */
public interface IBatchRecognizeEngineLocal {
    void init(Intent service, IBatchRecognizeListenerLocal callback);

    void startListening(Intent runtimeParams);

    void cancelListening(Intent runtimeParams);

    void getResult(Intent runtimeParams);

    void destroy();
}
