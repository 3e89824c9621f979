/*
 * Runs audio recording as a service driven by start, pause, resume, stop and cancel intents,
 * handing the capture itself to the Recorder singleton and silencing the ringer while recording. A
 * NotificationHandler on its own thread keeps the notification and record cards current with a
 * one-second refresh loop, which pauses while the screen is off and restarts when it comes back
 * on. While recording, a 300 ms poll enables or disables the notification's tag button. Broadcast
 * receivers handle quick tags, locale change and shutdown. In record modes 3 and 5 they also
 * handle power-mode and user-switch broadcasts, which stop recording and kill the process.
 */
package com.android.soundrecorder;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.lifecycle.LifecycleService;

import com.android.soundrecorder.common.ActivityStacker;
import com.android.soundrecorder.speech.PowerKitManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.android.soundrecorder.visual.RecorderSessionManager;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.RecordCardsRefreshManager;
import com.huawei.soundrecorder.common.MediaAttributes;
import com.huawei.soundrecorder.observer.ScreenObserver;
import com.huawei.soundrecorder.util.HwReporter;
import com.huawei.soundrecorder.util.IntentUtils;
import com.huawei.soundrecorder.util.NotificationHelper;
import com.huawei.soundrecorder.util.RecordScene;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Recorder service.
 */
public class RecordService extends LifecycleService implements RecordController.Callback {
    private static final String TAG = "RecordService";

    /**
     * Unregistered only through unregisterRingerModeChangedReceiver, which checks
     * mIsVolChangedRegistered so unregisterReceiver runs at most once per registration.
     */
    private VolumeChangedReceiver mVolumeChangedReceiver = new VolumeChangedReceiver();

    /**
     * Ringer mode read when recording starts or resumes; the restore methods set the ringer back
     * to this value.
     */
    private int mRingBeginMode;
    /**
     * Ringer mode read at pause or stop, used only to check whether the ringer is still silent.
     */
    private int mRingEndMode;
    private boolean mIsVolChangedRegistered;

    private AudioManager mAudioManager;

    /**
     * Set to null in onDestroy; refreshTagStatus checks for null before using it.
     */
    private Recorder mRecorder;

    /**
     * Null means not registered, so registerLimitPowerReceiver and unregisterLimitPowerReceiver
     * use the null check as the registration flag.
     */
    private BroadcastReceiver mLimitPowerReceiver;

    /**
     * add user switch listener
     */
    private BroadcastReceiver mUserSwitchReceiver;

    /**
     * Acts only while the recorder is working; otherwise each broadcast is logged and dropped.
     */
    private BroadcastReceiver mRecordOtherReceiver = new RecordOtherReceiver();

    /**
     * Runs on the "record_notification" thread, so notification and card updates and the
     * tag-status poll stay off the main thread.
     */
    private NotificationHandler mHandler;
    /**
     * Tracks the enabled state last pushed to the notification's tag button, so refreshTagStatus
     * updates the notification only when that state flips.
     */
    private boolean mIsTagButtonEnable = true;

    @Override
    public void onCreate() {
        super.onCreate();
        HwLog.info(TAG, "onCreate");
        mRecorder = Recorder.getInstance();
        // Broadcasts the recorder's current internal state as soon as the service exists, before
        // any notification is shown.
        mRecorder.sendAodStickyBroadcast(mRecorder.getInternalState());

        // Get audio manager.
        mAudioManager = getSystemService(AudioManager.class);

        // Init handler and do onCreate record notification.
        HandlerThread thread = new HandlerThread("record_notification");
        thread.start();
        // getLooper is called only after start(), because the thread has no looper until it starts
        // running.
        mHandler = new NotificationHandler(this, thread.getLooper());
        // Called directly on the main thread, not through a message, so the first notification and
        // cards are posted right away and the one-second refresh is scheduled. If the recorder is
        // idle, the cancel queued by updateNotification just below removes that pending refresh
        // and cancels the notification.
        mHandler.sendNotification(this);
        RecordCardsRefreshManager.getInstance().connect(this);
        updateNotification();

        registerBroadcastReceivers();

        // Only onMemoryFull does work among the callbacks; onError and onStateChange are empty.
        RecordController.getInstance().registerRecordCallback(this);

        // Observe screen changes.
        ScreenObserver.create(this, this)
                .setOnScreenOnListener(this::onScreenOn)
                .setOnScreenOffListener(this::onScreenOff)
                .observe();
    }

    private void registerBroadcastReceivers() {
        IntentFilter recordActionfilter = new IntentFilter();
        recordActionfilter.addAction("com.android.soundrecorder.record.quicktag");
        // Only senders holding the named permission can deliver the quick-tag action.
        registerReceiver(mRecordReceiver, recordActionfilter,
                "com.android.huawei.permission.SOUNDRECORDER_RECORD_ACTION", null);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // Locale change and shutdown are system broadcasts, so no sender permission is set.
        registerReceiver(mRecordOtherReceiver, filter);
    }

    /**
     * Get the system ringer mode
     */
    private void recoverRingerMode() {
        // Restores the ringer only if it is still silent at the end and it was not silent at the
        // start. Example: begin NORMAL, muted at start, still SILENT at stop, so NORMAL is
        // restored with a toast. If the user set another mode meanwhile, or the ringer was already
        // silent at the start, nothing changes.
        mRingEndMode = mAudioManager.getRingerMode();
        if (mRingEndMode != AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (mRingBeginMode != AudioManager.RINGER_MODE_SILENT) {
            mAudioManager.setRingerMode(mRingBeginMode);
            if (RecorderUtils.isWifiOnlyMode()) {
                ToastUtils.showRecorderToast(getApplication(), R.string.recording_ends_unmute_no_call,
                        Toast.LENGTH_SHORT);
            } else {
                ToastUtils.showRecorderToast(getApplication(), R.string.recording_ends_unmute,
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Get the system ringer mode
     */
    private void pauseRingerMode() {
        // Same rule as recoverRingerMode, but shows the paused-recording toasts;
        // handleResumeRecord mutes again through setMuteRingerMode.
        mRingEndMode = mAudioManager.getRingerMode();
        if (mRingEndMode != AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (mRingBeginMode != AudioManager.RINGER_MODE_SILENT) {
            mAudioManager.setRingerMode(mRingBeginMode);
            if (RecorderUtils.isWifiOnlyMode()) {
                ToastUtils.showRecorderToast(getApplication(), R.string.recording_paused_unmute_no_call,
                        Toast.LENGTH_SHORT);
            } else {
                ToastUtils.showRecorderToast(getApplication(), R.string.recording_paused_unmute, Toast.LENGTH_SHORT);
            }
        }
    }

    private void setMuteRingerMode() {
        // Saves the current mode first so the restore methods can put it back. Only a non-silent
        // ringer is switched to silent, so a phone that was already silent gets no toast and is
        // left silent later.
        mRingBeginMode = mAudioManager.getRingerMode();
        if (mRingBeginMode != AudioManager.RINGER_MODE_SILENT) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            if (RecorderUtils.isWifiOnlyMode()) {
                ToastUtils.showRecorderToast(getApplication(), R.string.recording_starts_mute_no_call,
                        Toast.LENGTH_SHORT);
            } else {
                ToastUtils.showRecorderToast(getApplication(), R.string.recording_starts_mute, Toast.LENGTH_SHORT);
            }
        }
    }

    private class VolumeChangedReceiver extends BroadcastReceiver {

        /**
         * When a flag is true, the first broadcast of its action is only logged and clears the
         * flag; any later one unregisters the whole receiver.
         */
        private boolean mIsInternalRingerModeFirstEnterIn;
        private boolean mIsRingerModeFirstEnterIn;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("android.media.INTERNAL_RINGER_MODE_CHANGED_ACTION".equals(action)) {
                HwLog.info(TAG, "onReceive: internal ringer mode changed");
                if (mIsInternalRingerModeFirstEnterIn) {
                    mIsInternalRingerModeFirstEnterIn = false;
                    HwLog.debug(TAG, "first enter in INTERNAL_RINGER_MODE_CHANGED_ACTION");
                } else {
                    // The ringer mode is read with a default of -1 when the extra is missing, and
                    // it is only logged; any such change ends the listening.
                    final int ringMode = IntentUtils.getExtraInt(intent, AudioManager.EXTRA_RINGER_MODE, -1);
                    HwLog.debug(TAG, "ring mode : " + ringMode);
                    unregisterRingerModeChangedReceiver();
                }
            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
                HwLog.info(TAG, "onReceive: ringer mode changed");
                if (mIsRingerModeFirstEnterIn) {
                    mIsRingerModeFirstEnterIn = false;
                    HwLog.debug(TAG, "first enter in RINGER_MODE_CHANGED_ACTION");
                } else {
                    final int ringMode = IntentUtils.getExtraInt(intent, AudioManager.EXTRA_RINGER_MODE, -1);
                    HwLog.debug(TAG, "ring mode : " + ringMode);
                    unregisterRingerModeChangedReceiver();
                }
            } else {
                HwLog.warn(TAG, "VolumeChangedReceiver: unknown action");
            }
        }
    }

    /**
     * Registered only for the quick-tag action in registerBroadcastReceivers, under the sender
     * permission.
     */
    private BroadcastReceiver mRecordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.android.soundrecorder.Pause".equals(action)) {
                HwLog.info(TAG, "onReceive: pause record");
                RecordController.getInstance().pause();
            } else if ("com.android.soundrecorder.Resume".equals(action)) {
                HwLog.info(TAG, "onReceive: resume record");
                RecordController.getInstance().resume();
            } else if ("com.android.soundrecorder.record.quicktag".equals(action)) {
                HwLog.info(TAG, "onReceive: quick tag");
                // A tag is finished only when beginAddMultiTagWork accepts it. The refresh-tag
                // message carries false as its object, and while it is queued sendNotification
                // does not schedule the next one-second refresh.
                if (RecordController.getInstance().beginAddMultiTagWork(null, null)) {
                    RecordController.getInstance().finishAddMultiTagWork(true);
                    Message.obtain(mHandler,
                            NotificationHandler.HANDLE_REFRESH_TAG_STATE, false).sendToTarget();
                    HwReporter.addTagFromRecordNotification();
                }
            } else {
                HwLog.warn(TAG, "onReceive: unknown action");
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent gets START_NOT_STICKY, so that start is not kept for a later restart.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        // Read once per command; handleStartRecord uses it to choose the audio format and whether
        // to register the power receivers.
        int recordMode = RecorderUtils.getRecordMode();
        HwLog.info(TAG, "onStartCommand: recordMode = " + recordMode);
        if ("com.android.soundrecorder.Start".equals(action)) {
            // start recording
            HwLog.info(TAG, "onStartCommand: start record");
            boolean isFromOtherApp = IntentUtils.getExtraBoolean(intent, "is_from_other_app", false);
            handleStartRecord(recordMode, isFromOtherApp);
        } else if ("com.android.soundrecorder.Pause".equals(action)) {
            // pause recording
            HwLog.info(TAG, "onStartCommand: pause record");
            handlePauseRecord();
        } else if ("com.android.soundrecorder.Resume".equals(action)) {
            // resume recording
            HwLog.info(TAG, "onStartCommand: resume record");
            // While a call is off hook, resume is refused with a toast and the recorder, ringer
            // and notification are left unchanged.
            if (PhoneUtils.isPhoneOffHook()) {
                ToastUtils.showLongToastForService(R.string.record_forbidden_when_offhook_Toast);
                return START_STICKY;
            }
            handleResumeRecord();
        } else if ("com.android.soundrecorder.Stop".equals(action)) {
            // stop recording
            HwLog.info(TAG, "onStartCommand: stop record");
            handleStopRecord();
        } else if ("com.android.soundrecorder.Cancel".equals(action)) {
            // cancel recording
            HwLog.info(TAG, "onStartCommand: cancel record");
            handleCancelRecord();
        } else {
            HwLog.warn(TAG, "onStartCommand: unknown action.");
        }
        // Every handled or unknown action returns START_STICKY; only the null-intent path returns
        // START_NOT_STICKY.
        return START_STICKY;
    }

    /**
     * 开启录音各种前置操作
     * 包含设置会话中是否插入标签的按钮是否可用
     */
    private void handleStartRecord(int recordMode, boolean isFromOtherApp) {
        NotificationHelper.getInstance().setRecordFromOtherApp(isFromOtherApp);
        // Order matters: power receivers and CPU request, phone-state listener, radio stop
        // broadcast and muting all happen before recording starts.
        registerLimitPowerReceiver(recordMode);
        RecorderExclusion.getInstance().registerPhoneStateListener();
        RecorderExclusion.getInstance().sendStopFmRadioBroadcast(this);
        setMuteRingerMode();
        // Posts a placeholder notification with state 0 and time 0 before the recorder starts, so
        // a notification appears even before the first real refresh.
        mHandler.post(() -> NotificationHelper.getInstance().updateRecordNotification(this,
                0, 0L));
        // Callers from another app, or record mode 0, always get AMR; every other mode gets AAC in
        // MPEG-4. The extension passed alongside must match the chosen output format.
        if (isFromOtherApp || recordMode == 0) {
            // 采样率8KHz，单声道，12.8kbits/s.
            RecordScene.getInstance().setSceneByAmr();
            MediaAttributes mediaAttributesAmr = new MediaAttributes.Builder()
                    .setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
                    .setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                    .setAudioChannels(1)
                    .setSamplingRate(8000)
                    .setBitRate(12800)
                    .build();
            mRecorder.startRecording(mediaAttributesAmr, ".amr");
        } else {
            // 采样率48KHz，立体声，148kbits/s.
            RecordScene.getInstance().setSceneByM4a();
            MediaAttributes mediaAttributes = new MediaAttributes.Builder()
                    .setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    .setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    .setAudioChannels(2)
                    .setSamplingRate(48000)
                    .setBitRate(148000)
                    .build();
            mRecorder.startRecording(mediaAttributes, ".m4a");
        }
        // Sent after startRecording, so isWorking is expected to be true and the forced refresh
        // starts the one-second loop.
        updateNotification();
        // The button is reset to enabled for each new recording, and the first poll runs 300 ms
        // later on the handler thread.
        mIsTagButtonEnable = true;
        mHandler.postDelayed(() -> refreshTagStatus(), 300);
    }

    /**
     * 定时刷新会话中插入标签功能的按钮是否可用
     */
    private void refreshTagStatus() {
        HwLog.debug(TAG, "refreshTagStatus");
        // This check is the only way the poll loop ends: once the recorder is null or not working,
        // no further poll is posted.
        if (mRecorder == null || !mRecorder.isWorking()) {
            return;
        }

        long currentTime = RecordController.getInstance().getCurrentTimeInSession();
        // The button should be enabled exactly when no tag was inserted within the last second, so
        // a match means the shown state is stale. Example: enabled, then a tag is added, so
        // isInOneSecondInsertTag is true; the flag flips to false and the notification updates.
        // When that second passes it flips back.
        if (mIsTagButtonEnable == RecorderSessionManager.getInstance().isInOneSecondInsertTag(currentTime)) {
            mIsTagButtonEnable = !mIsTagButtonEnable;
            NotificationHelper.getInstance().updateRecordNotificationTag(this,
                    mRecorder.getInternalState(), mIsTagButtonEnable, currentTime);
        }
        // Posted as a Runnable, so removing messages by code in handleCancelNotification does not
        // stop it; only the check above ends it.
        mHandler.postDelayed(() -> refreshTagStatus(), 300);
    }

    /**
     * 暂停录音各种前置操作
     */
    private void handlePauseRecord() {
        // Recording is paused before the ringer is restored, so the ringer only comes back once
        // capture has stopped.
        mRecorder.pauseRecording();
        pauseRingerMode();
        updateNotification();
    }

    private void handleResumeRecord() {
        // Audio focus is requested again on resume because handleStopRecord and handleCancelRecord
        // abandon it; the ringer is muted again and mRingBeginMode is read anew.
        RecorderExclusion.getInstance().requestAudioFocus(this);
        RecorderExclusion.getInstance().sendStopFmRadioBroadcast(this);
        mRecorder.resumeRecording();
        setMuteRingerMode();
        updateNotification();
    }

    /**
     * 停止录音操作
     */
    private void handleStopRecord() {
        // Queued while the recorder may still be working, so a last refresh can go out; the cancel
        // message queued at the end removes any refresh still pending and cancels the
        // notification.
        updateNotification();
        unregisterLimitPowerReceiver();
        // Stop differs from cancel only in passing true here and in cancel also resetting the
        // record cards to 0, 0L and "".
        mRecorder.stopRecording(true);
        // The ringer is restored after the recorder stops and before the phone-state listener and
        // audio focus are released.
        recoverRingerMode();
        RecorderExclusion.getInstance().unRegisterPhoneStateListener();
        RecorderExclusion.getInstance().abandonAudioFocus(this);
        mHandler.sendEmptyMessage(NotificationHandler.HANDLE_CANCEL_NOTIFICATION);
    }

    /**
     * 取消录音操作
     */
    private void handleCancelRecord() {
        updateNotification();
        unregisterLimitPowerReceiver();
        mRecorder.stopRecording(false);
        recoverRingerMode();
        RecorderExclusion.getInstance().unRegisterPhoneStateListener();
        RecorderExclusion.getInstance().abandonAudioFocus(this);
        mHandler.sendEmptyMessage(NotificationHandler.HANDLE_CANCEL_NOTIFICATION);
        // Resets the record cards to the idle values at once, without waiting for the handler.
        RecordCardsRefreshManager.getInstance().refreshCards(this,
                0, 0L, "");
    }

    private void unregisterRingerModeChangedReceiver() {
        // Can be called repeatedly, from the receiver itself and from onDestroy, without calling
        // unregisterReceiver twice.
        if (!mIsVolChangedRegistered) {
            HwLog.debug(TAG, "VolumeChangedReceiver is unRegistered .");
            return;
        }
        HwLog.debug(TAG, "unRegisterVolumeChangedReceiver");
        unregisterReceiver(mVolumeChangedReceiver);
        mIsVolChangedRegistered = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HwLog.info(TAG, "onDestroy");
        // Cards are reset to the idle values before the card manager is disconnected.
        RecordCardsRefreshManager.getInstance().refreshCards(this,
                0, 0L, "");
        RecordCardsRefreshManager.getInstance().disconnected(this);
        RecordController.getInstance().unregisterRecordCallback(this);
        unregisterReceiver(mRecordOtherReceiver);
        unregisterReceiver(mRecordReceiver);
        // Both helpers check their own registration state first, so receivers that were never
        // registered are skipped.
        unregisterRingerModeChangedReceiver();
        unregisterLimitPowerReceiver();
        // Queued before quitSafely, so the cancel, already due, is still delivered and the
        // notification is removed; delayed refresh messages are dropped when the looper quits.
        mHandler.sendEmptyMessage(NotificationHandler.HANDLE_CANCEL_NOTIFICATION);
        mHandler.getLooper().quitSafely();
        mRecorder = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Defers to LifecycleService so its lifecycle dispatch sees the bind.
        return super.onBind(intent);
    }

    private void onScreenOn() {
        // The refresh loop stops rescheduling while the screen is off, because the non-forced tick
        // skips sendNotification. Sending one tick here restarts it, and the hasMessages check
        // keeps two loops from running at once.
        if (Recorder.getInstance().isWorking()) {
            HwLog.info(TAG, "onScreenOn");
            mHandler.setScreenOn(true);
            if (!mHandler.hasMessages(NotificationHandler.HANDLE_REFRESH_NOTIFICATION_WITH_DELAY)) {
                mHandler.sendEmptyMessage(NotificationHandler.HANDLE_REFRESH_NOTIFICATION_WITH_DELAY);
            }
        }
    }

    private void onScreenOff() {
        if (Recorder.getInstance().isWorking()) {
            HwLog.info(TAG, "onScreenOff");
            // Only clears the flag; the next queued tick then skips sending and the loop stops
            // until onScreenOn.
            mHandler.setScreenOn(false);
        }
    }

    /**
     * Static with a weak reference so queued messages do not keep the service reachable; messages
     * that arrive after the service is collected are dropped.
     */
    private static class NotificationHandler extends Handler {
        private static final int HANDLE_REFRESH_NOTIFICATION = 999;
        /**
         * Used both for the self-rescheduling one-second tick and, unforced, for refreshes that
         * should respect the screen state.
         */
        private static final int HANDLE_REFRESH_NOTIFICATION_WITH_DELAY = 1000;
        /**
         * Has no handler action; sendNotification checks whether it is pending before scheduling
         * the next tick.
         */
        private static final int HANDLE_REFRESH_TAG_STATE = 1001;
        private static final int HANDLE_REFRESH_WARNING = 1002;
        private static final int HANDLE_CANCEL_NOTIFICATION = 1003;

        private WeakReference<RecordService> mWeakRef;
        /**
         * Starts true so refreshes run before the screen observer reports anything.
         */
        private boolean mIsScreenOn = true;

        private NotificationHandler(RecordService service, Looper looper) {
            super(looper);
            mWeakRef = new WeakReference<>(service);
        }

        private void setScreenOn(boolean screenOn) {
            mIsScreenOn = screenOn;
        }

        @Override
        public void handleMessage(Message msg) {
            RecordService recordService = mWeakRef.get();
            if (recordService == null) {
                HwLog.warn(TAG, "handleMessage: service already collected.");
                return;
            }

            switch (msg.what) {
                case HANDLE_REFRESH_NOTIFICATION:
                    // A direct refresh request is forced and runs even with the screen off; the
                    // timed tick is not forced.
                    handleRefreshNotification(recordService, true);
                    break;
                case HANDLE_REFRESH_NOTIFICATION_WITH_DELAY:
                    handleRefreshNotification(recordService, false);
                    break;
                case HANDLE_REFRESH_TAG_STATE:
                    break;
                case HANDLE_REFRESH_WARNING:
                    handleRefreshWarning(recordService, msg);
                    break;
                case HANDLE_CANCEL_NOTIFICATION:
                    handleCancelNotification(recordService);
                    break;
                default:
                    HwLog.warn(TAG, "handleMessage: unknown message.");
                    break;
            }
        }

        /**
         * 刷新通知栏
         */
        private void handleRefreshNotification(RecordService recordService, boolean force) {
            // 当屏幕亮、强制刷新操作策略下 刷新通知栏
            if (mIsScreenOn || force) {
                // Skipping sendNotification here also skips scheduling the next tick, which is how
                // the loop stops while the screen is off.
                sendNotification(recordService);
            }
        }

        private void sendNotification(RecordService recordService) {
            // State and session time are read once so the notification and the cards show the same
            // values.
            int state = Recorder.getInstance().getInternalState();
            long  time = RecordController.getInstance().getCurrentTimeInSession();
            NotificationHelper.getInstance().updateRecordNotification(recordService,
                    state, time);
            RecordCardsRefreshManager.getInstance().refreshCards(recordService,
                    state, time, "");
            // 当请求消息队列中没有取消录音通知栏消息，继续刷新通知栏
            if (!hasMessages(HANDLE_CANCEL_NOTIFICATION)
                    && !hasMessages(HANDLE_REFRESH_TAG_STATE)) {
                // Any pending tick is removed before a new one is scheduled, so at most one
                // one-second tick is queued.
                removeMessages(HANDLE_REFRESH_NOTIFICATION_WITH_DELAY);
                sendEmptyMessageDelayed(HANDLE_REFRESH_NOTIFICATION_WITH_DELAY, TimeUnit.SECONDS.toMillis(1));
            }
        }

        private void handleRefreshWarning(RecordService recordService, Message msg) {
            // 当请求消息队列中没有取消录音通知栏消息，刷新通知栏警告
            if (!hasMessages(HANDLE_CANCEL_NOTIFICATION)) {
                // arg1 carries the size passed to onMemoryFull; the warning is skipped if a cancel
                // is already queued.
                NotificationHelper.getInstance().updateRecordNotificationWarning(recordService,
                        Recorder.getInstance().getInternalState(), msg.arg1,RecordController.getInstance().getCurrentTimeInSession());
            }
        }

        private void handleCancelNotification(RecordService recordService) {
            // 当请求取消录音通知栏
            // 1、移除刷新通知栏消息
            // 2、取消录音通知栏
            removeMessages(HANDLE_REFRESH_NOTIFICATION);
            // Pending refreshes are removed before cancelling, so a queued tick cannot post the
            // notification again after it is gone.
            removeMessages(HANDLE_REFRESH_NOTIFICATION_WITH_DELAY);
            removeMessages(HANDLE_REFRESH_TAG_STATE);
            NotificationHelper.getInstance().cancelRecordNotification(recordService);
        }
    }

    private class RecordOtherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Nothing is done for these broadcasts unless a recording is in progress.
            if (!Recorder.getInstance().isWorking()) {
                HwLog.info(TAG, "onReceive: Recorder is not working.");
                return;
            }

            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                HwLog.info(TAG, "onReceive: locale changed");
                // Screen off时，不及时更新通知栏，待用户点亮屏幕后刷新
                if (!mHandler.hasMessages(NotificationHandler.HANDLE_REFRESH_NOTIFICATION_WITH_DELAY)) {
                    // Sent as a tick, not as a forced refresh, and only when none is pending, so
                    // it does not start a second refresh loop.
                    mHandler.sendEmptyMessage(NotificationHandler.HANDLE_REFRESH_NOTIFICATION_WITH_DELAY);
                }
            } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                HwLog.info(TAG, "onReceive: shutdown");
                // Stops with true, the same argument handleStopRecord uses.
                Recorder.getInstance().stopRecording(true);
            } else {
                HwLog.warn(TAG, "RecordOtherReceiver: unknown action");
            }
        }
    }

    private void registerLimitPowerReceiver(int recordMode) {
        // Only modes 5 and 3 register these receivers and request CPU resources; other modes leave
        // both receivers null.
        if (recordMode == 5
                || recordMode == 3) {
            // The null checks keep repeated starts from registering the same receiver twice.
            if (mLimitPowerReceiver == null) {
                mLimitPowerReceiver = new LimitPowerReceiver();
                IntentFilter dragFilter = new IntentFilter(
                        "huawei.intent.action.HWSYSTEMMANAGER_CHANGE_POWERMODE");
                registerReceiver(mLimitPowerReceiver, dragFilter,
                        "com.huawei.systemmanager.permission.ACCESS_INTERFACE", null);
                HwLog.info(TAG, "registerLimitPowerReceiver. recordMode = " + recordMode);
            }
            if (mUserSwitchReceiver == null) {
                // The user-switch broadcast is handled by the same LimitPowerReceiver class as the
                // power-mode change.
                mUserSwitchReceiver = new LimitPowerReceiver();
                IntentFilter userSwitchFilter = new IntentFilter(
                        "android.intent.action.USER_SWITCHED");
                registerReceiver(mUserSwitchReceiver, userSwitchFilter);
            }
            // Requested on every start in these modes; unregisterLimitPowerReceiver revokes it.
            PowerKitManager.getInstance().requestCpuResource();
        }
    }

    private void unregisterLimitPowerReceiver() {
        if (mLimitPowerReceiver != null) {
            unregisterReceiver(mLimitPowerReceiver);
            HwLog.info(TAG, "unregisterLimitPowerReceiver.");
            mLimitPowerReceiver = null;
        }

        if (mUserSwitchReceiver != null) {
            unregisterReceiver(mUserSwitchReceiver);
            mUserSwitchReceiver = null;
        }

        // Revoked even when no receiver was registered, so stop and cancel in any mode call it.
        PowerKitManager.getInstance().revokeCpuResource();
    }

    private class LimitPowerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            // State and mode are read when the broadcast arrives, not at registration, so a mode
            // change since then is seen here.
            int recordState = RecordController.getInstance().getCurrentState();
            int recordMode = RecorderUtils.getRecordMode();
            HwLog.info(TAG, "LimitPowerReceiver.onReceive recordState = "
                    + recordState + " , recordMode = " + recordMode);
            if ("huawei.intent.action.HWSYSTEMMANAGER_CHANGE_POWERMODE".equals(action)
                    || "android.intent.action.USER_SWITCHED".equals(action)) {
                // A current state of 0 means nothing is done.
                if (recordState == 0) {
                    return;
                }
                // Recording is stopped before the service stops and the process is killed, and
                // activities are finished first so no screen is left behind.
                if (recordMode == 5
                        || recordMode == 3) {
                    // Finish all activities.
                    ActivityStacker.getInstance().finishAll();
                    // Stop record when limit power mode.
                    Recorder.getInstance().stopRecording(true);
                    RecordService.this.stopSelf();
                    PowerKitManager.getInstance().revokeCpuResource();
                    AppUtils.killSelfProcess();
                }
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        // Only when the app has no tasks left are recording and playback stopped; removing one of
        // several tasks does nothing.
        if (isAllTasksRemoved()) {
            HwLog.info(TAG, "onTaskRemoved: all tasks removed.");
            // Stop recording if all tasks removed.
            RecordController.getInstance().stop();
            // Also stop playing if exists.
            sendBroadcast(new Intent("com.android.soundrecorder.play.action.stop")
                    .setPackage(AppUtils.getPackageName()));
        }
    }

    private boolean isAllTasksRemoved() {
        // Returns false when ActivityManager is unavailable, so onTaskRemoved then leaves the
        // recording running.
        return Optional.ofNullable(getSystemService(ActivityManager.class))
                .map(ActivityManager::getAppTasks)
                .map(List::isEmpty)
                .orElse(false);
    }

    @Override
    public void onError(int error) {
        // Do nothing.
    }

    @Override
    public void onStateChange(int newRecorderState) {
        // Do nothing.
    }

    /**
     * Recorder update notification.
     */
    private void updateNotification() {
        // Working gives a forced refresh that starts or continues the one-second loop; idle gives
        // a cancel plus an immediate reset of the cards to 0, 0L and "".
        boolean isWorking = Recorder.getInstance().isWorking();
        if (isWorking) {
            mHandler.sendEmptyMessage(NotificationHandler.HANDLE_REFRESH_NOTIFICATION);
        } else {
            mHandler.sendEmptyMessage(NotificationHandler.HANDLE_CANCEL_NOTIFICATION);
            RecordCardsRefreshManager.getInstance().refreshCards(this,
                    0, 0L, "");
        }
    }

    @Override
    public void onMemoryFull(int memoryFullSize) {
        // The full size goes in arg1, which handleRefreshWarning passes to the notification
        // warning.
        Message msg = Message.obtain(mHandler,
                NotificationHandler.HANDLE_REFRESH_WARNING, memoryFullSize, 0);
        msg.sendToTarget();
    }
}
