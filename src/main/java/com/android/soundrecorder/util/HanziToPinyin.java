package com.android.soundrecorder.util;

import android.icu.text.Transliterator;

/**
 * Chinese characters to toneless pinyin (ICU Han-Latin, then Latin-ASCII). Other text passes
 * through unchanged, so names can be sorted and searched by their latin spelling.
 */
public final class HanziToPinyin {
    private static HanziToPinyin sInstance;

    private final Transliterator mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    private HanziToPinyin() {
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /**
     * Returns null for null input.
     */
    public synchronized String transliterate(String text) {
        return text == null ? null : mTransliterator.transliterate(text);
    }
}
