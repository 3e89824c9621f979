/*
 * Plays recordings on the visual screen and drives its tag list. The first test adds, orders,
 * renames, deletes and seeks to tags, and checks that the tag backup file follows a rename. The
 * second fills a picture tag from a camera result. Each UI step is followed by VisualScreen.idle
 * or an until wait. Results are checked both in the list and in the database through
 * NormalRecorderDatabaseHelper. Both tests run with ShadowSpeedMediaPlayer as a configured shadow.
 */
package com.huawei.soundrecorder.widget.taglist.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.speech.widget.WaveformPlayAndEditorSurfaceView;
import com.android.soundrecorder.visual.ImageMemoryCacheManager;
import com.android.soundrecorder.visual.MultiTag;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.testing.Recordings;
import com.huawei.soundrecorder.testing.ShadowSpeedMediaPlayer;
import com.huawei.soundrecorder.testing.VisualScreen;

import huawei.android.widget.SwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.huawei.soundrecorder.testing.NewProcessRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(NewProcessRunner.class)
@Config(shadows = ShadowSpeedMediaPlayer.class)
public class TagListFragmentTest {
    @Test
    public void tagsWhilePlaying() throws Exception {
        File file = Recordings.place("20240102_120000.m4a", 60000);
        VisualScreen screen = VisualScreen.open(file, true, false);
        PlayController player = PlayController.getInstance();
        WaveformPlayAndEditorSurfaceView wave = screen.activity.findViewById(R.id.visual_wave_view);
        View tagButton = screen.activity.findViewById(R.id.visual_tag);
        // A text tag (long press) at 6 s, then back 4 s on the waveform and a mark tag (press).
        VisualScreen.until(() -> wave.getCurrentTime() >= 6000);
        // Long press opens a dialog with a rename field; its positive button saves the typed text
        // as the tag.
        tagButton.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename)).setText("Intro");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        VisualScreen.drag(wave, 100, 300);
        // Waits for the tag button to be enabled again after the drag before pressing it.
        VisualScreen.until(tagButton::isEnabled);
        tagButton.performClick();

        ListView list = screen.page(TagListFragment.class).getListView();
        // Two rows: the text tag and the mark.
        VisualScreen.until(() -> list.getChildCount() == 2);
        // The latest time comes first (MultiTag sorts in descending time).
        MultiTag text = (MultiTag) list.getItemAtPosition(0);
        MultiTag mark = (MultiTag) list.getItemAtPosition(1);
        // The mark is type 0 with the content "1", and the text tag is type 1 with its typed name;
        // the mark is earlier in the session because it was placed after seeking back.
        assertEquals(0, mark.getTagType());
        assertEquals("1", mark.getTextTag().getContent());
        assertEquals(1, text.getTagType());
        assertEquals("Intro", text.getTextTag().getContent());
        assertTrue(mark.getStartInSession() < text.getStartInSession());
        assertEquals(2, tags(file).size());

        // Rename the mark, delete the text tag, and a tap on the mark's time seeks there.
        click(list.getChildAt(1).findViewById(R.id.tag_surface));
        // Tapping the mark's row surface opens a dialog with the same rename field.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename)).setText("Chorus");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Row 0 is the text tag, since the latest comes first; dragging its swipe layout from x
        // 250 to 50 opens it to expose the delete image.
        SwipeLayout row = list.getChildAt(0).findViewById(R.id.tag_swipe_layout);
        VisualScreen.drag(row, 250, 50);
        VisualScreen.until(() -> row.getOpenStatus() == SwipeLayout.Status.Open);
        click(list.getChildAt(0).findViewById(R.id.imgdelete));
        VisualScreen.until(() -> list.getCount() == 1);
        // The renamed mark is now stored with type 1, the type the text tag had, and with the new
        // content.
        List<MultiTag> stored = tags(file);
        assertEquals(1, stored.size());
        assertEquals("Chorus", stored.get(0).getTextTag().getContent());
        assertEquals(1, stored.get(0).getTagType());

        screen.activity.findViewById(R.id.visual_play).performClick();
        // Waits for playing state 2 before tapping the row's time.
        VisualScreen.until(() -> player.getPlayingState() == 2);
        click(list.getChildAt(0).findViewById(R.id.current_show_time));
        // mark still holds the start read before the rename, and the tap must seek exactly there.
        VisualScreen.until(() -> player.getPlayingPosition() == mark.getStartInSession());

        // Renamed with a "$" in the name: the tag backup's lines name the new file.
        File backup = new File(FileUtils.getRecordDirAbsPath(),
                ".backup/" + ImageMemoryCacheManager.hashKeyForDisk(file.getPath()) + "_tag.txt");
        // The backup lives in the record dir's .backup folder, named by hashKeyForDisk of the
        // recording path plus _tag.txt, so a rename also changes the backup's name.
        VisualScreen.until(backup::exists);
        // Renames the recording through the screen's menu item.
        shadowOf(screen.activity).clickMenuItem(R.id.rename);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename)).setText("Chorus $ take");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        File renamed = new File(file.getParent(), "Chorus $ take.m4a");
        assertTrue(renamed.exists());
        File renamedBackup = new File(backup.getParent(),
                ImageMemoryCacheManager.hashKeyForDisk(renamed.getPath()) + "_tag.txt");
        // The backup under the new hashed name must contain the new path, "$" included.
        assertTrue(new String(Files.readAllBytes(renamedBackup.toPath())).contains(renamed.getPath()));
    }

    @Test
    public void pictureTagFromTheCamera() throws Exception {
        File file = Recordings.place("20240102_130000.m4a", 60000);
        VisualScreen screen = VisualScreen.open(file, true, false);
        PlayController player = PlayController.getInstance();
        // Waits for playback to run before tagging.
        VisualScreen.until(player::isPlaying);
        View tagButton = screen.activity.findViewById(R.id.visual_tag);
        VisualScreen.until(tagButton::isEnabled);
        tagButton.performClick();
        ListView list = screen.page(TagListFragment.class).getListView();
        VisualScreen.until(() -> list.getChildCount() == 1);

        // A tag without a picture shows no thumbnail.
        assertFalse(list.getChildAt(0).findViewById(R.id.photo_tag).isShown());

        click(list.getChildAt(0).findViewById(R.id.tag_surface));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        click(dialog.findViewById(R.id.img_camera_wrapper));
        // Takes the request the camera wrapper started; its request code 1 is what receiveResult
        // later answers to.
        ShadowActivity.IntentForResult camera = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's file provider authority.
        assertEquals("com.android.soundrecorder.files", output.getAuthority());
        // The camera app writes the picture into the file behind the URI (Sounds/.pictures), then answers.
        File[] shot = new File(FileUtils.getRecordDirAbsPath(), ".pictures").listFiles((d, n) -> n.endsWith(".jpg"));
        // Exactly one .jpg must already exist in .pictures after the tap, and the test fills it as
        // a camera would.
        assertEquals(1, shot.length);
        try (OutputStream out = new FileOutputStream(shot[0])) {
            // A 64×48 bitmap saved as JPEG at quality 90 gives a decodable picture.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with null data, so the picture shown must come from the output file rather
        // than the result intent.
        shadowOf(screen.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        VisualScreen.idle();
        // The tag page got the result: the dialog shows the picture.
        assertTrue(((ImageView) dialog.findViewById(R.id.img_camera)).getDrawable() instanceof BitmapDrawable);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        String picture = tags(file).get(0).getPicTag().getContent();
        // Stored as the canonical path of the file that was written.
        assertEquals(shot[0].getCanonicalPath(), picture);
        // The row shows the picture's thumbnail.
        VisualScreen.until(() -> list.getChildAt(0).findViewById(R.id.photo_tag).isShown());
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.photo_tag);
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Every tap is followed by idle so that posted work finishes before the next step.
     */
    private static void click(View view) {
        view.performClick();
        VisualScreen.idle();
    }

    /**
     * Reads the tags for a path directly from the database, bypassing the list adapter.
     */
    private static List<MultiTag> tags(File file) {
        return NormalRecorderDatabaseHelper.getInstance().getTagList(file.getPath());
    }
}
