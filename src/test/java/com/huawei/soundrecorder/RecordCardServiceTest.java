package com.huawei.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.soundrecorder.RecordController;
import com.huawei.ohos.soundrecorder.IRecordCardService;
import com.huawei.ohos.soundrecorder.service.RefreshCardsService;
import com.huawei.soundrecorder.testing.RecordingDevice;
import com.huawei.soundrecorder.testing.StartedServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Service card: the card host binds RecordCardService to start, tag, pause and stop a recording; RecordService pushes
 * the state to the card host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingDevice.Audio.class)
public class RecordCardServiceTest {
    private final StartedServices services = new StartedServices();
    /**
     * A static list shared by every test; the first test clears it so that old pushes cannot
     * match.
     */
    private final List<String> pushed = RefreshCardsService.HOST.pushed;

    @After
    public void tearDown() {
        services.destroyAll();
    }

    /** Waits (the pushes come from RecordService's notification thread) until the card host got text. */
    private void awaitPushed(String text) throws InterruptedException {
        // At most 50 rounds of 100 ms looper time plus a 100 ms real sleep, about 5 seconds, since
        // the pushes come from another thread.
        for (int i = 0; i < 50 && pushed.stream().noneMatch(line -> line.contains(text)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(text + " in " + pushed, pushed.stream().anyMatch(line -> line.contains(text)));
    }

    @Test
    public void cardStartsTagsPausesAndStopsRecording() throws Exception {
        RecordingDevice.prepare();
        pushed.clear();
        IRecordCardService card = (IRecordCardService) Robolectric.buildService(RecordCardService.class).create().get()
                .onBind(new Intent());
        // From idle, start records, giving state 1.
        card.startRecord();
        services.run();
        assertEquals(1, RecordController.getInstance().currentState());
        awaitPushed("refreshCards {\"RECORD_STATE\":1");

        // A tag during recording pushes its tag info to the host.
        card.setTag();
        awaitPushed("postbackTagInfo {\"tagName\"");
        card.pauseRecord();
        services.run();
        assertEquals(2, RecordController.getInstance().currentState());

        // While paused, start stops the recording, giving state 0 and a push of that state.
        card.startRecord();
        services.run();
        assertEquals(0, RecordController.getInstance().currentState());
        awaitPushed("refreshCards {\"RECORD_STATE\":0");
    }

    @Test
    public void cardDoesNotRecordDuringCallOrWithoutPermission() throws Exception {
        RecordingDevice.prepare();
        IRecordCardService card = (IRecordCardService) Robolectric.buildService(RecordCardService.class).create().get()
                .onBind(new Intent());
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // During an off-hook call, start is refused with the off-hook toast.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        card.startRecord();
        services.run();
        assertEquals(0, RecordController.getInstance().currentState());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.record_forbidden_when_offhook_Toast),
                ShadowToast.getTextOfLatestToast());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // With the call idle but RECORD_AUDIO denied, start is refused with the permission tip.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        card.startRecord();
        services.run();
        assertEquals(0, RecordController.getInstance().currentState());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_permmision_grant_tip),
                ShadowToast.getTextOfLatestToast());
    }
}
