/*
 * Maps the requested time slices of an AMR file to byte ranges, returned through the
 * fixBytesOffset override of RawAudioEditor. getHeader reads the magic line and, for the two
 * multichannel headers, the 4-byte channel field. The first frame's header byte then gives one
 * frame length, which is applied to the whole file with each frame taken as 20 ms. The first range
 * returned covers the header, so it is kept in the output.
 */
package com.huawei.soundrecorder.edit;

import android.util.Pair;

import com.android.soundrecorder.util.HwLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AMR audio editor
 */
public class AmrAudioEditor extends RawAudioEditor {
    private static final String TAG = "AmrAudioEditor";

    /**
     * Set only by getChannelCount for the multichannel headers; otherwise it stays 1. It is
     * separate from the base class's mChannelCount.
     */
    private int channelCount = 1;

    private static final String[] AMR_HEADERS = {"#!AMR\n", "#!AMR-WB\n", "#!AMR_MC1.0\n", "#!AMR-WB_MC1.0\n"};

    /**
     * Both tables have 16 entries and are indexed by the 4-bit frame type read in getFrameLength.
     */
    private static final int[] AMR_FRAME_BYTES = new int[] {13, 14, 16, 18, 19, 21, 26, 32, 6, 6, 6, 6, 0, 0, 0, 1};

    private static final int[] AMR_WB_FRAME_BYTES = new int[]{18, 23, 33, 37, 41, 47, 51, 59, 61, 6, 0, 0, 0, 0, 1, 1};

    @Override
    protected List<Pair<Long, Long>> fixBytesOffset(String fileName) throws IOException {
        List<Pair<Long, Long>> slices = new ArrayList<>(16);
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(fileName))){
            String header = getHeader(fileName);
            if (header.isEmpty()) {
                HwLog.error(TAG, "abnormal header length");
                throw new IllegalStateException("abnormal header");
            }
            // A header of 6 bytes gives 6. A 12-byte multichannel header gives 12 + 4 = 16, which
            // also skips the channel field.
            long headerLength = header.length()
                    + (AMR_HEADERS[2].equals(header) || AMR_HEADERS[3].equals(header) ? 4 : 0);
            slices.add(new Pair<>(0L, headerLength));
            if (inputStream.skip(headerLength) == 0) {
                throw new IllegalStateException("skip header length failed");
            }
            // Reads only the first frame's header byte after the header.
            int frameLength = getFrameLength(header, inputStream.read());
            if (frameLength < 0) {
                HwLog.error(TAG, "abnormal frame length");
                throw new IllegalStateException("edit failed due to abnormal frame length");
            }
            for (Pair<Long, Long> slice : timeSlices) {
                long slotTime = 20000L; // duration of one amr frame in microseconds
                // Integer division rounds down to a frame boundary.
                Long startTime = slice.first / slotTime;
                long endTime = slice.second / slotTime;
                // For slice (1000000, 3000000) µs on a 6-byte header with frame length 32 and one
                // channel, frames 50 to 150 give bytes 6 + 1600 = 1606 to 6 + 4800 = 4806.
                long startBytes = headerLength + startTime * frameLength * channelCount;
                long endBytes = headerLength + endTime * frameLength * channelCount;
                slices.add(new Pair<>(startBytes, endBytes));
            }
        } catch (IOException e) {
            HwLog.error(TAG, "parse amr file failed");
            throw e;
        }
        return slices;
    }

    private int getFrameLength(String header, int frameFlag) {
        // Headers 0 and 2 use the first table; headers 1 and 3 use the second.
        int[] amrFrameBytes = AMR_HEADERS[0].equals(header) ||
                AMR_HEADERS[2].equals(header) ?
                AMR_FRAME_BYTES :
                AMR_WB_FRAME_BYTES;
        // Takes bits 3 to 6 of the byte. For example, 0x3C shifted right by 3 is 7, which keeps
        // the result between 0 and 15 for both tables.
        int frameKind = ((frameFlag & 0xff) >> 3) & 0x0f;
        if (frameKind > amrFrameBytes.length) {
            HwLog.error(TAG, "unsupported frame type");
            return -1;
        }
        return amrFrameBytes[frameKind];
    }

    private String getHeader(String fileName) {
        try (InputStream inputStream = new FileInputStream(fileName);
             ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream()){
            int count = 0;
            int c;
            do {
                c = inputStream.read();
                // Stops at end of file or at a zero byte.
                if (c <= 0) {
                    break;
                }
                count++;
                byteBuffer.write(c);
            } while (c != '\n' && count != AMR_HEADERS[3].length());
            
            String header = byteBuffer.toString("UTF-8");
            // An unrecognised header returns "", which fixBytesOffset rejects.
            return Arrays.asList(AMR_HEADERS).contains(header) ? getChannelCount(inputStream, header) : "";
        } catch (IOException e) {
            HwLog.error(TAG, "parse amr header exception");
            return "";
        }
    }

    private String getChannelCount(InputStream inputStream, String header) throws IOException {
        if (Arrays.asList(AMR_HEADERS).subList(2, AMR_HEADERS.length).contains(header)) {
            byte[] buffer = new byte[4];
            if (inputStream.read(buffer) < 0) {
                HwLog.error(TAG, "read channel bytes failed");
            }
            // The channel count comes from the low 4 bits of the fourth byte that follows the
            // header.
            channelCount = buffer[3] & 0x0F;
        }

        return header;
    }
}
