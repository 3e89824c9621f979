/*
 * Samples a raw PCM file by reading it forward once through a 1 MB buffered stream and skipping
 * the bytes between sample points instead of seeking. sampleAsync works out the byte distance per
 * period and sizes a work buffer that is reused on every read. sampleAt tracks lastOffset and can
 * only skip forward, so it expects increasing idx. postSample closes the stream and drops the
 * buffer.
 */
package com.huawei.soundrecorder.sample.raw;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.sample.AudioFileSampler;
import com.huawei.soundrecorder.util.BytesBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class RapidRawSampler extends AudioFileSampler {
    private static final String TAG = RapidRawSampler.class.getSimpleName();

    protected InputStream inputBuffer;

    private byte[] workBuffers = new byte[0];

    private double bytesInterval;

    private int lastOffset;

    @Override
    protected void preSample(float samplePeriodUs) {
        try {
            inputBuffer = new BufferedInputStream(new FileInputStream(srcFile), 1024 * 1024);
        } catch (FileNotFoundException e) {
            HwLog.error(TAG, "load file failed, stop!");
            stop();
        }
    }

    @Override
    protected void sampleAsync(float sampleTimePeriodUs) {
        super.sampleAsync(sampleTimePeriodUs);
        // Example: bytePerSample 2, originSampleRate 44100 and a period of 20000 µs give 1764.0
        // bytes between sample points.
        bytesInterval = bytePerSample * 1.0 * originSampleRate * sampleTimePeriodUs / TimeUnit.SECONDS.toMicros(1);
        workBuffers = new byte[bytesPerPeriod];
    }

    @Override
    protected void postSample() {
        super.postSample();
        if (inputBuffer != null) {
            try {
                inputBuffer.close();
            } catch (IOException e) {
                HwLog.error(TAG, "close src file input stream failed ");
                stop();
            }
        }
        workBuffers = new byte[0];
    }

    @Override
    protected long parseDurationUs(String srcFile) {
        // Treats the whole file as PCM: 1764000 bytes at 44100 Hz, depth 2 and one channel give
        // 20,000,000 µs.
        return new File(srcFile).length() * TimeUnit.SECONDS.toMicros(1) /
                (originSampleRate * byteDepth * channelCount);
    }

    @Override
    protected BytesBuffer sampleAt(float samplePeriodUs, int idx) {
        int offset;

        if(inputBuffer == null) {
            stop();
            return BytesBuffer.EMPTY;
        }
        offset = (int) (bytesInterval * idx);

        // Rounds the offset up to a whole sample so reads start on a sample boundary; 1765 with
        // bytePerSample 2 becomes 1766.
        if (offset % bytePerSample != 0) {
            offset = offset + (bytePerSample - offset % bytePerSample);
        }

        try {
            // After a full previous read the stream sits at lastOffset + bytesPerPeriod, so only
            // the gap is skipped; lastOffset 0, bytesPerPeriod 100 and offset 1764 skip 1664
            // bytes.
            int waitForSkip = offset - lastOffset - bytesPerPeriod;

            if (waitForSkip > 0) {
                if (inputBuffer.skip(waitForSkip) < waitForSkip) {
                    HwLog.error(TAG, "skip failed");
                    return BytesBuffer.EMPTY;
                }
            }
            lastOffset = offset;
            // read can return fewer bytes than the buffer holds, and only the bytes actually read
            // are wrapped.
            int actualLenth = inputBuffer.read(workBuffers);
            if (actualLenth < 0) {
                return BytesBuffer.EMPTY;
            }
            return BytesBuffer.of(workBuffers, 0, actualLenth);
        } catch (IOException e) {
            stop();
            HwLog.error(TAG, "read sample bytes failed ");
        }
        return BytesBuffer.EMPTY;
    }
}
