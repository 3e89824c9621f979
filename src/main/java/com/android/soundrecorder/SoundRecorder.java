/*
 * Record screen that drives the shared RecordController singleton and mirrors its state. A start
 * comes from a Start intent or from the record button in the idle state, and both go through
 * requestStart. requestStart checks the state, a call in progress, the file count and permissions
 * before it takes audio focus and starts. A start that is waiting for permissions resumes in
 * onRequestPermissionsResult. The controller reports back through the Callback methods:
 * onStateChange redraws the controls and drives a 500 ms time refresh, while onMemoryFull and
 * onError send a message through the static pending slot to a dialog. onCreate and onDestroy tie
 * the callback, the finish receiver and the timer to this instance.
 */
package com.android.soundrecorder;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.setup.HwCustRapidRecord;
import com.android.soundrecorder.setup.HwCustRapidRecordImpl;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.android.soundrecorder.util.TimeUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.HwReporter;
import com.huawei.soundrecorder.util.IntentUtils;
import com.huawei.soundrecorder.util.PermissionUtils;

/**
 * The record screen. Action com.android.soundrecorder.Start starts a recording after the checks;
 * otherwise it shows the running session with pause/resume, tag, save and cancel. Recording runs
 * in RecordService, so leaving the screen keeps it going.
 */
public class SoundRecorder extends FragmentActivity implements View.OnClickListener, RecordController.Callback {
    private static final String TAG = "SoundRecorder";
    private static final String ACTION_START = "com.android.soundrecorder.Start";
    /**
     * Cap checked in requestStart: with 1500 normal recordings already stored, a start is refused
     * with a toast, while 1499 still records.
     */
    private static final int MAX_RECORD_FILES = 1500;

    /** Message of the last error not yet shown, 0 for none; kept for the next screen instance. */
    private static int sPendingErrorRes = 0;

    /** True while shown over the lock screen; SoundRecorderSecurity clears it on unlock. */
    protected boolean mIsSecurityLaunched;
    /**
     * Passed unchanged to RecordController.start, and set from outside through setFromOtherApp.
     */
    private boolean mIsFromOtherApp;
    /**
     * Set only when requestStart had to ask for permissions. A permission answer that arrives
     * while it is clear does nothing.
     */
    private boolean mIsStartPending;

    private TextView mStateView;
    private TextView mTimeView;
    private Button mRecordButton;
    private Button mTagButton;
    private Button mStopButton;
    private Button mCancelButton;
    /** Where rapid recording is supported, adds the settings button that opens the quick-record setting. */
    private final HwCustRapidRecord mHwCustRapidRecord = new HwCustRapidRecordImpl();

    /**
     * Main-looper handler whose only posted task in this class is mTimeUpdater, so removeCallbacks
     * on it stops the time refresh.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeUpdater = new Runnable() {
        @Override
        public void run() {
            mTimeView.setText(TimeUtils.secToTime(RecordController.getInstance().getCurrentTimeInSession()));
            // Reposts itself every 500 ms only while recording. A paused session gets one update,
            // its time then stays frozen and the loop ends until the next state change.
            if (RecordController.getInstance().isRecordingState()) {
                mHandler.postDelayed(this, 500L);
            }
        }
    };

    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast of the local action registered in onCreate only finishes this screen;
            // it does not call the controller.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_recorder_main);
        if (mHwCustRapidRecord.isSupportRapidRecord()) {
            // The rapid-record helper changes the layout before the views below are looked up.
            mHwCustRapidRecord.setContentView(this);
        }
        mStateView = findViewById(R.id.record_state);
        mTimeView = findViewById(R.id.record_time);
        mRecordButton = findViewById(R.id.record_button);
        mTagButton = findViewById(R.id.record_tag);
        mStopButton = findViewById(R.id.record_stop);
        mCancelButton = findViewById(R.id.record_cancel);
        // The four buttons share this listener, and onClick tells them apart by identity.
        for (View view : new View[] {mRecordButton, mTagButton, mStopButton, mCancelButton}) {
            view.setOnClickListener(this);
        }
        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        // Read once at creation; a null KeyguardManager counts as unlocked.
        mIsSecurityLaunched = keyguardManager != null && keyguardManager.isKeyguardLocked();
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver,
                new IntentFilter("finish_sound_recorder_include_security"));
        // Registering pushes the current state, which fills the views.
        RecordController.getInstance().registerRecordCallback(this);
        // A recreated screen must not start again.
        if (savedInstanceState == null) {
            handleStartIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first so later getIntent calls see this latest intent, not the one that created
        // the screen.
        setIntent(intent);
        handleStartIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The timer is removed first so no refresh touches views of a destroyed screen.
        // Unregistering keeps the singleton controller from holding this activity.
        mHandler.removeCallbacks(mTimeUpdater);
        RecordController.getInstance().unregisterRecordCallback(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }

    /**
     * Whether the permissions for recording are granted; asks for the missing ones otherwise (the answer comes to
     * onRequestPermissionsResult). Screens opened from within the app or by the voice assistant skip the prompt.
     */
    protected boolean isRecordingPermitted() {
        return PermissionUtils.requestAllPermission(this);
    }

    public void setFromOtherApp(boolean isFromOtherApp) {
        mIsFromOtherApp = isFromOtherApp;
    }

    /**
     * Shows the pending recording error, if any, once.
     */
    public void showRecordingDialogByErr() {
        // When this instance is finishing or destroyed, the message stays pending instead of being
        // dropped. It is cleared only after a dialog is shown, so each error is shown at most
        // once.
        if (sPendingErrorRes == 0 || isFinishing() || isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this).setMessage(sPendingErrorRes)
                .setPositiveButton(android.R.string.ok, null).show();
        sPendingErrorRes = 0;
    }

    private void handleStartIntent(Intent intent) {
        // Recents replays the launching intent; only a fresh Start request records.
        if (intent == null || !ACTION_START.equals(intent.getAction())
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }
        // The shortcut extra only adds a report; the start path is the same.
        if (IntentUtils.getExtraBoolean(intent, "intent_from_shortcut", false)) {
            HwReporter.startRecordFromShortcut();
        }
        requestStart();
    }

    private void requestStart() {
        RecordController controller = RecordController.getInstance();
        // A start while the session is not idle is ignored before any toast or prompt. The
        // permission prompt comes last, so it is not raised for a start that an earlier check
        // refuses.
        if (!controller.isIdleState()) {
            return;
        }
        if (PhoneUtils.isPhoneOffHook()) {
            ToastUtils.showToast(this, R.string.record_forbidden_when_offhook_Toast, Toast.LENGTH_LONG);
            return;
        }
        if (NormalRecorderDatabaseHelper.getInstance().getNormalRecordNum() >= MAX_RECORD_FILES) {
            ToastUtils.showToast(this, R.string.audio_max_number_reached_Toast, Toast.LENGTH_LONG);
            return;
        }
        // With permissions missing, the prompt is shown and the start waits for the answer instead
        // of failing.
        if (!isRecordingPermitted()) {
            mIsStartPending = true;
            return;
        }
        // Audio focus is requested before the controller starts, with the caller flag from
        // mIsFromOtherApp.
        RecorderExclusion.getInstance().requestAudioFocus(this);
        controller.start(mIsFromOtherApp, -1L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the answer to request code 2 continues, and only while a start waits. The flag is
        // cleared first, so one answer retries at most once.
        if (requestCode != 2 || !mIsStartPending) {
            return;
        }
        mIsStartPending = false;
        // A single denial ends with a toast. An empty result array skips the loop and retries the
        // start, which prompts again if permissions are still missing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(this, R.string.dialog_permmision_grant_tip, Toast.LENGTH_LONG);
                return;
            }
        }
        requestStart();
    }

    @Override
    public void onClick(View view) {
        RecordController controller = RecordController.getInstance();
        if (view == mRecordButton) {
            // The one record button cycles: recording pauses, paused resumes, and any other state
            // tries a new start with all the checks.
            if (controller.isRecordingState()) {
                controller.pause();
            } else if (controller.isPauseState()) {
                controller.resume();
            } else {
                requestStart();
            }
        } else if (view == mTagButton) {
            // A tag within one second of another is refused.
            if (controller.beginAddMultiTagWork(null, null)) {
                controller.finishAddMultiTagWork(true);
            }
        } else if (view == mStopButton) {
            // The scene is reported while the session is still live, before stop, and then the
            // screen closes.
            controller.reportScene();
            controller.stop();
            finish();
        } else if (view == mCancelButton) {
            // Cancel calls deleteSample instead of stop, then closes.
            controller.deleteSample();
            finish();
        } else if (mHwCustRapidRecord.isSettingClick(view)) {
            mHwCustRapidRecord.startActivity(this);
        } else {
            HwLog.warn(TAG, "onClick: unknown view");
        }
    }

    @Override
    public void onStateChange(int state) {
        HwLog.info(TAG, "onStateChange " + state);
        // States 1 and 2 count as a live session. For example, state 2 gives the pausing label,
        // the resume text, a disabled tag button, enabled stop and cancel, and a single time
        // update.
        boolean isWorking = state == 1 || state == 2;
        mStateView.setText(state == 1 ? R.string.recording
                : state == 2 ? R.string.pausing : R.string.record_screen_idle);
        mRecordButton.setText(state == 1 ? R.string.record_pause_btn
                : state == 2 ? R.string.record_screen_resume : R.string.record_screen_start);
        mTagButton.setEnabled(state == 1);
        mStopButton.setEnabled(isWorking);
        mCancelButton.setEnabled(isWorking);
        // Always cleared before the refresh is rerun, so repeated state callbacks never leave two
        // refresh loops posted.
        mHandler.removeCallbacks(mTimeUpdater);
        if (isWorking) {
            mTimeUpdater.run();
        }
    }

    @Override
    public void onMemoryFull(int type) {
        HwLog.info(TAG, "onMemoryFull " + type);
        // The two lower limits and short battery (5), storage (7) or both (9) end a recording;
        // the warnings go to the notification.
        int message;
        switch (type) {
            case RemainingTimeCalculator.FILE_SIZE_LIMIT:
                message = R.string.record_error_size_limit;
                break;
            case RemainingTimeCalculator.DISK_SPACE_LIMIT:
                message = R.string.record_error_storage_full;
                break;
            case 5:
                message = R.string.battery_short_only;
                break;
            case 7:
                message = R.string.disk_short_only;
                break;
            case 9:
                message = R.string.battery_short_disk_short;
                break;
            default:
                return;
        }
        // Stopped before the message, so the session ends even when no dialog can be shown.
        RecordController.getInstance().stop();
        showError(message);
    }

    @Override
    public void onError(int error) {
        HwLog.error(TAG, "onError " + error);
        // Each known code picks its own message, and every other code shows the generic failure.
        switch (error) {
            case 15:
                showError(R.string.audio_occupy_error_Toast);
                break;
            case 16:
                showError(R.string.record_error_max_length);
                break;
            case 17:
                showError(R.string.record_error_file_deleted);
                break;
            default:
                showError(R.string.record_error_failed);
                break;
        }
    }

    private void showError(int messageRes) {
        // Stored first, so a screen that cannot show the dialog now keeps the message pending.
        sPendingErrorRes = messageRes;
        showRecordingDialogByErr();
        // Redraws the controls from the controller's state as read now, whatever the callbacks
        // have already drawn.
        onStateChange(RecordController.getInstance().getCurrentState());
    }
}
