/*
 * Holds a byte array together with a start offset and a length. Factories check the range and
 * return the shared EMPTY instance, whose start is -1, for null or out-of-range input.
 */
package com.huawei.soundrecorder.util;

import com.android.soundrecorder.util.HwLog;

/**
 * A byte array together with a start offset and a length.
 */
public class BytesBuffer {
    public static final BytesBuffer EMPTY = new BytesBuffer(new byte[0], -1, 0);
    private static final String TAG = BytesBuffer.class.getSimpleName();

    private final byte[] mBytes;
    private int mStart;
    private int mLength;

    private BytesBuffer(byte[] bytes, int start, int length) {
        this.mBytes = bytes;
        this.mStart = start;
        this.mLength = length;
    }

    public byte[] getBytes() {
        // Copies the whole backing array, not only the start..start+length slice.
        return mBytes.clone();
    }

    public int getStart() {
        return mStart;
    }

    public int getLength() {
        return mLength;
    }

    public static BytesBuffer of(byte[] bytes) {
        if (bytes == null) {
            return EMPTY;
        }
        // Keeps a reference to the caller's array, so later writes to it show through getBytes.
        return new BytesBuffer(bytes, 0, bytes.length);
    }

    /**
     * 返回一个包含给定字节数组和子数组所包含的元素的 BytesBuffer。
     */
    public static BytesBuffer of(byte[] bytes, int start, int len) {
        // For a 10-byte array, start 4 with len 6 is accepted, while start 4 with len 7 exceeds
        // the end and yields EMPTY.
        if (bytes == null || start >= bytes.length || len > bytes.length || start + len > bytes.length) {
            HwLog.warn(TAG, "Invalid args(bytes.length, start, len");
            return EMPTY;
        }
        return new BytesBuffer(bytes, start, len);
    }

}
