/*
 * Classifies an audio file by the end of its name and by its last bytes on disk. The method of
 * normalizes the name with NFKC and takes the first constant, in declaration order, whose
 * non-empty suffix ends it. It then sets SAMPLE instead whenever the file at that path ends with
 * the SAMPLES_BOX_TAG bytes.
 */
package com.huawei.soundrecorder.common;

import android.text.TextUtils;

import com.android.soundrecorder.util.HwLog;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum AudioType {
    SAMPLE(""),
    RAW("_text"),
    WAV(".wav"),
    AMR(".amr"),
    W4A(".m4a"),
    REALTIME(""),
    UNKNOWN("");

    private final String mSuffix;

    AudioType(String suffix) {
        this.mSuffix = suffix;
    }

    public static AudioType of(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return UNKNOWN;
        }
        final String fileNamePM = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        AudioType audioType = UNKNOWN;
        // Constants with an empty suffix (SAMPLE, REALTIME, UNKNOWN) never match in this loop, so
        // "a.wav" gives WAV, "a_text" gives RAW and "a.mp3" stays UNKNOWN.
        for (AudioType type : AudioType.values()) {
            if (!TextUtils.isEmpty(type.mSuffix) && fileNamePM.endsWith(type.mSuffix)) {
                audioType = type;
                break;
            }
        }
        // The name is opened as a file path, and a missing or unreadable file is logged, so the
        // suffix result stands.
        if (isAudioFileWithSample(fileNamePM)) {
            audioType = SAMPLE;
        }
        return audioType;
    }

    // Checks whether the file ends with the samples box tag
    private static boolean isAudioFileWithSample(String filePath) {
        final int offset = SAMPLES_BOX_TAG.size();
        try (RandomAccessFile accessFile = new RandomAccessFile(filePath, "r")) {
            // A file no longer than the tag (four bytes here) is rejected, so the tag must follow
            // at least one byte of other data.
            if (accessFile.length() <= offset) {
                return false;
            }
            accessFile.seek(accessFile.length() - offset);
            byte[] bytes = new byte[offset];
            accessFile.readFully(bytes);
            for (int i = 0; i < offset; i++) {
                if (bytes[i] != SAMPLES_BOX_TAG.get(i)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            HwLog.error("AudioType", "isAudioFileWithSample: error");
            return false;
        }
    }

    public static final List<Byte> SAMPLES_BOX_TAG = Collections.unmodifiableList(
            Arrays.asList((byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF));

}
