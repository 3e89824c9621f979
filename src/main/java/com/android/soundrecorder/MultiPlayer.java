/*
 * A process-wide singleton that wraps one MediaPlayer for playing recordings and reports
 * preparation and seek completion to an IPlayCallback. init must run before setDataSource, which
 * installs the caller's listeners and starts asynchronous preparation. The initialized flag is set
 * only when onPrepared arrives, and position reports a real value only while it is set. stop
 * resets the player and clears the flag, while release also frees and drops the MediaPlayer, so
 * init must be called again before the player is used. On error code 100 the internal error
 * listener forwards to the caller's listener, then swaps in a fresh, unconfigured player.
 */
package com.android.soundrecorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.RemoteException;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.visual.IPlayCallback;

import java.io.IOException;

public class MultiPlayer {
    /**
     * Marked volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile MultiPlayer sInstance;
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private MediaPlayer.OnErrorListener mErrorListener;
    private MediaPlayer mMediaPlayer;
    private IPlayCallback mPlayCallback;
    /**
     * Set only by preparedListener; cleared by stop and by error 100. position returns -1 while
     * this is false.
     */
    private boolean mIsInitialized = false;
    /**
     * Marks the player ready before notifying the callback, so isInitialized is already true
     * inside onPrepared. A RemoteException from the callback is logged, not rethrown.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override // android.media.MediaPlayer.OnPreparedListener
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (mediaPlayer == null) {
                return;
            }
            MultiPlayer.this.mIsInitialized = true;
            HwLog.info("MultiPlayer", "onPrepared mediaPlayer.getDuration() = " + mediaPlayer.getDuration());
            try {
                if (MultiPlayer.this.mPlayCallback != null) {
                    MultiPlayer.this.mPlayCallback.onPrepared();
                }
            } catch (RemoteException e) {
                HwLog.error("MultiPlayer", "RemoteException error:" + e.getClass());
            }
        }
    };
    /**
     * Codes other than 100 are only logged. Returning true in every case tells MediaPlayer the
     * error was handled, so the completion listener is not invoked for it.
     */
    private MediaPlayer.OnErrorListener mInternalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override // android.media.MediaPlayer.OnErrorListener
        public boolean onError(MediaPlayer mediaPlayer, int errorType, int errorValue) {
            HwLog.warn("MultiPlayer", "onError: what = " + errorType + "; extra = " + errorValue);
            if (errorType != 100) {
                HwLog.debug("MultiPlayer", "Error: " + errorType + "," + errorValue);
                return true;
            }
            MultiPlayer.this.mIsInitialized = false;
            if (MultiPlayer.this.mErrorListener != null) {
                MultiPlayer.this.mErrorListener.onError(mediaPlayer, errorType, errorValue);
            }
            // The new player has no data source, listeners or wake mode, so setDataSource is
            // required before playing again.
            MultiPlayer.this.mMediaPlayer.release();
            MultiPlayer.this.mMediaPlayer = new MediaPlayer();
            return true;
        }
    };
    private final MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = mediaPlayer -> {
        IPlayCallback iPlayCallback = this.mPlayCallback;
        if (iPlayCallback != null) {
            try {
                iPlayCallback.onSeekCompleted();
            } catch (RemoteException e) {
                HwLog.error("MultiPlayer", "onSeekComplete: error");
            }
        }
    };

    private MultiPlayer() {
    }

    public static MultiPlayer getInstance() {
        if (sInstance == null) {
            synchronized (MultiPlayer.class) {
                if (sInstance == null) {
                    sInstance = new MultiPlayer();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each call replaces the player reference and sets its wake mode using the application context
     * from AppUtils.
     */
    public void init() {
        this.mMediaPlayer = new MediaPlayer();
        this.mMediaPlayer.setWakeMode(AppUtils.getApp(), 1);
    }

    public boolean isPlaying() {
        MediaPlayer mediaPlayer = this.mMediaPlayer;
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * The result of setDataSourceImpl is dropped here. Callers learn that the player is ready only
     * through IPlayCallback.onPrepared or the caller's error listener.
     */
    public void setDataSource(Context context, String path, IPlayCallback iPlayCallback, MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener) {
        this.mPlayCallback = iPlayCallback;
        this.mCompletionListener = completionListener;
        this.mErrorListener = errorListener;
        setDataSourceImpl(context, path);
    }

    private boolean setDataSourceImpl(Context context, String path) {
        // The prepared listener is attached before prepareAsync, so preparation cannot finish
        // without reaching preparedListener.
        this.mMediaPlayer.setOnPreparedListener(this.preparedListener);
        try {
            if (path.startsWith("content://")) {
                this.mMediaPlayer.setDataSource(context, Uri.parse(path));
            } else {
                this.mMediaPlayer.setDataSource(path);
            }
            // Stream type 0 (voice call) routes audio to the earpiece when the handset preference
            // is on; otherwise type 3 (music) plays through the normal output.
            if (PreferenceUtil.getInstance().getHandset()) {
                this.mMediaPlayer.setAudioStreamType(0);
            } else {
                this.mMediaPlayer.setAudioStreamType(3);
            }
            this.mMediaPlayer.prepareAsync();
            this.mMediaPlayer.setOnCompletionListener(this.mCompletionListener);
            this.mMediaPlayer.setOnErrorListener(this.mInternalErrorListener);
            this.mMediaPlayer.setOnSeekCompleteListener(this.mSeekCompleteListener);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            HwLog.error("MultiPlayer", "setDataSourceImpl: " + e.getClass());
            return false;
        }
    }

    public boolean isInitialized() {
        return this.mIsInitialized;
    }

    public void start() {
        this.mMediaPlayer.start();
        // Volume is forced to full on start and again on stop, so no earlier volume change carries
        // over.
        this.mMediaPlayer.setVolume(1.0f, 1.0f);
    }

    public void stop() {
        this.mMediaPlayer.setVolume(1.0f, 1.0f);
        // reset returns the player to the idle state, which is needed before a new data source can
        // be set.
        this.mMediaPlayer.reset();
        this.mIsInitialized = false;
    }

    public void release() {
        // The null check lets release be called repeatedly; stop runs first so the initialized
        // flag is also cleared.
        if (this.mMediaPlayer == null) {
            return;
        }
        stop();
        this.mMediaPlayer.release();
        this.mMediaPlayer = null;
    }

    public void pause() {
        this.mMediaPlayer.pause();
    }

    public long duration() {
        return this.mMediaPlayer.getDuration();
    }

    public long position() {
        if (this.mIsInitialized) {
            return this.mMediaPlayer.getCurrentPosition();
        }
        return -1L;
    }

    /**
     * Narrows the position to int milliseconds for seekTo. Completion arrives later through
     * mSeekCompleteListener, and the requested value is returned rather than the actual position.
     */
    public long seek(long whereto) {
        try {
            this.mMediaPlayer.seekTo((int) whereto);
        } catch (ClassCastException e) {
            HwLog.error("MultiPlayer", "seek ClassCastException = " + e.getClass());
        }
        return whereto;
    }

    /**
     * Speed 1.5, for example, plays 50% faster. Zero or negative speeds are rejected. setSpeed
     * changes the current PlaybackParams, which are then applied in one call.
     */
    public void speedPlay(float speed) {
        if (speed <= 0.0f) {
            HwLog.error("MultiPlayer", "speed should positive");
            return;
        }
        MediaPlayer mediaPlayer = this.mMediaPlayer;
        if (mediaPlayer != null) {
            try {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                this.mMediaPlayer.setPlaybackParams(params.setSpeed(speed));
            } catch (IllegalStateException e) {
                HwLog.error("MultiPlayer", "internal player engine may has not been initialized.");
            }
        }
    }
}
