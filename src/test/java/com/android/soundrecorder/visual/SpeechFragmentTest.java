/*
 * Checks the transcript page of the detail screen, which reads speech rows from
 * NormalRecorderDatabaseHelper. Each test lets the update thread register the placed file, sets
 * the file's speech flag, and only then opens VisualScreen, so that the screen sees the flag on
 * open. The first test follows playback highlighting and stores an edited row encrypted. The
 * second retries a failed conversion while offline, which sends the user to wireless settings.
 */
package com.android.soundrecorder.visual;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speech.model.SpeechManager;
import com.android.soundrecorder.speechcommon.SpeechResult;
import com.android.soundrecorder.voicetext.util.EncryptUtil;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.local.LrcRowCursor;
import com.huawei.soundrecorder.testing.Connectivity;
import com.huawei.soundrecorder.testing.Recordings;
import com.huawei.soundrecorder.testing.ShadowSpeedMediaPlayer;
import com.huawei.soundrecorder.testing.VisualScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.huawei.soundrecorder.testing.NewProcessRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(NewProcessRunner.class)
@Config(shadows = ShadowSpeedMediaPlayer.class)
public class SpeechFragmentTest {
    @Test
    public void transcriptFollowsPlaybackAndIsEdited() throws Exception {
        File file = Recordings.place("20240103_120000.m4a", 60000);
        NormalRecorderDatabaseHelper db = NormalRecorderDatabaseHelper.getInstance();
        // A converted recording: found by the app, then its row says it has text, and three speech rows of 5 s each.
        db.startRecordUpdateThread();
        // The speech flag can only be set once the file's row exists, so this waits for the update
        // thread.
        VisualScreen.until(() -> db.getRecIdFileInfo(file.getPath()) != null);
        db.updateSpeechFlag(file.getPath(), 2);
        String[] texts = {"Good morning.", "The agenda first.", "Then questions."};
        // Rows start at 0, 5000 and 10000 ms, and each ends 4900 ms after its start.
        for (int i = 0; i < texts.length; i++) {
            db.saveSpeechRecord(new SpeechResult.Builder().setFilePath(file.getPath()).setStartTime(i * 5000L)
                    .setEndTime(i * 5000L + 4900).setResult(texts[i]).build());
        }
        VisualScreen screen = VisualScreen.open(file, false, false);
        ListView rows = screen.activity.findViewById(R.id.speech_list_view);
        VisualScreen.until(() -> rows.getChildCount() == 3);
        // Item 0 of the pager is the transcript page.
        assertEquals(0, ((CustomViewPager) screen.activity.findViewById(R.id.visual_view_pager)).getCurrentItem());
        assertEquals(texts[1], text(rows, 1));
        PlayController player = PlayController.getInstance();
        screen.activity.findViewById(R.id.visual_play).performClick();
        // The row being played is the highlighted one.
        VisualScreen.until(() -> player.getPlayingPosition() >= 5000
                && SpeechManager.getInstance().getCurrentHighlightStartTime() == player.getPlayingPosition() / 5000 * 5000);

        // Paused, a tap on a row opens the editor; the edit is stored encrypted and shown.
        screen.activity.findViewById(R.id.visual_play).performClick();
        VisualScreen.until(() -> player.getPlayingState() == 2);
        // A tap: the touched line of the row is what the editor shows, then the list's item click.
        long t = SystemClock.uptimeMillis();
        rows.getChildAt(2).findViewById(R.id.lrc_row_text)
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename)).setText("Then the questions.");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VisualScreen.until(() -> "Then the questions.".equals(text(rows, 2)));
        Cursor cursor = db.querySpeechsWithText(file.getPath());
        cursor.moveToPosition(2);
        LrcRowCursor row = new LrcRowCursor(cursor);
        // The stored iv column reads "keystore", the stored text differs from the edit, and
        // decrypting the row returns the edit.
        assertEquals("keystore", row.getString(row.getColumnIndex("iv")));
        assertNotEquals("Then the questions.", row.getString(row.getColumnIndex("speech_text")));
        assertEquals("Then the questions.", EncryptUtil.getInstance().decryptTextFromCursor(row));
        cursor.close();
    }

    @Test
    public void failedConversionRetriedOfflineOpensTheNetworkSettings() throws Exception {
        File file = Recordings.place("20240104_120000.m4a", 60000);
        NormalRecorderDatabaseHelper db = NormalRecorderDatabaseHelper.getInstance();
        db.startRecordUpdateThread();
        VisualScreen.until(() -> db.getRecIdFileInfo(file.getPath()) != null);
        // The conversion failed: the error page shows, and a tap on its text retries.
        db.updateSpeechFlag(file.getPath(), -2);
        VisualScreen screen = VisualScreen.open(file, false, false);
        // Offline is set after open, so only the retry sees no network; confirming it starts the
        // wireless settings action from the application.
        Connectivity.offline();
        screen.activity.findViewById(R.id.recognize_error).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VisualScreen.idle();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.WIRELESS_SETTINGS", settings.getAction());
    }

    /**
     * Reads the shown text of the row at this child index.
     */
    private static String text(ListView rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.lrc_row_text)).getText().toString();
    }
}
