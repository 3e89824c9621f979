package com.android.soundrecorder;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speech.PowerKitManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.android.soundrecorder.visual.IPlayCallback;
import com.android.soundrecorder.voicetext.util.VtUtil;
import com.huawei.soundrecorder.observer.ScreenObserver;
import com.huawei.soundrecorder.util.FoldScreenManager;
import com.huawei.soundrecorder.util.HwReporter;
import com.huawei.soundrecorder.util.IntentUtils;
import com.huawei.soundrecorder.util.NotificationHelper;
import com.huawei.soundrecorder.viewmodel.HeadSetLiveData;
import com.huawei.soundrecorder.viewmodel.PhoneStateLiveData;
import com.huawei.soundrecorder.widget.taglist.views.TagRepo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * A service that will playback the voice record.
 */
public class PlaybackService extends LifecycleService {
    private static final String TAG = "PlaybackService";
    /**
     * Partial wake lock made non-reference-counted in onCreate, so the single release in onDestroy
     * frees it however often it was acquired.
     */
    private PowerManager.WakeLock mWakeLock;
    private MediaSession mSession;
    private AudioManager mAudioManager;
    /**
     * Set when playback was paused automatically by focus loss or by a ringing or active call. A
     * later AUDIOFOCUS_GAIN or CALL_STATE_IDLE resumes playback only if it is still true. Explicit
     * pause, stop, play and dismissing the notification clear it.
     */
    private boolean mIsPausedByTransientLossOfFocus = false;
    // 0 idle, 1 playing, 2 paused, 3 stopped, 4 cancelled
    private int mPlayStatus = 0;
    /**
     * Path given to open() and returned by getPath(). stop, cancelSounder and the completion and
     * server-died paths set it to null.
     */
    private String mFileToPlay;
    /**
     * Whether the notification's tag button is enabled. It is reset to true by each open and
     * flipped by refreshTagStatus.
     */
    private boolean mIsTagButtonEnable = true;
    /**
     * Gate for notifyChange. While false, status changes are not broadcast and are not pushed to
     * PlayController, the proximity lock or the notification; setAudioStreamType clears it during
     * a restart.
     */
    private boolean mIsNotifyStatus = true;
    /**
     * One-shot flag set through the binder. The next event seen by any RecordFileObserver is
     * dropped and the flag is cleared.
     */
    private boolean mIsModifiedByCode;
    /**
     * Message code for the delayed record-list sync. Senders check hasMessages on it first, so at
     * most one sync is pending.
     */
    private static final int MSG_SYNC_RECORDLIST = 2;
    /**
     * Observers for the sound and call recording directories on internal and external storage.
     * Null means not watching, which makes the register methods safe to call again.
     */
    private RecordFileObserver mSoundRecordObserver = null;
    private RecordFileObserver mSdcardSoundRecordObserver = null;
    private RecordFileObserver mCallRecordObserver = null;
    private RecordFileObserver mSdcardCallRecordObserver = null;
    /**
     * Observers for the .vtdata folder under the sound directory on each storage.
     */
    private RecorderDataFileObserver mDataObserver = null;
    private RecorderDataFileObserver mSdcardDataObserver = null;
    /**
     * Kept in a field so the same instance is passed to observeForever and to removeObserver.
     */
    private final Observer<Integer> mPhoneStateObserver = this::handlePhoneState;
    private final IBinder mBinder = new ServiceStub(this);
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service.
     */
    private Handler mSyncHandler = new SyncHandler();
    /**
     * Runs the audio-focus messages, the repeating tag refresh and the stops posted from file
     * observers.
     */
    private MediaPlayerHandler mMediaPlayerHandler = new MediaPlayerHandler(this);
    /**
     * Proximity screen-off lock, held only while playback goes through the handset without a
     * headset.
     */
    private PowerManager.WakeLock mProximityWakeLock = null;

    /**
     * Static, so it holds no reference to the service. Its only job is to start the database
     * record update thread when the sync message arrives.
     */
    private static class SyncHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SYNC_RECORDLIST) {
                NormalRecorderDatabaseHelper.getInstance().startRecordUpdateThread();
            }
        }
    }

    /**
     * Path and position are read up front and captured by the callback. The tag therefore uses the
     * values from when the action arrived, even if syncTags calls back later. Both branches add
     * the tag and then send TAG_REFRESH locally.
     */
    private void handleActionQuickTagPlayback() {
        final String filePath = getPath();
        final long time = position();
        if (TagRepo.INSTANCE.isNeedSyncTags(filePath)) {
            TagRepo.INSTANCE.syncTags(filePath, () -> {
                addTag(filePath, time);
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("TAG_REFRESH"));
            });
        } else {
            addTag(filePath, time);
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("TAG_REFRESH"));
        }
    }

    /**
     * Cancels playback with status 4 rather than 3, removes the outside notification, and clears
     * the auto-resume flag so that no later focus gain or call end restarts playback.
     */
    private void handleActionDisappearNotification(boolean isLock) {
        cancelSounder();
        NotificationHelper.getInstance().cancelOutsideNotification();
        mIsPausedByTransientLossOfFocus = false;
        HwReporter.cancelPlaybackNotification(isLock);
    }

    /**
     * True when the keyguard restricts input; false if the KeyguardManager is unavailable.
     */
    private boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Handles the notification and lock-screen controls. It is registered in onCreate with a
     * permission, so only broadcasts from senders holding that permission are delivered.
     */
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
                HwLog.warn(TAG, "IntentReceiver: invalid arguments.");
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Read once, so the reporting calls see the lock state at the time of the action.
            boolean isLock = isKeyguardLocked();
            switch (action) {
                case "com.android.soundrecorder.play.action.pause":
                    // pause() clears the flag only when it was actually playing. Clearing it again
                    // here makes any explicit pause cancel a pending auto-resume.
                    pause();
                    mIsPausedByTransientLossOfFocus = false;
                    HwReporter.pausePlaybackFromLockScreen(isLock);
                    break;
                case "com.android.soundrecorder.play.action.play":
                    play();
                    HwReporter.startPlaybackFromLockScreen(isLock);
                    break;
                case "com.android.soundrecorder.play.action.stop":
                    stop();
                    mIsPausedByTransientLossOfFocus = false;
                    break;
                case "com.android.soundrecorder.playback.quicktag":
                    handleActionQuickTagPlayback();
                    break;
                // Unlike the stop action, this ends playback as cancelled and also removes the
                // outside notification.
                case "com.android.soundrecorder.play.action.disappear_notification":
                    handleActionDisappearNotification(isLock);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs when a clip finishes. stop() first sets status 3 and broadcasts it, then the status
     * drops to 0 with a second broadcast, so listeners see stopped and then idle. The player's
     * volume is reset to full for the next clip.
     */
    private final MediaPlayer.OnCompletionListener mMultiPlayerListener =
            new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mMultiPlayer) {
                    HwLog.info(TAG, "onCompletion");
                    stop();
                    if (mMultiPlayer != null) {
                        mMultiPlayer.setVolume(1.0f, 1.0f);
                    }
                    mAudioManager.abandonAudioFocus(mAudioFocusListener);
                    mPlayStatus = 0;
                    mFileToPlay = null;
                    notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
                    setMediaSessionActive(false);
                }
            };
    /**
     * Handles only a server-died error: the status goes to idle, the session ends, the path is
     * cleared and a data-change broadcast is sent, and returning true marks the error handled.
     * Other errors return false, which makes MediaPlayer call the completion listener.
     */
    private final MediaPlayer.OnErrorListener mMultiPlayerErrorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    HwLog.info(TAG, "onError: what = " + what + ", extra =" + extra);
                    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                        mPlayStatus = 0;
                        setMediaSessionActive(false);
                        mFileToPlay = null;
                        notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
                        sendBroadCast();
                        return true;
                    } else {
                        HwLog.debug(TAG, "onError: do nothing");
                        return false;
                    }
                }
            };
    /**
     * Reacts to storage being mounted or ejected. ACTION_MEDIA_SHARED is in the filter but falls
     * through to the do-nothing branch.
     */
    private final BroadcastReceiver mUnmountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                HwLog.warn(TAG, "mUnmountReceiver: invalid arguments.");
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                onMediaEjected();
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                onMediaMounted();
            } else {
                HwLog.debug(TAG, "onReceive: do nothing");
            }
        }

        // Re-reads the storage paths, starts any external observers that are not yet running, and
        // schedules one list sync 4 s later unless one is already pending.
        private void onMediaMounted() {
            HwLog.info(TAG, "onMediaMounted");
            RecorderUtils.initStorage();
            registerExternalRecordFileObserver();
            if (!mSyncHandler.hasMessages(MSG_SYNC_RECORDLIST)) {
                mSyncHandler.sendEmptyMessageDelayed(MSG_SYNC_RECORDLIST, 4000L);
            }
        }

        // Discards an in-progress sample that lives on the ejected external storage and stops
        // playback of a file on it. It then stops watching that storage, re-reads the storage
        // paths and refreshes the list cache before scheduling a sync.
        private void onMediaEjected() {
            HwLog.info(TAG, "onMediaEjected");
            File mSampleFile = RecordController.getInstance().getSampleFile();
            if (mSampleFile != null && FileUtils.startsWith(mSampleFile,
                    new File(RemainingTimeCalculator.getExternalStorage()))) {
                RecordController.getInstance().deleteSample();
            }
            String outputFile = PlayController.getInstance().getOutputFile();
            // This is a plain string prefix test on the output path against the external storage
            // root.
            if (outputFile != null &&
                    outputFile.startsWith(RemainingTimeCalculator.getExternalStorage())) {
                stop();
                sendBroadCast();
            }
            unregisterExternalRecordFileObserver();
            RecorderUtils.initStorage();
            FileListCache.getInstance().refresh(2);
            if (!mSyncHandler.hasMessages(MSG_SYNC_RECORDLIST)) {
                mSyncHandler.sendEmptyMessageDelayed(MSG_SYNC_RECORDLIST, 4000L);
            }
        }
    };
    /**
     * Pauses when audio is about to become noisy, such as a headset being unplugged. pause()
     * abandons focus and clears the auto-resume flag, so playback does not resume on its own
     * afterwards.
     */
    private final BroadcastReceiver mHeadsetReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || intent.getAction() == null) {
                        HwLog.warn(TAG, "mHeadsetReceiver: invalid arguments.");
                        return;
                    }
                    String action = intent.getAction();
                    HwLog.info(TAG, "mHeadsetReceiver action = " + action);
                    if (Objects.equals(action, AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                        pause();
                    }
                }
            };
    /**
     * Forwards each focus change to mMediaPlayerHandler as message 1, with the change code in
     * arg1. Focus handling therefore runs on the handler's thread, in arrival order.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    mMediaPlayerHandler.obtainMessage(1, focusChange, 0).sendToTarget();
                }
            };
    private final MediaSession.Callback mMediaSessionCallback =
            new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    if (mSession == null || mediaButtonIntent == null
                            || !Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
                        return false;
                    }
                    final KeyEvent event = IntentUtils.getExtra(() ->
                            (KeyEvent) mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
                    if (event == null) {
                        return false;
                    }
                    final int keyCode = event.getKeyCode();
                    final int action = event.getAction();
                    HwLog.info(TAG, "onMediaButtonEvent: keycode = "
                            + keyCode + " mPlayStatus = " + mPlayStatus);
                    // Only the first key-down of a play, pause, play/pause or headset-hook key
                    // toggles playback. If playing, it pauses; if paused (status 2), it resumes;
                    // any other state is ignored. Key-ups and repeats do nothing.
                    if ((keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                            || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                            || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                            || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
                            && action == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0) {
                        if (isPlaying()) {
                            pause();
                        } else if (mPlayStatus == 2) {
                            play();
                        } else {
                            HwLog.debug(TAG, "onMediaButtonEvent: do nothing");
                        }
                    }
                    // Any valid media-button intent that carries a key event is reported as
                    // consumed, even when nothing was toggled.
                    return true;
                }
            };

    /**
     * On a locale change, the play notification is rebuilt with the current path and status so
     * that its text follows the new language.
     */
    private final BroadcastReceiver mLocalChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.warn(TAG, "mLocalChangedReceiver: invalid arguments.");
                return;
            }
            String action = intent.getAction();
            HwLog.info(TAG, "onReceive. action = " + action);
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                NotificationHelper.getInstance().repeatPlayNotification(PlaybackService.this,
                        FileUtils.getFileShowNameFromPath(getPath()), mPlayStatus);
            }
        }
    };

    /**
     * When the system power mode changes while playing or paused, playback is stopped through
     * PlayController. Idle, stopped and cancelled states are left alone.
     */
    private final BroadcastReceiver mSuperPowerSaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.warn(TAG, "mSuperPowerSaveReceiver: invalid arguments.");
                return;
            }
            if (!Objects.equals(intent.getAction(), "huawei.intent.action.HWSYSTEMMANAGER_CHANGE_POWERMODE")) {
                return;
            }
            HwLog.info(TAG, "onReceive: SUPER_POWER_SAVE " + mPlayStatus);
            if (mPlayStatus == 1 || mPlayStatus == 2) {
                PlayController.getInstance().stop();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        HwLog.info(TAG, "onCreate");
        // stop, play and the focus paths use the audio manager and wake locks without null checks,
        // so these must be created before anything else runs.
        mAudioManager = getSystemService(AudioManager.class);
        PowerManager powerManager = getSystemService(PowerManager.class);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.setReferenceCounted(false);
        mProximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                getClass().getName());
        // Prepares the shared player before any open call can arrive through the binder.
        MultiPlayer.getInstance().init();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.soundrecorder.play.action.pause");
        filter.addAction("com.android.soundrecorder.play.action.play");
        filter.addAction("com.android.soundrecorder.play.action.stop");
        filter.addAction("com.android.soundrecorder.playback.quicktag");
        filter.addAction("com.android.soundrecorder.play.action.disappear_notification");
        registerReceiver(mIntentReceiver, filter,
                "com.android.huawei.permission.SOUNDRECORDER_PLAY_ACTION", null);
        // Observer setup is posted to the sync handler, so creating and watching the directories
        // starts after onCreate returns instead of inside it.
        mSyncHandler.post(() -> {
            registerInternalRecordFileObserver();
            registerExternalRecordFileObserver();
        });
        registerExternalStorageListener();
        registerHeadsetListener();
        registerLocalChangedListener();
        registerSuperPowerSaveReceiver();
        // observeForever has no lifecycle owner, so this observer and the phone-state observer are
        // removed by hand in onDestroy.
        HeadSetLiveData.getInstance().observeForever(mHeadsetObserver);
        PreferenceUtil.getInstance().registerOnPreferenceChangeListener(mPreferenceListener);
        ScreenObserver.create(this, this).setOnScreenOnListener(() -> onScreenOn()).observe();
        registerPhoneStateListener();
        FoldScreenManager.getInstance().init(this);
    }

    /**
     * Refreshes the notification when the screen turns on, but only while PlayController reports
     * that it is working.
     */
    private void onScreenOn() {
        HwLog.info(TAG, "onScreenOn");
        if (PlayController.getInstance().isWorking()) {
            updateNotification(mPlayStatus);
        }
    }

    /**
     * Any existing session is released first. A new session, with the media-button callback and
     * the playing state, is built only when active is true, so passing false simply releases the
     * session.
     */
    private void setMediaSessionActive(boolean active) {
        HwLog.info(TAG, "setMediaSessionActive: " + active);
        if (mSession != null) {
            mSession.release();
        }
        if (active) {
            mSession = new MediaSession(this, "PlaybackService");
            mSession.setCallback(mMediaSessionCallback);
            updateMediaSessionState(PlaybackState.STATE_PLAYING);
            mSession.setActive(true);
        }
    }

    /**
     * Advertises the play, pause, stop and skip actions with an unknown position and a speed of
     * 1.0. mSession must already exist, which setMediaSessionActive ensures by creating it just
     * before this call.
     */
    private void updateMediaSessionState(int playbackState) {
        PlaybackState.Builder playbackStateBuilder = new PlaybackState.Builder().setActions(
                PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_STOP
                        | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS);
        playbackStateBuilder.setState(playbackState, PlaybackState.PLAYBACK_POSITION_UNKNOWN,
                1.0f, SystemClock.elapsedRealtime());
        mSession.setPlaybackState(playbackStateBuilder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HwLog.info(TAG, "onStartCommand");
        if (intent == null) {
            // Service has restarted after being killed by system
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HwLog.info(TAG, "onDestroy");
        MultiPlayer.getInstance().release();
        // Idle is broadcast before the receivers and observers are removed.
        mPlayStatus = 0;
        notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
        mWakeLock.release();
        unregisterSuperPowerSaveReceiver();
        unregisterReceiver(mIntentReceiver);
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        // Drops pending focus messages, posted stops and the repeating tag refresh, so none of
        // them runs after destruction.
        mMediaPlayerHandler.removeCallbacksAndMessages(null);
        if (mSession != null) {
            mSession.release();
        }
        unregisterExternalRecordFileObserver();
        unregisterInternalRecordFileObserver();
        unregisterReceiver(mUnmountReceiver);
        unregisterReceiver(mHeadsetReceiver);
        unregisterReceiver(mLocalChangedReceiver);
        unRegisterPhoneStateListener();
        PreferenceUtil.getInstance().unregisterOnPreferenceChangeListener(mPreferenceListener);
        HeadSetLiveData.getInstance().removeObserver(mHeadsetObserver);
        FoldScreenManager.getInstance().destroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Removes the foreground notification once clients unbind.
        stopForeground(true);
        return super.onUnbind(intent);
    }

    /**
     * The local broadcast goes out first. The status is then stored and pushed to PlayController,
     * and PlayController's resulting state decides the CPU request, the proximity lock and whether
     * the notification is shown or cancelled.
     */
    private void notifyChange(String what, int playStatus) {
        // While muted, mPlayStatus is not written here. Callers such as stop and pause set it
        // themselves before calling.
        if (!mIsNotifyStatus) {
            HwLog.warn(TAG, "notifyChange: mIsNotifyStatus =false , notifyChange no called");
            return;
        }
        Intent intent = new Intent(what);
        intent.putExtra("state", playStatus);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        mPlayStatus = playStatus;
        PlayController.getInstance().setPlayingState(playStatus);
        // Playing requests extra CPU and not working revokes it. Working but not playing, for
        // example paused, keeps the current request.
        if (PlayController.getInstance().isPlaying()) {
            PowerKitManager.getInstance().requestCpuResource();
        } else if (!PlayController.getInstance().isWorking()) {
            PowerKitManager.getInstance().revokeCpuResource();
        } else {
            HwLog.debug(TAG, "Do nothing.");
        }
        checkProximitySensor();
        updateNotification(playStatus);
    }

    /**
     * Null paths are ignored. Otherwise the path is stored, the tag button is re-enabled, and the
     * shared player is loaded with the caller's prepare listener plus this service's completion
     * and error listeners; playback starts only with play().
     */
    public void open(String strPath, IPlayCallback listener) {
        if (strPath == null) {
            return;
        }
        mFileToPlay = strPath;
        mIsTagButtonEnable = true;
        MultiPlayer.getInstance().setDataSource(this, mFileToPlay, listener,
                mMultiPlayerListener, mMultiPlayerErrorListener);
    }

    /**
     * Ends playback with status 3. The broadcast happens only if the player was initialized, but
     * focus, the media session and the path are dropped in every case.
     */
    private void stop() {
        HwLog.info(TAG, "stop");
        if (MultiPlayer.getInstance().isInitialized()) {
            MultiPlayer.getInstance().stop();
            mPlayStatus = 3;
            notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
        }
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        setMediaSessionActive(false);
        mFileToPlay = null;
    }

    /**
     * Same steps as stop(), but records status 4 (cancelled). It is used when the notification is
     * dismissed.
     */
    private void cancelSounder() {
        HwLog.info(TAG, "cancelSounder");
        if (MultiPlayer.getInstance().isInitialized()) {
            MultiPlayer.getInstance().stop();
            mPlayStatus = 4;
            notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
        }
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        setMediaSessionActive(false);
        mFileToPlay = null;
    }

    /**
     * True while the phone is ringing or in a call; speaker routing is left untouched then.
     */
    private boolean isRingingOrInCall() {
        final int curMode = mAudioManager.getMode();
        return (curMode == AudioManager.MODE_RINGTONE || curMode == AudioManager.MODE_IN_CALL);
    }

    /**
     * A wired or detected headset forces the speakerphone off. Otherwise the speakerphone is on
     * unless the handset preference is set: with no headset, handset on gives speaker off and
     * handset off gives speaker on.
     */
    private void checkSpeakerPhoneStatus() {
        if (isRingingOrInCall()) {
            return;
        }
        if (mAudioManager.isWiredHeadsetOn() || HeadSetLiveData.getInstance().isHeadSetIn()) {
            HwLog.info(TAG, "checkSpeakerPhoneStatus: Headset Mode");
            setSpeakerphoneOn(false);
        } else {
            setSpeakerphoneOn(!PreferenceUtil.getInstance().getHandset());
        }
    }

    /**
     * Skips the call when the speakerphone is already in the wanted state.
     */
    private void setSpeakerphoneOn(boolean on) {
        HwLog.info(TAG, "setSpeakerphoneOn: " + on);
        if (mAudioManager.isSpeakerphoneOn() == on) {
            return;
        }
        mAudioManager.setSpeakerphoneOn(on);
    }

    public void play() {
        mIsPausedByTransientLossOfFocus = false;
        // Used only for the timing log at the end of the method.
        long startBegin = System.currentTimeMillis();
        //store last recording record while start a new playing
        RecordController.getInstance().stop();
        // Request audio focus for playback
        mAudioManager.requestAudioFocus(mAudioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // If the player is not initialized, nothing starts and the status is not changed, but the
        // media session is still activated below.
        MultiPlayer multiPlayer = MultiPlayer.getInstance();
        if (multiPlayer.isInitialized()) {
            checkSpeakerPhoneStatus();
            multiPlayer.start();
            // Starts the 300 ms tag-button refresh, which re-posts itself while the status is 1 or
            // 2.
            mMediaPlayerHandler.postDelayed(() -> refreshTagStatus(), 300);
            mPlayStatus = 1;
            notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
            // Starts a tag sync with no callback when the file needs one.
            if (TagRepo.INSTANCE.isNeedSyncTags(getPath())) {
                TagRepo.INSTANCE.syncTags(getPath(), null);
            }
        }
        setMediaSessionActive(true);
        HwLog.warn(TAG, "play: spend " + (System.currentTimeMillis() - startBegin) + " ms");
    }

    /**
     * Wraps the caller's prepare listener for setAudioStreamType. After the reopened file is
     * prepared, it restores the earlier playing or paused state and position, then passes both
     * callbacks on to the caller.
     */
    private class ModePreparedListener extends IPlayCallback.Stub {
        int mStatus;
        long mSeekPosition;
        IPlayCallback mPrepareListener;

        ModePreparedListener(int status, long seekPosition, IPlayCallback listener) {
            mStatus = status;
            mSeekPosition = seekPosition;
            mPrepareListener = listener;
        }

        @Override
        public void onPrepared() throws RemoteException {
            SystemClock.sleep(100);
            play();
            // Status 2 means the source was paused, so it is started and then paused again, which
            // leaves it paused at the saved position.
            if (mStatus == 2) {
                pause();
            }
            // seek clamps the saved position into the new file's duration.
            seek(mSeekPosition);
            // Broadcasting is re-enabled only after play, pause and seek, so none of the
            // intermediate states were sent.
            mIsNotifyStatus = true;
            if (mPrepareListener != null) {
                mPrepareListener.onPrepared();
            }
        }

        @Override
        public void onSeekCompleted() throws RemoteException {
            if (mPrepareListener != null) {
                mPrepareListener.onSeekCompleted();
            }
        }
    }

    /**
     * The status, path and position are read before stop(), because stop() sets the status to 3
     * and clears mFileToPlay. This only acts while playing or paused. State broadcasts are muted
     * until ModePreparedListener.onPrepared sets mIsNotifyStatus back to true; a failed restart
     * sets it back at once.
     */
    private void setAudioStreamType(IPlayCallback listener) {
        int status = mPlayStatus;
        // isPlaying() is mPlayStatus == 1, so playingStatus equals status and the test below means
        // playing or paused.
        int playingStatus = isPlaying() ? 1 : status;
        if (playingStatus == 1 || status == 2) {
            String song_name = getPath();
            long seek_position = position();
            // stop() still sets mPlayStatus to 3 itself, but PlayController and the notification
            // keep the earlier state until onPrepared.
            mIsNotifyStatus = false;
            try {
                stop();
                open(song_name,
                        new ModePreparedListener(status, seek_position, listener));
            } catch (IllegalStateException e) {
                mIsNotifyStatus = true;
                HwLog.debug("MediaPlaybackActivity", "couldn't start playback: ");
            }
        }
    }

    public void updateNotification() {
        updateNotification(mPlayStatus);
    }

    /**
     * Shows or updates the play notification while PlayController is working, and cancels it
     * otherwise. The title comes from the current path.
     */
    private void updateNotification(int playStatus) {
        if (PlayController.getInstance().isWorking()) {
            NotificationHelper.getInstance().updatePlayNotification(
                    this, FileUtils.getFileShowNameFromPath(getPath()), playStatus);
        } else {
            NotificationHelper.getInstance().cancelPlayNotification(this);
        }
    }

    private void registerSuperPowerSaveReceiver() {
        IntentFilter filter = new IntentFilter("huawei.intent.action.HWSYSTEMMANAGER_CHANGE_POWERMODE");
        // Power-mode broadcasts are accepted only from senders holding this permission.
        registerReceiver(mSuperPowerSaveReceiver, filter,
                "com.huawei.systemmanager.permission.ACCESS_INTERFACE", null);
    }

    private void unregisterSuperPowerSaveReceiver() {
        unregisterReceiver(mSuperPowerSaveReceiver);
    }

    /**
     * Pauses and gives up audio focus. The focus-loss path calls pause(false) instead, so focus is
     * not abandoned and a later gain can still reach the listener.
     */
    private void pause() {
        pause(true);
    }

    private void pause(boolean abandonFocus) {
        HwLog.info(TAG, "pause");
        // Acts only while playing, so pausing a paused, stopped or idle player changes nothing.
        if (isPlaying()) {
            mIsPausedByTransientLossOfFocus = false;
            MultiPlayer.getInstance().pause();
            if (abandonFocus) {
                mAudioManager.abandonAudioFocus(mAudioFocusListener);
            }
            mPlayStatus = 2;
            notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
        }
    }

    public String getPath() {
        return mFileToPlay;
    }

    /**
     * Returns -1 when the player is not initialized. The binder wrapper returns 0 instead, but
     * only when its service reference is null.
     */
    public long duration() {
        if (MultiPlayer.getInstance().isInitialized()) {
            return MultiPlayer.getInstance().duration();
        }
        return -1;
    }

    public long position() {
        if (MultiPlayer.getInstance().isInitialized()) {
            return MultiPlayer.getInstance().position();
        }
        return -1;
    }

    /**
     * Clamps the target into [0, duration] before seeking. With a duration of 5000, -20 becomes 0
     * and 7000 becomes 5000. Returns -1 when nothing is loaded.
     */
    public long seek(long whereto) {
        if (MultiPlayer.getInstance().isInitialized()) {
            if (whereto < 0) {
                whereto = 0;
            }
            if (whereto > MultiPlayer.getInstance().duration()) {
                whereto = MultiPlayer.getInstance().duration();
            }
            return MultiPlayer.getInstance().seek(whereto);
        }
        return -1;
    }

    public PlaybackService() {
    }

    /**
     * Based only on the stored status, not on the player itself.
     */
    private boolean isPlaying() {
        return mPlayStatus == 1;
    }

    /**
     * Repeats every 300 ms on mMediaPlayerHandler while playing or paused, and ends as soon as the
     * status is anything else. The button flag is kept opposite to isInOneSecondInsertTag at the
     * current position. For example, if the flag is enabled and the check returns true, it flips
     * to disabled and the notification is updated.
     */
    private void refreshTagStatus() {
        HwLog.debug(TAG, "refreshTagStatus");
        if (mPlayStatus != 1 && mPlayStatus != 2) {
            return;
        }
        long time = MultiPlayer.getInstance().position();
        if (mIsTagButtonEnable == PlayController.getInstance().isInOneSecondInsertTag(time)) {
            mIsTagButtonEnable = !mIsTagButtonEnable;
            String filePath = getPath();
            NotificationHelper.getInstance().updatePlayNotificationTag(
                    this, FileUtils.getFileShowNameFromPath(filePath),
                    PlayController.getInstance().getPlayingState(), mIsTagButtonEnable);
        }
        mMediaPlayerHandler.postDelayed(() -> refreshTagStatus(), 300);
    }

    private void registerExternalStorageListener() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        // Media mount and eject broadcasts carry file URIs, so the filter needs the file scheme to
        // match them.
        iFilter.addDataScheme("file");
        registerReceiver(mUnmountReceiver, iFilter);
    }

    private void registerLocalChangedListener() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mLocalChangedReceiver, iFilter);
    }

    private void registerHeadsetListener() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mHeadsetReceiver, iFilter);
    }

    /**
     * Sets the one-shot flag that RecordFileObserver.onEvent consumes.
     */
    private void setModifiedByCode(boolean bCode) {
        mIsModifiedByCode = bCode;
    }

    /**
     * Watches a .vtdata folder for modify, move and delete events and routes each event by its
     * name suffix. If the app itself is writing that type, the event only updates the write flags.
     * Otherwise the change is treated as external: the record's speech flag is cleared and
     * playback of that record stops. The three counters count rename events for each file type.
     */
    class RecorderDataFileObserver extends FileObserver {

        private String filePath;
        int textRename = 0;
        int angleRename = 0;
        int angleRtRename = 0;

        RecorderDataFileObserver(final String path) {
            super(path, MODIFY | MOVED_FROM
                    | MOVED_TO | DELETE);
            filePath = path;
        }

        @Override
        public void onEvent(final int event, final String path) {
            if (path == null) {
                return;
            }
            // Events during recording recovery are ignored.
            if (RecordController.getInstance().isRecovering()) {
                HwLog.info(TAG, "RecorderDataFileObserver.onEvent() return. event=" + event);
                return;
            }

            String newPath = filePath + File.separator + path;
            // Types follow fileType: 1 is text, 2 is angle, 3 is rt_angle, and 0 is anything else.
            int fileType = fileType(path);
            switch (fileType) {
                case 0:
                    HwLog.warn(TAG, "other file");
                    break;
                case 1:
                    handleTextFile(newPath);
                    break;
                case 2:
                    handleAngleFile(newPath);
                    break;
                case 3:
                    handleRtFile(newPath);
                    break;
                default:
                    HwLog.warn(TAG, "unknown file");
                    break;
            }
        }

        /**
         * While the app is writing this type, each event seen with rename flag 3 set is counted.
         * At the second one, the flag and the count reset, and the finish flag is cleared on every
         * such event. Otherwise the change is handled as external and a sync is requested.
         */
        private void handleRtFile(String newPath) {
            // A rename inside the watched folder yields MOVED_FROM and then MOVED_TO, which is two
            // counted events when the rename flag is set for both.
            if (isDbWritingAngleRtFile(newPath)) {
                if (RecordController.isRename(3)) {
                    angleRtRename++;
                }
                if (angleRtRename == 2) {
                    RecordController.setIsRename(false, 3);
                    angleRtRename = 0;
                }
                RecordController.setIsFinish(false, 3);
            } else {
                handleEvent(newPath, "_rt_angle");
                sendSyncMessage(this);
            }
        }

        /**
         * Same scheme as handleRtFile, using flag index 2 and the "_angle" suffix.
         */
        private void handleAngleFile(String newPath) {
            if (isDbWritingAngleFile(newPath)) {
                if (RecordController.isRename(2)) {
                    angleRename++;
                }
                if (angleRename == 2) {
                    RecordController.setIsRename(false, 2);
                    angleRename = 0;
                }
                RecordController.setIsFinish(false, 2);
            } else {
                handleEvent(newPath, "_angle");
                sendSyncMessage(this);
            }
        }

        /**
         * Same scheme as handleRtFile, using flag index 1 and the "_text" suffix.
         */
        private void handleTextFile(String newPath) {
            if (isDbWritingTextFile(newPath)) {
                if (RecordController.isRename(1)) {
                    textRename++;
                }
                if (textRename == 2) {
                    RecordController.setIsRename(false, 1);
                    textRename = 0;
                }
                RecordController.setIsFinish(false, 1);
            } else {
                handleEvent(newPath, "_text");
                sendSyncMessage(this);
            }
        }
    }

    /**
     * Watches a recording directory. Moves and creates trigger a list sync. Deletes stop playback
     * of the deleted file and then either report a deleted in-progress sample or remove the file's
     * media store row and speech files. handleStopUnchecked handles any move or delete of the
     * current output audio first.
     */
    class RecordFileObserver extends FileObserver {
        private String obSvrPath;

        RecordFileObserver(final String path) {
            super(path, CREATE | DELETE
                    | MODIFY | MOVED_FROM | MOVED_TO);
            obSvrPath = path;
        }

        @Override
        public void onEvent(final int event, final String path) {
            // The flag is shared by all record observers, so one setModifiedByCode(true) skips
            // exactly one event across all of them.
            if (mIsModifiedByCode) {
                mIsModifiedByCode = false;
                return;
            }

            if (RecordController.getInstance().isRecovering()) {
                HwLog.info(TAG, "RecordFileObserver.onEvent() return. event=" + event);
                return;
            }

            // A true result means the event is fully handled, and the rest is skipped.
            if (path != null && handleStopUnchecked(event, path)) {
                return;
            }

            if (event == FileObserver.MOVED_FROM || event == FileObserver.MOVED_TO
                    || event == FileObserver.CREATE) {
                sendSyncMessage(this);
            } else if (event == FileObserver.DELETE) {
                String newPath = obSvrPath + File.separator + path;
                String filePath = getPath();
                if (newPath.equals(filePath)) {
                    // Stop is posted to the handler instead of running on the FileObserver event
                    // thread.
                    mMediaPlayerHandler.post(() -> stop());
                }
                File toBeDeleted = RecordController.getInstance().getSampleFile();
                try {
                    // Canonical paths are compared, so different spellings of the same sample file
                    // still match.
                    if (toBeDeleted != null
                            && Objects.equals(new File(newPath).getCanonicalPath(),
                            toBeDeleted.getCanonicalPath())) {
                        RecordController.getInstance().handleSampleFileDeleted();
                    } else {
                        deleteFromDb(newPath);
                        RecorderUtils.deleteSpeechFiles(newPath);
                    }
                } catch (IOException e) {
                    HwLog.error(TAG, "onEvent: getCanonicalPath failed.");
                }
                sendSyncMessage(this);
            } else {
                HwLog.debug(TAG, "onEvent: do nothing");
            }
        }

        /**
         * Only .wav and .m4a names count. Any event other than CREATE or MODIFY on the file
         * PlayController is outputting stops playback, deletes its speech rows, sets its speech
         * flag to -1 in the database and in the backup info, deletes its speech files, broadcasts
         * a data change and returns true.
         */
        private boolean handleStopUnchecked(int event, String path) {
            if (!path.endsWith(".wav") && !path.endsWith(".m4a")) {
                return false;
            }
            String newPath = obSvrPath + File.separator + path;
            if (!(event == FileObserver.CREATE || event == FileObserver.MODIFY)
                    && Objects.equals(PlayController.getInstance().getOutputFile(), newPath)) {
                mMediaPlayerHandler.post(() -> stop());
                NormalRecorderDatabaseHelper.getInstance().deleteSpeechs(newPath);
                NormalRecorderDatabaseHelper.getInstance().updateSpeechFlag(newPath, -1);
                RecorderUtils.deleteSpeechFiles(newPath);
                RecordBackupUtils.updateBackUpFileInfo(newPath, -1);
                sendBroadCast();
                sendSyncMessage(this);
                return true;
            }
            return false;
        }
    }

    /**
     * Only paths containing "Sounds" are removed from MediaStore, matched exactly on the DATA
     * column through a bound argument.
     */
    private void deleteFromDb(String path) {
        if (path == null || !path.contains("Sounds")) {
            return;
        }
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + " = ?", new String[]{path});
    }

    /**
     * Creates missing directories. A failure is only logged, and the caller starts watching
     * anyway.
     */
    private void makeSureDirectoryExists(String path) {
        final File dir = new File(path);
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                HwLog.info(TAG, "startRecording : mkdirs recordings sucessful.");
            } else {
                HwLog.error(TAG, "startRecording : mkdirs failed.");
            }
        }
    }

    /**
     * Each observer is created only if its field is null, so calling this again does not watch a
     * directory twice. The call directory is not created here, unlike the sound and data folders.
     */
    private void registerInternalRecordFileObserver() {
        if (mSoundRecordObserver == null) {
            String internalStorage = RemainingTimeCalculator.getInternalStorage() + File.separator
                    + FileListCache.getRecordScannerDir(0);
            makeSureDirectoryExists(internalStorage);
            mSoundRecordObserver = new RecordFileObserver(internalStorage);
            mSoundRecordObserver.startWatching();
        }

        if (mCallRecordObserver == null) {
            String internalCallStorage = RemainingTimeCalculator.getInternalStorage() + File.separator
                    + FileListCache.getRecordScannerDir(1);
            mCallRecordObserver = new RecordFileObserver(internalCallStorage);
            mCallRecordObserver.startWatching();
        }

        if (mDataObserver == null) {
            String vtData = RemainingTimeCalculator.getInternalStorage() + File.separator
                    + FileListCache.getRecordScannerDir(0)
                    + File.separator + ".vtdata";
            makeSureDirectoryExists(vtData);
            mDataObserver = new RecorderDataFileObserver(vtData);
            mDataObserver.startWatching();
        }
    }

    /**
     * Stops watching and nulls each field, so a later register call recreates the observer.
     */
    private void unregisterInternalRecordFileObserver() {
        if (mSoundRecordObserver != null) {
            mSoundRecordObserver.stopWatching();
            mSoundRecordObserver = null;
        }

        if (mCallRecordObserver != null) {
            mCallRecordObserver.stopWatching();
            mCallRecordObserver = null;
        }

        if (mDataObserver != null) {
            mDataObserver.stopWatching();
            mDataObserver = null;
        }
    }


    /**
     * Mirrors the internal setup on external storage. It runs from onCreate and again on every
     * mount.
     */
    private void registerExternalRecordFileObserver() {
        if (mSdcardSoundRecordObserver == null) {
            String sdStorage = RemainingTimeCalculator.getExternalStorage() + File.separator
                    + FileListCache.getRecordScannerDir(0);
            makeSureDirectoryExists(sdStorage);
            mSdcardSoundRecordObserver = new RecordFileObserver(sdStorage);
            mSdcardSoundRecordObserver.startWatching();
        }

        if (mSdcardCallRecordObserver == null) {
            String sdCallStorage = RemainingTimeCalculator.getExternalStorage() + File.separator
                    + FileListCache.getRecordScannerDir(1);
            mSdcardCallRecordObserver = new RecordFileObserver(sdCallStorage);
            mSdcardCallRecordObserver.startWatching();
        }

        if (mSdcardDataObserver == null) {
            String sdcardvtData = RemainingTimeCalculator.getExternalStorage() + File.separator
                    + FileListCache.getRecordScannerDir(0)
                    + File.separator + ".vtdata";
            makeSureDirectoryExists(sdcardvtData);
            mSdcardDataObserver = new RecorderDataFileObserver(sdcardvtData);
            mSdcardDataObserver.startWatching();
        }
    }

    private void unregisterExternalRecordFileObserver() {
        if (mSdcardSoundRecordObserver != null) {
            mSdcardSoundRecordObserver.stopWatching();
            mSdcardSoundRecordObserver = null;
        }

        if (mSdcardCallRecordObserver != null) {
            mSdcardCallRecordObserver.stopWatching();
            mSdcardCallRecordObserver = null;
        }

        if (mSdcardDataObserver != null) {
            mSdcardDataObserver.stopWatching();
            mSdcardDataObserver = null;
        }
    }

    /**
     * Clears the play and speech notifications when the app's task is removed.
     */
    @Override public void onTaskRemoved(Intent rootIntent) {
        HwLog.info(TAG, "onTaskRemoved");
        NotificationHelper.getInstance().cancelPlayNotification(this);
        NotificationHelper.getInstance().cancelSpeechNotification();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The proximity lock is held only while PlayController is playing, the handset preference is
     * on and no headset is detected; any other combination releases it. This is re-checked on
     * every state change, headset change and handset preference change.
     */
    private void checkProximitySensor() {
        if (PlayController.getInstance().isPlaying()
                && PreferenceUtil.getInstance().getHandset()
                && !HeadSetLiveData.getInstance().isHeadSetIn()) {
            proximitySensorOn();
        } else {
            proximitySensorOff();
        }
    }

    private final Observer<Boolean> mHeadsetObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isHeadSetIn) {
            checkProximitySensor();
        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener =
            (sharedPreferences, key) -> {
                // Only the handset key matters; other preference changes are ignored.
                if (PreferenceUtil.isHandsetKey(key)) {
                    checkProximitySensor();
                }
            };

    /**
     * Builds the record's text path by replacing everything from the last occurrence of the suffix
     * with "_text"; for example, "abc_angle" with "_angle" gives "abc_text". It looks that record
     * up and reports whether its file is the one PlayController is outputting.
     */
    private boolean isWorkingFile(String path, String suffix) {
        int index = path.lastIndexOf(suffix);
        if (index < 0) {
            return false;
        }

        String textPath = path.substring(0, index) + "_text";
        FileInfo fileInfo = NormalRecorderDatabaseHelper.getInstance().
                getRecordsByEnhanceFile(textPath);
        if (fileInfo == null) {
            HwLog.error(TAG, "getFilePathBySuffix fileInfo is null");
            return false;
        }
        return fileInfo.getFilePath().equals(PlayController.getInstance().getOutputFile());
    }

    /**
     * True when the path is the text file being written while the recording state is active, or
     * when the finish or rename flag for type 1 is set. Because recodingMode returns only 0 or 1,
     * isRecording holds exactly when the controller's state is 1.
     */
    private boolean isDbWritingTextFile(String path) {
        boolean isRecording = (recodingMode() == 2) ||
                              (recodingMode() == 1);
        if (path.equals(VtUtil.getNowTextRecorderFilePath()) && isRecording ||
                RecordController.isFinish(1) ||
                RecordController.isRename(1)) {
            return true;
        }
        return false;
    }

    private boolean isDbWritingAngleFile(String path) {
        // Precedence groups this as (path is the current angle file and (mode 2 or finish flag 2))
        // or rename flag 2.
        if (path.equals(VtUtil.getNowAngleRecorderFilePath()) &&
                (recodingMode() == 2 ||
                        RecordController.isFinish(2)) ||
                RecordController.isRename(2)) {
            return true;
        }
        return false;
    }

    private boolean isDbWritingAngleRtFile(String path) {
        // Precedence groups this as (path is the current rt-angle file and mode 2), or finish flag
        // 3, or rename flag 3.
        if (path.equals(VtUtil.getNowAngleRtRecorderFilePath())
                && recodingMode() == 2
                || RecordController.isFinish(3)
                || RecordController.isRename(3)) {
            return true;
        }
        return false;

    }

    /**
     * Sent through the application context's LocalBroadcastManager, so only receivers in this
     * process hear it.
     */
    private void sendBroadCast() {
        HwLog.info(TAG, "send data change BroadCast");
        Intent intent = new Intent("com.android.soundrecorder.datafile.change");
        LocalBroadcastManager.getInstance(AppUtils.getApp()).sendBroadcast(intent);
    }

    /**
     * Handles a data file changed outside the app's own writes. It finds the record through its
     * "_text" path and skips it when the record is missing or already flagged -1. Otherwise it
     * sets the speech flag to -1 and stops playback if that record is the one playing.
     */
    private void handleEvent(String newPath, String suffix) {
        int index = newPath.lastIndexOf(suffix);
        if (index < 0) {
            HwLog.error(TAG, "handleEvent: index less than 0.");
            return;
        }
        String textPath = newPath.substring(0, index) + "_text";
        FileInfo fileInfo = NormalRecorderDatabaseHelper.getInstance().
                getRecordsByEnhanceFile(textPath);
        if (fileInfo == null || fileInfo.getSpeechFlag() == -1) {
            HwLog.error(TAG, "fileInfo is null ? " + (fileInfo == null));
            return;
        }
        if ("_text".equals(suffix)
                || "_angle".equals(suffix)
                || "_rt_angle".equals(suffix)) {
            String filePath = newPath.substring(0, index) + suffix;
            File file = new File(filePath);
            // A file modified in the last 1.5 s, whose modification time is also within 1.5 s of
            // the record's create time, is treated as just created and left alone. Example:
            // created at 9500 and modified at 10000, checked at 10800: 11500 > 10800 and the 500
            // difference is under 1500, so it returns.
            if (file.exists() && file.lastModified() + 1500 > System.currentTimeMillis() &&
                    Math.abs(file.lastModified() - fileInfo.getCreateTime()) < 1500) {
                return;
            }

            NormalRecorderDatabaseHelper.getInstance().
                    updateSpeechFlagByTransferVoice(textPath, -1);
            if (isWorkingFile(newPath, suffix)) {
                HwLog.info(TAG, "stop");
                mMediaPlayerHandler.post(() -> stop());
                sendBroadCast();
            }
        }
    }

    /**
     * Maps the recording controller's state to 1 when it is 1, and to 0 otherwise.
     */
    private int recodingMode() {
        if (RecordController.getInstance().currentState() == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * "_rt_angle" must be tested before "_angle", because "x_rt_angle" also ends with "_angle" and
     * would otherwise be classed as type 2.
     */
    private int fileType(String name) {
        if (name.endsWith("_text")) {
            return 1;
        }
        if (name.endsWith("_rt_angle")) {
            return 3;
        }
        if (name.endsWith("_angle")) {
            return 2;
        }
        return 0;
    }

    /**
     * Acquires with a timeout equal to duration(), so the lock lapses by itself after that. An
     * already held lock is left as it is, keeping its earlier timeout.
     */
    private void proximitySensorOn() {
        if (mProximityWakeLock != null) {
            if (!mProximityWakeLock.isHeld()) {
                mProximityWakeLock.acquire(PlaybackService.this.duration());
                HwLog.info(TAG, "Proximity wake lock acquired !");
            } else {
                HwLog.info(TAG, "Proximity wake lock is already acquired !");
            }
        }
    }

    private void proximitySensorOff() {
        if (mProximityWakeLock != null) {
            if (mProximityWakeLock.isHeld()) {
                mProximityWakeLock.release();
                HwLog.info(TAG, "Proximity wake lock released !");
            } else {
                HwLog.info(TAG, "Proximity wake lock is not occupied !");
            }
        }
    }

    public void registerPhoneStateListener() {
        PhoneStateLiveData.getInstance().observeForever(mPhoneStateObserver);
    }

    public void unRegisterPhoneStateListener() {
        PhoneStateLiveData.getInstance().removeObserver(mPhoneStateObserver);
    }

    /**
     * Ringing or off-hook pauses playback and marks the pause as automatic; pause() clears the
     * flag, so it is set afterwards. Idle resumes only an automatically paused clip and then
     * clears the flag. A null state is ignored.
     */
    private void handlePhoneState(Integer state) {
        HwLog.info(TAG, " PhoneStateObserver.onChanged: State = "
                + state + " mIsPausedByTransientLossOfFocus : " + mIsPausedByTransientLossOfFocus);
        if (state == null) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                if (isPlaying()) {
                    pause();
                    mIsPausedByTransientLossOfFocus = true;
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (mIsPausedByTransientLossOfFocus) {
                    play();
                    mIsPausedByTransientLossOfFocus = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the two sound-directory observers schedule a sync, and only when none is pending; calls
     * from the other observers do nothing.
     */
    private void sendSyncMessage(FileObserver fileObserver) {
        if ((fileObserver == mSoundRecordObserver || fileObserver == mSdcardSoundRecordObserver) &&
                !mSyncHandler.hasMessages(MSG_SYNC_RECORDLIST)) {
            HwLog.info(TAG, "MSG_SYNC_RECORDLIST send.");
            mSyncHandler.sendEmptyMessageDelayed(MSG_SYNC_RECORDLIST, 4000L);
        }
    }

    /**
     * If beginAddMultiTagWork refuses, nothing is added or reported. Otherwise the tag is
     * committed, listeners are told, and the source is reported with the current lock state.
     */
    private void addTag(String filePath, long time) {
        PlayController playController = PlayController.getInstance();
        if (!playController.beginAddMultiTagWork(null, null, time, filePath)) {
            return;
        }
        playController.finishAddMultiTagWork(true);
        playController.notifyOnTagAdd();
        HwReporter.addTagFromPlaybackNotification(isKeyguardLocked());
    }

    /**
     * Holds the service through a weak reference, so queued messages do not keep it alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class MediaPlayerHandler extends Handler {
        WeakReference<PlaybackService> mReference;

        MediaPlayerHandler(PlaybackService service) {
            mReference = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            PlaybackService service = mReference.get();
            if (service == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    handleFocusChange(msg, service);
                    break;
                }
                default: {
                    HwLog.warn(TAG, "Unknown event.");
                }
            }
        }

        /**
         * Permanent or transient loss pauses without abandoning focus and marks the pause as
         * automatic. A gain resumes only such a pause and always clears the flag. Ducking and
         * other codes are only logged.
         */
        private void handleFocusChange(Message msg, PlaybackService service) {
            switch (msg.arg1) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (service.isPlaying()) {
                        service.pause(false);
                        service.mIsPausedByTransientLossOfFocus = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (!service.isPlaying()
                            && service.mIsPausedByTransientLossOfFocus) {
                        service.play();
                    }
                    service.mIsPausedByTransientLossOfFocus = false;
                    break;
                default: {
                    HwLog.warn(TAG, "Unknown audio focus change code : " + msg.arg1);
                }
            }
        }
    }

    /**
     * Binder entry points that forward to the service. Each returns false, 0 or null when the
     * service reference is null, while the service itself returns -1 for duration, position and
     * seek when no player is initialized.
     */
    static class ServiceStub extends IPlaybackService.Stub {
        PlaybackService mService;

        ServiceStub(PlaybackService service) {
            mService = service;
        }

        @Override
        public void openFile(String path, IPlayCallback listener) throws RemoteException {
            if (mService != null) {
                mService.open(path, listener);
            }
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            if (mService != null) {
                return mService.isPlaying();
            }
            return false;
        }

        @Override
        public void stop() throws RemoteException {
            if (mService != null) {
                mService.stop();
            }
        }

        @Override
        public void pause() throws RemoteException {
            if (mService != null) {
                mService.pause();
            }
        }

        @Override
        public void play() throws RemoteException {
            if (mService != null) {
                mService.play();
            }
        }

        @Override
        public long duration() throws RemoteException {
            if (mService != null) {
                return mService.duration();
            }
            return 0;
        }

        @Override
        public long position() throws RemoteException {
            if (mService != null) {
                return mService.position();
            }
            return 0;
        }

        @Override
        public long seek(long pos) throws RemoteException {
            if (mService != null) {
                return mService.seek(pos);
            }
            return 0;
        }

        @Override
        public String getPath() throws RemoteException {
            if (mService != null) {
                return mService.getPath();
            }
            return null;
        }

        @Override
        public void setAudioStreamType(IPlayCallback listener) throws RemoteException {
            if (mService != null) {
                mService.setAudioStreamType(listener);
            }
        }

        @Override
        public void setModifiedByCode(boolean bCode) throws RemoteException {
            if (mService != null) {
                mService.setModifiedByCode(bCode);
            }
        }

        @Override
        public void updateNotification() throws RemoteException {
            if (mService != null) {
                // Reads mPlayStatus directly rather than going through the public no-argument
                // updateNotification.
                mService.updateNotification(mService.mPlayStatus);
            }
        }
    }
}
