/*
 * Keeps app-wide playback state for the transcript view in one eagerly created singleton: the
 * current row, the highlight start time, the scroll flags and a list of waveform tag times with no
 * duplicates. findPositionByTime maps a playback time to a row index by binary search over LrcTime
 * ranges sorted by start time. As an EventObservable it also passes events to observers, such as
 * the seek event the transcript list sends. The wave-tag methods lock on the instance, while the
 * scroll and highlight accessors do not.
 */
package com.android.soundrecorder.speech.model;

import com.android.soundrecorder.common.observer.EventObservable;
import com.android.soundrecorder.speech.model.bean.LrcTime;
import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.util.ListCompat;

import java.util.LinkedList;
import java.util.List;

/**
 * 语音转文本数据管理
 */
public final class SpeechManager extends EventObservable {
    private static final SpeechManager INSTANCE = new SpeechManager();
    // 当前播放歌词行得序号
    private int mCurLrcRowLine;
    // 当前播放时高亮显示开始时间
    private long mCurrentHighlightStartTime;
    // 波形tag列表
    private List<Long> mWaveformTags = new LinkedList<>();
    // 是否允许进行自动滚动
    private boolean mIsScrollEnable = true;
    // 是否开始自动滚动
    private boolean mIsScrollStart = false;

    private SpeechManager() {
    }

    public static SpeechManager getInstance() {
        return INSTANCE;
    }

    /**
     * Times already in the list are skipped, so each start time appears at most once.
     */
    public synchronized void addWaveTag(long startTime) {
        if (!mWaveformTags.contains(startTime)) {
            mWaveformTags.add(startTime);
        }
    }

    public synchronized void removeWaveTag(long startTime) {
        // Boxing with Long.valueOf makes this call remove the matching element instead of treating
        // startTime as an int index.
        mWaveformTags.remove(Long.valueOf(startTime));
    }

    public synchronized void clearWaveTags() {
        mWaveformTags.clear();
    }

    /**
     * 根据给定的时间来计算出是在歌词中的哪一行
     *
     * @param lrcTimes     整个文件中句子起始时间集合
     * @param start        开始序号
     * @param end          结束序号
     * @param currentPosition 准备匹配的开始时间
     * @return 对应的索引
     */
    public int findPositionByTime(List<LrcTime> lrcTimes, int start, int end, long currentPosition) {
        // -1 means no row: a null or empty list, a search that ran past the last row, or one that
        // ran before the first.
        if (lrcTimes == null || lrcTimes.isEmpty() || start >= lrcTimes.size() || end <= -1) {
            return -1;
        }
        // Reached when the range has shrunk to nothing. If the row at start still lies after the
        // position, the time falls in a gap and end, the row before it, is returned. With rows
        // [0,999] and [2000,2999] at 1500: mid 0 gives 3, search (1,1) gives 1, and search (1,0)
        // returns 0.
        if (start > end) {
            return lrcTimes.get(start).getRangeState(currentPosition) == 1 ? end : start;
        }
        // 中间
        int mid = (end - start) / 2 + start;
        LrcTime lrcTime = ListCompat.get(lrcTimes, mid).orElse(null);
        if (lrcTime == null) {
            HwLog.error("SpeechManager", "lrcTime is null.");
            return -1;
        }
        switch (lrcTime.getRangeState(currentPosition)) {
            case 1:
                return findPositionByTime(lrcTimes, start, mid - 1, currentPosition);
            case 2:
                return mid;
            case 3:
                return findPositionByTime(lrcTimes, mid + 1, end, currentPosition);
            // A row with a negative start or end time gives -1 from getRangeState, which ends the
            // whole search with -1.
            default:
                return -1;
        }
    }

    public void setScrollStart(boolean isScrollStart) {
        mIsScrollStart = isScrollStart;
    }

    public boolean getScrollStart() {
        return mIsScrollStart;
    }

    public int getCurLrcRowLine() {
        return mCurLrcRowLine;
    }

    public void setCurLrcRowLine(int curLrcRowLine) {
        mCurLrcRowLine = curLrcRowLine;
    }

    public void setCurrentHighlightStartTime(long startTime) {
        mCurrentHighlightStartTime = startTime;
    }

    public long getCurrentHighlightStartTime() {
        return mCurrentHighlightStartTime;
    }

    public void setScrollEnable(boolean scrollEnable) {
        mIsScrollEnable = scrollEnable;
    }

    public boolean getScrollEnable() {
        return mIsScrollEnable;
    }
}
