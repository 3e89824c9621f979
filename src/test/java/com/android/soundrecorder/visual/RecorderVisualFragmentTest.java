package com.android.soundrecorder.visual;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.android.soundrecorder.MultiPlayer;
import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.speech.widget.WaveformPlayAndEditorSurfaceView;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.testing.Recordings;
import com.huawei.soundrecorder.testing.ShadowSpeedMediaPlayer;
import com.huawei.soundrecorder.testing.VisualScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeedMediaPlayer.class)
public class RecorderVisualFragmentTest {
    @Test
    public void playPauseAndSeekOnTheWaveform() throws Exception {
        File file = Recordings.place("20240101_120000.m4a", 10000);
        VisualScreen screen = VisualScreen.open(file, true, false);
        PlayController player = PlayController.getInstance();
        VisualScreen.until(player::isPlaying);
        assertEquals(file.getPath(), player.getPlayingFilePath());
        View play = screen.activity.findViewById(R.id.visual_play);
        assertEquals(screen.activity.getString(R.string.record_pause_btn), play.getContentDescription());

        play.performClick();
        VisualScreen.until(() -> player.getPlayingState() == 2);
        assertEquals(screen.activity.getString(R.string.visual_play), play.getContentDescription());

        // A slow drag of 200 px to the left moves the cursor on, and the player with it.
        WaveformPlayAndEditorSurfaceView wave = screen.activity.findViewById(R.id.visual_wave_view);
        long before = player.getPlayingPosition();
        VisualScreen.drag(wave, 300, 100);
        assertEquals(before + wave.margin2Time(200), player.getPlayingPosition());

        play.performClick();
        VisualScreen.until(player::isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long position = player.getPlayingPosition();
        VisualScreen.until(() -> wave.getCurrentTime() >= position);
    }

    @Test
    public void speedCyclesThroughTheFourSpeeds() throws Exception {
        VisualScreen screen = VisualScreen.open(Recordings.place("20240101_120001.m4a", 10000), true, false);
        PlayController player = PlayController.getInstance();
        VisualScreen.until(player::isPlaying);
        View speed = screen.activity.findViewById(R.id.visual_speed);
        speed.performClick();
        assertEquals(1.5f, speed(), 0f);
        // Paused, the next speed is only kept, and applied when playing goes on.
        screen.activity.findViewById(R.id.visual_play).performClick();
        VisualScreen.until(() -> player.getPlayingState() == 2);
        speed.performClick();
        assertEquals(1.5f, speed(), 0f);
        screen.activity.findViewById(R.id.visual_play).performClick();
        VisualScreen.until(player::isPlaying);
        assertEquals(2.0f, speed(), 0f);
        speed.performClick();
        assertEquals(0.5f, speed(), 0f);
        speed.performClick();
        assertEquals(1.0f, speed(), 0f);
    }

    private static float speed() {
        MediaPlayer player = ReflectionHelpers.getField(MultiPlayer.getInstance(), "mMediaPlayer");
        return player.getPlaybackParams().getSpeed();
    }
}
