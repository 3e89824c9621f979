package com.android.soundrecorder.speechcommon;

/**
 * 语音转写的进度监听接口
 */

public interface ISpeechFileProgressListener {
    /**
     * 转写进度百分比回调
     * @param percentage 识别文件百分比进度
     */
    void onSpeechPercentage(int percentage);

    /**
     * 语音转写结束回调
     */
    void onSpeechFinished();
}
