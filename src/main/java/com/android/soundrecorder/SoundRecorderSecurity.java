/*
 * Recorder activity for the lock screen. On create it quits under monkey testing, otherwise shows
 * over the keyguard and listens for screen-off and user-present broadcasts. Screen-off notifies
 * the record controller, waits 150 ms and finishes the activity; unlock clears the security-launch
 * flag and notifies again. onDestroy unregisters the receiver and the phone-state listener.
 */
package com.android.soundrecorder;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowManager;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;

/**
 * SoundRecorder shown over the lock screen, finished when the screen turns off.
 * class SoundRecorderSecurity
 */
public class SoundRecorderSecurity extends SoundRecorder {

    private BroadcastReceiver mScreenOnOffReceiver = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        HwLog.debug("SoundRecorderSecurity", " SoundRecorderSecurity onCreate");
        if (ActivityManager.isUserAMonkey()) {
            // Returning here leaves the receiver unregistered, which is why onDestroy checks it
            // for null.
            finish();
            return;
        }
        // setShowWhenLocked exists from API 27; older platforms use the window flag instead.
        if (AppUtils.isAtLeastOMR1()) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        registerScreenOnOffListener();
        setFromOtherApp(false);
        showRecordingDialogByErr ();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScreenOnOffReceiver != null) {
            unregisterReceiver(mScreenOnOffReceiver);
            mScreenOnOffReceiver = null;
        }
        RecorderExclusion.getInstance().unRegisterPhoneStateListener();
    }
    private void registerScreenOnOffListener() {
        // Prevents registering a second receiver.
        if (mScreenOnOffReceiver != null) {
            return;
        }
        mScreenOnOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    RecordController.getInstance().notifyAllOnStateChangedSelf();
                    // Blocks the receiving thread for 150 ms before finishing.
                    SystemClock.sleep(150);// notify for state change..
                    finish();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    // Once the device is unlocked the activity no longer counts as launched from
                    // the lock screen.
                    mIsSecurityLaunched = false;
                    RecordController.getInstance().notifyAllOnStateChangedSelf();
                } else {
                    HwLog.warn("SoundRecorderSecurity", "onReceive: unknown action");
                }
            }
        };
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        iFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mScreenOnOffReceiver, iFilter);
    }

}
