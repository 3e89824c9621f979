/*
 * Keeps recording from clashing with other audio on the device. A phone-state observer pauses an
 * active recording during a call and resumes it afterwards, with a static flag recording whether
 * the pause came from a call. Audio focus requests stop the app's own playback, a separate
 * broadcast stops FM radio, and the activity's volume keys follow the handset preference.
 * registerPhoneStateListener and unRegisterPhoneStateListener must be paired, because both use the
 * same observer instance.
 */
package com.android.soundrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;

import androidx.lifecycle.Observer;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.huawei.soundrecorder.viewmodel.PhoneStateLiveData;

public class RecorderExclusion {
    /**
     * True only between a call-triggered pause and the next phone state other than 2, so a
     * recording paused by the user is never resumed automatically.
     */
    private static boolean sIsRecorderInterruptedByPhone = false;
    private static RecorderExclusion sRecorderExclusion;
    private PhoneStateObserver mPhoneStateObserver = new PhoneStateObserver();

    private RecorderExclusion() {
    }

    private static class PhoneStateObserver implements Observer<Integer> {
        // State 2 pauses an active recording; state 0 resumes it if it was paused by a call.
        @Override
        public void onChanged(Integer num) {
            HwLog.info("RecorderExclusion", " PhoneStateObserver.onChanged: State = " + num);
            if (num != null) {
                // If no recording is running, state 2 leaves the flag unchanged.
                if (num.intValue() == 2) {
                    if (RecordController.getInstance().isRecordingState()) {
                        RecordController.getInstance().pause();
                        RecorderExclusion.sIsRecorderInterruptedByPhone = true;
                    }
                } else {
                    // State 0 resumes after a 300 ms sleep that blocks the notifying thread; every
                    // state other than 2 clears the flag, including states that do not resume.
                    if (num.intValue() == 0 && RecorderExclusion.sIsRecorderInterruptedByPhone) {
                        SystemClock.sleep(300);
                        RecordController.getInstance().resume();
                    }
                    RecorderExclusion.sIsRecorderInterruptedByPhone = false;
                }
            }
        }
    }

    /**
     * Creates the single instance lazily under the class lock.
     */
    public static synchronized RecorderExclusion getInstance() {
        RecorderExclusion recorderExclusion;
        synchronized (RecorderExclusion.class) {
            if (sRecorderExclusion == null) {
                sRecorderExclusion = new RecorderExclusion();
            }
            recorderExclusion = sRecorderExclusion;
        }
        return recorderExclusion;
    }

    public void requestAudioFocus(Context context) {
        if (context == null) {
            return;
        }
        // Requests focus on the music stream with duration hint 1, AUDIOFOCUS_GAIN, and no
        // listener, then tells the app's own players to stop.
        context.getSystemService(AudioManager.class).requestAudioFocus(null, AudioManager.STREAM_MUSIC, 1);
        stopInternalPlay(context);
    }

    public void abandonAudioFocus(Context context) {
        if (context == null) {
            return;
        }
        context.getSystemService(AudioManager.class).abandonAudioFocus(null);
    }

    private void stopInternalPlay(Context context) {
        Intent intent = new Intent("com.android.soundrecorder.play.action.stop");
        // Limiting the intent to this app's package keeps the stop request inside the app.
        intent.setPackage(AppUtils.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendStopFmRadioBroadcast(Context context) {
        if (context == null) {
            return;
        }
        // Only receivers holding the FM stop permission receive this broadcast.
        context.sendBroadcast(new Intent("com.huawei.android.FMRadio.fmradioservicecommand.stop"), "com.android.huawei.permission.OUTSIDE_STOP_FM");
    }

    public void registerPhoneStateListener() {
        PhoneStateLiveData.getInstance().observeForever(this.mPhoneStateObserver);
    }

    public void unRegisterPhoneStateListener() {
        PhoneStateLiveData.getInstance().removeObserver(this.mPhoneStateObserver);
    }

    public void setVolumeControlStream(Activity activity) {
        if (activity == null) {
            return;
        }
        // With the handset preference on, volume keys adjust the voice-call stream; otherwise they
        // adjust the music stream.
        if (PreferenceUtil.getInstance().getHandset()) {
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        } else {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }
}
