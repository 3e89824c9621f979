/*
 * Default customization hooks that do nothing: rapid recording is reported unsupported, setup,
 * start and release do nothing, and no view counts as the settings click.
 */
package com.android.soundrecorder.setup;

import android.view.View;

import com.android.soundrecorder.SoundRecorder;

public class HwCustRapidRecord {
    public boolean isSupportRapidRecord() {
        boolean res = false;
        return res;
    }

    public void setContentView(SoundRecorder activity) {
        return;
    }

    public void startActivity(SoundRecorder activity) {
        return;
    }

    public boolean isSettingClick(View v) {
        return false;
    }

    public void releaseResources() {
        return;
    }
}
