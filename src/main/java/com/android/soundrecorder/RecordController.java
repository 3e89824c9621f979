/*
 * Keeps one process-wide recording state (0 idle, 1 recording, 2 paused) and drives it by sending
 * Start, Pause, Resume, Stop and Cancel intents to RecordService. The state itself is updated from
 * the statechange broadcast that RecordReceiver gets back, except in stopAndSave, which sets idle
 * directly. A Handler built with the first getInstance call runs three message loops: a one-second
 * tick (100) that checks the length limit, remaining storage and whether the sample file still
 * exists; a one-shot storage-limit setup (200); and a 30 ms waveform poll (300). A separate
 * Runnable re-checks remaining time and battery every two minutes while not idle. Registered
 * callbacks receive state changes, errors and storage levels, and static rename and finish flags
 * are stored per tag.
 */
package com.android.soundrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.speech.model.SpeechManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.android.soundrecorder.util.ToastUtils;
import com.android.soundrecorder.visual.RecorderSessionManager;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.soundrecorder.common.AudioType;
import com.huawei.soundrecorder.sample.AudioSampler;
import com.huawei.soundrecorder.sample.AudioSamplers;
import com.huawei.soundrecorder.util.HwReporter;
import com.huawei.soundrecorder.util.IntentUtils;
import com.huawei.soundrecorder.util.NotificationHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * RecordController to manage the recording state.
 */
public class RecordController {
    /**
     * Lazily created by getInstance; the static handler and the static helpers reach the live
     * controller only through it.
     */
    private static RecordController controller;

    private Context mContext;
    /**
     * Only the values 0, 1 and 2 are tested. It changes only in RecordReceiver and in stopAndSave,
     * so start, pause and resume never alter it themselves.
     */
    private int mCurrentState = 0;
    /**
     * Created on the first registerRecordCallback and set back to null when the last callback is
     * removed, so a fresh instance is made for each registration round.
     */
    private RecordReceiver reveiver;
    /**
     * Keeps the receiver from being registered twice with LocalBroadcastManager; it is cleared
     * together with the receiver.
     */
    private boolean mIsHasRegedit = false;
    /**
     * Static and written by the handler tick, stopAndSave and notifyAllOnError; it holds the last
     * duration read from the realtime sampler, or 0 after a stop or an error.
     */
    private static long sCount;
    private boolean mIsRecovering;
    /**
     * Overwritten on every start call, even when start does nothing else because the controller is
     * not idle.
     */
    private boolean mIsFromOtherApp = false;
    /**
     * Set back to true by stopAndSave after each recording ends.
     */
    private boolean mIsSpeechSwitchUserCheck = true;
    /**
     * Held weakly so the controller does not keep a sampler alive; once the sampler is collected,
     * the wave poll skips the getDuration call.
     */
    private WeakReference<AudioSampler> mAudioSamplerHost;
    /**
     * Indexed by RecorderUtils.getRecordMode() in isReachMaxLength, so the mode must lie in 0 to 5
     * or the lookup throws ArrayIndexOutOfBoundsException; indexes 4 and 5 share the same limit.
     */
    private long[] maxRecordDurations = {
            Config.MAX_NORMAL_RECORD_DURATION,
            Config.MAX_MEETING_RECORD_DURATION,
            Config.MAX_INTERVIEW_RECORD_DURATION,
            Config.MAX_CONCERT_RECORD_DURATION,
            Config.MAX_SPEECH_RECORD_DURATION,
            Config.MAX_SPEECH_RECORD_DURATION,
    };
    /**
     * Chosen in start through setIsSpeechMode and cleared by stop; checkRecordCondition reads it
     * to decide whether to add the microphone check.
     */
    private boolean mIsSpeechMode = false;
    /**
     * Created by the first checkPowerAndDisk call made outside idle and reused afterwards, so
     * removeCallbacks always finds the same queued instance.
     */
    private RecordTimeRemainedTask mRecordTimeRemainedTask = null;

    public void setSpeechSwitchUserCheck(boolean isUserCheck) {
        mIsSpeechSwitchUserCheck = isUserCheck;
    }

    public boolean isFromOtherApp() {
        return mIsFromOtherApp;
    }

    public static void setCount(long count) {
        sCount = count;
    }

    /**
     * Get current state.
     */
    public int currentState() {
        return getCurrentState();
    }

    /**
     * Check if it is in idle state.
     */
    public boolean isIdleState() {
        return mCurrentState == 0;
    }

    /**
     * Check if it is in record state.
     */

    public boolean isRecordingState() {
        return mCurrentState == 1;
    }

    /**
     * Check if it is in paused state.
     */
    public boolean isPauseState() {
        return mCurrentState == 2;
    }

    /**
     * Check if it is in record or paused state.
     */
    public boolean isWorking() {
        return mCurrentState == 1 || mCurrentState == 2;
    }

    /**
     * Get current state.
     */
    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Returns true only when a recording was in progress and has been cancelled; in idle nothing
     * happens and the tick carries on.
     */
    public boolean handleSampleFileDeleted() {
        if (RecordController.getInstance().getCurrentState() != 0) {
            RecordController.getInstance().deleteSample();
            RemainingTimeCalculator.getInstance().reset();
            // Cancelling first means callbacks already see state 0 when onError arrives.
            RecordController.getInstance().notifyAllOnError(17);
            return true;
        }
        return false;
    }

    /**
     * The weak reference is replaced only when a different sampler object is passed, compared by
     * identity. The hasMessages check keeps a single poll chain, so repeated calls do not shorten
     * the 30 ms cadence.
     */
    public void startCalculateWave(AudioSampler in) {
        HwLog.info(TAG, "startCalculateWave");
        AudioSampler sampler = null;
        if (mAudioSamplerHost != null) {
            sampler = mAudioSamplerHost.get();
        }
        if (sampler != in) {
            mAudioSamplerHost = new WeakReference<>(in);
        }
        if (!mRecordControlHandler.hasMessages(300)) {
            mRecordControlHandler.sendEmptyMessageDelayed(300, 30L);
        }
    }

    /**
     * Removing the pending 300 messages ends the poll chain.
     */
    public void stopCalculateWave() {
        HwLog.info(TAG, "stopCalculateWave");
        if (mRecordControlHandler.hasMessages(300)) {
            mRecordControlHandler.removeMessages(300);
        }
    }

    /**
     * Static nested, so it holds no outer reference and reaches all state through
     * RecordController.getInstance(). It runs on the looper of the thread that first called
     * getInstance, because the no-argument Handler constructor binds to that thread.
     */
    private static class RecordControlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The checks run in order, and the first one that fires returns without
                // rescheduling, which ends the tick until start or resume queues a new 100.
                case 100:
                    sCount = RecordController.getInstance().getCurrentTimeInSession();

                    // The limit stops a recording only in state 1. stop saves the file, then error
                    // 16 clears sCount and the pending 100 and 200 messages.
                    if (isReachMaxLength(sCount)
                            && RecordController.getInstance().mCurrentState == 1) {
                        RecordController.getInstance().stop();
                        RemainingTimeCalculator.getInstance().reset();
                        RecordController.getInstance().notifyAllOnError(16);
                        return;
                    }
                    // A negative value reports the calculator's current lower limit as a storage
                    // level and returns, so the tick stops without stopping the recording here.
                    long remainTime = RemainingTimeCalculator.getInstance().timeRemaining();
                    if (remainTime < 0) {
                        int currentLimit = RemainingTimeCalculator.getInstance().currentLowerLimit();
                        RecordController.getInstance().notifyAllOnStorageFull(currentLimit);
                        return;
                    }
                    // A missing sample file counts only when not idle; in idle
                    // handleSampleFileDeleted returns false and the tick goes on.
                    if (!FileUtils.checkFile(Recorder.getInstance().getSampleFile())
                            && RecordController.getInstance().handleSampleFileDeleted()) {
                        return;
                    }
                    // Removing before reposting keeps at most one tick queued, even when start or
                    // resume also queued one.
                    removeMessages(100);
                    sendEmptyMessageDelayed(100, 1000L);
                    break;
                // One-shot setup sent by start one second after the session begins. A limit of -1,
                // which is also the default when the key is absent, leaves the calculator reset
                // with no size limit.
                case 200:
                    long fileSizeLimit;
                    fileSizeLimit = msg.getData()
                            .getLong("file_size_limit", -1);
                    RemainingTimeCalculator.getInstance().reset();
                    if (fileSizeLimit != -1) {
                        RemainingTimeCalculator.getInstance().setFileSizeLimit(
                                RecordController.getInstance().getSampleFile(), fileSizeLimit);
                    }
                    break;

                // Waveform poll, first queued by startCalculateWave.
                case 300:
                    handleGetDuration();
                    break;

                default:
                    break;
            }
        }

        /**
         * Uses GET_CONTENT_RECORD_DURATION when recording for another app, otherwise the current
         * mode's entry in maxRecordDurations. Equality counts as reached, so a count exactly at
         * the limit stops the recording.
         */
        private boolean isReachMaxLength(long count) {
            long recordMaxLength;
            if (RecordController.getInstance().isFromOtherApp()) {
                recordMaxLength = Config.GET_CONTENT_RECORD_DURATION;
                return count >= recordMaxLength;
            }
            recordMaxLength = RecordController.getInstance().maxRecordDurations[
                    RecorderUtils.getRecordMode()];
            return count >= recordMaxLength;
        }

        /**
         * The value returned by getDuration is not used. The next poll is queued 30 ms later only
         * while the state is 1, so pausing or stopping lets the chain lapse after the current
         * message.
         */
        private void handleGetDuration() {
            AudioSampler sampler = null;
            if (RecordController.getInstance().mAudioSamplerHost != null) {
                sampler = RecordController.getInstance().mAudioSamplerHost.get();
                if (sampler != null) {
                    sampler.getDuration();
                }
            }
            if (RecordController.getInstance().mCurrentState == 1) {
                sendEmptyMessageDelayed(300, 30L);
            }
        }
    }

    private static final String TAG = "RecordController";

    /**
     * Synchronized lazy creation. The first caller's thread fixes the handler's looper, so that
     * thread must have one.
     */
    public static synchronized RecordController getInstance() {
        if (controller == null) {
            controller = new RecordController();
        }
        return controller;
    }

    private RecordController() {
    }

    /**
     * Interface to broadcast record state changed.
     */
    public interface Callback {
        /**
         * Receives 0, 1 or 2, and is also called for every callback whenever any callback
         * registers.
         */
        void onStateChange(int state);
        /**
         * Receives the same level value that notifyAllOnStorageFull passes to the notification
         * helper.
         */
        void onMemoryFull(int type);
        /**
         * Receives 16 or 17 from the handler checks, or the broadcast's error extra, which
         * defaults to 10.
         */
        void onError(int error);
    }

    /**
     * Holds each callback at most once; callbacks are notified in the order they registered.
     */
    private ArrayList<Callback> mRecordCallbacks = new
            ArrayList<Callback>(16);
    /**
     * Built during construction, so on the thread of the first getInstance call.
     */
    private Handler mRecordControlHandler = new RecordControlHandler();

    /**
     * Must be set before start, pause, resume, stop or the power check, which all use mContext to
     * send intents or to read battery and charging state.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Registering the same callback twice has no extra effect. Every call, including the first,
     * immediately sends the current state to all registered callbacks, not only the new one.
     */
    public void registerRecordCallback(Callback callBack) {
        if (!mRecordCallbacks.contains(callBack)) {
            mRecordCallbacks.add(callBack);
        }

        if (reveiver == null) {
            reveiver = new RecordReceiver();
        }
        if (!mIsHasRegedit) {
            mIsHasRegedit = true;
            registerBroadcast();
        }
        notifyAllOnStateChange(mCurrentState);
    }

    /**
     * LocalBroadcastManager delivers only in-process broadcasts, so RecordReceiver hears these two
     * actions only from senders in this process.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.soundrecorder.statechange");
        intentFilter.addAction("com.android.soundrecorder.error");
        LocalBroadcastManager.getInstance(AppUtils.getApp())
                .registerReceiver(reveiver, intentFilter);
    }

    /**
     * Removing an unknown callback changes nothing; the receiver is unregistered only when the
     * list becomes empty.
     */
    public void unregisterRecordCallback(Callback callBack) {
        mRecordCallbacks.remove(callBack);
        if (0 == mRecordCallbacks.size() && mIsHasRegedit) {
            LocalBroadcastManager.getInstance(AppUtils.getApp()).unregisterReceiver(reveiver);
            mIsHasRegedit = false;
            reveiver = null;
        }
    }

    /**
     * Notify all callbacks of the current state.
     */
    protected void notifyAllOnStateChangedSelf() {
        HwLog.info(TAG, "notifyAllOnStateChangedSelf CurrentState = " + mCurrentState);
        notifyAllOnStateChange(mCurrentState);
    }

    /**
     * Synchronized on the controller, as are notifyAllOnError's loop and notifyAllOnStorageFull,
     * so two notification loops never run at once.
     */
    private synchronized void notifyAllOnStateChange(int state) {
        HwLog.debug(TAG, "notifyAllOnStateChange, state = " + state);
        for (Callback callBack : mRecordCallbacks) {
            callBack.onStateChange(state);
        }
    }

    /**
     * Clears sCount and removes the pending tick and size-limit messages before callbacks run, so
     * any error ends the one-second checks; the wave poll (300) is left running.
     */
    private void notifyAllOnError(int error) {
        HwLog.debug(TAG, "notifyAllOnError, error = " + error);
        setCount(0);
        synchronized (this) {
            mRecordControlHandler.removeMessages(200);
            mRecordControlHandler.removeMessages(100);

            for (Callback callBack : mRecordCallbacks) {
                callBack.onError(error);
            }
        }
    }

    /**
     * Each level goes both to the callbacks and to the notification helper.
     */
    private synchronized void notifyAllOnStorageFull(int lowerLimit) {
        HwLog.info(TAG, "notifyAllOnStorageFull, type = "
                + lowerLimit);
        for (Callback callBack : mRecordCallbacks) {
            callBack.onMemoryFull(lowerLimit);
        }
        NotificationHelper.getInstance().showLowDiskOrBatterySituation(lowerLimit);
    }

    /**
     * Remaining-time buckets: above 1.0 is full, above 0.5 is warn, anything else is short.
     */
    enum DiskVolume {
        DISK_FULL,
        DISK_WARN,
        DISK_SHORT,
    }

    /**
     * Battery-percentage buckets: above 10 is full, above 5 is warn, anything else is short.
     */
    enum PowerLevel {
        POWER_FULL,
        POWER_WARN,
        POWER_SHORT,
    }

    // remainTime is in hours, level is the battery percentage
    private void handlePowerAndDisk(final float remainTime, int level) {
        // The bounds are exclusive, so exactly 1.0 falls into DISK_WARN and exactly 0.5 into
        // DISK_SHORT.
        DiskVolume diskVolume = DiskVolume.DISK_FULL;
        if (remainTime > 1.0F) {
            diskVolume = DiskVolume.DISK_FULL;
        } else if (remainTime > 0.5F) {
            diskVolume = DiskVolume.DISK_WARN;
        } else {
            diskVolume = DiskVolume.DISK_SHORT;
        }

        PowerLevel powerLevel = PowerLevel.POWER_FULL;
        // For example, level 10 gives POWER_WARN and level 5 gives POWER_SHORT.
        if (level > 10) {
            powerLevel = PowerLevel.POWER_FULL;
        } else if (level > 5) {
            powerLevel = PowerLevel.POWER_WARN;
        } else {
            powerLevel = PowerLevel.POWER_SHORT;
        }

        // While charging, the battery level is ignored and only the disk bucket picks 10, 6 or 7;
        // for example, 0.75 hours while charging gives DISK_WARN and level 6.
        if (RecorderUtils.isMobileCharge(mContext)) {
            switch (diskVolume) {
                case DISK_FULL:
                    notifyAllOnStorageFull(10);
                    break;
                case DISK_WARN:
                    notifyAllOnStorageFull(6);
                    break;
                case DISK_SHORT:
                    notifyAllOnStorageFull(7);
                    mRecordControlHandler
                            .removeCallbacks(mRecordTimeRemainedTask);
                    break;
                default:
                    break;

            }
            return;
        }

        // On battery, both buckets combine; for example, 0.75 hours at 8 percent gives DISK_WARN
        // and POWER_WARN, so handleDiskWarn reports 8.
        switch (diskVolume) {
            case DISK_FULL:
                handleDiskFull(powerLevel);
                break;
            case DISK_WARN:
                handleDiskWarn(powerLevel);
                break;
            case DISK_SHORT:
                handleDiskShort(powerLevel);
                break;
            default:
                break;
        }
    }

    /**
     * Short disk reports 9 with short battery and 7 otherwise.
     */
    private void handleDiskShort(PowerLevel powerLevel) {
        if (powerLevel == PowerLevel.POWER_SHORT) {
            notifyAllOnStorageFull(9);
            mRecordControlHandler
                    .removeCallbacks(mRecordTimeRemainedTask);
        } else {
            notifyAllOnStorageFull(7);
            mRecordControlHandler
                    .removeCallbacks(mRecordTimeRemainedTask);
        }
    }

    /**
     * Warn disk reports 6, 8 or 5 for full, warn or short battery.
     */
    private void handleDiskWarn(PowerLevel powerLevel) {
        if (powerLevel == PowerLevel.POWER_FULL) {
            notifyAllOnStorageFull(6);
        } else if (powerLevel == PowerLevel.POWER_WARN) {
            notifyAllOnStorageFull(8);
        } else {
            notifyAllOnStorageFull(5);
            mRecordControlHandler
                    .removeCallbacks(mRecordTimeRemainedTask);
        }
    }

    /**
     * Full disk reports 10, 4 or 5 for full, warn or short battery.
     */
    private void handleDiskFull(PowerLevel powerLevel) {
        if (powerLevel == PowerLevel.POWER_FULL) {
            notifyAllOnStorageFull(10);
        } else if (powerLevel == PowerLevel.POWER_WARN) {
            notifyAllOnStorageFull(4);
        } else {
            notifyAllOnStorageFull(5);
            mRecordControlHandler
                    .removeCallbacks(mRecordTimeRemainedTask);
        }
    }

    /**
     * Does nothing in idle. Removing before posting keeps one queued instance, so calling this on
     * every entry into state 1 does not stack extra two-minute cycles.
     */
    public void checkPowerAndDisk() {
        if (isIdleState()) {
            return;
        }
        if (mRecordTimeRemainedTask == null) {
            mRecordTimeRemainedTask = new RecordTimeRemainedTask();
        }
        mRecordControlHandler.removeCallbacks(mRecordTimeRemainedTask);
        mRecordControlHandler.post(mRecordTimeRemainedTask);

    }

    /**
     * Checks the current storage path, then switches paths and checks again. It reports level 2
     * and returns true only when both have no space; a successful switch leaves the calculator on
     * the new path.
     */
    public boolean checkMemoryFull() {
        RemainingTimeCalculator calculator = RemainingTimeCalculator.getInstance();
        if (!calculator.diskSpaceAvailable()) {
            calculator.switchStoragePath();
            if (!calculator.diskSpaceAvailable()) {
                notifyAllOnStorageFull(2);
                return true;
            }
        }
        return false;
    }

    /**
     * A recording started for another app never uses speech mode, whatever the preference says.
     */
    private void setIsSpeechMode(boolean isFromOtherApp) {
        if (isFromOtherApp) {
            mIsSpeechMode = false;
            return;
        }
        mIsSpeechMode = PreferenceUtil.getInstance().isSupportSpeechMode();
    }

    private boolean isSpeechMode() {
        return mIsSpeechMode;
    }

    /**
     * Inner class that uses the controller's handler, task and context fields; it runs on the
     * handler's thread.
     */
    private class RecordTimeRemainedTask implements Runnable {
        @Override
        public void run() {
            // Removing first lets the repost at the end leave a single queued instance.
            mRecordControlHandler.removeCallbacks(mRecordTimeRemainedTask);
            int batteryLevel;
            float remainTimeSec;
            RemainingTimeCalculator calculator = RemainingTimeCalculator.getInstance();
            long remainTime = calculator.timeRemaining();
            // Dividing by 3600 gives the value compared against 1.0 and 0.5 in handlePowerAndDisk;
            // for example, 2700 becomes 0.75, which falls into DISK_WARN.
            remainTimeSec = remainTime * 1.0f / 3600.0F;
            // Once idle, the task returns without reposting, ending the cycle until
            // checkPowerAndDisk runs again.
            if (isIdleState()) {
                return;
            }
            batteryLevel = RecorderUtils.getBatteryLevel(mContext);
            handlePowerAndDisk(remainTimeSec, batteryLevel);
            // Repeats two minutes later for as long as the state is not idle.
            mRecordControlHandler.postDelayed(mRecordTimeRemainedTask, TimeUnit.MINUTES.toMillis(2));
        }
    }

    /**
     * start the recorder.
     */
    public void start(boolean isFromOtherApp, long fileSizeLimit) {
        // When not idle, start only records mIsFromOtherApp. Even on success the state stays 0
        // here until a statechange broadcast arrives.
        HwLog.info(TAG, "start. mCurrentState:" + mCurrentState);
        mIsFromOtherApp = isFromOtherApp;
        if (mCurrentState == 0) {
            // Storage is checked first, so a full disk leaves the session, the service and the
            // handler untouched.
            if (checkMemoryFull()) {
                HwLog.error(TAG, "can't start recording, the storage is full.");
                return;
            }
            // Order: speech mode, session, service, then the first tick 30 ms later and the
            // size-limit message one second later.
            setIsSpeechMode(isFromOtherApp);
            startRecSession();
            startService(isFromOtherApp);
            // Stale 100 and 200 messages are removed so an earlier recording's tick or limit
            // cannot run alongside the new ones.
            mRecordControlHandler.removeMessages(100);
            mRecordControlHandler.removeMessages(200);
            mRecordControlHandler.sendEmptyMessageDelayed(100,
                    30L);
            // The file size limit travels in the message Bundle under file_size_limit; -1 means no
            // limit (see case 200).
            Message message =
                    mRecordControlHandler
                            .obtainMessage(
                                    200);
            Bundle data = new Bundle();
            data.putLong("file_size_limit", fileSizeLimit);
            message.setData(data);
            mRecordControlHandler.sendMessageDelayed(message,
                    1000L);
        }
    }

    /**
     * Explicit intent to RecordService with the Start action and the is_from_other_app extra.
     */
    private void startService(boolean isFromOtherApp) {
        Intent startForegroundService = new Intent("com.android.soundrecorder.Start");
        startForegroundService.setClass(mContext, RecordService.class);
        startForegroundService.putExtra("is_from_other_app", isFromOtherApp);
        ContextCompat.startForegroundService(mContext, startForegroundService);
    }

    /**
     * Pause the current recording.
     */
    public void pause() {
        // Acts only in state 1. Removing the tick suspends the length and storage checks, and the
        // state becomes 2 only when the broadcast reports it.
        if (mCurrentState == 1) {
            HwLog.info(TAG, "pause");
            mRecordControlHandler.removeMessages(100);
            // Speech observers hear of the pause whenever the preference supports speech mode,
            // whether or not mIsSpeechMode is set.
            if (PreferenceUtil.getInstance().isSupportSpeechMode()) {
                SpeechManager.getInstance().notifyObserver("record_on_pause");
            }
            Intent startService = new Intent(mContext, RecordService.class);
            startService.setAction("com.android.soundrecorder.Pause");
            mContext.startForegroundService(startService);
        }
    }

    /**
     * Checks run in order and stop at the first failure: an active call and a busy audio source
     * each show a toast, while a busy microphone in speech mode only logs.
     */
    private boolean checkRecordCondition() {
        HwLog.info(TAG, "checkRecordCondition. isSpeechMode() = " + isSpeechMode());
        if (PhoneUtils.isPhoneOffHook()) {
            ToastUtils.showLongToastForService(
                    com.huawei.soundrecorder.R.string.record_forbidden_when_offhook_Toast);
            return false;
        }
        if (RecorderUtils.isAudioSourceActive()) {
            ToastUtils.showLongToastForService(com.huawei.soundrecorder.R.string.audio_occupy_error_Toast);
            return false;
        }
        if (isSpeechMode() && RecorderUtils.isMicrophoneOccupied()) {
            HwLog.error(TAG, "MicroPhone disable.");
            return false;
        }
        return true;
    }

    /**
     * Resume current recording.
     */
    public void resume() {
        // Acts only in state 2 and only when checkRecordCondition passes; the tick restarts at 30
        // ms, as in start.
        if (mCurrentState == 2) {
            if (!checkRecordCondition()) {
                return;
            }
            HwLog.info(TAG, "resume");
            mRecordControlHandler.removeMessages(100);
            mRecordControlHandler.sendEmptyMessageDelayed(100,
                    30L);
            Intent startService = new Intent(mContext, RecordService.class);
            startService.setAction("com.android.soundrecorder.Resume");
            mContext.startForegroundService(startService);
        }
    }

    /**
     * Report whether high definition recording is on when saved.
     */
    public void reportScene() {
        HwReporter
                .reportHighDefinitionWhenSaved(PreferenceUtil.getInstance().getHighDefinitionRecordOn());
    }

    /**
     * Call this when press the stop button.
     */
    public void stop() {
        // Always saves; cancelling a recording goes through deleteSample instead.
        stopAndSave(true);
        mIsSpeechMode = false;
    }

    /**
     * Stop record and save or delete the file.
     * @param needSave true to stop and save the recording,
     *                 false to cancel the recording.
     */
    private void stopAndSave(boolean needSave) {
        // Does nothing in idle. Unlike pause and resume, it sets state 0 itself rather than
        // waiting for the broadcast, and it also removes the wave poll.
        if (mCurrentState != 0) {
            mRecordControlHandler.removeMessages(100);
            mRecordControlHandler.removeMessages(300);
            // sCount takes the final duration before the service is told to stop, then is cleared
            // to 0 afterwards.
            setCount(RecordController.getInstance().getCurrentTimeInSession());
            Intent startService = new Intent(mContext, RecordService.class);
            startService.setAction(needSave ? "com.android.soundrecorder.Stop" : "com.android.soundrecorder.Cancel");
            mContext.startForegroundService(startService);
            RemainingTimeCalculator.getInstance().reset();
            setCount(0);
            // No callback is notified here.
            mCurrentState = 0;
            stopRecSession();
            setSpeechSwitchUserCheck(true);
        }
    }

    /**
     * Delegates to Recorder; the tick checks this same file's existence each second.
     */
    public File getSampleFile() {
        return Recorder.getInstance().getSampleFile();
    }

    public String getSampleFileName() {
        return Recorder.getInstance().getSampleFileName();
    }


    /**
     * Delete the new recording file.
     */
    public void deleteSample() {
        // Passing false selects the Cancel action, so the recording ends without being saved.
        stopAndSave(false);
    }

    public void startRecSession() {
        RecorderSessionManager.getInstance().startRecSession();
    }

    public void stopCaptureWork() {
        HwLog.error(TAG, "stopCaptureWork");
        RecorderSessionManager.getInstance().stopCaptureWork();
    }

    public boolean isDialogShowing() {
        return RecorderSessionManager.getInstance().isDialogShowing();
    }

    /**
     * Reads the realtime duration once. It returns false without starting when
     * isInOneSecondInsertTag reports true for that duration; otherwise it begins the tag at that
     * duration and returns true.
     */
    public boolean beginAddMultiTagWork(Context context, EditText editText) {
        long duration =
                AudioSamplers
                        .of(AudioType.REALTIME)
                        .getDuration();

        boolean isInOneSecondInsertTag =
                RecorderSessionManager.getInstance().isInOneSecondInsertTag(
                        duration);
        if (isInOneSecondInsertTag) {
            return false;
        }

        RecorderSessionManager.getInstance()
                .beginAddTagWork(duration, context, editText);
        return true;
    }

    public void finishAddMultiTagWork(boolean b) {
        RecorderSessionManager.getInstance().finishAddMultiTagWork(b);
    }

    public void releaseMultiTag() {
        RecorderSessionManager.getInstance().releaseMultiTag();
    }

    /**
     * This is the same realtime duration that the tick stores in sCount and compares with the
     * length limit.
     */
    public long getCurrentTimeInSession() {
        return AudioSamplers
                .of(AudioType.REALTIME)
                .getDuration();
    }

    public void stopRecSession() {
        RecorderSessionManager.getInstance().stopRecSession();
    }

    public void setRecovering(boolean isRecovering) {
        mIsRecovering = isRecovering;
    }

    public boolean isRecovering() {
        return mIsRecovering;
    }

    /**
     * Tags 1, 2 and 3 each have a rename flag and a finish flag; sIsRename and sIsFinish hold the
     * value returned by the last lookup.
     */
    private static boolean sIsTextRename = false;
    private static boolean sIsAngleRename = false;
    private static boolean sIsAngleRTRename = false;
    private static boolean sIsTextFinish;
    private static boolean sIsAngleFinish;
    private static boolean sIsAngleRTFinish;
    private static boolean sIsRename = false;
    private static boolean sIsFinish = false;

    /**
     * Tags other than 1, 2 and 3 are ignored.
     */
    public static void setIsRename(boolean isRename, int tag) {
        HwLog.debug(TAG, "setIsRename: " + isRename + tag);
        switch (tag) {
            case 1:
                sIsTextRename = isRename;
                break;
            case 2:
                sIsAngleRename = isRename;
                break;
            case 3:
                sIsAngleRTRename = isRename;
                break;
            default:
                break;
        }
    }

    /**
     * An unknown tag leaves sIsRename unchanged, so the call returns the previous lookup's result,
     * or false before any lookup.
     */
    public static boolean isRename(int tag) {
        switch (tag) {
            case 1:
                sIsRename = sIsTextRename;
                break;
            case 2:
                sIsRename = sIsAngleRename;
                break;
            case 3:
                sIsRename = sIsAngleRTRename;
                break;
            default:
                break;
        }
        HwLog.debug(TAG, "isRename: " + sIsRename + tag);
        return sIsRename;
    }

    /**
     * Tag 0 sets all three finish flags at once; tags outside 0 to 3 are ignored.
     */
    public static void setIsFinish(boolean isFinish, int tag) {
        switch (tag) {
            case 0:
                sIsTextFinish = isFinish;
                sIsAngleFinish = isFinish;
                sIsAngleRTFinish = isFinish;
                break;
            case 1:
                sIsTextFinish = isFinish;
                break;
            case 2:
                sIsAngleFinish = isFinish;
                break;
            case 3:
                sIsAngleRTFinish = isFinish;
                break;
            default:
                break;
        }
    }

    /**
     * As in isRename, tag 0 or an unknown tag returns the previous lookup's value.
     */
    public static boolean isFinish(int tag) {
        switch (tag) {
            case 1:
                sIsFinish = sIsTextFinish;
                break;
            case 2:
                sIsFinish = sIsAngleFinish;
                break;
            case 3:
                sIsFinish = sIsAngleRTFinish;
                break;
            default:
                break;
        }
        HwLog.debug(TAG, "isFinish " + sIsFinish + tag);
        return sIsFinish;
    }


    /**
     * Inner class, so it can write mCurrentState and call the notification methods directly.
     */
    private class RecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            // Intents without extras are dropped before the action is read.
            if (!IntentUtils.getExtras(intent).isPresent()) {
                return;
            }
            SafeIntent safeIntent = new SafeIntent(intent);
            String action = intent.getAction();

            if ("com.android.soundrecorder.statechange".equals(action)) {
                // A missing extra yields 0. Each entry into state 1 starts or restarts the
                // two-minute power and disk cycle.
                mCurrentState = safeIntent.getIntExtra("state_change", 0);
                notifyAllOnStateChange(mCurrentState);
                if (mCurrentState == 1) {
                    checkPowerAndDisk();
                }
            } else if ("com.android.soundrecorder.error".equals(action)) {
                // A missing error code defaults to 10.
                notifyAllOnError(safeIntent.getIntExtra("error",
                        10));
            } else {
                HwLog.debug(TAG, "onReceive: do nothing");
            }
        }
    }
}
