/*
 * Immutable start/end pair for one transcript row; it classifies a playback position against the
 * pair for SpeechManager's binary search.
 */
package com.android.soundrecorder.speech.model.bean;

/**
 * 句子内容对应开始时间和结束时间的结构
 */
public class LrcTime {
    private final long mStartTime;
    private final long mEndTime;

    public LrcTime(long startTime, long endTime) {
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }

    /**
     * 判断currentPosition是在 mStartTime 和 mEndTime 的什么位置
     * @param currentPosition 当前播放的位置
     * @return return -1:异常；1：小于mStartTime；
     * 2：在mStartTime和mEndTime之间；3：大于mEndTime
     */
    public int getRangeState(long currentPosition) {
        // Any negative bound marks the range as invalid, which stops the search.
        if (mStartTime < 0 || mEndTime < 0) {
            return -1;
        }
        // Both ends are inclusive: with 1000 to 2000, position 500 gives 1, 1500 or 2000 gives 2,
        // and 2500 gives 3.
        if (currentPosition >= mStartTime && currentPosition <= mEndTime) {
            return 2;
        }
        if (currentPosition < mStartTime) {
            return 1;
        }
        return 3;
    }
}
