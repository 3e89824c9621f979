package com.android.soundrecorder.setup;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.android.soundrecorder.SoundRecorder;
import com.android.soundrecorder.ui.SettingsActivity;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.soundrecorder.R;

/**
 *It is designed for customisation points and suports rapid recording.
 * A customized setting button is added while rapid recording supported.
 * By click the button, SettingsActivity will be started to customise recording
 * settings.
 */

public class HwCustRapidRecordImpl extends HwCustRapidRecord {

    private ImageButton mSettingsImageButton = null;

    @Override
    public void setContentView(SoundRecorder activity) {
        // Replaces the activity layout. The settings button's clicks go to the activity, which
        // uses isSettingClick to tell this button apart.
        activity.setContentView(R.layout.activity_record_rapid);
        mSettingsImageButton = (ImageButton) activity.findViewById(R.id.record_settings_entrance);
        if (null != mSettingsImageButton) {
            mSettingsImageButton.setOnClickListener(activity);
        }
    }

    public boolean isSupportRapidRecord() {
        // Enabled only when the system property is true; it defaults to false when unset.
        return SystemPropertiesEx.getBoolean("ro.config.hw_quickrecord", false);
    }

    @Override
    public void startActivity(SoundRecorder activity) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        }
    }

    @Override
    public boolean isSettingClick(View v) {
        return v == mSettingsImageButton;
    }

    @Override
    public void releaseResources() {
       // Must run only after setContentView found the button, since the field is used without a
       // null check.
       mSettingsImageButton.setOnClickListener(null);
    }
}
