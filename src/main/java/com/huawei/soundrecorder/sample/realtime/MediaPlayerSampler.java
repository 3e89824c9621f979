/*
 * An AudioSampler singleton that works through the shared MediaPlayerSampleCache: each sample
 * passes this sampler's period to the cache and returns the cache's array, the duration comes from
 * the cache's clock, and stopping releases the cache.
 */
package com.huawei.soundrecorder.sample.realtime;

import com.huawei.soundrecorder.sample.AudioSampler;

/**
 * 播放状态采样器
 */
public class MediaPlayerSampler extends AudioSampler {
    public static final MediaPlayerSampler INSTANCE = new MediaPlayerSampler();
    private static final MediaPlayerSampleCache CACHE = MediaPlayerSampleCache.getInstance();

    private MediaPlayerSampler() {
    }

    @Override
    protected AtomicArrayDataSource doSample() {
        // Setting the period first lets the cache resample its stored values to this period before
        // they are returned.
        CACHE.setSamplingPeriodUs(samplePeriodUs);
        return CACHE.getSamples();
    }

    @Override
    public long getDuration() {
        return CACHE.getDuration();
    }

    @Override
    protected void doStop() {
        super.doStop();
        CACHE.release();
    }
}
