/*
 * Drives long-audio transcription through MLRemoteAftEngine and passes the engine's callbacks on
 * to RecognizeHelper. init() must run first: it fetches the engine, initializes it with the
 * application context and registers the inner listener. startLongSpeechRecognize creates an engine
 * task and keeps its file and order id under the task id until onInitComplete removes both. That
 * callback reports the remote task id to Repository, and on success it registers the task with
 * RecognizeHelper. start and getResult then act on the task by id, and progress, events, results
 * and errors come back through the listener.
 */
package com.huawei.soundrecorder.model.recognize;

import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftEngine;
import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftListener;
import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftResult;
import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftSetting;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.task.RecognizeError;
import com.huawei.soundrecorder.model.task.RecognizeEvent;
import com.huawei.soundrecorder.model.task.RecognizeTask;
import com.huawei.soundrecorder.util.AppExecutors;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.viewmodel.NetworkState;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class RecognizeEngine {
    private static final String TAG = "RecognizeEngine";

    private RecorderMlRemoteAftListener mRecorderMlRemoteAftListener;
    private MLRemoteAftEngine mMlRemoteAftEngine;

    /**
     * Both maps are keyed by the engine's task id and hold the file and order id between
     * longRecognize and onInitComplete.
     */
    private Map<String, FileInfo> mTasks = new HashMap<>();
    private Map<String, String> mOrders = new HashMap<>();

    /**
     * getMessage hands out this same instance, so every observer shares it.
     */
    private MutableLiveData<String> mMessageLiveData = new MutableLiveData<>();

    private RecognizeEngine() {

    }

    public static RecognizeEngine getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init() {
        initRecognizer();
    }

    private void initRecognizer() {
        HwLog.info(TAG, "initRecognizer !");

        mMlRemoteAftEngine = MLRemoteAftEngine.getInstance();
        mMlRemoteAftEngine.init(AppUtils.getApp().getApplicationContext());

        mRecorderMlRemoteAftListener = new RecorderMlRemoteAftListener();
        mMlRemoteAftEngine.setAftListener(mRecorderMlRemoteAftListener);
    }

    public void startLongSpeechRecognize(FileInfo fileInfo, String orderId) {
        HwLog.info(TAG, "start startLongSpeechRecognize !");
        // If init() has not run, the engine is null, so no task is created and nothing is stored.
        if (mMlRemoteAftEngine == null || fileInfo == null) {
            return;
        }

        // The settings are fixed for every task: language code "zh", with time offsets and
        // punctuation enabled.
        MLRemoteAftSetting setting = new MLRemoteAftSetting.Factory()
                .setLanguageCode("zh")
                .enableTimeOffset(true)
                .enablePunctuation(true)
                .create();

        // FileUtils turns the file path into a Uri string before the engine gets it; the returned
        // id keys both maps.
        String taskId = mMlRemoteAftEngine.longRecognize(
                Uri.parse(FileUtils.getFileUriToAi(fileInfo.getFilePath())), setting);

        // putIfAbsent keeps the first entry if a task id repeats, so a pending file or order is
        // never replaced.
        mTasks.putIfAbsent(taskId, fileInfo);
        mOrders.putIfAbsent(taskId, orderId);
    }


    public boolean start(String taskId) {
        HwLog.info(TAG, "start recognizing !");
        if (!NetworkState.isConnected()) {
            HwLog.error(TAG, "NO network");
            return false;
        }
        if (CopyRightHelper.getInstance().isShowCopyright()) {
            HwLog.error(TAG, "copyright changed");
            return false;
        }
        mMlRemoteAftEngine.startTask(taskId);
        return true;
    }

    /**
     * Returns false only when init() has not run; true means the result request was made.
     */
    public boolean getResult(String taskId) {
        if (mMlRemoteAftEngine == null) {
            return false;
        }

        mMlRemoteAftEngine.getLongAftResult(taskId);
        return true;
    }

    /**
     * Runs the task on the caller's thread; a null task is ignored.
     */
    public void execute(RecognizeTask task) {
        if (task != null) {
            task.run();
        }
    }

    public MutableLiveData<String> getMessage() {
        return mMessageLiveData;
    }

    private static class SingletonHolder {
        private static final RecognizeEngine INSTANCE = new RecognizeEngine();
    }

    /**
     * Every callback that reaches RecognizeHelper does so on AppExecutors.main(), so the helper is
     * only called on that executor.
     */
    private class RecorderMlRemoteAftListener implements MLRemoteAftListener {

        @Override
        public void onInitComplete(String taskId, Object ext) {
            HwLog.info(TAG, "onInitComplete taskId:" + taskId);
            // Removing rather than reading means the callback acts once per task id; an unknown
            // id, or one with an empty order id, ends here.
            FileInfo fileInfo = mTasks.remove(taskId);
            if (fileInfo == null) {
                return;
            }

            String orderId = mOrders.remove(taskId);
            if (TextUtils.isEmpty(orderId)) {
                return;
            }

            // String.valueOf turns a null metadata value into the text "null" before it is stored
            // with the order.
            Object metadata = mMlRemoteAftEngine.getTaskMetadata(taskId, "remoteTaskId");

            Repository.getInstance().updateTask(orderId, String.valueOf(metadata),
                    (code, result) -> {
                        // On success the task is queued on the main thread, where the helper writes
                        // its LiveData. On any other code or a null result, the engine task is
                        // destroyed so it does not stay pending.
                        if (code == 0 && result != null) {
                            CompletableFuture.runAsync(() -> {
                                RecognizeHelper.getInstance()
                                        .addRecognizeTask(fileInfo.getFilePath(), orderId, taskId);
                            }, AppExecutors.main());
                        } else {
                            mMlRemoteAftEngine.destroyTask(taskId);
                        }
                    });
        }

        @Override
        public void onUploadProgress(String taskId, double progress, Object ext) {
            // Callbacks are moved to the main thread before reaching RecognizeHelper. The engine
            // reports percent (0-100); the helper takes a fraction.
            AppExecutors.main().execute(() -> {
                // For example, 45.0 from the engine becomes 0.45.
                RecognizeEvent event =
                        new RecognizeEvent(taskId, progress / 100, ext);
                RecognizeHelper.getInstance().updatePercent(event);
            });
        }

        @Override
        public void onEvent(String taskId, int eventId, Object ext) {
            HwLog.info(TAG, "onEvent. taskId = " + taskId);
            HwLog.info(TAG, "onEvent. eventId = " + eventId);
            // The event is built for every id, but only eventId 1 is forwarded; every other id is
            // only logged.
            RecognizeEvent event =
                    new RecognizeEvent(taskId, eventId, ext);
            AppExecutors.main().execute(() -> {
                if (eventId == 1) {
                    RecognizeHelper.getInstance().onRecognizeEvent(event);
                }
            });
        }

        @Override
        public void onResult(String taskId, MLRemoteAftResult result, Object ext) {
            // The result is passed on as received, including null.
            AppExecutors.main().execute(() -> RecognizeHelper.getInstance()
                    .onRecognizeResult(taskId, result));
        }

        @Override
        public void onError(String taskId, int errorCode, String message) {
            HwLog.info(TAG, "onError. errorCode = " + errorCode);
            HwLog.info(TAG, "onError. taskId = " + taskId);
            RecognizeError error = new RecognizeError(errorCode, taskId);
            AppExecutors.main().execute(() -> {
                // These error codes are not passed on to the helper
                switch (errorCode) {
                    case 11107:
                    case 11108:
                    case 11109:
                        break;
                    // Every other code, including unknown ones, reaches onRecognizeError together
                    // with its task id.
                    default:
                        RecognizeHelper.getInstance().onRecognizeError(error);
                }
            });

        }
    }
}
