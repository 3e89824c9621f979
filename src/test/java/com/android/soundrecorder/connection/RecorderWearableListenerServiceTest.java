/*
 * Drives the phone's wearable listener service the way the watch would. send puts a data item
 * under /send_record_file/<name> with a name, size, path and optional asset. It then polls for the
 * reply item that the service puts under /send_record_file_reply/ and returns its result_code.
 * setUp points external storage at one class-wide temporary folder and sets its free space with
 * freeBlocks, so a test can force the full-storage answer.
 */
package com.android.soundrecorder.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.android.soundrecorder.RecordListActivity;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/**
 * Phone side of the watch link: a recording sent by the watch as a data item is saved under Sounds and answered with
 * a result code; the watch's open request opens the list.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderWearableListenerServiceTest {
    /** One storage for all tests: the services keep its path from their first use. */
    @ClassRule
    public static final TemporaryFolder STORAGE = new TemporaryFolder();

    /**
     * Created fresh in setUp and destroyed in tearDown, so each test gets its own service
     * instance.
     */
    private ServiceController<RecorderWearableListenerService> service;
    private final DataClient dataClient = Wearable.getDataClient(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.getRoot().toPath());
        // 262144 blocks of 4 KiB is 1 GiB free. It is reset before each test because the
        // full-storage test lowers it.
        freeBlocks(262144);
        service = Robolectric.buildService(RecorderWearableListenerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * The arguments are total, free and available blocks. Total stays at 262144; only free and
     * available change.
     */
    private static void freeBlocks(int blocks) {
        // 4 KiB blocks
        ShadowStatFs.registerStats(STORAGE.getRoot(), 262144, blocks, blocks);
    }

    /** Sends a file from the watch; returns the result code of the reply put under replyName. */
    private int send(String name, byte[] data, long size, String replyName) throws Exception {
        PutDataMapRequest request = PutDataMapRequest.create("/send_record_file/" + name);
        request.getDataMap().putString("record_file_name", name);
        request.getDataMap().putLong("record_file_size", size);
        request.getDataMap().putString("record_file_path", "/watch/" + name);
        // Null data leaves out the asset, which produces the missing-asset answer.
        if (data != null) {
            request.getDataMap().putAsset("record_file_data", Asset.createFromBytes(data));
        }
        dataClient.putDataItem(request.asPutDataRequest());
        // replyName can differ from name, because a saved file that was renamed is answered under
        // its new name.
        Uri reply = Uri.parse("wear://local/send_record_file_reply/" + replyName);
        // Tries up to 50 rounds of idling the main looper and sleeping 50 ms, about 2.5 seconds,
        // before the assertion below reports no reply.
        for (int i = 0; i < 50 && dataClient.getDataItem(reply).getResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        DataItem item = dataClient.getDataItem(reply).getResult();
        assertNotNull("no reply for " + replyName, item);
        return DataMapItem.fromDataItem(item).getDataMap().getInt("result_code");
    }

    @Test
    public void recordingFromWatchIsSavedUnderSoundsAndWatchOpensTheList() throws Exception {
        byte[] data = {1, 2, 3, 4, 5};
        File sounds = new File(STORAGE.getRoot(), "Sounds");
        assertEquals(0, send("20240101_120000.amr", data, data.length, "20240101_120000.amr"));
        assertArrayEquals(data, Files.readAllBytes(new File(sounds, "20240101_120000.amr").toPath()));
        // the same name again gets a counter
        assertEquals(0, send("20240101_120000.amr", data, data.length, "20240101_120000(2).amr"));
        assertArrayEquals(data, Files.readAllBytes(new File(sounds, "20240101_120000(2).amr").toPath()));

        // The message here carries only its path.
        service.get().onMessageReceived(() -> "/request_open_on_phone/");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecordListActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void missingAssetShortCopyAndFullStorageAreAnswered() throws Exception {
        // Result codes as asserted: 1 with no asset, 4 when the asset holds 3 bytes but 5 are
        // declared, and 2 when free space is short.
        assertEquals(1, send("no_asset.amr", null, 3, "no_asset.amr"));
        assertEquals(4, send("short.amr", new byte[3], 5, "short.amr"));
        // 100 blocks is 400 KiB. It is lowered only after the other sends, so those still had
        // room.
        freeBlocks(100);
        assertEquals(2, send("full.amr", new byte[3], 3, "full.amr"));
    }
}
