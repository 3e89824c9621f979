package com.huawei.hiai.asr.batchrecognize.error;

import com.google.gson.JsonParseException;
import com.huawei.hiai.asr.batchrecognize.batch.IBatchRecognizeListenerLocal;
import com.huawei.hiai.asr.batchrecognize.log.Log;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Turns a failure into an error code for the client: a BatchRecognizeException keeps its code,
 * a non-2xx HTTP answer gives 15, a network failure 13, an unreadable answer 14, anything else 2.
 */
public final class BatchErrorEngine {
    private static final String TAG = "BatchErrorEngine";

    private BatchErrorEngine() {
    }

    public static void errorHandle(String uri, Throwable throwable, IBatchRecognizeListenerLocal listener) {
        int code;
        if (throwable instanceof BatchRecognizeException) {
            code = ((BatchRecognizeException) throwable).getCode();
        } else if (throwable instanceof HttpException) {
            code = 15;
        } else if (throwable instanceof IOException) {
            code = 13;
        } else if (throwable instanceof JsonParseException) {
            code = 14;
        } else {
            code = 2;
        }
        Log.e(TAG, "errorHandle code: " + code + ", " + (throwable == null ? "" : throwable.getClass().getSimpleName()));
        if (listener != null) {
            listener.onError(code, uri);
        }
    }
}
