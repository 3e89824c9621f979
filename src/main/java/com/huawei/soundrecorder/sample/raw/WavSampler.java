/*
 * Reads a WAV file's format fields from its header through the inherited buffered stream, then
 * samples the file as raw PCM. preSample opens the stream and reads channel count, sample rate and
 * bit depth at fixed offsets in order. parseDurationUs then continues from the stream position
 * where the header parse stopped. It therefore depends on preSample having run first. All header
 * values are read little-endian.
 */
package com.huawei.soundrecorder.sample.raw;

import com.android.soundrecorder.util.HwLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

public class WavSampler extends RapidRawSampler {

    private static final String TAG = WavSampler.class.getSimpleName();

    @Override
    protected void preSample(float samplePeriodUs) {
        super.preSample(samplePeriodUs);
        if (inputBuffer == null) {
            stop();
            return;
        }
        try {
            parseWavHeader();
        } catch (IOException e) {
            HwLog.error(TAG, "parse wav header failed");
            stop();
        }
    }

    @Override
    protected long parseDurationUs(String srcFile) {
        if (inputBuffer == null) {
            stop();
            return -1L;
        }
        try {
            skipBytes(4);
            int lengthBytes = getValueBuffer(4).getInt();
            // Skips the 4-byte data chunk id and reads its size; 882000 data bytes at 44100 Hz,
            // depth 2 and one channel give 10,000,000 µs.
            return lengthBytes * TimeUnit.SECONDS.toMicros(1) / (originSampleRate * byteDepth * channelCount);
        } catch (IOException e) {
            stop();
            return -1L;
        }
    }

    private void parseWavHeader() throws IOException {
        skipRiffChunk();
        parseFormatChunk();
    }

    private void skipRiffChunk() throws IOException {
        skipBytes(12);
    }

    private void parseFormatChunk() throws IOException {
        // After the 12-byte RIFF header, 10 bytes cover the fmt id, chunk size and format tag, so
        // channel count sits at byte 22 and sample rate at 24. The 6 bytes of byte rate and block
        // align come next, putting bits per sample at byte 34.
        skipBytes(4 + 6);
        parseChannelCount();
        parseSampleRate();
        skipBytes(4 + 2);
        parseBytesPerSample();
    }

    private void parseChannelCount() throws IOException {
        channelCount = getValueBuffer(2).getShort(0);
    }

    private void parseSampleRate() throws IOException {
        originSampleRate = getValueBuffer(4).getInt(0);
    }

    private void parseBytesPerSample() throws IOException {
        // Bits per sample become bytes, so 16 bits give byteDepth 2.
        byteDepth = getValueBuffer(2).getShort(0) / 8;
    }

    private ByteBuffer getValueBuffer(int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        for (int i = 0; i < size; i++) {
            buffer.put((byte) inputBuffer.read());
        }
        buffer.flip();
        return buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    private void skipBytes(int waitForSkip) throws IOException {
        while (waitForSkip > 0) {
            // Loops because read may return fewer bytes than asked; end of stream ends the skip
            // early without an error.
            byte[] data = new byte[waitForSkip];
            int c = inputBuffer.read(data);
            if (c == -1) {
                break;
            }
            waitForSkip -= c;
        }
    }
}
