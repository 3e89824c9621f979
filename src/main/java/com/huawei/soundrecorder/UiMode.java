/*
 * Tests single bits of a UI mode value: each method checks one bit and returns false for null. For
 * example, 9 (1 plus 8) passes only isListPlay and isEditing.
 */
package com.huawei.soundrecorder;

/**
 * UiMode
 */
public class UiMode {
    public static boolean isListPlay(Integer uiMode) {
        return uiMode != null && ((uiMode & 1) != 0);
    }

    public static boolean isListOnly(Integer uiMode) {
        return uiMode != null && ((uiMode & 2) != 0);
    }

    public static boolean isPlayOnly(Integer uiMode) {
        return uiMode != null && ((uiMode & 4) != 0);
    }

    public static boolean isEditing(Integer uiMode) {
        return uiMode != null && ((uiMode & 8) != 0);
    }

    /**
     * 0x10 and 0x20 are the fifth and sixth bits, continuing after 1, 2, 4 and 8.
     */
    public static boolean isPendingSpeeching(Integer uiMode) {
        return uiMode != null && ((uiMode & 0x10) != 0);
    }

    public static boolean isSpeeching(Integer uiMode) {
        return uiMode != null && ((uiMode & 0x20) != 0);
    }
}
