/*
 * A quick settings tile that, when tapped, opens the recording screen in a new task and collapses
 * the panel.
 */
package com.huawei.soundrecorder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.IBinder;
import android.service.quicksettings.TileService;

import com.android.soundrecorder.SoundRecorderInner;
import com.android.soundrecorder.util.HwLog;

/**
 * QuickSettingService
 */
public class QuickSettingService extends TileService {
    @Override
    public void onClick() {
        HwLog.info("QuickSettingService", "click status bar start sound recorder");
        Intent intent = new Intent(this, SoundRecorderInner.class);
        // The record screen starts recording only for this action.
        intent.setAction("com.android.soundrecorder.Start");
        // A service context has no activity task, so an activity can only be launched from it with
        // the new-task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If the activity cannot be found, the error is logged and the tap has no other
            // effect.
            startActivityAndCollapse(intent);
        } catch (ActivityNotFoundException e) {
            HwLog.error("QuickSettingService", "activity not found");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A RuntimeException from the base binding is logged and turned into a null binder instead
        // of propagating.
        try {
            return super.onBind(intent);
        } catch (RuntimeException e) {
            HwLog.error("QuickSettingService", "onBind --> an exception happened!");
        }
        return null;
    }
}
