/*
 * Drives speech-to-text for a recorded file through a lazily created singleton. getInstance calls
 * initService, which creates the speech service only once a stored preference is nonzero. The
 * service's init callback then starts the recognition engine, and the engine's onInit enables
 * startRecognize. start() opens a recognition session and starts a SpeechFileThread that feeds the
 * file. Engine results pass through SpeechResultParser and are reported to SpeechCallback with
 * times shifted by the file position at session start. Each onEnd opens a new session while the
 * thread runs, and network-error codes stop recognition, disable speech and stop the thread.
 */
package com.android.soundrecorder.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.soundrecorder.speechcommon.ISpeechFileProgressListener;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Log;
import com.android.soundrecorder.util.PreferenceUtil;
import com.huawei.soundrecorder.model.local.FileInfoDao;
import com.huawei.soundrecorder.model.local.SpeechDao;
import com.iflytek.business.speech.PackageUtils;
import com.iflytek.business.speech.RecognitionListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.SpeechServiceUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SpeechWorker
 */
public class SpeechWorker {
    /**
     * Created on the first getInstance call, under the class lock of that synchronized method.
     */
    private static SpeechWorker mSingleSpeechWorker;
    /**
     * tag SpeechWorker
     */
    private static final String TAG = "SpeechWorker";
    /**
     * mSpeechService
     */
    private SpeechServiceUtil mSpeechService;
    /**
     * mIsInitialized
     */
    private boolean mIsInitialized = false;
    /**
     * mIsSpeechInit
     */
    private boolean mIsSpeechInit = false;
    /**
     * mIsRecognizing
     */
    private AtomicBoolean mIsRecognizing = new AtomicBoolean(false);
    /**
     * mIsNetWorkError
     */
    private boolean mIsNetWorkError = false;
    /**
     * SpeechCallback
     */
    private SpeechCallback mSpeechCallback;
    /**
     * Null until startFileSpeechThread and set back to null by stopFileSpeechThread. handleEnd and
     * getSessionOffsetFromThread copy it to a local first, so a clear from another thread cannot
     * land between their null check and their use.
     */
    private SpeechFileThread mSpeechFileThread = null;
    /**
     * Set when the file thread reports the whole file done. It outlives that thread, which is
     * cleared on finish, and is reset when the next file thread starts.
     */
    private volatile boolean mIsSpeechFinish = false;
    /**
     * Read and written only through the synchronized accessors. It gates startRecognize,
     * stopRecognize and endRecognize, and its value is copied into the file thread whenever it
     * changes.
     */
    private boolean mIsSpeechEnable;
    /**
     * Handed to the file thread on each start, and used by handleEnd to look up the stored speech
     * flag and text count, so set it before start.
     */
    private String mFilePath;
    /**
     * ISpeechFileProgressListener
     */
    private ISpeechFileProgressListener mSpeechFileProgressListener;
    /**
     * Guards mSpeechFileProgressListener so that a concurrent setSpeechFileProgressListener cannot
     * swap it between the null check and the call.
     */
    private final Object mListenerLock = new Object();

    /**
     * mFileSpeechListener
     */
    private SpeechFileThread.FileSpeechListener mFileSpeechListener = new SpeechFileThread.FileSpeechListener() {

        @Override
        public void onSpeechPercentage(int percentage) {
            // The percentage from the file thread is forwarded unchanged to whichever listener is
            // set.
            synchronized (mListenerLock) {
                if (mSpeechFileProgressListener != null) {
                    mSpeechFileProgressListener.onSpeechPercentage(percentage);
                }
            }
        }

        @Override
        public void onSpeechFinished() {
            Log.i(TAG, "onSpeechFinished");
            // The thread is stopped first, which also sets mSpeechFileThread to null, so the
            // engine's later onEnd sees no running thread and does not start another session. The
            // finish flag is set only after the listener is told.
            stopFileSpeechThread();
            endRecognize();
            synchronized (mListenerLock) {
                if (mSpeechFileProgressListener != null) {
                    mSpeechFileProgressListener.onSpeechFinished();
                }

            }
            mIsSpeechFinish = true;

        }
    };
    /** Initialize Listener for Engine */
    private SpeechServiceUtil.ISpeechInitListener mInitListener =
            new SpeechServiceUtil.ISpeechInitListener() {

        @Override
        public void onSpeechInit(int arg) {
            Log.i(TAG, "onSpeechInit: arg = " + arg);
            // Second stage of setup: the recognition engine is started only after the service
            // reports init, and the engine's onInit later sets mIsInitialized.
            if (mSpeechService != null) {
                mSpeechService.initRecognitionEngine(mRecognitionEngineListener, new Intent());
            }
        }

        @Override
        public void onSpeechUninit() {
            Log.i(TAG, "onSpeechUninit");
        }

    };
    /** RecognitionListener --- parse the returned json result */
    private RecognitionListener.Stub mRecognitionEngineListener =
            new RecognitionListener.Stub() {

        @Override
        public void onSpeechStart() throws RemoteException {
            Log.i(TAG, "onSpeechStart, thread:" + Thread.currentThread().getName());
            // Tells the parser that a new listen session began, before any result for it arrives.
            mSpeechResultParser.handleListenBegin();
       }

        @Override
        public void onSpeechEnd() throws RemoteException {
            Log.d(TAG, "onSpeechEnd");
        }

        @Override
        public void onRecordStart() throws RemoteException {
            Log.d(TAG, "onRecordStart");

        }

        @Override
        public void onRecordEnd() throws RemoteException {
            Log.d(TAG, "onRecordEnd");

        }

        @Override
        public void onInit(int resultCode) throws RemoteException {
            Log.i(TAG, "onInit: resultCode = " + resultCode);
            // Any result code marks the engine initialized, which lets startRecognize proceed.
            mIsInitialized = true;
        }

        @Override
        public void onVolumeGet(int vol) throws RemoteException {

        }

        @Override
        public void onPartialResult(RecognizerResult result) throws RemoteException {
            handlePartialResult(result);
        }

        @Override
        public void onResult(RecognizerResult result) throws RemoteException {
            Log.i(TAG, "onResult: ");
            handleResult(result);
        }

        @Override
        public void onEnd(Intent result) throws RemoteException {
            Log.i(TAG, "onEnd: ");
            handleEnd();
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
        }

        @Override
        public void onBuffer(byte[] data) throws RemoteException {
        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) throws RemoteException {

        }

        @Override
        public void onGrammarResult(int type, String name, int errorCode) throws RemoteException {

        }

    };
    /**
     * SpeechResultParser
     */
    private SpeechResultParser mSpeechResultParser;

    /**
     * Private, so instances come only from getInstance.
     */
    private SpeechWorker() {
        mSpeechResultParser = new SpeechResultParser();
    }

    /**
     * getInstance
     *
     * @return SpeechWorker
     */
    public static synchronized SpeechWorker getInstance() {
        if(mSingleSpeechWorker == null){
            mSingleSpeechWorker = new SpeechWorker();
        }
        // initService runs on every getInstance call. A service withheld while the preference was
        // 0 is therefore created on a later call, and mIsSpeechInit turns repeat calls into
        // no-ops.
        mSingleSpeechWorker.initService();
        return mSingleSpeechWorker;
    }

    /**
     * setSpeechCallBack
     *
     * @param callBack the callback
     */
    public void setSpeechCallBack(SpeechCallback callBack){
        mSpeechCallback = callBack;
    }

    /**
     * setOutputFile
     *
     * @param path the path
     */
    public void setOutputFile(String path){
        mFilePath = path;
    }
    /**
     * initService
     */
    public void initService() {
        if (mIsSpeechInit) {
            return;
        }
        // With the default of 0 the method returns before setting mIsSpeechInit, so the setup is
        // retried on the next call.
        int shouldShow = PreferenceUtil.getInstance().getInt("first_show_copyright", 0);
        if (shouldShow == 0) {
            return;
        }
        Log.i(TAG, "initService");
        mIsSpeechInit = true;
        // Identity values are set on the shared package utilities before the service is
        // constructed.
        PackageUtils.getInstance(AppUtils.getApp()).setAppid("YOUR_APP_ID");
        PackageUtils.getInstance(AppUtils.getApp()).setUsrid("YOUR_USER_ID");
        PackageUtils.getInstance(AppUtils.getApp())
                .setAppKey("YOUR_APP_KEY");
        Intent intent = new Intent();
        mSpeechService = new SpeechServiceUtil(AppUtils.getApp(), mInitListener, intent);
        // A thread created while mSpeechService was still null gets the new service here.
        if (mSpeechFileThread != null) {
            mSpeechFileThread.setSpeechServiceUtil(mSpeechService);
        }
    }

    private void handlePartialResult(RecognizerResult result) throws RemoteException {
        // Any partial result clears the network-error flag and sends -1 to the callback, the same
        // value used on the success path of handleResult.
        mSpeechResultParser.handleJsonResult(result.mXmlDoc);
        setNetWorkError(false);

        if(mSpeechCallback != null){
            mSpeechCallback.onNetWorkError(-1);
        }

    }

    private void handleResult(RecognizerResult result) throws RemoteException {
        mSpeechResultParser.handleJsonResult(result.mXmlDoc);
        // A positive parser error takes the error branch; 0 or a negative value counts as success
        // and the text is sent.
        int error = mSpeechResultParser.getError();

        Log.i(TAG, "handleResult: error = " + error);
        if (error > 0) {
            boolean isNetWorkError = isNetWorkError(error);
            boolean isIgnoreError = continueRecognizedError(error);
            Log.e(TAG, "onResult. isNetWorkError =" + isNetWorkError + " ,isIgnoreError = "
                    + isIgnoreError + " , error=" + error);

            // Code 10118 while the file thread runs clears the network flag and sends -1 instead
            // of an error code.
            if (error == 10118 && isSpeechThreadRunning()) {
                setNetWorkError(false);

                if(mSpeechCallback != null){
                    mSpeechCallback.onNetWorkError(-1);
                }

            }
            // stopRecognize runs before setSpeechEnable(false) because it only reaches the service
            // while speech is enabled. The flag was set just above, so this branch always stops
            // the file thread and returns.
            if (isNetWorkError) {
                setNetWorkError(true);
                if (mSpeechCallback != null && isSpeechThreadRunning()) {
                    mSpeechCallback.onNetWorkError(error);
                    Log.i(TAG, "mSpeechCallback.onNetWorkError()" + error);
                }
                stopRecognize();
                setSpeechEnable(false);
                if (isNetWorkError()) {
                    stopFileSpeechThread();
                    Log.e(TAG, "return from onResult.");
                    return;
                }
            }
        }else {
            // Success: the parsed text is reported with its time range, and -1 goes to the
            // callback.
            sendResult();
            if (mSpeechCallback != null) {
                mSpeechCallback.onNetWorkError(-1);

            }

        }


    }
    private void handleEnd() throws RemoteException{
        // Cleared first so that the startRecognize at the end can win its compareAndSet and open
        // the next session.
        mIsRecognizing.set(false);
        // Uses the error from the last result the parser handled.
        int error = mSpeechResultParser.getError();
        Log.e(TAG, "onEnd. error = " + error);

        if (error > 0) {
            boolean isIgnoreError = continueRecognizedError(error);
            boolean isNetworkError = isNetWorkError(error);
            Log.e(TAG, "onEnd. isNetWorkError =" + isNetworkError + " ,isIgnoreError = "
                    + isIgnoreError);
            // For network codes or 20017, a file whose speech flag is 2 and that has no stored
            // text rows gets its flag reset to 0, and the callback is told. The method then
            // returns without restarting recognition.
            if (isNetworkError || error == 20017) {
                long speechFlag =  FileInfoDao.getInstance().getSpeechFlag(mFilePath);
                boolean isEmpty = SpeechDao.getInstance().querySpeechWithTextCount(mFilePath) <= 0;
                if (speechFlag == 2L && isEmpty) {
                    FileInfoDao.getInstance().updateSpeechFlag(mFilePath, 0L);
                    if (mSpeechCallback != null) {
                        mSpeechCallback.onSpeechFlagInvalid();
                    }
                }
                return;
            }

        }
        // Each session ends with onEnd, so a new session is chained here for as long as the file
        // thread runs.
        SpeechFileThread speechFileThread = mSpeechFileThread;
        if (speechFileThread != null && speechFileThread.isRunning()) {
             startRecognize();
        }


    }

    private boolean continueRecognizedError(int error) {
        // These four codes are only logged by the callers as ignorable.
        switch (error) {
            case 10118:
            case 10132:
            case 10140:
            case 20003:
                return true;
            default:
                return false;
        }
    }
    /**
     * set whether a network error occurred
     * @param isError whether a network error occurred
     */
    private void setNetWorkError(boolean isError) {
        mIsNetWorkError = isError;
    }
    /**
     * get whether a network error occurred
     * @return whether a network error occurred
     */
    private boolean isNetWorkError() {
        return mIsNetWorkError;
    }

    private boolean isNetWorkError(int error) {
        // Inclusive range 10200–10215 plus five single codes: for example 10205 returns true and
        // 10118 returns false.
        if ((error >= 10200 && error <= 10215) || error == 10114 || error == 800008
                || error == 20001 || error == 20002 || error == 801009) {
            // error internet error
            return true;
        }

        return false;

    }
    /**
     * if speech can be do
     * @param isSpeechEnable isSpeechEnable
     */
    private synchronized void setSpeechEnable(boolean isSpeechEnable) {
        // Synchronized because engine callbacks and callers on other threads both reach it.
        mIsSpeechEnable = isSpeechEnable;
    }
    /**
     * if speech can be do
     * @return is speech enable
     */
    private synchronized boolean isSpeechEnable() {
        return mIsSpeechEnable;
    }
    /**
     * openSpeech
     */
    public void openSpeech() {
        // Speech is enabled before startRecognize, which checks the flag, and the new value is
        // then copied to the thread.
        setSpeechEnable(true);
        startRecognize();
        if (mSpeechFileThread != null) {
            mSpeechFileThread.setSpeechEnable(isSpeechEnable());
        }
    }
    /**
     * closeSpeech
     */
    public void closeSpeech() {
        // endRecognize runs before disabling because it only calls the service while speech is
        // enabled.
        endRecognize();
        setSpeechEnable(false);
        if (mSpeechFileThread != null) {
            mSpeechFileThread.setSpeechEnable(isSpeechEnable());
        }
    }
    private void stopRecognize() {
        Log.i(TAG, "stopRecognize. mIsSpeechEnable=" + isSpeechEnable() + ", recognizing = "
                + mIsRecognizing);
        // The service is called only while speech is enabled, a session is open and the service
        // exists; otherwise nothing happens.
        if (isSpeechEnable() && mIsRecognizing.get() && (mSpeechService != null)) {
            mSpeechService.stopRecognize();
            Log.i(TAG, "mSpeechService.stopRecognize called");
        }
    }
    private void sendResult() {
        if (mSpeechResultParser != null) {
            // The session offset is added to both sub-session bounds so that times are relative to
            // the whole file. For example, offset 32000 plus start 1600 gives 33600, which
            // getMillSeconds then converts.
            long startTime = mSpeechResultParser.getSessionOffset()
                    + mSpeechResultParser.getSubSessionStart();
            long endTime = mSpeechResultParser.getSessionOffset()
                    + mSpeechResultParser.getSubSessionEnd();
            String voiceText = mSpeechResultParser.getResult();
            Log.i(TAG, "sendResult: isEmpty = " + TextUtils.isEmpty(voiceText));

            // Empty text is dropped, and the callback gets nothing.
            if (!TextUtils.isEmpty(voiceText)) {
                long startSeconds = SpeechResultParser.getMillSeconds(startTime);
                long endSeconds = SpeechResultParser.getMillSeconds(endTime);
                Log.d(TAG, "startSeconds = " + startSeconds + ", endSeconds = " + endSeconds);
                if(mSpeechCallback != null){
                    mSpeechCallback.onResult(startSeconds,endSeconds,voiceText);
                }
            }
        }
    }

    private Intent createRecognizeIntent() {
        Intent intent = new Intent();
        intent.putExtra("is_long_iat", true);
        intent.putExtra("asr_sch", "0");
        // The json result type matches the parser's handleJsonResult.
        intent.putExtra("result_type", "json");
        intent.putExtra("samplerate", 16000);
        intent.putExtra("vad_front_time", 3000);
        intent.putExtra("vad_end_time", 1000);
        intent.putExtra("vad_speech_time", 14400000);
        intent.putExtra("params", "audio_source=-1");
        intent.putExtra("request_audio_focus", false);
        return intent;
    }
    /**
     * start
     */
    public void start(){
        Log.i(TAG, "start");
        // If the engine is not initialized yet, this is a no-op, but the file thread still starts.
        // A new thread is started only when none exists or the current one has stopped.
        startRecognize();
        if (mSpeechFileThread == null || !mSpeechFileThread.isRunning()) {
            startFileSpeechThread();
        }
    }
    /**
     * stop
     */
    public void stop() {
        Log.i(TAG, "stop");
        // The thread is stopped first so that it is null by the time the engine's onEnd arrives,
        // which prevents a new session from starting.
        if (mSpeechFileThread != null && mSpeechFileThread.isRunning()) {
            stopFileSpeechThread();
        }
        endRecognize();
    }
    private int getSessionOffsetFromThread() {
        // Stays 0 when there is no thread, so sessions opened then use a zero offset.
        int sessionOffset = 0;
        SpeechFileThread speechFileThread = mSpeechFileThread;
        if (speechFileThread != null) {
            sessionOffset = speechFileThread.getFileCurrentSize();
        }
        return sessionOffset;
    }
    private void startRecognize() {
        Log.i(TAG, "startRecognize.mIsInitialized=" + mIsInitialized);
        // Precondition: the engine must have reported onInit and the service must exist.
        if (!mIsInitialized || mSpeechService == null) {
            return;
        }
        Log.i(TAG,
                "startRecognize. mIsSpeechEnable=" + isSpeechEnable() + ", recognizing="
                        + mIsRecognizing);
        // The compareAndSet allows only one open session; a call made while a session is open does
        // nothing.
        if (isSpeechEnable() && mIsRecognizing.compareAndSet(false, true)) {
            setNetWorkError(false);
            mSpeechService.startRecognize(createRecognizeIntent());
            // The file position is read right after the session starts and stored in the parser,
            // which adds it to the result times in sendResult.
            int sessionOffset = getSessionOffsetFromThread();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(SpeechResultParser
                    .getMillSeconds(sessionOffset));
            Log.i(TAG, " sessionOffset=" + sessionOffset + " , ----- time ----= " + seconds);

            mSpeechResultParser.setSessionOffset(sessionOffset);
            Log.i(TAG, "mSpeechService.startRecognize called");

        }

    }
    private void endRecognize() {
        Log.i(TAG,
                "endRecognize. mIsSpeechEnable=" + isSpeechEnable() + ", recognizing="
                        + mIsRecognizing);
        if (isSpeechEnable() && mIsRecognizing.get() && (mSpeechService != null)) {
            mSpeechService.endRecognize();
            Log.i(TAG, "mSpeechService.endRecognize called");
        }
    }
    private void startFileSpeechThread() {
        // An existing thread object is reused; the enable flag and the path are refreshed on every
        // start.
        if (mSpeechFileThread == null) {
            mSpeechFileThread = new SpeechFileThread(mSpeechService, mFilePath,
                    mFileSpeechListener);
        }
        mSpeechFileThread.setSpeechEnable(isSpeechEnable());
        mSpeechFileThread.setOutputFile(mFilePath);
        Log.i(TAG, "startFileSpeechThread");
        // Reset before the thread starts, so a finish reported by this run is not hidden by an
        // earlier value.
        mIsSpeechFinish = false;
        mSpeechFileThread.startThread();
    }
    private void stopFileSpeechThread() {
        // stopThread is called before the reference is cleared; afterwards isSpeechThreadRunning
        // and handleEnd both see no thread.
        if (mSpeechFileThread != null) {
            Log.i(TAG, "stopFileSpeechThread");
            mSpeechFileThread.stopThread();
            // Cleared so the next start builds a fresh thread. Until then, isSpeechThreadRunning
            // reports false.
            mSpeechFileThread = null;
        }
    }
    /**
     * isSpeechThreadRunning
     *
     * @return isSpeechThreadRunning
     */
    public boolean isSpeechThreadRunning(){
        // Returns false when no thread exists, including right after stopFileSpeechThread.
        if(mSpeechFileThread !=null) {
            return mSpeechFileThread.isRunning();
        }
        return false;
    }
    /**
     * isSpeechFinish
     *
     * @return whether the file speech has finished
     */
    public boolean isSpeechFinish(){
        return mIsSpeechFinish;
    }
    /**
     * initSpeechFinish
     */
    public void initSpeechFinish(){
        // Lets a caller clear a finish flag left over from a previous file before watching for a
        // new one.
        mIsSpeechFinish = false;
    }
    /**
     * setSpeechFileProgressListener
     * @param fileProgressListener the progress listener
     */
    public void setSpeechFileProgressListener(
            ISpeechFileProgressListener fileProgressListener) {
        // Takes the same lock that the forwarding callbacks use.
        synchronized (mListenerLock) {
            mSpeechFileProgressListener = fileProgressListener;
        }
    }

}
