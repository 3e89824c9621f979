package com.android.soundrecorder.speechcommon;

/**
 * Transcription callbacks: each result comes with its begin and end times, plus network and flag
 * failures.
 */
public interface ISpeechResultListener {
    /**
     * 识别结果回调
     * @param begin 起始时间
     * @param end 终止时间
     * @param result 识别结果
     */
    void onResult(long begin, long end, String result);

    /**
     * 网络错误回调
     * @param errorCode 网络错误码
     */
    void onNetWorkError(int errorCode);

    /**
     * 讯飞对此次识别的解析语音结果标志无效
     */
    void onSpeechFlagInvalid();
}
