package com.huawei.soundrecorder.testing;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric's MediaPlayer keeps no playback parameters (getPlaybackParams gives null): this one keeps the last set,
 * as a device does, so the playback speed can be read back. Use with @Config(shadows = ShadowSpeedMediaPlayer.class).
 */
@Implements(MediaPlayer.class)
public class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
    private PlaybackParams mParams = new PlaybackParams().setSpeed(1.0f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return mParams;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        mParams = params;
    }
}
