/*
 * Cuts time ranges out of uncompressed audio by copying byte ranges. doCutOut reads the source
 * header through parseHeader and turns each microsecond slice in timeSlices into a frame-aligned
 * byte range. It then writes the header returned by buildHeader, sized for the total kept bytes,
 * and copies each range from the input after the header length. Both header hooks return empty
 * arrays here, so offsets count from the start of the file; subclasses override them for container
 * formats.
 */
package com.huawei.soundrecorder.edit;

import android.util.Pair;

import com.android.soundrecorder.util.HwLog;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RawAudioEditor extends AudioEditor {
    @Override
    public void doCutOut(String srcFilePath, String tarFilePath) {
        long totalBytes;
        List<Pair<Long, Long>> bytesOffset;
        try (OutputStream os = new FileOutputStream(tarFilePath);
            final BufferedOutputStream bos = new BufferedOutputStream(os)) {
            try (RandomAccessFile input = new RandomAccessFile(srcFilePath, "r")) {
                // parseHeader runs before the offsets are computed because a subclass may set
                // mChannelCount and mByteDepth from the header, and fixOffset and paddingOffset
                // both use them.
                byte[] originHeader = parseHeader(input);
                bytesOffset = fixBytesOffset(srcFilePath);
                totalBytes = getTotalBytes(bytesOffset);
                // The header goes straight to os while bos still holds nothing, so it lands before
                // the copied audio. Its length is added to each offset so that a header of the
                // same size in the input is skipped.
                int length = writeHeader(originHeader, os, totalBytes);
                for (Pair<Long, Long> offset : bytesOffset) {
                    copyBytes(input, bos, offset.first + length, offset.second - offset.first);
                }
            }
        } catch (IOException e) {
            HwLog.error(TAG, "edit raw audio file exception, meet IOException");
            throw new IllegalStateException(e);
        }
    }

    List<Pair<Long, Long>> fixBytesOffset(String srcFilePath) throws IOException {
        List<Pair<Long, Long>> bytesOffset = new ArrayList<>(timeSlices.size());
        for (Pair<Long, Long> timeSlice : timeSlices) {
            bytesOffset.add(new Pair<>(paddingOffset(fixOffset(timeSlice.first)),
                    paddingOffset(fixOffset(timeSlice.second))));
        }
        return bytesOffset;
    }

    private long getTotalBytes(List<Pair<Long, Long>> sampleSlices) {
        long length = 0;
        for (Pair<Long, Long> offset : sampleSlices) {
            length += (offset.second - offset.first);
        }
        return length;
    }

    private int writeHeader(byte[] originHeader, OutputStream os, long totalBytes) throws IOException {
        int length = 0;
        byte[] header = buildHeader(originHeader, totalBytes);
        if (header != null && header.length > 0) {
            os.write(header);
            length = header.length;
        }
        return length;
    }

    /**
     * Copies at most maxCopyLength bytes from offset in chunks of mBufferSize, cutting the last
     * chunk short. Copying also stops at end of file, or as soon as mIsActive is false, which
     * leaves the output shorter.
     */
    private void copyBytes(RandomAccessFile input, OutputStream os,
                           long offset, long maxCopyLength) throws IOException {
        byte[] buffer = new byte[mBufferSize];
        input.seek(offset);
        int len;
        long totalCopyLength = 0;
        while (mIsActive && (len = input.read(buffer)) != -1) {
            totalCopyLength += len;
            if (totalCopyLength > maxCopyLength) {
                os.write(buffer, 0, Math.toIntExact(maxCopyLength - (totalCopyLength - len)));
                break;
            }
            os.write(buffer, 0, len);
        }
    }

    /**
     * Converts microseconds to bytes by multiplying before dividing, so precision is kept and the
     * result is truncated toward zero.
     */
    private long fixOffset(long offset) {
        int bytePerSecond = mChannelCount * mByteDepth;
        // Example: 44100 Hz, 2 channels, 2 bytes, 1_500_000 µs gives 264600 bytes.
        return mSampleRate * bytePerSecond * offset / TimeUnit.SECONDS.toMicros(1);
    }

    // Rounds the offset up to a whole frame boundary
    private long paddingOffset(long offset) {
        // Example: a stride of 4 and an offset of 10 give padding 2, so the offset becomes 12. An
        // offset of 12 gives padding 4, which equals the stride, so it stays 12.
        int byteStride = mChannelCount * mByteDepth;
        long paddingLength = byteStride - offset % byteStride;
        if (paddingLength != byteStride) {
            offset += paddingLength;
        }
        return offset;
    }

    /**
     * This default returns an empty header, so writeHeader writes nothing and no offset is
     * shifted.
     */
    protected byte[] buildHeader(byte[] originHeader, long totalBytes) {
        return new byte[]{};
    }

    protected byte[] parseHeader(RandomAccessFile input) throws IOException {
        return new byte[]{};
    }

    @Override
    protected void postEdit() {}
}
