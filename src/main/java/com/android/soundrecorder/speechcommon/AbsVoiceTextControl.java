/*
 * Base class for speech-to-text controls: it holds the output file path, which subclasses fill in,
 * and the listener that receives recognition results, network errors and invalid-flag callbacks.
 */
package com.android.soundrecorder.speechcommon;

import com.android.soundrecorder.util.Log;

/**
 * 语音转写控制类接口
 */

public abstract class AbsVoiceTextControl {
    protected String mOutputFilePath;
    /**
     * 获得输出文件路径
     *
     * @return 输出文件路径
     */
    public String getOutputFile() {
        return mOutputFilePath;
    }

    protected ISpeechResultListener mSpeechResultListener;
    /**
     * @param listener
     * 设置语音转写结果监听器
     */
    public void setSpeechResultListener(ISpeechResultListener listener) {
        Log.i("IVoiceTextControl", "setSpeechResultListener isNull:" + (listener == null));
        mSpeechResultListener = listener;
    }


}
