/*
 * A tap on the quick-settings tile opens SoundRecorderInner with the Start action, and that screen
 * starts recording. The screen hands work to services, which StartedServices records and runs on
 * demand, so the recording state changes only after services.run(). RecordingDevice.prepare() must
 * come before the click so that the device can record.
 */
package com.huawei.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.soundrecorder.RecordController;
import com.android.soundrecorder.SoundRecorderInner;
import com.huawei.soundrecorder.testing.RecordingDevice;
import com.huawei.soundrecorder.testing.StartedServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Quick-settings tile: a click opens the record screen, which starts recording.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingDevice.Audio.class)
public class QuickSettingServiceTest {
    private final StartedServices services = new StartedServices();

    @After
    public void tearDown() throws Exception {
        RecordController.getInstance().stop();
        // Running the services after stop lets the stop take effect before every service is
        // destroyed.
        services.run();
        services.destroyAll();
    }

    @Test
    public void clickOpensRecordScreenThatRecords() throws Exception {
        RecordingDevice.prepare();
        Robolectric.buildService(QuickSettingService.class).create().get().onClick();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SoundRecorderInner.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.android.soundrecorder.Start", opened.getAction());
        Robolectric.buildActivity(SoundRecorderInner.class, opened).setup();
        // The screen's setup only queues the recording; running the services gives state 1.
        services.run();
        assertEquals(1, RecordController.getInstance().currentState());
    }
}
