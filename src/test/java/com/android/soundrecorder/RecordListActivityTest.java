/*
 * Drives RecordListActivity through Robolectric with recordings placed on a fake device store,
 * checking rows, sorting, playback, rename, delete, share, search, selection mode and the
 * entrances to other screens. setUp grants permissions, moves the clock a minute past boot with
 * frames paused, and connects playback and the media store before any test builds the activity.
 * Each test then calls launch or launchWithTwo, which must run before list is used. Helpers find
 * rows by name once the list has no pending layout, and reach the menu through whichever HwToolbar
 * is shown. After each UI action they go through Idling so dialogs and asynchronous reloads settle
 * before the assertions.
 */
package com.android.soundrecorder;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.soundrecorder.visual.RecorderVisualActivity;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.local.FileInfoDao;
import com.huawei.soundrecorder.testing.CallRecorder;
import com.huawei.soundrecorder.testing.DeviceMediaStore;
import com.huawei.soundrecorder.testing.Idling;
import com.huawei.soundrecorder.testing.ListRows;
import com.huawei.soundrecorder.testing.NewProcessRunner;
import com.huawei.soundrecorder.testing.PlaybackServiceBinding;
import com.huawei.soundrecorder.testing.Recordings;

import huawei.android.widget.HwToolbar;
import huawei.android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recordings list as the launcher shows it. Each test runs in a new process (the app's singletons start afresh).
 */
@RunWith(NewProcessRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class RecordListActivityTest {
    /** 2020-09-13 and 2023-11-15, at noon UTC so the shown day is the same in every time zone. */
    private static final long OLD_TIME = 1_599_998_400_000L;
    private static final long NEW_TIME = 1_700_049_600_000L;
    /** 2021-06-15, noon UTC. */
    private static final long MID_TIME = 1_623_758_400_000L;

    /**
     * The Robolectric application, used for permissions, string lookups and comparing started
     * components.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both stay null until launch assigns them, so helpers touching list need a launch first.
     */
    private RecordListActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // Granted before any activity is built, so every launch below starts with storage and
        // microphone access already given.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // A phone starts the app in touch mode (no focused search field), some time after boot (FileListCache drops
        // refreshes within 400 ms of elapsedRealtime 0); frames run as the clock advances.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Sixty seconds is 60000 ms, well past the 400 ms window after elapsedRealtime 0.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        ShadowChoreographer.setPaused(true);
        // Installed here, ahead of every launch in the tests below.
        PlaybackServiceBinding.connect();
        DeviceMediaStore.install();
    }

    /** Places a_old (5 s) and b_new (65 s), starts the launcher and waits for both rows. */
    private File[] launchWithTwo() throws Exception {
        // Durations are in milliseconds: 5000 shows as 00:05 and 65000 as 01:05 in the rows.
        File old = Recordings.place("a_old.m4a", 5000);
        // The modification times set the date column and the newest-first order, b_new above
        // a_old.
        old.setLastModified(OLD_TIME);
        File neu = Recordings.place("b_new.m4a", 65000);
        neu.setLastModified(NEW_TIME);
        launch();
        // At least two rather than exactly two, because callers may place more files first and
        // then wait for their own count.
        Idling.until(() -> laidOut() && names().size() >= 2);
        return new File[]{old, neu};
    }

    private void launch() {
        // setup() takes the activity through create, start, resume and visible before the list is
        // looked up.
        activity = Robolectric.buildActivity(RecordListActivity.class).setup().get();
        list = activity.findViewById(android.R.id.list);
    }

    /** Whether the rows are those of the list's adapter (the list is set again when the pinyin task is done). */
    private boolean laidOut() {
        // A list with no layout requested has laid out rows from its current adapter, so names
        // read after this match the data.
        return !list.isLayoutRequested();
    }

    private List<String> names() {
        return ListRows.names(list);
    }

    private View row(String name) {
        // Waits for layout and the row together, then looks the row up again rather than keeping a
        // view that a relayout could replace.
        Idling.until(() -> laidOut() && find(name) != null);
        return find(name);
    }

    private View find(String name) {
        return ListRows.row(list, name);
    }

    /**
     * Depth-first search for the first view of the given type that is shown; a hidden match is
     * passed over and its children are still searched, and null comes back if nothing matches.
     */
    private static <T extends View> T shown(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        // The instanceof check sits in the loop condition, so a plain View ends the loop at once
        // and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = shown(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Menu menu() {
        // Fails with a NullPointerException when no HwToolbar is shown, so it is only called once
        // the screen is up.
        return shown(activity.getWindow().getDecorView(), HwToolbar.class).getMenu();
    }

    /** Long-presses the row of name: selection mode with that one selected. */
    private void select(String name) {
        row(name).findViewById(R.id.layout_file_detail).performLongClick();
        // The condition is already true, so nothing is awaited beyond what Idling.until itself
        // runs before checking.
        Idling.until(() -> true);
    }

    private void menuAction(int id) {
        // performIdentifierAction returns false when the id is not in the menu or nothing handles
        // it, which fails the test here.
        assertTrue(menu().performIdentifierAction(id, 0));
        Idling.until(() -> true);
    }

    private static void confirm(AlertDialog dialog) {
        // The positive button is the confirming one in the rename and delete dialogs used below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idling.until(() -> true);
    }

    @Test
    public void listShowsNamesDatesDurationsNewestFirstAndSortsAsEachChoiceSays() throws Exception {
        // Placed before the launch, so the first load already holds three recordings; 3000 ms is
        // 00:03.
        Recordings.place("c_mid.m4a", 3000).setLastModified(MID_TIME);
        launchWithTwo();
        // launchWithTwo only waits for two rows, so the third is awaited here before the order is
        // checked.
        Idling.until(() -> laidOut() && names().size() == 3);

        // Newest first by modification time: b_new, then c_mid, then a_old.
        assertEquals(List.of("b_new", "c_mid", "a_old"), names());
        assertEquals("11/15/2023", ((TextView) row("b_new").findViewById(R.id.file_time)).getText().toString());
        // 65000 ms is 65 s, one minute and five seconds, shown as 01:05.
        assertEquals("01:05", ((TextView) row("b_new").findViewById(R.id.file_duration)).getText().toString());
        // The month and day carry no leading zero, while the durations are padded to two digits.
        assertEquals("9/13/2020", ((TextView) row("a_old").findViewById(R.id.file_time)).getText().toString());
        assertEquals("00:05", ((TextView) row("a_old").findViewById(R.id.file_duration)).getText().toString());
        assertFalse(activity.findViewById(R.id.label_no_record).isShown());

        // The sort dialog ticks the order shown; each choice lists the recordings in the order its label names.
        Map<String, List<String>> orders = Map.of("Newest first", List.of("b_new", "c_mid", "a_old"),
                "Oldest first", List.of("a_old", "c_mid", "b_new"), "By name", List.of("a_old", "b_new", "c_mid"));
        // Position 1 comes first, while the list is still newest first, so only then is the ticked
        // item checked against that label; positions 2 and 0 follow.
        for (int which : new int[] {1, 2, 0}) {
            menuAction(R.id.sort_record_files);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ListView items = dialog.getListView();
            if (which == 1) {
                assertEquals("Newest first", items.getItemAtPosition(items.getCheckedItemPosition()));
            }
            // The expected order is looked up by the label at that position, so the test needs the
            // positions' labels, not their indexes.
            String label = items.getItemAtPosition(which).toString();
            shadowOf(dialog).clickOnItem(which);
            // A label missing from the map gives null, which names() never equals, so the wait
            // cannot succeed.
            Idling.until(() -> laidOut() && names().equals(orders.get(label)));
        }
    }

    @Test
    public void emptyFolderShowsTheEmptyView() {
        // No recordings are placed here, so the folder is empty.
        launch();
        Idling.until(() -> activity.findViewById(R.id.label_no_record).isShown());
        assertTrue(names().isEmpty());
    }

    @Test
    public void tapOpensThePlaybackScreen() throws Exception {
        // Index 1 of launchWithTwo's result is b_new.
        File neu = launchWithTwo()[1];

        row("b_new").findViewById(R.id.layout_file_detail).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, RecorderVisualActivity.class), started.getComponent());
        // play_id carries the full file path, and should_play asks the playback screen to start at
        // once.
        assertEquals(neu.getPath(), started.getStringExtra("play_id"));
        assertTrue(started.getBooleanExtra("should_play", false));
    }

    @Test
    public void playButtonPlaysAndTheRowShowsIt() throws Exception {
        File neu = launchWithTwo()[1];

        row("b_new").findViewById(R.id.play).performClick();

        // Only the playing row shows layout_play; the wait also lets the asynchronous start reach
        // the row.
        Idling.until(() -> laidOut() && find("b_new").findViewById(R.id.layout_play).isShown());
        // PlayController is a singleton, fresh here because each test runs in its own process.
        assertTrue(PlayController.getInstance().isPlaying());
        assertEquals(neu.getPath(), PlayController.getInstance().getPlayingFilePath());
        // The play button's content description switches to the pause label while that file plays.
        assertEquals(app.getString(R.string.pause_record_file), row("b_new").findViewById(R.id.play).getContentDescription());
        assertFalse(row("a_old").findViewById(R.id.layout_play).isShown());
    }

    @Test
    public void renameRefusesEmptyAndUsedNamesThenRenamesFileAndRow() throws Exception {
        File old = launchWithTwo()[0];
        select("a_old");
        menuAction(R.id.rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.rename);
        // The field is prefilled with the name without its .m4a extension.
        assertEquals("a_old", name.getText().toString());

        name.setText("");
        // An empty name gives msg_input_nothing and the dialog stays open.
        confirm(dialog);
        assertEquals(app.getString(R.string.msg_input_nothing), ShadowToast.getTextOfLatestToast());
        name.setText("b_new");
        // b_new is already taken by the other recording, so msg_name_in_use is shown instead.
        confirm(dialog);
        assertEquals(app.getString(R.string.msg_name_in_use), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // After both refusals the dialog is still open and the file is untouched, so the same
        // field is reused.
        assertTrue(old.exists());

        name.setText("c_renamed");
        confirm(dialog);
        // The rename keeps the .m4a extension and the folder.
        File renamed = new File(old.getParent(), "c_renamed.m4a");
        Idling.until(() -> laidOut() && names().contains("c_renamed"));
        assertFalse(dialog.isShowing());
        assertFalse(old.exists());
        assertTrue(renamed.exists());
        // FileInfoDao's record moves with the file: found under the new path, gone under the old.
        assertNotNull(FileInfoDao.getInstance().getRecIdFileInfo(renamed.getPath()));
        assertNull(FileInfoDao.getInstance().getRecIdFileInfo(old.getPath()));
    }

    @Test
    public void deleteOneThenAllInSelectionMode() throws Exception {
        // Placed without a set modification time, unlike the two from launchWithTwo.
        File third = Recordings.place("c_third.m4a", 3000);
        File[] files = launchWithTwo();
        Idling.until(() -> laidOut() && names().size() == 3);
        select("a_old");
        menuAction(R.id.delete);
        // Delete asks first; the positive button confirms it.
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        Idling.until(() -> laidOut() && names().size() == 2);
        assertFalse(names().contains("a_old"));
        assertFalse(files[0].exists());
        // Deleting removes the FileInfoDao record as well as the file.
        assertNull(FileInfoDao.getInstance().getRecIdFileInfo(files[0].getPath()));

        select("b_new");
        // With one of the two remaining rows selected, select all selects both.
        menuAction(R.id.selectall);
        menuAction(R.id.delete);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        // Once nothing is left, the empty view takes the list's place.
        Idling.until(() -> activity.findViewById(R.id.label_no_record).isShown());
        assertFalse(files[1].exists());
        assertFalse(third.exists());
        assertTrue(names().isEmpty());
    }

    @Test
    public void shareSendsTheSelectedRecordings() throws Exception {
        launchWithTwo();
        select("a_old");
        // One of two is selected, so select all makes it two.
        menuAction(R.id.selectall);
        menuAction(R.id.share);
        // Sharing starts its chooser later, so the test waits for it to be queued.
        Idling.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<String> shared = new ArrayList<>();
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            shared.add(uri.getLastPathSegment());
        }
        // The streams follow the list's newest-first order, not the order of selection.
        assertEquals(List.of("b_new.m4a", "a_old.m4a"), shared);
    }

    @Test
    public void searchFiltersAndShowsNoResult() throws Exception {
        launchWithTwo();
        SearchView search = shown(activity.getWindow().getDecorView(), SearchView.class);
        // setUp keeps touch mode, so nothing is focused until the field is asked for focus here.
        search.requestFocus();

        // Passing false sets the query without submitting; "old" matches only a_old.
        search.setQuery("old", false);
        Idling.until(() -> laidOut() && names().equals(List.of("a_old")));

        // No name contains "zzz", so the list empties and none_search_result is shown.
        search.setQuery("zzz", false);
        Idling.until(() -> laidOut() && names().isEmpty());
        assertTrue(activity.findViewById(R.id.none_search_result).isShown());
    }

    @Test
    public void longPressSelectsAndMenuFollowsTheCount() throws Exception {
        launchWithTwo();
        // The app bar title doubles as the selection counter.
        TextView title = activity.findViewById(R.id.uistubs_appbar_title);
        select("a_old");
        assertTrue(((CheckBox) row("a_old").findViewById(R.id.select_file_CheckBox)).isChecked());
        assertEquals("1 selected", title.getText().toString());
        // With exactly one selected, rename is available.
        assertTrue(menu().findItem(R.id.rename).isEnabled());

        // The first tap after the long press selects too (it used to be swallowed as the long press's click).
        row("b_new").findViewById(R.id.layout_file_detail).performClick();
        // With two selected, rename and detail are off and share stays on.
        Idling.until(() -> "2 selected".contentEquals(title.getText()));
        assertFalse(menu().findItem(R.id.rename).isEnabled());
        assertFalse(menu().findItem(R.id.detail).isEnabled());
        assertTrue(menu().findItem(R.id.share).isEnabled());

        // When every row is already selected, select all clears the selection, so the title shows
        // select_nothing and delete turns off.
        menuAction(R.id.selectall);
        assertEquals(app.getString(R.string.Actionbar_Selectview_select_nothing), title.getText().toString());
        assertFalse(menu().findItem(R.id.delete).isEnabled());

        // Back leaves selection mode, hiding the delete item and the row checkboxes.
        activity.onBackPressed();
        Idling.until(() -> !menu().findItem(R.id.delete).isVisible());
        assertFalse(row("a_old").findViewById(R.id.select_file_CheckBox).isShown());
    }

    @Test
    public void startForOneRecordingOpensIt() throws Exception {
        File old = Recordings.place("a_old.m4a", 5000);
        // play_id holds the full path, the same extra the list uses when a row is tapped.
        Intent intent = new Intent(app, RecordListActivity.class).putExtra("play_id", old.getPath());

        activity = Robolectric.buildActivity(RecordListActivity.class, intent).setup().get();

        // The list forwards straight to RecorderVisualActivity with the same path.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, RecorderVisualActivity.class), started.getComponent());
        assertEquals(old.getPath(), started.getStringExtra("play_id"));
    }

    @Test
    public void callEntranceOpensTheCallList() throws Exception {
        // The call recorder source is installed before launch, so the first load can show its
        // card.
        CallRecorder.install(app);
        CallRecorder.place("call_1.m4a", 7000);
        launchWithTwo();
        // The call card is added asynchronously, so the test waits for it to appear.
        Idling.until(() -> laidOut() && activity.findViewById(R.id.call_card_view) != null);

        activity.findViewById(R.id.call_card_view).findViewById(R.id.layout_file_detail).performClick();

        // The call list is a fragment with the tag call_record_list, added on the tap.
        Idling.until(() -> activity.getSupportFragmentManager().findFragmentByTag("call_record_list") != null);
        View callList = activity.getSupportFragmentManager().findFragmentByTag("call_record_list").getView();
        ListView callRows = callList.findViewById(android.R.id.list);
        // Its rows come from the call recorder folder, here just call_1.
        Idling.until(() -> !callRows.isLayoutRequested() && ListRows.names(callRows).equals(List.of("call_1")));
        // While the call list is shown, the main list is hidden; back brings it back.
        Idling.until(() -> !list.isShown());
        activity.onBackPressed();
        Idling.until(() -> list.isShown());
    }

    @Test
    public void recordButtonOpensTheRecordScreen() {
        // The battery is set to 80 % before launch.
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        launch();

        activity.findViewById(R.id.record_start_button_img).performClick();

        // The record screen is SoundRecorderInner, started with the Start action.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, SoundRecorderInner.class), started.getComponent());
        assertEquals("com.android.soundrecorder.Start", started.getAction());
    }
}
