/*
 * Checks the quick-record setting. With the system property on, the record screen's settings
 * button starts SettingsActivity, and tapping the quick-record row flips the stored preference. A
 * new SettingsActivity built from the same intent then shows the flipped value. The starting value
 * is read from the preference, so the test works whichever way it was left.
 */
package com.android.soundrecorder.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;

import com.android.soundrecorder.SoundRecorder;
import com.android.soundrecorder.util.PreferenceUtil;
import com.huawei.soundrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Quick-record setting, reached from the record screen's settings button on devices with rapid recording.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void quickRecordSwitchTogglesAndPersists() {
        // Marks the device as having quick record, which the settings entrance on the record
        // screen depends on.
        ShadowSystemProperties.override("ro.config.hw_quickrecord", "true");
        SoundRecorder recorder = Robolectric.buildActivity(SoundRecorder.class).setup().get();
        recorder.findViewById(R.id.record_settings_entrance).performClick();
        Intent settings = shadowOf(recorder).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, settings);
        SettingsActivity activity = controller.setup().get();
        boolean wasOn = ((Switch) activity.findViewById(R.id.switch_mode_quick_record)).isChecked();
        assertEquals(PreferenceUtil.getInstance().getQuickRecord(), wasOn);
        // The row is clicked, not the switch itself.
        activity.findViewById(R.id.record_mode_quick_record_item).performClick();
        assertEquals(!wasOn, PreferenceUtil.getInstance().getQuickRecord());
        // The first screen is taken through to destroy before the second is built, so the second
        // can only learn the value from what was stored.
        controller.pause().stop().destroy();

        activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertEquals(!wasOn, ((Switch) activity.findViewById(R.id.switch_mode_quick_record)).isChecked());
    }
}
