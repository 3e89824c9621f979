/*
 * Samples a raw PCM file by random access. Each sampleAt seeks directly to the byte offset of time
 * samplePeriodUs * idx and reads exactly bytesPerPeriod bytes. The file is opened in preSample and
 * closed in postSample. Because every read seeks, calls need no particular order.
 */
package com.huawei.soundrecorder.sample.raw;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.sample.AudioFileSampler;
import com.huawei.soundrecorder.util.BytesBuffer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

/**
 * 获取确定采样率的数据
 *
 */
public class RawSampler extends AudioFileSampler {

    private static final String TAG = RawSampler.class.getSimpleName();

    protected RandomAccessFile randomAccessFile;

    @Override
    protected void preSample(float samplePeriodUs) {
        try {
            randomAccessFile = new RandomAccessFile(srcFile, "r");
        } catch (FileNotFoundException e) {
            HwLog.error(TAG, "load file failed, stop!");
            stop();
        }
    }

    @Override
    protected void postSample() {
        super.postSample();
        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        } catch (IOException e) {
            HwLog.error(TAG, "random access file close failed");
        }
    }

    @Override
    protected long parseDurationUs(String srcFile) {
        // Treats the whole file as PCM: 882000 bytes at 44100 Hz with bytePerSample 2 give
        // 10,000,000 µs.
        return new File(srcFile).length() * TimeUnit.SECONDS.toMicros(1) / (originSampleRate * bytePerSample);
    }

    @Override
    protected BytesBuffer sampleAt(float samplePeriodUs, int idx) {
        if (randomAccessFile == null) {
            stop();
            return BytesBuffer.EMPTY;
        }
        int offset = 0;

        try {
            // Example: 44100 Hz, bytePerSample 2, a period of 20000 µs and idx 3 give offset 5292,
            // which is already sample-aligned.
            offset = (int) (originSampleRate * bytePerSample * samplePeriodUs * idx / TimeUnit.SECONDS.toMicros(1));
            if (offset % bytePerSample != 0) {
                offset = offset + (bytePerSample - offset % bytePerSample);
            }
            randomAccessFile.seek(offset);
            byte[] data = new byte[bytesPerPeriod];
            // readFully throws when fewer than bytesPerPeriod bytes remain, so a final partial
            // period ends sampling instead of returning short data.
            randomAccessFile.readFully(data);
            return BytesBuffer.of(data);
        } catch (IOException e) {
            HwLog.error(TAG, "read file expcetion or reach the end of file, stop sample ");
            stop();
        }
        return BytesBuffer.EMPTY;
    }

}
