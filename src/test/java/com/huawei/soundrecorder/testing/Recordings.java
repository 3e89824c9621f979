package com.huawei.soundrecorder.testing;

import android.media.MediaFormat;

import com.android.soundrecorder.util.FileUtils;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test input: recordings placed in the app's recordings folder, with the duration Robolectric's MediaExtractor and
 * MediaPlayer report for them (they decode nothing).
 */
public final class Recordings {
    private Recordings() {
    }

    /**
     * Writes name (e.g. "20240101_120000.m4a") with some bytes into the recordings folder and registers its duration.
     */
    public static File place(String name, long durationMs) throws IOException {
        File dir = new File(FileUtils.getRecordDirAbsPath());
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[(int) Math.max(1, durationMs / 10)]);
        register(file.getPath(), durationMs);
        return file;
    }

    /**
     * Writes name (ending .wav) as wav(seconds) into the recordings folder and registers its duration: a file the
     * trimming really cuts.
     */
    public static File placeWav(String name, int seconds) throws IOException {
        File file = place(name, seconds * 1000L);
        Files.write(file.toPath(), wav(seconds));
        return file;
    }

    /**
     * A WAV file of seconds of 16 kHz mono 16-bit PCM (32 bytes a millisecond), with a byte pattern that tells
     * positions apart.
     */
    public static byte[] wav(int seconds) {
        int dataBytes = 32000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
        for (int i = 0; i < dataBytes; i++) {
            wav.put((byte) (i / 7));
        }
        return wav.array();
    }

    /**
     * Registers the duration of an existing file for MediaExtractor and MediaPlayer.
     */
    public static void register(String path, long durationMs) {
        DataSource source = DataSource.toDataSource(path);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        ShadowMediaExtractor.addTrack(source, format, new byte[16]);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }
}
