/*
 * Wraps one BatchRecognizer for batch speech recognition. It creates and tears down the
 * recognizer, tracks readiness in a LiveData flag, checks and sends start and result-query
 * requests, and passes engine callbacks to RecognizeHelperAsr. Readiness turns true only when the
 * engine reports event code 0. Until then, an init-timeout message re-creates the recognizer every
 * 5 seconds, and certain error codes schedule a full restart 3 seconds later. State changes go
 * through LiveData.setValue and a main-looper Handler, so init, destroy and the callback effects
 * run on the main thread.
 */
package com.huawei.soundrecorder.model.recognize.asr;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.hiai.asr.batchrecognize.BatchRecognizeListener;
import com.huawei.hiai.asr.batchrecognize.BatchRecognizer;
import com.huawei.soundrecorder.model.bean.RecognizeRequest;
import com.huawei.soundrecorder.model.recognize.asr.task.RecognizeErrorAsr;
import com.huawei.soundrecorder.model.recognize.asr.task.RecognizeEventAsr;
import com.huawei.soundrecorder.model.recognize.asr.task.RecognizeTaskAsr;
import com.huawei.soundrecorder.util.AppExecutors;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.GsonUtil;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;
import com.huawei.soundrecorder.viewmodel.NetworkState;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * RecognizeEngine
 * Used for ASR engine calls.
 */
public class RecognizeEngineAsr {
    /**
     * URI attached to the code-18 event built when an engine response cannot be parsed into an
     * event.
     */
    public static final String SYSTEM_URI = "NaN";

    private static final String TAG = "RecognizeEngineAsr";
    /**
     * The only two values getRecognizerState returns.
     */
    private static final int ENGINE_READY = 1;
    private static final int ENGINE_NOT_READY = 0;
    /**
     * Event code of the local event that sendInitEvent emits once a start request has been handed
     * to the engine.
     */
    private static final int TASK_STARTED = -1;
    private static final int MSG_INIT_TIMEOUT = 1001;
    private static final int MSG_RESTART_ASR = 1002;
    /**
     * How long init waits for event code 0 before MSG_INIT_TIMEOUT triggers another attempt.
     */
    private static final long DESTROY_TIMEOUT_DELAY = TimeUnit.SECONDS.toMillis(5);
    /**
     * Delay before MSG_RESTART_ASR destroys a ready engine and builds a new one.
     */
    private static final long ASR_RESTART_DELAY = TimeUnit.SECONDS.toMillis(3);

    private BatchRecognizer mRecognizer;
    private SpeechRecognizeListener mSpeechRecognizeListener;
    /**
     * Readiness flag. A null value (never set) counts as not ready; only event code 0 sets it
     * true, and destroy sets it false.
     */
    private MutableLiveData<Boolean> mIsEngineReady = new MutableLiveData<>();
    private Handler mHandler;

    private RecognizeEngineAsr() {
        // The handler is bound to the main looper, so timeout and restart messages run on the main
        // thread, as LiveData.setValue requires.
        mHandler = new EngineHandler(this);
    }

    public static RecognizeEngineAsr getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Init engine and handler.
     */
    public void init() {
        init(false);
    }

    /**
     * Init.
     *
     * @param isInit if true and the engine is already ready, schedule an engine restart
     */
    private void init(boolean isInit) {
        if (CopyRightHelper.getInstance().isShowCopyright()) {
            HwLog.info(TAG, "need show copyright first");
            return;
        }
        HwLog.info(TAG, "init. isReset = " + isInit);
        int engineState = getRecognizerState();
        switch (engineState) {
            case ENGINE_NOT_READY:
                // to de-duplicate; ignore if handler has init timeout message
                if (mHandler.hasMessages(MSG_INIT_TIMEOUT)) {
                    return;
                }
                // Replaces any previous recognizer after destroying it, so at most one instance is
                // held in mRecognizer.
                initRecognizer();
                // send a message to boundary check engine init timeout
                mHandler.sendEmptyMessageDelayed(MSG_INIT_TIMEOUT, DESTROY_TIMEOUT_DELAY);
                break;
            case ENGINE_READY:
                // Only callers passing true (the timeout handler and the re-init error codes)
                // schedule a restart, and a restart already pending is not posted twice.
                if (isInit) {
                    if (!mHandler.hasMessages(MSG_RESTART_ASR)) {
                        mHandler.sendEmptyMessageDelayed(MSG_RESTART_ASR, ASR_RESTART_DELAY);
                    }
                }
                break;
            default:
                HwLog.error(TAG, "unknown recognizer state");
                break;
        }
    }

    private void initRecognizer() {
        // destroy also resets readiness to false, so the flag stays false until the new engine
        // reports event code 0.
        destroy();
        mRecognizer = BatchRecognizer.createBatchRecognizeRecognizer(AppUtils.getApp());
        mSpeechRecognizeListener = new SpeechRecognizeListener();
        Intent params = new Intent();
        // Readiness is not set here; it waits for the listener's event code 0, which also cancels
        // the timeout.
        mRecognizer.init(params, mSpeechRecognizeListener);
    }

    public void destroy() {
        HwLog.info(TAG, "Start destroying");
        if (mRecognizer != null) {
            mRecognizer.destroy();
            mRecognizer = null;
        }
        mSpeechRecognizeListener = null;
        // LiveData.setValue must run on the main thread, so destroy must be called from it.
        mIsEngineReady.setValue(false);
        HwLog.info(TAG, "Destroy finish !");
    }

    /**
     * ASR engine status.
     *
     * @return 1: engine ready; 0: engine not ready;
     */
    private int getRecognizerState() {
        // A never-set LiveData returns null, which is mapped to not ready rather than unboxed.
        boolean isEngineReady = mIsEngineReady.getValue() == null
                ? false : mIsEngineReady.getValue();
        if (isEngineReady) {
            HwLog.info(TAG, "Engine status: Ready");
            return ENGINE_READY;
        } else {
            HwLog.error(TAG, "Engine status: NOT Ready");
            return ENGINE_NOT_READY;
        }
    }

    /**
     * Start task.
     *
     * @param request post request entity
     * @param accessToken access token
     * @return if task start successfully
     */
    public boolean start(RecognizeRequest request, String accessToken) {
        HwLog.info(TAG, "start recognizing !");

        // The checks run in order, and the first one that fails returns false without contacting
        // the engine.
        if (request == null) {
            HwLog.error(TAG, "request is null");
            return false;
        }
        if (TextUtils.isEmpty(request.getFileUri())) {
            HwLog.error(TAG, "fileUri is EMPTY");
            return false;
        }
        if (TextUtils.isEmpty(accessToken)) {
            HwLog.error(TAG, "accessToken is NULL");
            return false;
        }
        if (getRecognizerState() != ENGINE_READY) {
            HwLog.error(TAG, "engnie NOT ready");
            return false;
        }
        if (!NetworkState.isConnected()) {
            HwLog.error(TAG, "NO network");
            return false;
        }
        if (CopyRightHelper.getInstance().isShowCopyright()) {
            HwLog.error(TAG, "copyright changed");
            return false;
        }
        Intent params = new Intent();
        params.putExtra("audio_uri", request.getFileUri());
        params.putExtra("signature", request.getSignature());
        params.putExtra("accessToken", accessToken);
        params.putExtra("orderId", request.getOrderId());
        params.putExtra("domain", request.getDomain());
        // A fresh random UUID is sent with each request, so start and a later getResult for the
        // same task carry different dev-id values.
        params.putExtra("dev-id", UUID.randomUUID().toString());
        params.putExtra("dev-type", "1");
        params.putExtra("dev-model", Build.MODEL);
        params.putExtra("rom-ver", Build.DISPLAY);
        params.putExtra("pkg-name", AppUtils.getPackageName());
        params.putExtra("pkg-ver", AppUtils.getVersionName());
        mRecognizer.start(params);

        // send a msg to client
        sendInitEvent(request);
        return true;
    }

    private void sendInitEvent(RecognizeRequest request) {
        // The file URI doubles as the task id; it is what callers later pass to getResult as
        // taskId, which is sent back as audio_uri.
        RecognizeEventAsr initEventAsr = new RecognizeEventAsr(TASK_STARTED, request.getFileUri());
        initEventAsr.setTaskId(request.getFileUri());
        RecognizeHelperAsr.getInstance().onRecognizeEvent(initEventAsr);
    }

    /**
     * Query task.
     *
     * @param accessToken access token
     * @param taskId      task id
     * @return if query start successfully
     */
    public boolean getResult(String taskId, String accessToken) {
        // Unlike start, this checks for a missing recognizer first, before validating its
        // arguments.
        if (mRecognizer == null) {
            return false;
        }

        if (TextUtils.isEmpty(accessToken)) {
            HwLog.error(TAG, "AccessToken is null");
            return false;
        }
        if (TextUtils.isEmpty(taskId)) {
            HwLog.error(TAG, "fileUri is null");
            return false;
        }
        if (getRecognizerState() != ENGINE_READY) {
            return false;
        }

        Intent params = new Intent();
        params.putExtra("audio_uri", taskId);
        params.putExtra("accessToken", accessToken);
        params.putExtra("dev-id", UUID.randomUUID().toString());
        params.putExtra("dev-type", "1");
        params.putExtra("dev-model", Build.MODEL);
        params.putExtra("rom-ver", Build.DISPLAY);
        params.putExtra("pkg-name", AppUtils.getPackageName());
        params.putExtra("pkg-ver", AppUtils.getVersionName());
        mRecognizer.getResult(params);
        return true;
    }

    public void execute(RecognizeTaskAsr task) {
        if (task == null) {
            return;
        }
        // A ready engine runs the task synchronously on the caller's thread. Otherwise the task is
        // dropped rather than queued, init is attempted, and the caller has to submit it again.
        if (getRecognizerState() == ENGINE_READY) {
            HwLog.info(TAG, "task start to run !");
            task.run();
        } else if (getRecognizerState() == ENGINE_NOT_READY) {
            HwLog.info(TAG, "engine not ready, reset !");
            init(false);
        } else {
            init(true);
        }
    }

    /**
     * Exposes the live flag itself, so observers in this package see every readiness change.
     */
    MutableLiveData<Boolean> getIsEngineReady() {
        return mIsEngineReady;
    }

    /**
     * Holder idiom: the instance is created on first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final RecognizeEngineAsr INSTANCE = new RecognizeEngineAsr();
    }

    private class SpeechRecognizeListener implements BatchRecognizeListener {
        @Override
        public void onEvent(final int eventCode, final String response) {
            HwLog.info(TAG, "onEvent. eventCode = " + eventCode);
            // Parsing happens on the callback thread, but the switch below uses the original
            // eventCode. For example, an unparseable response with code 5 goes to the default
            // branch and forwards an event whose code is 18 and whose URI is SYSTEM_URI.
            final RecognizeEventAsr eventAsr = parseEventJsonToObject(eventCode, response);
            AppExecutors.main().execute(() -> {
                switch (eventCode) {
                    case 0:
                        // engine init success
                        HiAnalyticsReporter.reportTranslateInit();
                        // Removing the pending timeout stops the 5-second re-creation loop once
                        // the engine is up.
                        mHandler.removeMessages(MSG_INIT_TIMEOUT);
                        mIsEngineReady.setValue(true);
                        break;
                    case 18:
                        // Routes through this listener's onError with code 18 and the URI as
                        // response; 18 is in neither error list, so it reaches onRecognizeError.
                        onError(eventAsr.getEventCode(), eventAsr.getUri());
                        break;
                    default:
                        RecognizeHelperAsr.getInstance().onRecognizeEvent(eventAsr);
                        break;
                }
            });
        }

        @Override
        public void onError(final int errorCode, final String response) {
            HwLog.info(TAG, "onError. errorCode = " + errorCode);
            final RecognizeErrorAsr errorAsr = new RecognizeErrorAsr(errorCode, response);
            AppExecutors.main().execute(() -> {
                switch (errorCode) {
                    // These codes are reported as other errors and leave the engine untouched.
                    case 7:
                    case 13:
                    case 14:
                    case 15:
                    case 20005:
                    case 20007:
                        RecognizeHelperAsr.getInstance().reportOtherError(errorAsr);
                        break;
                    // For these codes, init(true) restarts a ready engine after 3 seconds, or
                    // re-creates a not-ready one unless an init timeout is already pending; the
                    // error is reported either way.
                    case 4:
                    case 16:
                    case 17:
                    case 20001:
                    case 20004:
                        // errors that need the engine to be re-initialized
                        RecognizeEngineAsr.this.init(true);
                        RecognizeHelperAsr.getInstance().reportOtherError(errorAsr);
                        break;
                    default:
                        // All remaining codes go to onRecognizeError.
                        RecognizeHelperAsr.getInstance().onRecognizeError(errorAsr);
                }
            });
        }

        /**
         * Asr engine will send json message related with events or errors while working.
         * This method is used for converting this json to RecognizeEventAsr.
         *
         * @param eventCode the event triggered
         * @param response  json result
         * @return a RecognizeEventAsr instance
         */
        private RecognizeEventAsr parseEventJsonToObject(int eventCode, String response) {
            // A null parse result is treated as an unknown error and becomes a code-18 event with
            // SYSTEM_URI.
            RecognizeEventAsr eventAsr = GsonUtil.gsonToBean(response, RecognizeEventAsr.class);
            if (eventAsr != null) {
                eventAsr.setEventCode(eventCode);
            } else {
                // unknown error
                eventAsr = new RecognizeEventAsr(18, RecognizeEngineAsr.SYSTEM_URI);
            }
            return eventAsr;
        }
    }

    private static class EngineHandler extends Handler {
        /**
         * Held weakly so queued delayed messages do not keep the engine reachable; if it has been
         * collected, messages are dropped.
         */
        private final WeakReference<RecognizeEngineAsr> mAsr;

        private EngineHandler(RecognizeEngineAsr asr) {
            super(Looper.getMainLooper());
            mAsr = new WeakReference<>(asr);
        }

        @Override
        public void handleMessage(Message msg) {
            RecognizeEngineAsr asr = mAsr.get();
            if (asr == null) {
                HwLog.warn(TAG, "handleMessage: released");
                return;
            }
            switch (msg.what) {
                case MSG_INIT_TIMEOUT:
                    HwLog.info(TAG, "Engine init timeout !");
                    // At dispatch, this message is no longer queued, so init's duplicate check
                    // passes. A still-unready engine is re-created with a fresh timeout; a ready
                    // one gets a restart scheduled.
                    asr.init(true);
                    break;
                case MSG_RESTART_ASR:
                    HwLog.info(TAG, "handleMessage: restart engine");
                    // Release the current recognizer first so that init(false) sees a not-ready
                    // engine and re-creates it.
                    asr.destroy();
                    asr.init();
                    break;
                default:
                    HwLog.debug(TAG, "handleMessage: ignore");
                    break;
            }
        }
    }
}
