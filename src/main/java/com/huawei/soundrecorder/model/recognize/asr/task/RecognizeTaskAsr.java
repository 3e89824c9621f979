/*
 * Runs one recognition request as a Runnable that first logs in through HmsHelper and then hands
 * the account to an executor function. The callback and executor are set through ExecutorBuilder,
 * which edits this same task object, so both must be set before run is called. The outcome reaches
 * the callback as a single integer code.
 */
package com.huawei.soundrecorder.model.recognize.asr.task;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.model.CallbackCode;
import com.huawei.soundrecorder.model.bean.Account;
import com.huawei.soundrecorder.model.bean.RecognizeRequest;
import com.huawei.soundrecorder.model.hms.HmsHelper;

import java.util.function.Function;

public class RecognizeTaskAsr implements Runnable {
    private static final String TAG = "RecognizeTask";

    private CallbackCode mCallback;
    private int mCode;

    private Function<Account, Boolean> mExecutor;
    private RecognizeRequest request;

    public RecognizeTaskAsr(RecognizeRequest request) {
        this.request = request;
    }

    public RecognizeRequest getRequest() {
        return request;
    }

    public String getFileUri() {
        return request.getFileUri();
    }

    @Override
    public void run() {
        HmsHelper.getInstance().login(false, (code, account) -> {
            // The executor runs only after a login that returned code 0 with an account, and only
            // if an executor was set. Its true result gives 0 and false gives 101; in every other
            // case the login code itself is stored and reported.
            if (code == 0 && account != null && mExecutor != null) {
                HwLog.info(TAG, "login successful");
                if (mExecutor.apply(account)) {
                    mCode = 0;
                } else {
                    mCode = 101;
                }
            } else {
                HwLog.info(TAG, "login---error: " + code);
                mCode = code;
            }

            if (mCallback != null) {
                mCallback.onResult(mCode);
            }
        });
    }

    /**
     * Writes straight into the task passed in, and build returns that same task rather than a
     * copy.
     */
    public static class ExecutorBuilder {
        RecognizeTaskAsr recognizeTask;

        public ExecutorBuilder(RecognizeTaskAsr task) {
            recognizeTask = task;
        }

        public RecognizeTaskAsr build() {
            return recognizeTask;
        }

        public ExecutorBuilder setCallback(CallbackCode callback) {
            recognizeTask.mCallback = callback;
            return this;
        }

        public ExecutorBuilder setExecutor(Function<Account, Boolean> executor) {
            recognizeTask.mExecutor = executor;
            return this;
        }
    }
}
