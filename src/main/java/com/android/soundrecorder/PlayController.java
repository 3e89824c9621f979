/*
 * Client-side controller for a bound playback service, created once per process with the
 * application context. Callers bind through bindToService, which starts a local broadcast receiver
 * for play-state changes and records one ServiceBinder per call; once a binder connects, mService
 * carries every playback command. State changes arrive as broadcasts, are cached in mPlayingState,
 * passed to state listeners and used to switch phone-state listening on or off. Service
 * preparation and seek callbacks are passed to the prepared and seek listener sets, and tag
 * operations are delegated to PlaySessionManager. Methods that need the service log and do
 * nothing, or return 0 or null, until a connection has set mService.
 */
package com.android.soundrecorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.visual.IPlayCallback;
import com.android.soundrecorder.visual.PlaySessionManager;
import com.huawei.soundrecorder.util.IntentUtils;
import com.huawei.soundrecorder.util.NotificationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton reached through getInstance; the constructor is private, so every caller shares one
 * binding map, one cached state and one set of listeners.
 */
public class PlayController {
    private static final String PLAYSTATE_CHANGED_ACTION = "com.android.soundrecorder.action.playstatechanged";

    private static final String TAG = "PlayController";
    /**
     * Created lazily inside the synchronized getInstance, so two threads cannot each build an
     * instance.
     */
    private static PlayController sInstance;
    // Playing state: 0 stopped, 1 playing, 2 paused, 3 and 4 stopped by interruption
    private int mPlayingState = 0;
    private Context mContext;
    /**
     * Keeps registerPlayingStatusReceiver(true) from registering the same receiver twice when
     * several callers bind.
     */
    private boolean mIsPlayingStatusReceiverRegistered;
    /**
     * Tracks whether RecorderExclusion's phone-state listener is active; only the status receiver
     * flips it, so register and unregister calls stay paired.
     */
    private boolean mIsPhoneStateReceiverRegistered = false;
    /**
     * Created on first registerTagCallback and guarded by the controller's own monitor, which
     * every method touching it holds.
     */
    private ArrayList<TagCallback> mTagCallbacks;
    /**
     * Start time and path from the latest beginAddMultiTagWork call; they are stored even when
     * that call rejects the tag.
     */
    private long mStartTime;
    private String mFilePath;
    /**
     * Each listener set is guarded by its own monitor; notifiers copy it under that lock and call
     * listeners after releasing it.
     */
    private final Set<OnPlayStateChangedListener> mPlayStateChangedListeners = new HashSet<>(1);
    private final Set<OnPlayPreparedListener> mPlayPreparedListeners = new HashSet<>(1);
    private final Set<OnSeekCompletedListener> mSeekCompletedListeners = new HashSet<>(1);
    /**
     * Set by ServiceBinder on connect and cleared on disconnect or when the last binding is
     * removed; every connection writes this one field, so the latest connect wins.
     */
    private IPlaybackService mService = null;
    private LocalBroadcastManager mLocalBroadcastManager = null;
    /**
     * Keyed by the ContextWrapper built in each bindToService call; the returned ServiceToken
     * holds that same wrapper so unbindFromService can find its binder.
     */
    private Map<Context, ServiceBinder> mConnectionMap = new HashMap<>(1);
    /**
     * One callback object is passed to every openFile call, so preparation of any file triggers
     * play and the prepared listeners.
     */
    private PlayCallback mPlayCallback = new PlayCallback();
    /**
     * Recorded before stop and openFile run, so it holds the requested path even when opening then
     * throws.
     */
    private String mPreviousPlayPath;
    private String mOutputFilePath;

    private PlayController(Context context) {
        this.mContext = context;
    }

    public void addPlayStateChangedListener(OnPlayStateChangedListener listener) {
        synchronized (mPlayStateChangedListeners) {
            mPlayStateChangedListeners.add(listener);
        }
    }

    public void removePlayStateChangedListener(OnPlayStateChangedListener listener) {
        synchronized (mPlayStateChangedListeners) {
            mPlayStateChangedListeners.remove(listener);
        }
    }

    public static synchronized PlayController getInstance() {
        if (sInstance == null) {
            sInstance = new PlayController(AppUtils.getApp());
        }
        return sInstance;
    }

    /**
     * Passing true registers only once, and it is also the only place the broadcast manager is
     * fetched; passing false unregisters and clears the flag whatever its previous value.
     */
    private void registerPlayingStatusReceiver(boolean register) {
        if (register) {
            if (!mIsPlayingStatusReceiverRegistered) {
                mIsPlayingStatusReceiverRegistered = true;
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                IntentFilter filter = new IntentFilter();
                filter.addAction(PLAYSTATE_CHANGED_ACTION);
                if (mLocalBroadcastManager != null) {
                    // The receiver gets a copy of the filter, which matches only the play-state
                    // action.
                    mLocalBroadcastManager.registerReceiver(mStatusListener, new IntentFilter(filter));
                }
            }
        } else {
            if (mLocalBroadcastManager != null) {
                mLocalBroadcastManager.unregisterReceiver(mStatusListener);
            }
            mIsPlayingStatusReceiverRegistered = false;
        }
    }

    public ServiceToken bindToService(Activity activity) {
        return bindToService(activity, null);
    }

    public ServiceToken bindToService(Context context, ServiceConnection callback) {
        // The status receiver is registered before the context check, so it is active even when
        // this call returns null.
        registerPlayingStatusReceiver(true);
        if (context == null) {
            HwLog.error(TAG, "Failed to bind to service, context is null");
            return null;
        }
        ContextWrapper contextWrapper = new ContextWrapper(context);
        ServiceBinder binder = new ServiceBinder(callback);
        // BIND_AUTO_CREATE creates the service if needed; only a successful bind is stored in the
        // map and given a token.
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper, PlaybackService.class), binder, Context.BIND_AUTO_CREATE)) {
            mConnectionMap.put(contextWrapper, binder);
            return new ServiceToken(contextWrapper);
        }
        HwLog.error(TAG, "Failed to bind to service");
        return null;
    }

    /**
     * Removes the binding recorded for the token; when no bindings remain, the service proxy is
     * dropped and the status receiver is unregistered.
     */
    public void unbindFromService(ServiceToken token) {
        if (token == null) {
            HwLog.error(TAG, "Trying to unbind with null token");
            return;
        }

        ContextWrapper contextWrapper = token.mWrappedContext;
        ServiceBinder binder = mConnectionMap.remove(contextWrapper);
        if (binder == null) {
            HwLog.error(TAG, "Trying to unbind for unknown Context");
            return;
        }

        try {
            contextWrapper.unbindService(binder);
        } catch (IllegalStateException ex) {
            HwLog.warn(TAG, "service in illegal state, ignore");
        }

        // Other bound callers keep the proxy and the receiver until the last one unbinds.
        if (mConnectionMap.isEmpty()) {
            mService = null;
            registerPlayingStatusReceiver(false);
        }
    }

    public void updateNotification() {
        try {
            if (mService != null) {
                mService.updateNotification();
            }
        } catch (RemoteException e) {
            HwLog.error(TAG, "updateNotification: " + e.getMessage());
        }
    }

    /**
     * Pauses when the service reports playback in progress; otherwise resumes only if the cached
     * broadcast state is 2 (paused). A stopped state, for example 0, is ignored rather than
     * restarting playback.
     */
    public void doPauseResume() {
        try {
            if (mService != null) {
                if (mService.isPlaying()) {
                    mService.pause();
                } else if (mPlayingState == 2) {
                    mService.play();
                } else {
                    HwLog.warn(TAG, "doPauseResume: Ignore");
                }
            }
        } catch (RemoteException e) {
            HwLog.error(TAG, "doPauseResume: " + e.getMessage());
        }
    }

    /**
     * Like the other service wrappers below, this logs and returns when no connection exists, and
     * logs a RemoteException instead of throwing it.
     */
    public void stop() {
        if (mService == null) {
            HwLog.error(TAG, "stop mService == null");
            return;
        }
        try {
            mService.stop();
        } catch (RemoteException e) {
            HwLog.error(TAG, "stop error:" + e.getMessage());
        }
    }

    public void setModifiedByCode(boolean modifiedByCode) {
        if (mService == null) {
            HwLog.error(TAG, "setModifiedByCode mService == null");
            return;
        }
        try {
            mService.setModifiedByCode(modifiedByCode);
        } catch (RemoteException e) {
            HwLog.error(TAG, "setModifiedByCode error:" + e);
        }
    }

    public void pause() {
        if (mService == null) {
            HwLog.error(TAG, "pause mService == null");
            return;
        }
        try {
            mService.pause();
        } catch (RemoteException e) {
            HwLog.error(TAG, "pause error:" + e);
        }
    }

    public String getPreviousPlayPath() {
        return this.mPreviousPlayPath;
    }

    public void setOutputFile(String file) {
        mOutputFilePath = file;
    }

    public String getOutputFile() {
        return mOutputFilePath;
    }

    public void startPlayback(String playbackPath) {
        startPlayback(playbackPath, false);
    }

    /**
     * Playback starts asynchronously: the current file is stopped, the new one is opened, and
     * PlayCallback.onPrepared later calls play when the service reports it ready.
     */
    public void startPlayback(String playbackPath, boolean fromExternalApp) {
        HwLog.info(TAG, "startPlayback");
        if (mService == null || TextUtils.isEmpty(playbackPath)) {
            HwLog.error(TAG, "startPlayback mService == null; path = " + playbackPath);
            return;
        }

        // The external-app flag is set before the service call, so it stays set even if opening
        // fails.
        NotificationHelper.getInstance().setPlayFromOtherApp(fromExternalApp);
        try {
            mPreviousPlayPath = playbackPath;
            mService.stop();
            mService.openFile(playbackPath, mPlayCallback);
        } catch (IllegalStateException | IndexOutOfBoundsException | RemoteException e) {
            HwLog.error(TAG, "couldn't start playback: " + e.getMessage());
        }
    }

    public void addPlayPreparedListener(OnPlayPreparedListener listener) {
        synchronized (mPlayPreparedListeners) {
            mPlayPreparedListeners.add(listener);
        }
    }

    public void removePlayPreparedListener(OnPlayPreparedListener listener) {
        synchronized (mPlayPreparedListeners) {
            mPlayPreparedListeners.remove(listener);
        }
    }

    public void addSeekCompletedListener(OnSeekCompletedListener listener) {
        synchronized (mSeekCompletedListeners) {
            mSeekCompletedListeners.add(listener);
        }
    }

    public void removeSeekCompletedListener(OnSeekCompletedListener listener) {
        synchronized (mSeekCompletedListeners) {
            mSeekCompletedListeners.remove(listener);
        }
    }

    /**
     * Copies the set under its lock so listeners run without holding it and may add or remove
     * themselves during the callback without disturbing the iteration.
     */
    private void notifyPlayPreparedListeners() {
        Set<OnPlayPreparedListener> set = new HashSet<>(16);
        synchronized (mPlayPreparedListeners) {
            set.addAll(mPlayPreparedListeners);
        }

        for (OnPlayPreparedListener listener : set) {
            listener.onPrepared();
        }
    }

    private void notifySeekCompletedListeners() {
        Set<OnSeekCompletedListener> set = new HashSet<>(16);
        synchronized (mSeekCompletedListeners) {
            set.addAll(mSeekCompletedListeners);
        }

        for (OnSeekCompletedListener listener : set) {
            listener.onSeekCompleted();
        }
    }

    /**
     * Wraps the listener so the service's next prepared callback reaches only this listener and
     * does not trigger play the way PlayCallback does.
     */
    public void setAudioStreamType(OnPlayPreparedListener listener) {
        if (mService == null) {
            HwLog.error(TAG, "setAudioStreamType mService == null");
            return;
        }

        try {
            mService.setAudioStreamType(new OnModeChangedListener(listener));
        } catch (RemoteException e) {
            HwLog.error(TAG, "setAudioStreamType. " + e.getClass());
        }
    }

    public String getPlayingFilePath() {
        if (mService == null) {
            HwLog.error(TAG, "getPlayingFilePath mService == null");
            return null;
        }

        try {
            return mService.getPath();
        } catch (RemoteException e) {
            HwLog.error(TAG, "getPlayingFilePath. " + e.getClass());
            return null;
        }
    }

    /**
     * Returns 0 when the service is missing or fails, so callers cannot tell that case from a real
     * position of 0.
     */
    public long getPlayingPosition() {
        if (mService == null) {
            HwLog.error(TAG, "getPlayingPosition mService == null");
            return 0;
        }

        try {
            return mService.position();
        } catch (RemoteException e) {
            HwLog.error(TAG, "getPlayingPosition. " + e.getClass());
            return 0;
        }
    }

    /**
     * Returns the value the service gives for the seek; 0 if there is no service or the call
     * fails.
     */
    public long seek(long timeMills) {
        if (mService == null) {
            HwLog.error(TAG, "seek mService == null");
            return 0;
        }

        try {
            return mService.seek(timeMills);
        } catch (RemoteException e) {
            HwLog.error(TAG, "seek error : " + e.getClass());
            return 0;
        }
    }

    /**
     * The null check sits inside the try here, unlike the other getters, but the results match: 0
     * when no service or on RemoteException.
     */
    public long getPlayingDuration() {
        try {
            if (mService == null) {
                HwLog.error(TAG, "getPlayingDuration mService == null");
                return 0;
            }
            return mService.duration();
        } catch (RemoteException e) {
            HwLog.error(TAG, "getPlayingDuration. " + e.getClass());
            return 0;
        }
    }

    public int getPlayingState() {
        return mPlayingState;
    }

    public void setPlayingState(int playingState) {
        this.mPlayingState = playingState;
    }

    /**
     * Working covers state 1 (playing) and state 2 (paused); states 0, 3 and 4 count as not
     * working.
     */
    public boolean isWorking() {
        return mPlayingState == 1 ||
                mPlayingState == 2;
    }

    public boolean isPlaying() {
        return mPlayingState == 1;
    }

    public FileInfo getFileInfo(String filePath) {
        return PlaySessionManager.getInstance().getFileInfo(filePath);
    }

    /**
     * Returns false without starting tag entry when PlaySessionManager reports a tag inserted
     * within one second of startTime; otherwise it begins entry for the stored path and returns
     * true.
     */
    public boolean beginAddMultiTagWork(Context context, EditText editText, long startTime, String filePath) {
        mStartTime = startTime;
        mFilePath = filePath;
        if (isInOneSecondInsertTag(startTime)) {
            return false;
        }
        PlaySessionManager.getInstance().beginAddTag(mFilePath, mStartTime, context, editText);
        return true;
    }

    public boolean isInOneSecondInsertTag(long insertTagTime) {
        return PlaySessionManager.getInstance().isInOneSecondInsertTag(insertTagTime);
    }

    public void finishAddMultiTagWork(boolean isCancel) {
        PlaySessionManager.getInstance().finishAddMultiTagWork(isCancel);
    }

    public void initTempContent() {
        PlaySessionManager.getInstance().initTempContent();
    }

    public boolean isDialogShowing() {
        return PlaySessionManager.getInstance().isDialogShowing();
    }

    public void deleteTag(long startTime, String filePath) {
        PlaySessionManager.getInstance().deleteTag(startTime, filePath);
    }

    public List<String> getCurTags(String filePath) {
        return PlaySessionManager.getInstance().getCurTags(filePath);
    }

    public interface OnPlayStateChangedListener {
        void onPlayStateChanged(int newState);
    }

    /**
     * Receives the play-state broadcast, caches the new state, passes it to state listeners and
     * ties phone-state listening to whether playback is active.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // The state extra defaults to 0 (stopped) when missing, and it is cached before the
            // action is checked.
            int playState = IntentUtils.getExtraInt(intent, "state", 0);
            setPlayingState(playState);
            if (PLAYSTATE_CHANGED_ACTION.equals(action)) {
                // A snapshot is taken for the same reason as in notifyPlayPreparedListeners.
                Set<OnPlayStateChangedListener> set = new HashSet<>(16);
                synchronized (mPlayStateChangedListeners) {
                    set.addAll(mPlayStateChangedListeners);
                }

                for (OnPlayStateChangedListener listener : set) {
                    listener.onPlayStateChanged(playState);
                }

                // Phone-state listening starts on the first broadcast of state 1 and stops on 0, 3
                // or 4; state 2 keeps it unchanged. For example, states 1, 2, 0 give register,
                // nothing, unregister.
                if (!mIsPhoneStateReceiverRegistered && playState == 1) {
                    mIsPhoneStateReceiverRegistered = true;
                    RecorderExclusion.getInstance().registerPhoneStateListener();
                } else if (mIsPhoneStateReceiverRegistered && (playState == 3
                        || playState == 0
                        || playState == 4)) {
                    mIsPhoneStateReceiverRegistered = false;
                    RecorderExclusion.getInstance().unRegisterPhoneStateListener();
                } else {
                    HwLog.debug(TAG, "onReceive: do nothing");
                }
            }
        }
    };

    public interface OnPlayPreparedListener {
        void onPrepared();
    }

    public interface OnSeekCompletedListener {
        void onSeekCompleted();
    }

    public interface TagCallback {
        void onTagAdd ();
    }

    /**
     * Adding a callback that is already present does nothing, so each callback is called at most
     * once per tag.
     */
    public synchronized void registerTagCallback(TagCallback callback) {
        if (mTagCallbacks == null) {
            mTagCallbacks = new ArrayList<>(16);
        }

        if (!mTagCallbacks.contains(callback)) {
            mTagCallbacks.add(callback);
        }
    }

    /**
     * The contains check makes removing an unknown or null-list callback a no-op.
     */
    public synchronized void unregisterTagCallback(TagCallback callback) {
        if (mTagCallbacks != null && mTagCallbacks.contains(callback)) {
            mTagCallbacks.remove(callback);
        }
    }

    /**
     * Runs the callbacks while holding the controller's monitor, the same lock that register and
     * unregister take.
     */
    public synchronized void notifyOnTagAdd () {
        HwLog.info(TAG, "notifyOnTagAdd. ");
        if (mTagCallbacks != null) {
            for (TagCallback callback : mTagCallbacks) {
                callback.onTagAdd();
            }
        }
    }

    /**
     * Service callback used for files opened through startPlayback: preparation starts playback
     * automatically.
     */
    private class PlayCallback extends IPlayCallback.Stub {
        @Override
        public void onPrepared() throws RemoteException {
            // play is requested before the prepared listeners run, so they are notified after
            // playback has been asked to start.
            if (mService != null) {
                mService.play();
            }
            notifyPlayPreparedListeners();
        }

        @Override
        public void onSeekCompleted() throws RemoteException {
            notifySeekCompletedListeners();
        }
    }

    /**
     * Service callback for setAudioStreamType: preparation is passed only to the wrapped listener,
     * while seek completion still goes to every seek listener.
     */
    private class OnModeChangedListener extends IPlayCallback.Stub {
        OnPlayPreparedListener mPreparedListener;

        OnModeChangedListener(OnPlayPreparedListener listener) {
            mPreparedListener = listener;
        }

        @Override
        public void onPrepared() throws RemoteException {
            if (mPreparedListener != null) {
                mPreparedListener.onPrepared();
            }
        }

        @Override
        public void onSeekCompleted() throws RemoteException {
            notifySeekCompletedListeners();
        }
    }

    /**
     * Connection handed to bindService; it publishes the service proxy to the controller and then
     * passes each event on to the caller's optional connection.
     */
    private class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Overwrites any proxy set by an earlier connection, since all bindings share one
            // field.
            mService = IPlaybackService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The caller's callback runs first and the proxy is cleared afterwards.
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            mService = null;
        }
    }

    /**
     * Handle returned by bindToService; unbindFromService needs it to find the connection it
     * belongs to.
     */
    public static class ServiceToken {
        ContextWrapper mWrappedContext;

        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }
}
