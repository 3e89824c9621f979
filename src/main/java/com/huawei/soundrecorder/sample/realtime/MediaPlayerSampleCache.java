/*
 * A process-wide singleton that measures active recording time and fills a growing array of
 * MediaRecorder amplitude readings. Timing uses elapsedRealtimeNanos marks set by start, pause,
 * resume and stop, and paused spans are subtracted. Sampling is lazy: each getDuration call works
 * out how many samples the elapsed time should have produced at the current period and reads the
 * missing ones. A change of period rebuilds the stored samples by taking the maximum over windows.
 * All state changes go through one lock, and release resets the timing and samples but keeps the
 * recorder reference and the period.
 */
package com.huawei.soundrecorder.sample.realtime;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.android.soundrecorder.util.MathCompute;
import com.huawei.soundrecorder.sample.AudioSampler;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 播放器采样缓存器，基于MediaRecorder
 */
public class MediaPlayerSampleCache {
    private AutoExtendAtomicArrayDataSource samples;
    /**
     * Held weakly, so once the recorder is collected sampleIfNeed adds nothing.
     */
    private WeakReference<MediaRecorder> mediaRecorderRef;
    private float samplingPeriodUs;
    private long startTimeNanos;
    /**
     * A value of -1 means no pause is open.
     */
    private long lastPauseTimeNanos;
    private long stopTimeNanos;
    /**
     * Sum of the pauses already closed by resume; a pause that is still open is subtracted
     * separately in getDuration.
     */
    private long pausedTimeNanos;
    private final Object lock;

    private MediaPlayerSampleCache() {
        samples = new AutoExtendAtomicArrayDataSource(1024);
        mediaRecorderRef = new WeakReference<>(null);
        samplingPeriodUs = 50000; // 默认采样周期=50ms
        lock = new Object();
    }

    /**
     * 获取单例
     *
     * @return MediaPlayerSampleCache对象
     */
    public static MediaPlayerSampleCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 初始化
     *
     * @param mediaRecorder MediaRecorder对象
     */
    public void init(MediaRecorder mediaRecorder) {
        synchronized (lock) {
            mediaRecorderRef = new WeakReference<>(mediaRecorder);
            lastPauseTimeNanos = -1;
            stopTimeNanos = -1;
        }
    }

    /**
     * 设置采样周期
     *
     * @param samplingPeriodUs 周期
     */
    public void setSamplingPeriodUs(float samplingPeriodUs) {
        synchronized (lock) {
            if (MathCompute.floatEquals(samplingPeriodUs, this.samplingPeriodUs)) {
                return;
            }
            // Resampling must run before the field is assigned, because it reads the old period
            // from samplingPeriodUs.
            resetSampleWhenPeriodChanged(samplingPeriodUs);
            this.samplingPeriodUs = samplingPeriodUs;
        }
    }

    private void resetSampleWhenPeriodChanged(float newSamplingPeriodUs) {
        int samplesSize = samples.length();
        if (samplesSize <= 0) {
            return;
        }
        if (MathCompute.floatEquals(newSamplingPeriodUs, 0) || MathCompute.floatEquals(samplingPeriodUs, 0)) {
            return;
        }
        // Ratio of new to old period; e.g. 50000 to 100000 gives 2, so 10 samples become 5, and
        // dest 2 takes the max of sources 4 and 5.
        double multiples = newSamplingPeriodUs / samplingPeriodUs;
        int destSamplesSize = Double.valueOf(samplesSize / multiples).intValue();
        AutoExtendAtomicArrayDataSource destSamples = new AutoExtendAtomicArrayDataSource(destSamplesSize);
        for (int dest = 0; dest < destSamplesSize; dest++) {
            int max = 0;
            int start = Double.valueOf(dest * multiples).intValue();
            // With a fractional ratio such as 1.5, dest 5 has start = (int) 7.5 = 7 and end =
            // ceil(8.5) = 9, so it reads sources 7 and 8.
            int end = Double.valueOf(Math.ceil(start + multiples)).intValue();
            for (int source = start; source < end; source++) {
                max = Math.max(max, samples.get(source));
            }
            destSamples.set(dest, max);
        }
        samples = destSamples;
    }

    /**
     * 开始采样
     */
    public void start() {
        synchronized (lock) {
            startTimeNanos = SystemClock.elapsedRealtimeNanos();
        }
    }

    /**
     * 暂停采样
     */
    public void pause() {
        synchronized (lock) {
            lastPauseTimeNanos = SystemClock.elapsedRealtimeNanos();
        }
    }

    /**
     * 恢复采样
     */
    public void resume() {
        synchronized (lock) {
            // A resume with no open pause changes nothing.
            if (lastPauseTimeNanos != -1) {
                pausedTimeNanos += (SystemClock.elapsedRealtimeNanos() - lastPauseTimeNanos);
                lastPauseTimeNanos = -1;
            }
        }
    }

    /**
     * 停止采样
     */
    public void stop() {
        synchronized (lock) {
            stopTimeNanos = SystemClock.elapsedRealtimeNanos();
        }
    }

    /**
     * 获取音频时长
     *
     * @return 时长毫秒数
     */
    public long getDuration() {
        long duration;
        synchronized (lock) {
            // This is true before the first start, where the value is still 0, and after release,
            // which sets it to -1.
            if (startTimeNanos <= 0) {
                return 0;
            }
            // While recording has not stopped, the duration runs up to the current time.
            long stopTime = stopTimeNanos <= 0 ? SystemClock.elapsedRealtimeNanos() : stopTimeNanos;
            duration = stopTime - startTimeNanos - pausedTimeNanos;
            // A pause that was never resumed counts as paused up to the stop time; e.g. start at 0
            // s, pause at 3 s and now 5 s gives 5 - 2 = 3 s.
            if (lastPauseTimeNanos > 0 && lastPauseTimeNanos < stopTime) {
                duration -= (stopTime - lastPauseTimeNanos);
            }
            // Samples are taken as a side effect of reading the duration, inside the same lock.
            sampleIfNeed(duration);
        }
        return TimeUnit.NANOSECONDS.toMillis(duration);
    }

    private void sampleIfNeed(long durationNanos) {
        MediaRecorder mediaRecorder = mediaRecorderRef.get();
        if (mediaRecorder == null) {
            return;
        }
        int currentLength = samples.length();
        double deltaUs = 1.0 * TimeUnit.NANOSECONDS.toMicros(durationNanos);
        // E.g. 1 s is 1,000,000 µs, which at 50,000 µs gives 20 expected samples; with 18 stored,
        // 2 new readings are taken, and a negative count adds none.
        long deltaCount = Math.round(deltaUs / samplingPeriodUs) - currentLength;
        for (int i = 0; i < deltaCount; i++) {
            int sample;
            try {
                sample = mediaRecorder.getMaxAmplitude();
            } catch (RuntimeException ignore) {
                // A failed read repeats the last sample stored before this loop, or 0 when there
                // is none.
                sample = currentLength >= 1 ? samples.get(currentLength - 1) : 0;
            }
            samples.set(currentLength + i, sample);
        }
    }

    /**
     * 获取采样数据
     *
     * @return 采样数据
     */
    public AudioSampler.AtomicArrayDataSource getSamples() {
        // This returns the current array object; resampling and release swap in a new one, so a
        // caller keeping the old reference sees no later samples.
        return samples;
    }

    /**
     * 释放资源
     */
    public void release() {
        synchronized (lock) {
            samples = new AutoExtendAtomicArrayDataSource(1024);
            startTimeNanos = -1;
            lastPauseTimeNanos = -1;
            stopTimeNanos = -1;
            pausedTimeNanos = 0;
        }
    }

    /**
     * The holder class creates the instance on first getInstance.
     */
    private static class InstanceHolder {
        private static final MediaPlayerSampleCache INSTANCE = new MediaPlayerSampleCache();
    }
}
