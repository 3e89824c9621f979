package com.android.soundrecorder.speech;

import com.android.soundrecorder.speechcommon.AbsVoiceTextControl;
import com.android.soundrecorder.speechcommon.SpeechResult;
import com.android.soundrecorder.util.Log;

public class SpeechControl extends AbsVoiceTextControl {
    private static final String TAG = "SpeechControl";

    /**
     * Set by startSpeech and cleared by stopSpeechAbnormal, so results arriving after an abnormal
     * stop are neither saved nor forwarded.
     */
    private boolean mIsSaveText;

    private SpeechCallback mSpeechCallback = new SpeechCallback() {

        @Override
        public void onResult(long begin, long end, String text) {
            Log.d(TAG, "onResult :" + mIsSaveText);
            // While saving is off, results are dropped, listener included; network errors and
            // flag-invalid events are forwarded regardless.
            if (mIsSaveText) {
                SpeechResult.append(mOutputFilePath, begin, end,
                        text);
                // Flushed after every segment, so the saved text keeps up with each recognized
                // result.
                SpeechResult.flushSpeechResult(null);
                // callback voice to text result.
                if (mSpeechResultListener != null) {
                    mSpeechResultListener.onResult(begin, end, text);
                }
            }
        }

        @Override
        public void onNetWorkError(int overtime) {
            Log.d(TAG, "onNetWorkError");
            if (mSpeechResultListener != null) {
                mSpeechResultListener.onNetWorkError(overtime);
            }
        }

        @Override
        public void onSpeechFlagInvalid() {
            Log.i(TAG, "onSpeechFlagInvalid");
            if (mSpeechResultListener != null) {
                mSpeechResultListener.onSpeechFlagInvalid();
            }
        }
    };


    public SpeechControl() {
        // Only forces creation of the shared worker; this object holds no worker of its own.
        SpeechWorker.getInstance();
    }

    /**
     * open the voice to text function.
     */
    public void openSpeech() {
        SpeechWorker.getInstance().openSpeech();
    }

    /**
     * close the voice to text function.
     */
    public void closeSpeech() {
        SpeechWorker.getInstance().closeSpeech();
    }

    /**
     * set the recorder file.
     */
    public void setOutputFile(String file) {
        // The callback appends results under this path, so it must be set before startSpeech.
        mOutputFilePath = file;
        SpeechWorker.getInstance().setOutputFile(file);
    }

    /**
     * start voice to text.
     */
    public void startSpeech() {
        mIsSaveText = true;
        SpeechWorker speechWorker = SpeechWorker.getInstance();
        speechWorker.setSpeechCallBack(mSpeechCallback);
        speechWorker.start();
    }

    /**
     * stop voice to text.
     */
    public void stopSpeech() {
        SpeechWorker.getInstance().stop();
        // The result list is written only on a normal stop; stopSpeechAbnormal skips it.
        SpeechResult.flushSpeechResult(null);
    }

    /**
     * because of the interruption, voice to text thread terminated
     * and no longer perform save text result.
     */
    public void stopSpeechAbnormal() {
        Log.i(TAG, "stopSpeechAbnormal");
        mIsSaveText = false;
        SpeechWorker.getInstance().stop();
    }

    /**
     * check trigger speech recognition.
     * @return is trigger speech
     */
    public boolean isSpeechWorking() {
        return SpeechWorker.getInstance().isSpeechThreadRunning();
    }

    /**
     * check if the speech recognition completed.
     * @return is speech finish
     */
    public boolean isSpeechFinish() {
        return SpeechWorker.getInstance().isSpeechFinish();
    }

    /**
     * reset the speech finish state.
     */
    public void initSpeechFinish() {
       SpeechWorker.getInstance().initSpeechFinish();
    }
}
