/*
 * Wraps a request as a Runnable whose outcome comes from an injected Supplier. When run, it calls
 * the supplier and records 0 for true or 101 for false. It then hands that code to an optional
 * callback. The task id is read through from the request on each call.
 */
package com.huawei.soundrecorder.model.task;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.model.CallbackCode;
import com.huawei.soundrecorder.model.bean.RecognizeRequest;

import java.util.function.Supplier;

public class RecognizeTask implements Runnable {
    private static final String TAG = "RecognizeTask";
    private RecognizeRequest request;
    private CallbackCode mCallback;
    private Supplier<Boolean> mExecutor;
    /**
     * Result of the last run, either 0 or 101; it stays 0 until run has executed.
     */
    private int mCode;

    public RecognizeTask(RecognizeRequest request) {
        this.request = request;
    }

    public RecognizeRequest getRequest() {
        return this.request;
    }

    public String getTaskId() {
        return this.request.getTaskId();
    }

    @Override
    public void run() {
        HwLog.info(TAG, "login successful");
        // The supplier must be set through ExecutorBuilder.setExecutor before run, because it is
        // called without a check.
        if (mExecutor.get()) {
            this.mCode = 0;
        } else {
            this.mCode = 101;
        }

        if (this.mCallback != null) {
            this.mCallback.onResult(this.mCode);
        }
    }

    /**
     * Edits the task it was given in place, and build returns that same instance, so setters
     * chained in any order before build all take effect.
     */
    public static class ExecutorBuilder {
        RecognizeTask recognizeTask;

        public ExecutorBuilder(RecognizeTask recognizeTask) {
            this.recognizeTask = recognizeTask;
        }

        public RecognizeTask build() {
            return this.recognizeTask;
        }

        public ExecutorBuilder setCallback(CallbackCode mCallback) {
            this.recognizeTask.mCallback = mCallback;
            return this;
        }

        public ExecutorBuilder setExecutor(Supplier<Boolean> mExecutor) {
            this.recognizeTask.mExecutor = mExecutor;
            return this;
        }
    }
}
