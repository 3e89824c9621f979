/*
 * Reads a stored audio file into one peak value per sampling period, filling the result array on a
 * background thread. doSample checks the source path, calls preSample, derives bytes per frame and
 * per period from the format fields, sizes the result from parseDurationUs, calls onPrepared, then
 * starts the loop. The loop asks the subclass's sampleAt for each period's PCM chunk and passes it
 * to the parent's handleSampleBytes. It stops early once stop() clears the shared active flag, and
 * postSample runs however it ends.
 */
package com.huawei.soundrecorder.sample;

import android.os.AsyncTask;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.util.BytesBuffer;

import java.io.File;
import java.util.concurrent.TimeUnit;

public abstract class AudioFileSampler extends AudioSampler {

    protected int bytePerSample;
    protected int bytesPerPeriod;

    protected AtomicArrayDataSource doSample() {
        if (srcFile == null) {
            HwLog.error(AudioFileSampler.class.getSimpleName(), "invalid file to sample, nothing will do");
            return AtomicArrayDataSource.EMPTY;
        }

        File file = new File(srcFile);
        if (!file.isFile() || !file.exists()) {
            HwLog.error(AudioFileSampler.class.getSimpleName(), "invalid file to sample, nothing will do");
            return AtomicArrayDataSource.EMPTY;
        }

        // preSample runs before the byte sizes are derived, so any format fields it sets are used
        // by the calculation below.
        preSample(samplePeriodUs);

        bytePerSample = channelCount * byteDepth;
        // Bytes for one period: frame size times rate times period in seconds; e.g. mono 16-bit at
        // 16000 Hz with a 20000 us period gives 2*16000*20000/1000000 = 640.
        bytesPerPeriod = (int) (bytePerSample * originSampleRate * samplePeriodUs / TimeUnit.SECONDS.toMicros(1));

        // align to whole samples
        if ((bytesPerPeriod) % bytePerSample != 0) {
            // Trims down to a whole frame; e.g. stereo 16-bit (4 bytes) at 16000 Hz with 12345 us
            // gives 790.08, truncated to 790, then 790 - 2 = 788.
            bytesPerPeriod = bytesPerPeriod - bytesPerPeriod % bytePerSample;
        }

        // A negative duration stops setup here, before samples or the background loop are created.
        long duration = parseDurationUs(srcFile);
        if (duration < 0) {
            HwLog.error(AudioFileSampler.class.getSimpleName(), "invalid duration!");
            return AtomicArrayDataSource.EMPTY;
        }
        // Slot count is duration over period, rounded; e.g. 10000000 us / 20000 us = 500 slots.
        samples = new AtomicArrayDataSource((int) Math.round(duration / samplePeriodUs));

        onPrepared();

        sampleAsync(samplePeriodUs);
        return samples;
    }

    protected abstract long parseDurationUs(String file);

    protected abstract void preSample(float samplePeriodUs);

    protected void onPrepared() {
    }

    protected abstract BytesBuffer sampleAt(float samplePeriodUs, int count);

    protected void sampleAsync(float samplePeriodUs) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new SampleTask(samplePeriodUs, samples));
    }

    private class SampleTask implements Runnable {
        private int count;
        private final float samplePeriodUs;
        private final AtomicArrayDataSource samples;

        private SampleTask(float samplePeriodUs, AtomicArrayDataSource samples) {
            this.samples = samples;
            this.samplePeriodUs = samplePeriodUs;
        }

        @Override
        public void run() {
            try {
                Thread.currentThread().setName("Audio Sample Thread");
                HwLog.debug(AudioFileSampler.class.getSimpleName(), "begin to sample");
                final int targetLength = samples.length();
                // Slots are written in index order, so the last slot is written last, and writing
                // it triggers mute-section delivery in AtomicArrayDataSource.
                while (active.get() && count < targetLength) {
                    handleSampleBytes(sampleAt(samplePeriodUs, count), count, samples);
                    count++;
                }
                HwLog.debug(AudioFileSampler.class.getSimpleName(), "sample finished");
            } finally {
                // In finally so the progress listener is notified even if sampleAt or
                // handleSampleBytes throws.
                postSample();
            }
        }
    }
}
