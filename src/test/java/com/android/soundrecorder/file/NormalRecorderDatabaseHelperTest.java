/*
 * Checks that the thread started by startRecordUpdateThread writes the recordings folder into
 * normal_record_table and hands the same set to FileListCache listeners. update clears the
 * captured list, moves the clock past the cache's refresh throttle, starts the thread, waits for a
 * new list and drains database work. table reads the table directly so that both views can be
 * compared. A settings file under the folder's .backup directory supplies record mode and related
 * columns for new files.
 */
package com.android.soundrecorder.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.huawei.soundrecorder.testing.Background;
import com.huawei.soundrecorder.testing.Idling;
import com.huawei.soundrecorder.testing.Recordings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Keeping the file list in step with disk: the update thread brings normal_record_table and FileListCache's list in
 * line with the recordings folder.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalRecorderDatabaseHelperTest {
    private final NormalRecorderDatabaseHelper mHelper = NormalRecorderDatabaseHelper.getInstance();
    /**
     * volatile because the listener writes it off the test thread while Idling.await reads it.
     */
    private volatile List<FileInfo> mList;
    private final FileListCache.OnChangedListener mListener = list -> mList = list;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Added before each test and removed after it, since FileListCache is a shared instance.
        FileListCache.getInstance().addOnRecordChangedListener(mListener);
        // the app's start sets up the storage paths in the background
        assertTrue(Idling.await(() -> RemainingTimeCalculator.getExternalStorage() != null));
    }

    @After
    public void tearDown() {
        FileListCache.getInstance().removeOnRecordChangedListener(mListener);
    }

    /**
     * Starts the update thread as the folder observer does and waits for the list it hands to the listeners.
     */
    private void update() throws Exception {
        // Cleared so the wait below only ends on a list delivered by this update.
        mList = null;
        // FileListCache drops a refresh that comes within 400 ms of the last one
        Background.advanceClock(Duration.ofSeconds(1));
        mHelper.startRecordUpdateThread();
        assertTrue(Idling.await(() -> mList != null));
        // Lets database work still queued after the list was handed out finish before table reads
        // it.
        Background.drainDatabase();
    }

    private static Map<String, Long> durations(List<FileInfo> infos) {
        // Keyed by path; toMap throws if two entries share a path.
        return infos.stream().collect(Collectors.toMap(FileInfo::getFilePath, FileInfo::getDuration));
    }

    private Map<String, Long> table() {
        return durations(mHelper.queryNormalTable(mHelper.getReadableDatabase()));
    }

    @Test
    public void updateThreadKeepsTableAndListInStepWithTheFolder() throws Exception {
        // Canonical paths are used because the keys compared are the paths the table and list
        // hold.
        String m4a = Recordings.place("20240101_120000.m4a", 5000).getCanonicalPath();
        String amr = Recordings.place("20240101_130000.amr", 7000).getCanonicalPath();
        // A zero-length file, which should appear in neither the table nor the list.
        File empty = new File(FileUtils.getRecordDirAbsPath(), "20240101_140000.m4a");
        empty.createNewFile();
        update();
        for (Map<String, Long> found : List.of(table(), durations(mList))) {
            assertEquals(5000L, (long) found.get(m4a));
            assertEquals(7000L, (long) found.get(amr));
            assertFalse(found.containsKey(empty.getCanonicalPath()));
        }

        // After this delete, the next update drops the row from both the table and the list.
        new File(m4a).delete();
        update();
        for (Map<String, Long> found : List.of(table(), durations(mList))) {
            assertFalse(found.containsKey(m4a));
            assertEquals(7000L, (long) found.get(amr));
        }
    }

    @Test
    public void newFileTakesItsSettingsFromTheBackupFile() throws Exception {
        File file = Recordings.place("20240102_120000.m4a", 3000);
        File backup = new File(FileUtils.getRecordDirAbsPath() + ".backup/recordmode.txt");
        backup.getParentFile().mkdirs();
        // Holds one line per file with fields split by ';': the path first, then values of which
        // the test checks record mode 5, angle path /a/angle, uploaded flag 1 and transfer voice
        // /a/voice.
        Files.write(backup.toPath(), (file.getCanonicalPath() + ";5;0;/a/angle;1;/a/voice;0;\n").getBytes());
        try {
            update();
        } finally {
            // Deleted in finally so that later updates do not read it.
            backup.delete();
        }
        FileInfo row = mHelper.getRecIdFileInfo(file.getCanonicalPath());
        assertEquals(5L, row.getRecordMode());
        assertEquals("/a/angle", row.getAnglePath());
        assertEquals(1L, row.getIsFileUploaded());
        assertEquals("/a/voice", row.getTransferVoice());
        // The cache's own database lookup must give the same record mode.
        assertEquals(5, FileListCache.getInstance().getRecordModeFromDb(file.getCanonicalPath()));
    }
}
