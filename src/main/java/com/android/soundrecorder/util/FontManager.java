package com.android.soundrecorder.util;

/**
 * Font families used by the app's text spans.
 */
public final class FontManager {
    private FontManager() {
    }

    /**
     * A font family name for TypefaceSpan. The medium weight maps to the system's
     * sans-serif-medium family.
     */
    public enum FontType {
        HW_CHINESE_MEDIUM("sans-serif-medium");

        private final String mValue;

        FontType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }
}
