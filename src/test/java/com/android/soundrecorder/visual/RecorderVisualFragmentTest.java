/*
 * Exercises the recording detail screen end to end: VisualScreen opens a placed recording, and the
 * tests pass the first flag when they expect playback to start and the second for the trim editor.
 * PlayController, MultiPlayer and NormalRecorderDatabaseHelper are singletons that every step
 * reads, so each test class runs in a fresh process under NewProcessRunner. Playback, file writes
 * and list updates land asynchronously, so checks poll with VisualScreen.until instead of
 * asserting at once. ShadowSpeedMediaPlayer backs the playback speed that speed() reads.
 */
package com.android.soundrecorder.visual;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.soundrecorder.MultiPlayer;
import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speech.widget.WaveformPlayAndEditorSurfaceView;
import com.android.soundrecorder.speechcommon.SpeechResult;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.sample.DataSource;
import com.huawei.soundrecorder.testing.Recordings;
import com.huawei.soundrecorder.testing.ShadowSpeedMediaPlayer;
import com.huawei.soundrecorder.testing.VisualScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.huawei.soundrecorder.testing.NewProcessRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(NewProcessRunner.class)
@Config(shadows = ShadowSpeedMediaPlayer.class)
public class RecorderVisualFragmentTest {
    @Test
    public void playPauseAndSeekOnTheWaveform() throws Exception {
        File file = Recordings.place("20240101_120000.m4a", 10000);
        VisualScreen screen = VisualScreen.open(file, true, false);
        PlayController player = PlayController.getInstance();
        // Playback starts on its own after open, so the path is read only once playing.
        VisualScreen.until(player::isPlaying);
        assertEquals(file.getPath(), player.getPlayingFilePath());
        View play = screen.activity.findViewById(R.id.visual_play);
        String pause = screen.activity.getString(R.string.record_pause_btn);
        // While playing, the play button's description is the pause text; the tests read the
        // button's state from it.
        VisualScreen.until(() -> pause.equals(play.getContentDescription()));

        play.performClick();
        // State 2, together with the play description, marks the paused player.
        VisualScreen.until(() -> player.getPlayingState() == 2
                && screen.activity.getString(R.string.visual_play).equals(play.getContentDescription()));

        // A slow drag of 200 px to the left moves the cursor on, and the player with it.
        WaveformPlayAndEditorSurfaceView wave = screen.activity.findViewById(R.id.visual_wave_view);
        // The player is paused here, so only the drag can change its position.
        long before = player.getPlayingPosition();
        // From x 300 to x 100 is 200 px to the left, which moves the position later by
        // margin2Time(200).
        VisualScreen.drag(wave, 300, 100);
        assertEquals(before + wave.margin2Time(200), player.getPlayingPosition());

        play.performClick();
        VisualScreen.until(player::isPlaying);
        // Two seconds of main-looper time let the waveform cursor advance; it must catch up to the
        // position read afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long position = player.getPlayingPosition();
        VisualScreen.until(() -> wave.getCurrentTime() >= position);
    }

    @Test
    public void speedCyclesThroughTheFourSpeeds() throws Exception {
        // Speeds cycle 1.0, 1.5, 2.0, 0.5, then back to 1.0.
        VisualScreen screen = VisualScreen.open(Recordings.place("20240101_120001.m4a", 10000), true, false);
        PlayController player = PlayController.getInstance();
        VisualScreen.until(player::isPlaying);
        View speed = screen.activity.findViewById(R.id.visual_speed);
        speed.performClick();
        assertEquals(1.5f, speed(), 0f);
        // Paused, the next speed is only kept, and applied when playing goes on.
        screen.activity.findViewById(R.id.visual_play).performClick();
        VisualScreen.until(() -> player.getPlayingState() == 2);
        // Paused, this click picks 2.0, but the player still reports 1.5 until playing resumes.
        speed.performClick();
        assertEquals(1.5f, speed(), 0f);
        screen.activity.findViewById(R.id.visual_play).performClick();
        VisualScreen.until(() -> speed() == 2.0f);
        speed.performClick();
        assertEquals(0.5f, speed(), 0f);
        speed.performClick();
        assertEquals(1.0f, speed(), 0f);
    }

    /**
     * Reads the speed applied on the MediaPlayer inside MultiPlayer, not what the button shows.
     */
    private static float speed() {
        MediaPlayer player = ReflectionHelpers.getField(MultiPlayer.getInstance(), "mMediaPlayer");
        return player.getPlaybackParams().getSpeed();
    }

    @Test
    public void trimWritesTheKeptPartBesideTheRecording() throws Exception {
        // A 10-second WAV, so the end handle sits at 10000 ms.
        File file = Recordings.placeWav("20240104_120000.wav", 10);
        // A tag at 6000 ms; after trimming, its start must move earlier by the trimmed amount.
        MultiTag tag = new MultiTag(null, file.getPath(), 6000);
        tag.getTextTag().setContent("1");
        NormalRecorderDatabaseHelper.getInstance().insertTag(file.getPath(), tag);
        // The trim writes beside the source with suffix _1.
        File cut = new File(file.getParent(), "20240104_120000_1.wav");
        Recordings.register(cut.getPath(), 8000);
        VisualScreen screen = VisualScreen.open(file, false, true);
        WaveformPlayAndEditorSurfaceView wave = screen.activity.findViewById(R.id.visual_wave_view);
        assertEquals(10000, wave.getEndHandleTime());
        // The waveform holds one volume frame per frame time of the recording.
        VisualScreen.until(() -> ReflectionHelpers.getField(wave, "mVolumes") != null);
        float frameTime = ReflectionHelpers.getField(wave, "mVolumeFrameTime");
        // One volume frame per frame time: with a frame time of 40 ms, 10000 / 40 gives 250
        // frames.
        assertEquals(Math.round(10000 / frameTime), ((DataSource) ReflectionHelpers.getField(wave, "mVolumes")).length());
        // The start handle dragged to the right.
        float handle = (float) ReflectionHelpers.callInstanceMethod(wave, "time2X",
                ReflectionHelpers.ClassParameter.from(long.class, 0L))
                - (int) ReflectionHelpers.getField(wave, "mTouchSpaceWidth") / 2f;
        VisualScreen.drag(wave, handle, handle + 60);
        long start = wave.getStartHandleTime();
        assertTrue(start > 1000);

        // A successful save finishes the activity.
        shadowOf(screen.activity).clickMenuItem(R.id.visual_edit_save);
        VisualScreen.until(screen.activity::isFinishing);
        // A 44-byte header plus 32 bytes per kept millisecond: with start 1500, 44 + 8500 * 32 =
        // 272044 bytes.
        assertEquals(44 + (10000 - start) * 32, cut.length());
        List<MultiTag> tags = NormalRecorderDatabaseHelper.getInstance().getTagList(cut.getPath());
        // With start 1500, the tag moves from 6000 to 4500 ms.
        assertEquals(6000 - start, tags.get(0).getStartInSession());
        // The list learns of the new file (PlaybackService watches the folder).
        VisualScreen.until(() -> VisualScreen.find(screen.listModel, cut.getPath()).isPresent());
    }

    @Test
    public void trimThatFailsLeavesNoFileAndStaysInTheEditor() throws Exception {
        // No WAV header inside: the cut fails.
        File file = Recordings.place("20240104_130000.wav", 10000);
        VisualScreen screen = VisualScreen.open(file, false, true);
        shadowOf(screen.activity).clickMenuItem(R.id.visual_edit_save);
        VisualScreen.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.activity.getString(R.string.visual_edit_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(file.getParent(), "20240104_130000_1.wav").exists());
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void renameThenDeleteTheShownRecording() throws Exception {
        File file = Recordings.place("20240105_120000.m4a", 5000);
        VisualScreen screen = VisualScreen.open(file, true, false);
        VisualScreen.until(PlayController.getInstance()::isPlaying);
        // The rename dialog reuses the R.id.rename field; the new name keeps the .m4a extension.
        shadowOf(screen.activity).clickMenuItem(R.id.rename);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename)).setText("Meeting");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VisualScreen.idle();
        File renamed = new File(file.getParent(), "Meeting.m4a");
        assertTrue(renamed.exists());
        assertEquals("Meeting", screen.activity.getTitle());
        // The fragment now points at the renamed file, and the list model picks the new path up.
        assertEquals(renamed.getPath(), screen.fragment.getFilePatch());
        VisualScreen.until(() -> VisualScreen.find(screen.listModel, renamed.getPath()).isPresent());

        // Confirming delete removes the file, finishes the screen and drops the path from the
        // list.
        shadowOf(screen.activity).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VisualScreen.idle();
        assertFalse(renamed.exists());
        assertTrue(screen.activity.isFinishing());
        VisualScreen.until(() -> !VisualScreen.find(screen.listModel, renamed.getPath()).isPresent());
    }

    @Test
    public void shareAsAudioTextDocumentAndClipboard() throws Exception {
        File file = Recordings.place("20240106_120000.m4a", 5000);
        NormalRecorderDatabaseHelper db = NormalRecorderDatabaseHelper.getInstance();
        // The update thread must first create the recording's row, because updateSpeechFlag and
        // saveSpeechRecord act on that path's entry.
        db.startRecordUpdateThread();
        VisualScreen.until(() -> db.getRecIdFileInfo(file.getPath()) != null);
        db.updateSpeechFlag(file.getPath(), 2);
        db.saveSpeechRecord(new SpeechResult.Builder().setFilePath(file.getPath()).setStartTime(0).setEndTime(4000)
                .setResult("Hello there.").build());
        VisualScreen screen = VisualScreen.open(file, false, false);
        ShadowActivity activity = shadowOf(screen.activity);

        // Row 0 shares the audio stream, row 1 the transcript as text, and row 2 a .txt written
        // under the external cache's text folder.
        Intent audio = share(screen, 0);
        assertEquals("audio/amr", audio.getType());
        assertTrue(audio.hasExtra(Intent.EXTRA_STREAM));
        assertTrue(share(screen, 1).getStringExtra(Intent.EXTRA_TEXT).endsWith("Hello there."));
        Intent document = share(screen, 2);
        assertEquals("text/plain", document.getType());
        File txt = new File(screen.activity.getExternalCacheDir(), "text/20240106_120000.txt");
        assertTrue(new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).endsWith("Hello there."));

        activity.clickMenuItem(R.id.visual_copy_text);
        VisualScreen.until(() -> screen.activity.getSystemService(ClipboardManager.class).hasPrimaryClip());
        assertTrue(screen.activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText()
                .toString().endsWith("Hello there."));
    }

    /**
     * Share menu, row of the share dialog: the intent inside the chooser that the app starts.
     */
    private static Intent share(VisualScreen screen, int row) {
        // Clicks share, then the chosen row of the share dialog.
        shadowOf(screen.activity).clickMenuItem(R.id.share);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(row);
        Intent[] started = new Intent[1];
        // Polls the started activities until one appears, and keeps it once found; the app wraps
        // the real intent in a chooser.
        VisualScreen.until(() -> started[0] != null || (started[0] = shadowOf(screen.activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
