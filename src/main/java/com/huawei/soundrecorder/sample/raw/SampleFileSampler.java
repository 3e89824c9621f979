/*
 * Serves waveform values from a sample array that AudioUtils reads out of the file, instead of
 * reading raw PCM. preSample loads the whole array once, and sampleAt returns the idx-th 2-byte
 * entry. handleSampleBytes checks the incoming data against the slot count. If the data is more
 * than 30 bytes longer than two bytes per slot, it is marked out of date and reduced to one peak
 * value per slot. Otherwise the inherited handling is used.
 */
package com.huawei.soundrecorder.sample.raw;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.sample.AudioSampler;
import com.huawei.soundrecorder.util.AudioUtils;
import com.huawei.soundrecorder.util.BytesBuffer;

public class SampleFileSampler extends RawSampler {

    private byte[] samplesDataBytes;

    @Override
    protected void preSample(float samplePeriodUs) {
        super.preSample(samplePeriodUs);
        // Reset so that a failed open makes sampleAt return EMPTY rather than data left from an
        // earlier run.
        samplesDataBytes = null;
        if (randomAccessFile != null) {
            samplesDataBytes = AudioUtils.getSamplesFromAudioFile(randomAccessFile);
        }
    }

    @Override
    protected BytesBuffer sampleAt(float samplePeriodUs, int idx) {
        int bytesPerSample = 2;
        // Each entry is 2 bytes, so idx 5 reads bytes 10 and 11; an index past the end returns
        // EMPTY.
        if (samplesDataBytes != null && samplesDataBytes.length > idx * bytesPerSample) {
            return BytesBuffer.of(samplesDataBytes, idx * bytesPerSample, bytesPerSample);
        }
        return BytesBuffer.EMPTY;
    }

    @Override
    public long parseDurationUs(String srcFile) {
        return AudioUtils.getDurationUs(srcFile);
    }

    @Override
    protected void handleSampleBytes(BytesBuffer sampleData, int idx, AudioSampler.AtomicArrayDataSource samples) {
        if (sampleData == null || samples == null || samples.length() == 0) {
            HwLog.warn("SampleFileSampler", "handleSampleBytes fail");
            return;
        }
        // Example: 100 slots expect about 200 bytes, so 231 or more bytes count as out of date.
        if ((sampleData.getBytes().length - samples.length() * 2) > 30) {
            HwLog.info("SampleFileSampler", "handleSampleBytes --> record file is out of date");
            setStatusSampleOutOfDate(true);
            handleOutOfDateSampleBytes(sampleData, idx, samples);
        } else {
            setStatusSampleOutOfDate(false);
            super.handleSampleBytes(sampleData, idx, samples);
        }
    }

    private void handleOutOfDateSampleBytes(BytesBuffer sampleData, int idx, AudioSampler.AtomicArrayDataSource samples) {
        if (sampleData.getLength() == 0) {
            samples.set(idx, 0);
            return;
        }
        final byte[] data = sampleData.getBytes();
        // The bytes per slot are rounded and then made even: 1000 bytes over 300 slots rounds 3.33
        // to 3, giving factor 4, so slot idx starts at idx * 4.
        int originFactor = Math.round(((float) data.length) / samples.length());
        int factor = originFactor + originFactor % 2;
        int originOffset = idx * factor;
        int maxLengthRemaining = data.length - originOffset;
        int length;
        // The last slot takes every remaining byte when they reach past one factor, so no tail
        // bytes are lost.
        if (idx + 1 == this.samples.length() && originOffset + factor < data.length) {
            length = maxLengthRemaining;
        } else {
            length = factor;
        }
        short sampleValue = getSampleValue(originOffset, data, length);
        // The peak is stored as a magnitude.
        sampleValue = (short) Math.abs(sampleValue);
        samples.set(idx, sampleValue);
    }

    // 返回区间内的最大采样值
    private short getSampleValue(int originOffset, byte[] data, int length) {
        // For byteDepth 1 bytes are read as unsigned 0 to 255. For byteDepth 2 they are
        // little-endian signed 16-bit pairs kept inside the slot's length bytes. Any other depth
        // yields 0.
        short maxValue = 0;
        short value = 0;
        if (byteDepth == 1) {
            for (int offset = 0; offset < length; offset++) {
                if (offset + originOffset >= data.length) {
                    break;
                }
                value = (short) (data[offset + originOffset] & 0xff);
                if (maxValue < value) {
                    maxValue = value;
                }
            }
        } else if (byteDepth == 2) {
            for (int offset = 0; offset < length; offset++) {
                int offsetH = offset * 2 + originOffset + 1;
                int offsetL = offset * 2 + originOffset;

                if (offset * 2 + originOffset >= data.length) {
                    break;
                }

                // A pair that would cross the slot's byte range ends the scan, so length 4 reads
                // two values.
                if (offsetH >= originOffset + length || offsetL >= originOffset + length) {
                    break;
                }
                value = (short) ((data[offsetH] << 8) | (data[offsetL] & 0xff));
                if (maxValue < value) {
                    maxValue = value;
                }
            }
        }
        return maxValue;
    }
}
