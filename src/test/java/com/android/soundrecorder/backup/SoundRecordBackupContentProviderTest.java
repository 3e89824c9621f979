/*
 * Checks the backup provider end to end through the app's ContentResolver. backup_query lists
 * table URIs, and each one is queried into ContentValues. The same rows are then inserted again
 * between backup_recover_start and backup_recover_complete. The sync and awaitDatabase helpers
 * wait on the database executor so that later table reads see finished work. listed reads the file
 * names that FileListCache hands its listeners after a refresh.
 */
package com.android.soundrecorder.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speechcommon.SpeechResult;
import com.huawei.soundrecorder.model.local.SpeechDao;
import com.huawei.soundrecorder.testing.Recordings;
import com.huawei.soundrecorder.util.AppExecutors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Backup and restore provider, driven as the phone's backup app does: backup_query and a query of each table on the
 * old phone; backup_recover_start, an insert of each row, the files and backup_recover_complete on the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundRecordBackupContentProviderTest {
    /**
     * Table URIs are this authority plus "/" and the table name, as in PROVIDER + "/speech".
     */
    private static final Uri PROVIDER = Uri.parse("content://com.huawei.soundrecorder.backupProvider");
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        // The backup permission is granted here so that backup_query passes. The refusal test
        // denies it again to see the provider throw.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, "com.huawei.soundrecorder.permission.BACKUP");
    }

    /** Brings the app's database in step with the recordings folder, as it does on start, and waits for it. */
    private static void sync() throws Exception {
        // Queues the folder-to-table update on the database executor; awaitDatabase then waits for
        // it.
        NormalRecorderDatabaseHelper.getInstance().startRecordUpdateThread();
        awaitDatabase();
    }

    /** Waits for the database work queued so far and the work that queues behind it (one executor thread). */
    private static void awaitDatabase() throws Exception {
        // Runs two no-op rounds. The first completes once everything already queued has run.
        // Anything that work queued in the meantime lands behind the first round, so the second
        // round waits for it. One round would miss that follow-on work.
        for (int i = 0; i < 2; i++) {
            CompletableFuture.runAsync(() -> { }, AppExecutors.databaseExecutor()).get(10, TimeUnit.SECONDS);
        }
    }

    /** The names of the recordings the list gets when it refreshes. */
    private static List<String> listed() throws Exception {
        CompletableFuture<List<FileInfo>> shown = new CompletableFuture<>();
        // The first list delivered completes the future; complete ignores any later delivery.
        FileListCache.OnChangedListener listener = shown::complete;
        FileListCache.getInstance().addOnRecordChangedListener(listener);
        try {
            FileListCache.getInstance().refresh(0, true);
            return shown.get(10, TimeUnit.SECONDS).stream().map(FileInfo::getFileName).sorted()
                    .collect(Collectors.toList());
        } finally {
            // Removed in finally so that a timeout does not leave this listener on the shared
            // cache for later tests.
            FileListCache.getInstance().removeOnRecordChangedListener(listener);
        }
    }

    /**
     * Reads every column of every row into ContentValues, the same form resolver.insert takes back
     * on restore.
     */
    private List<ContentValues> query(String uri) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(Uri.parse(uri), null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    private static String speechOf(List<ContentValues> speech, File recording) {
        // get throws NoSuchElementException when no speech row names this path, which fails the
        // test.
        return speech.stream().filter(row -> recording.getPath().equals(row.getAsString("file_path"))).findFirst()
                .get().getAsString("speech_text");
    }

    @Test
    public void backupRestoresOnNewPhoneBesideAClashingRecording() throws Exception {
        File recording = Recordings.place("20240101_120000.m4a", 3000);
        // Kept so the old phone's file can be written back once the rows are inserted.
        byte[] backedUp = Files.readAllBytes(recording.toPath());
        // Gives the recording its normal_record_table row, which the backup below must return.
        sync();
        SpeechDao.getInstance().saveSpeechRecord(new SpeechResult.Builder().setFilePath(recording.getPath())
                .setEndTime(1000).setResult("hello").build(), true);

        // The same version 11 is passed back to backup_recover_start. The refusal test shows that
        // 12 is refused.
        Bundle query = resolver.call(PROVIDER, "backup_query", "backup", null);
        assertEquals(11, query.getInt("version"));
        // LinkedHashMap keeps uri_list order, so the restore inserts tables in the order the
        // backup listed them.
        Map<String, List<ContentValues>> backup = new LinkedHashMap<>();
        for (String uri : query.getStringArrayList("uri_list")) {
            backup.put(uri, query(uri));
        }
        assertEquals(1, backup.get(PROVIDER + "/normal_record_table").size());
        assertEquals("hello", speechOf(backup.get(PROVIDER + "/speech"), recording));
        // each counted row comes back (the tables may hold rows of earlier tests: one database per process)
        int rows = query.getStringArrayList("uri_list_need_count").stream().mapToInt(uri -> backup.get(uri).size()).sum();

        // the new phone: nothing of the old one, but a recording of the same name
        recording.delete();
        // Drops the old row, so the new phone's table starts without the backed-up recording.
        sync();
        // The local file's bytes are kept so they can be found again under the Rename_ name after
        // the restore.
        byte[] local = Files.readAllBytes(Recordings.place("20240101_120000.m4a", 5000).toPath());
        sync();

        Bundle extras = new Bundle();
        extras.putInt("version", 11);
        // Set to the byte count of the one backed-up recording that is copied over.
        extras.putLong("copy_sd_file_size", backedUp.length);
        assertTrue(resolver.call(PROVIDER, "backup_recover_start", null, extras).getBoolean("permit"));
        for (Map.Entry<String, List<ContentValues>> table : backup.entrySet()) {
            for (ContentValues row : table.getValue()) {
                // Each row goes back to the URI it was read from, in backup order.
                resolver.insert(Uri.parse(table.getKey()), row);
            }
        }
        // This write lands on the local recording's path. The local bytes can only survive under
        // Rename_, as asserted below, if the provider moved that file before this point.
        Files.write(recording.toPath(), backedUp);
        Bundle complete = resolver.call(PROVIDER, "backup_recover_complete", null, null);
        // Waits for database work queued by the completion before the list and the speech table
        // are read.
        awaitDatabase();

        assertEquals(0, complete.getInt("fail_count"));
        // success_count must equal the sum taken over uri_list_need_count, so rows of URIs outside
        // that list do not add to it.
        assertEquals(rows, complete.getInt("success_count"));
        // Both the restored recording and the renamed local one are listed, sorted by name.
        assertEquals(List.of("20240101_120000.m4a", "Rename_20240101_120000.m4a"), listed());
        assertArrayEquals(local, Files.readAllBytes(new File(recording.getParent(), "Rename_20240101_120000.m4a").toPath()));
        // The speech text follows the restored file at its original path.
        assertEquals("hello", speechOf(query(PROVIDER + "/speech"), recording));
    }

    @Test
    public void callerWithoutPermissionAndTooNewBackupAreRefused() {
        Bundle extras = new Bundle();
        // 12 is above the version 11 that backup_query reports.
        extras.putInt("version", 12);
        Bundle start = resolver.call(PROVIDER, "backup_recover_start", null, extras);
        assertFalse(start.getBoolean("permit"));
        // A refused start still returns a uri_list, which is empty.
        assertTrue(start.getStringArrayList("uri_list").isEmpty());

        // Denied after the start call, so only backup_query meets the missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("com.huawei.soundrecorder.permission.BACKUP");
        assertThrows(SecurityException.class, () -> resolver.call(PROVIDER, "backup_query", "backup", null));
    }

    @Test
    public void backupOlderThanVersion9IsConverted() throws Exception {
        // the backup app copies the file to Sounds; the row still names the old Recordings folder
        File file = Recordings.place("20200101_120000.m4a", 3000);
        // Swaps the Sounds folder for Recordings. The row must be rewritten to the file's real
        // path to match sounds below.
        String old = file.getPath().replace("/Sounds/", "/Recordings/");
        Bundle extras = new Bundle();
        // 8 is below 9, which takes the conversion path.
        extras.putInt("version", 8);
        resolver.call(PROVIDER, "backup_recover_start", null, extras);
        ContentValues record = new ContentValues();
        record.put("_data", old);
        record.put("title", file.getName());
        // file_size goes in as a string here.
        record.put("file_size", String.valueOf(file.length()));
        record.put("duration", 3000);
        record.put("record_mode", 4);
        resolver.insert(Uri.parse(PROVIDER + "/normal_record_table"), record);
        ContentValues speech = new ContentValues();
        speech.put("file_path", old);
        speech.put("speech_text", "dropped");
        resolver.insert(Uri.parse(PROVIDER + "/speech"), speech);
        Bundle complete = resolver.call(PROVIDER, "backup_recover_complete", null, null);
        awaitDatabase();

        // Counts one success although two rows were inserted; the speech row for the old path is
        // dropped, as checked last.
        assertEquals(1, complete.getInt("success_count"));
        String sounds = file.getPath();
        ContentValues restored = query(PROVIDER + "/normal_record_table").stream()
                .filter(row -> sounds.equals(row.getAsString("_data"))).findFirst().get();
        // record_mode 4 from the old backup comes back as 5.
        assertEquals(5, (int) restored.getAsInteger("record_mode"));
        // transfer_voice is filled with the converted path.
        assertEquals(sounds, restored.getAsString("transfer_voice"));
        assertTrue(query(PROVIDER + "/speech").stream().noneMatch(row -> sounds.equals(row.getAsString("file_path"))));
    }
}
