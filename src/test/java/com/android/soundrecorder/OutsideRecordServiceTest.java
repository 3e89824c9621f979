/*
 * Robolectric test that starts OutsideRecordService twice with the outside record action and reads
 * RecordController's state after each start. It expects 1 after the first start and 0 after the
 * second, and expects a notification with id 5 to be posted.
 */
package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import com.huawei.soundrecorder.testing.RecordingDevice;
import com.huawei.soundrecorder.testing.StartedServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Outside record toggle: each start with the outside action starts or stops (and saves) a recording.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingDevice.Audio.class)
public class OutsideRecordServiceTest {
    private final StartedServices services = new StartedServices();

    @After
    public void tearDown() {
        services.destroyAll();
    }

    private void toggle() throws Exception {
        RuntimeEnvironment.getApplication().startService(new Intent("com.android.soundrecorder.outside.action.record")
                .setClass(RuntimeEnvironment.getApplication(), OutsideRecordService.class));
        // Under Robolectric, startService records the intent without creating the service itself.
        services.run();
    }

    @Test
    public void outsideActionTogglesRecording() throws Exception {
        // Called only before the first toggle; the second toggle works on the same prepared setup.
        RecordingDevice.prepare();
        toggle();
        assertEquals(1, RecordController.getInstance().currentState());

        // The identical intent a second time must give state 0, so the outcome depends on the
        // prior state, not on the intent.
        toggle();
        assertEquals(0, RecordController.getInstance().currentState());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(5));
    }
}
