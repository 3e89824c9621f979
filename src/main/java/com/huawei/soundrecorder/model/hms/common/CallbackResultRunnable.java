package com.huawei.soundrecorder.model.hms.common;

import com.huawei.soundrecorder.model.CallbackResult;

/**
 * Delivers one result to a callback when run, e.g. posted to the main thread.
 *
 * @param <T> result type
 */
public class CallbackResultRunnable<T> implements Runnable {
    private final CallbackResult<T> callback;
    private final int resultCode;
    private final T result;

    public CallbackResultRunnable(CallbackResult<T> callback, int resultCode, T result) {
        this.callback = callback;
        this.resultCode = resultCode;
        this.result = result;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onResult(resultCode, result);
        }
    }
}
