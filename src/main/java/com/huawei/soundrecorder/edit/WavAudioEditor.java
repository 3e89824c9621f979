/*
 * Handles 44-byte WAV headers on top of the raw byte cutter. The header read from the source
 * supplies the channel count and byte depth used for offset math. The same array is then patched
 * with the new sizes and written as the output header.
 */
package com.huawei.soundrecorder.edit;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavAudioEditor extends RawAudioEditor {

    @Override
    protected byte[] parseHeader(RandomAccessFile input) throws IOException {
        byte[] header = new byte[44];
        // With no input, a zero-filled 44-byte array is returned and the format fields keep their
        // current values.
        if (input == null) {
            return header;
        }
        input.readFully(header);
        // Channel count at offset 22, bits per sample at offset 34
        mChannelCount = ByteBuffer.allocate(2)
                .put(header, 22, 2)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getShort(0);
        // Dividing by 8 turns bits per sample into bytes; for example, 16 bits gives 2.
        mByteDepth = ByteBuffer.allocate(2)
                .put(header, 34, 2)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getShort(0) / 8;
        return header;
    }

    @Override
    protected byte[] buildHeader(byte[] originHeader, long totalBytes) {
        // RIFF chunk size at offset 4, data chunk size at offset 40, little endian
        long size = 44L + totalBytes - 8;
        // Example: 1000 kept bytes give a RIFF size of 1036 and a data size of 1000. Only the low
        // 32 bits of each are stored, and the source header array itself is changed and returned.
        originHeader[4] = (byte) (size & 0xff);
        originHeader[5] = (byte) ((size >> 8) & 0xff);
        originHeader[6] = (byte) ((size >> 16) & 0xff);
        originHeader[7] = (byte) ((size >> 24) & 0xff);
        originHeader[40] = (byte) (totalBytes & 0xff);
        originHeader[41] = (byte) ((totalBytes >> 8) & 0xff);
        originHeader[42] = (byte) ((totalBytes >> 16) & 0xff);
        originHeader[43] = (byte) ((totalBytes >> 24) & 0xff);
        return originHeader;
    }
}
