package com.huawei.soundrecorder.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;

import com.huawei.hiai.asr.batchrecognize.service.BatchRecognizeService;
import com.huawei.soundrecorder.server.TranscriptionServer;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Convert-to-text's outside world besides the account one (AccountStandIns): the transcription server stand-in,
 * found through GRS (batch service) and the AFT settings, the batch recognition service bound in-process, and a
 * device with storage to spare.
 */
public final class TranscriptionStandIns {
    private TranscriptionStandIns() {
    }

    /** AccountStandIns.reset(), then the transcription server forgets its tasks; orders go to supplier 0. */
    public static void reset() throws Exception {
        AccountStandIns.reset();
        TranscriptionServer.reset();
        System.clearProperty("order.supplier");
        connect();
    }

    /** AccountStandIns.connect(), the transcription server started and found, the service bindable, free storage. */
    public static void connect() throws IOException {
        AccountStandIns.connect();
        String server = TranscriptionServer.start();
        System.setProperty("grs.url.com.huawei.hiai.asr.batchrecognize.asr", server);
        System.setProperty("mlsdk.aft.hosts", server);
        System.setProperty("mlsdk.aft.appid", "soundrecorder");
        System.setProperty("mlsdk.aft.apikey", TranscriptionServer.apiKey());
        // Robolectric binds no service by itself: the app's bind gets the service's own binder
        Application app = RuntimeEnvironment.getApplication();
        BatchRecognizeService service = Robolectric.buildService(BatchRecognizeService.class).create().get();
        Intent intent = new Intent(app, BatchRecognizeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BatchRecognizeService.class), service.onBind(intent));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 3_000_000, 3_000_000);
    }

    /**
     * Runs the main looper, its clock moving half a second a step (the engines poll for results every 5 s), until
     * condition holds; fails after 20 s.
     */
    public static void awaitPolled(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Background.advanceClock(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * A recording as Recordings.place() makes it, starting with an m4a file-type box, its duration known by uri too.
     */
    public static File placeM4a(String name, long durationMs) throws IOException {
        File file = Recordings.place(name, durationMs);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.writeInt(16);
            out.write("ftypM4A ".getBytes(StandardCharsets.US_ASCII));
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(file), null), format, new byte[16]);
        return file;
    }
}
