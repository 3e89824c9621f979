/*
 * Maps each AudioType to a constructor, so of() returns a new editor on every call. Any type
 * without an entry, including null, falls back to the W4A editor.
 */
package com.huawei.soundrecorder.edit;

import com.huawei.soundrecorder.common.AudioType;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Audio editor instance fetch util
 */
public class AudioEditors {
    /**
     * Filled once in the static block and only read after that.
     */
    private static final Map<AudioType, Supplier<AudioEditor>> EDITORS = new HashMap<>(6);

    static {
        EDITORS.put(AudioType.W4A, RapidAacAudioEditor::new);
        EDITORS.put(AudioType.WAV, WavAudioEditor::new);
        EDITORS.put(AudioType.RAW, RawAudioEditor::new);
        EDITORS.put(AudioType.AMR, AmrAudioEditor::new);
    }

    public static AudioEditor of(AudioType audioType) {
        Supplier<AudioEditor> supplier = EDITORS.get(audioType);
        if (supplier == null) {
            return EDITORS.get(AudioType.W4A).get();
        } else {
            return supplier.get();
        }
    }
}
