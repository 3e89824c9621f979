/*
 * Tests the trimming job by writing a source file into a temporary folder, cutting the slice from
 * 1 s to 2 s, and waiting on a latch that the listener releases. The WAV and AMR cases check that
 * the output's header is kept or rewritten and that its payload equals the matching byte range of
 * the input. The last case passes a slice starting before zero and expects the listener's
 * exception callback.
 */
package com.huawei.soundrecorder.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.huawei.soundrecorder.common.AudioType;
import com.huawei.soundrecorder.testing.Recordings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Trimming job: AudioEditors.of(type).setTimeSlice(...).cutOut(src, dst, listener) keeps exactly the slice.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEditorsTest {
    private static final long SECOND_US = 1_000_000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Records the editor's outcome: completion or exception each release the one-count latch, and
     * an exception is kept in error for the assertions.
     */
    private static final class Result implements AudioEditor.ProgressListener {
        final CountDownLatch done = new CountDownLatch(1);
        Exception error;

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onCompletion() {
            done.countDown();
        }

        @Override
        public void onException(Exception e) {
            error = e;
            done.countDown();
        }
    }

    private Result cut(AudioType type, File src, File dst, long startUs, long endUs) throws Exception {
        Result result = new Result();
        AudioEditors.of(type).setTimeSlice(Collections.singletonList(new Pair<>(startUs, endUs)))
                .cutOut(src.getPath(), dst.getPath(), result);
        // Blocks up to 10 s for a callback, which may arrive on another thread; the countDown
        // before await returns also makes the error field visible here.
        result.done.await(10, TimeUnit.SECONDS);
        return result;
    }

    private File writeWav(int seconds) throws Exception {
        File file = folder.newFile("in.wav");
        Files.write(file.toPath(), Recordings.wav(seconds));
        return file;
    }

    @Test
    public void cutWavKeepsExactlyTheSlice() throws Exception {
        File src = writeWav(3);
        File dst = new File(folder.getRoot(), "out.wav");
        Result result = cut(AudioType.WAV, src, dst, SECOND_US, 2 * SECOND_US);

        assertNull(result.error);
        byte[] in = Files.readAllBytes(src.toPath());
        byte[] out = Files.readAllBytes(dst.toPath());
        // 16 kHz mono 16-bit is 32000 bytes a second, so the 1 s slice keeps 32000 data bytes
        // behind the 44-byte header.
        assertEquals(44 + 32000, out.length);
        // Offset 40 holds the data chunk size.
        assertEquals(32000, ByteBuffer.wrap(out, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // Offset 4 holds the RIFF size, which is the data size plus the 36 header bytes after it.
        assertEquals(36 + 32000, ByteBuffer.wrap(out, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // The 1 s to 2 s slice is input bytes 44 + 32000 up to 44 + 64000.
        assertArrayEquals(Arrays.copyOfRange(in, 44 + 32000, 44 + 64000), Arrays.copyOfRange(out, 44, out.length));
    }

    @Test
    public void cutAmrKeepsHeaderAndTheSliceFrames() throws Exception {
        // AMR-NB 12.2 kbit/s: frame header 0x3C, 32 bytes per 20 ms frame; 150 frames = 3 s
        byte[] header = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
        byte[] amr = new byte[header.length + 150 * 32];
        System.arraycopy(header, 0, amr, 0, header.length);
        for (int frame = 0; frame < 150; frame++) {
            // Each frame starts with the mode byte, and the frame index fills the rest, so that
            // frames can be told apart.
            amr[header.length + frame * 32] = 0x3C;
            Arrays.fill(amr, header.length + frame * 32 + 1, header.length + (frame + 1) * 32, (byte) frame);
        }
        File src = folder.newFile("in.amr");
        Files.write(src.toPath(), amr);
        File dst = new File(folder.getRoot(), "out.amr");
        Result result = cut(AudioType.AMR, src, dst, SECOND_US, 2 * SECOND_US);

        assertNull(result.error);
        byte[] out = Files.readAllBytes(dst.toPath());
        // Fifty 20 ms frames make 1 s, so frames 50 to 99 remain.
        assertEquals(header.length + 50 * 32, out.length);
        assertArrayEquals(header, Arrays.copyOf(out, header.length));
        assertArrayEquals(Arrays.copyOfRange(amr, header.length + 50 * 32, header.length + 100 * 32),
                Arrays.copyOfRange(out, header.length, out.length));
    }

    @Test
    public void sliceOutsideTheFileReachesTheErrorPath() throws Exception {
        File src = writeWav(1);
        // A start of -1 s lies before the beginning of the file.
        Result result = cut(AudioType.WAV, src, new File(folder.getRoot(), "bad.wav"), -SECOND_US, SECOND_US / 2);
        assertNotNull(result.error);
    }
}
