/*
 * Backup and restore bridge for the recorder's data. For backup, it exposes database tables and
 * three settings as cursors; for restore, it takes rows back through insert, rewriting file paths
 * (Recordings becomes Sounds, and an internal root can become the external one) and renaming
 * clashing files. call() drives the sequence: "backup_query" lists the URIs and file folders,
 * "backup_recover_start" stores the caller's data version and announced size, each row is then
 * passed to insert(), and "backup_recover_complete" renames moved files and reports counts.
 * Restore progress lives in a static map keyed by the calling process id, and restored paths
 * collect in mFilePathList until the next start or complete.
 */
package com.android.soundrecorder.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.soundrecorder.RecordController;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speech.PowerKitManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.android.soundrecorder.voicetext.util.EncryptUtil;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.PermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

/**
 * Serves one backup caller at a time per process id. Only query, insert and call do work: delete
 * and update report zero rows, and getType and openFile return null.
 */
public class SoundRecordBackupContentProvider extends ContentProvider {
    private static final String TAG = "RecordProvider";
    /**
     * With -1 as the no-match code, an unknown path falls to the default branch of query and
     * insert, so query returns null and insert does nothing.
     */
    private static final UriMatcher MATCHER = new UriMatcher(-1);
    private static final int BACKUP_METHOD_MATCH_CODE = 1;
    private static final int RECORD_TABLE_MATCH_CODE = 2;
    private static final int DIR_TABLE_MATCH_CODE = 3;
    private static final int ORDER_INFO_TABLE_MATCH_CODE = 4;
    private static final int SUB_ID_TABLE_MATCH_CODE = 5;
    private static final int RECORD_SP_MATCH_CODE = 6;
    private static final int RECOGNIZE_TABLE_MATCH_CODE = 7;
    private static final String ORDERINFO_TABLE_NAME = "T_OrderInfo";
    private static final String SUB_ID_TABLE_NAME = "T_SubID";
    /**
     * Replaced on every "backup_query" by the current storage root. The literal value only matters
     * if backupQuery runs without that refresh.
     */
    private String mStorePath = "/storage/emulated/0";
    /**
     * Turns true at the first "backup_query" whose arg is "backup", so removeRedundantData runs at
     * most once for each provider instance.
     */
    private AtomicBoolean mIsBackupSynchronized = new AtomicBoolean(false);
    /**
     * Holds each restored record's _data after the Recordings-to-Sounds rewrite but before any
     * storage-root change. getNewFile reads it to avoid names already claimed in this restore, and
     * addSecurityLabelForBackupFile labels each entry. It is cleared at both recover start and
     * complete.
     */
    private ArrayList<String> mFilePathList = new ArrayList();
    /**
     * Per-caller restore state, keyed by Binder.getCallingPid(). It is created lazily by
     * ensureResultMapAndResultValueExits, and an entry is removed in backupRecoverComplete.
     * Because it is static, every instance in the process shares it.
     */
    private static SparseArray<RecoveryResult> sResultMap;
    /**
     * Tally and settings for one caller's restore. The version and size are set at recover start,
     * the counts grow with each insert, and the count fields are read back at recover complete.
     */
    private static class RecoveryResult {
        /**
         * record file dataVersion
         */
        private int dataVersion;

        /**
         * recovery fail data count
         */
        private int mFailedInsertCount;

        /**
         * recovery success data count
         */
        private int mSuccessInsertCount;

        /**
         * size in bytes of the files to recover
         */
        private long mRecoverSize;

        /**
         * when recovery files to SD card, it need change path in DirectionTable and TagTable;
         * maps each old file path to its new file path
         */
        private Map<String, String> mNeedChangeFiles = new HashMap<>(16);
    }
    static {
        // Each backup path maps to a code that both query and insert switch on. The same path
        // strings appear in the URI lists that backupQuery and backupRecoverStart hand back.
        MATCHER.addURI("com.huawei.soundrecorder.backupProvider", "tag", BACKUP_METHOD_MATCH_CODE);
        MATCHER.addURI("com.huawei.soundrecorder.backupProvider", "normal_record_table", RECORD_TABLE_MATCH_CODE);
        MATCHER.addURI("com.huawei.soundrecorder.backupProvider", "speech", DIR_TABLE_MATCH_CODE);
        MATCHER.addURI("com.huawei.soundrecorder.backupProvider", ORDERINFO_TABLE_NAME, ORDER_INFO_TABLE_MATCH_CODE);
        MATCHER.addURI("com.huawei.soundrecorder.backupProvider", SUB_ID_TABLE_NAME, SUB_ID_TABLE_MATCH_CODE);
        MATCHER.addURI("com.huawei.soundrecorder.backupProvider", "shared_prefs", RECORD_SP_MATCH_CODE);
        MATCHER.addURI("com.huawei.soundrecorder.backupProvider", "recognize", RECOGNIZE_TABLE_MATCH_CODE);
    }

    /**
     * Does no setup. Storage roots are resolved lazily in getRecordCurrentFilepathString when a
     * backup query arrives.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Returns a fresh cursor over a fixed column list for each table path. The caller owns the
     * cursor and must close it. Speech text is decrypted on the way out, and shared_prefs yields a
     * one-row cursor built in memory.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        HwLog.info(TAG, "query: ");
        NormalRecorderDatabaseHelper databaseHelper = NormalRecorderDatabaseHelper.getInstance();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case BACKUP_METHOD_MATCH_CODE:
                cursor = db.rawQuery("SELECT type, time_in_session, content, picpath, copypicpach, _data FROM tag", null);
                break;
            case RECORD_TABLE_MATCH_CODE:
                cursor = db.rawQuery("SELECT title, _data, date_added, file_size, duration, record_mode, speech_text, angle_path, is_file_uploaded,transfer_voice, is_support_session_calibration FROM normal_record_table", null);
                break;
            case DIR_TABLE_MATCH_CODE:
                cursor = createSpeechCursor(db);
                break;
            case ORDER_INFO_TABLE_MATCH_CODE:
                cursor = db.rawQuery("SELECT  * FROM " + ORDERINFO_TABLE_NAME, null);
                break;
            case SUB_ID_TABLE_MATCH_CODE:
                cursor = db.rawQuery("SELECT  * FROM " + SUB_ID_TABLE_NAME, null);
                break;
            case RECORD_SP_MATCH_CODE:
                // Returns directly, so the preferences cursor skips the row-count log below.
                return backupSharedPreferences();
            case RECOGNIZE_TABLE_MATCH_CODE:
                cursor = db.rawQuery("SELECT file_path, task_id, file_uri, domain, state, consumed_order_id, create_time, engine_type FROM recognize", null);
                break;
            default:
                HwLog.warn(TAG, "query: unknown path.");
                break;
        }
        if (cursor != null) {
            HwLog.error(TAG, "query cursor.getCount() = " + cursor.getCount());
        }
        return cursor;
    }

    /**
     * Copies every speech row into a MatrixCursor so that keystore-encrypted text leaves as plain
     * text; try-with-resources closes the database cursor. The matrix keeps all ten queried column
     * names, but only seven values are added per row, so angle, role and role_priority come out
     * null. Any exception yields null instead of a partial cursor.
     */
    private Cursor createSpeechCursor(SQLiteDatabase db) {
        if (db == null) {
            HwLog.warn(TAG, "createSpeechCursor: db is null");
            return null;
        }
        try (Cursor speechCursor = db.rawQuery("SELECT file_path, start_time, end_time, speech_text, angle, role, text_index, hmac, iv, role_priority FROM speech", null)) {
            if (speechCursor == null) {
                HwLog.warn(TAG, "createSpeechCursor: cursor is null");
                return null;
            }
            MatrixCursor matrixCursor = new MatrixCursor(speechCursor.getColumnNames());
            while (speechCursor.moveToNext()) {
                String text = speechCursor.getString(speechCursor.getColumnIndex("speech_text"));
                String iv = speechCursor.getString(speechCursor.getColumnIndex("iv"));
                // Only rows whose iv marks keystore encryption are decrypted; all other text is
                // copied as stored.
                if (EncryptUtil.getInstance().isKeystoreEncryption(iv)) {
                    // The wrapper hands the decryptor the source cursor positioned on the current
                    // row.
                    text = EncryptUtil.getInstance().decryptTextFromCursor(new CursorWrapper(speechCursor));
                }
                matrixCursor.newRow().add("file_path", speechCursor.getString(speechCursor.getColumnIndex("file_path"))).add("start_time", Long.valueOf(speechCursor.getLong(speechCursor.getColumnIndex("start_time")))).add("end_time", Long.valueOf(speechCursor.getLong(speechCursor.getColumnIndex("end_time")))).add("speech_text", text).add("text_index", Long.valueOf(speechCursor.getLong(speechCursor.getColumnIndex("text_index")))).add("hmac", speechCursor.getString(speechCursor.getColumnIndex("hmac"))).add("iv", iv);
            }
            return matrixCursor;
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "createSpeechCursor: illegal");
            return null;
        } catch (Exception e2) {
            HwLog.error(TAG, "createSpeechCursor: error");
            return null;
        }
    }

    /**
     * Rewrites one path column in place. An absent key is left untouched, while a present null or
     * empty value becomes "" through replaceDirNameSounds.
     */
    private void changeDirRecordingsToSounds(ContentValues values, String key) {
        if (values.containsKey(key)) {
            values.put(key, replaceDirNameSounds(values.getAsString(key)));
        }
    }

    /**
     * Always returns the given uri, whether or not a row was stored. Success and failure are
     * recorded only in the caller's RecoveryResult counts.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        RemainingTimeCalculator remainingTimeCalculator = RemainingTimeCalculator.getInstance();
        String storagePath = RemainingTimeCalculator.getInternalStorage();
        // External storage counts as present only when its root string differs from the internal
        // one.
        boolean isHaveExternalStorage = !RemainingTimeCalculator.getInternalStorage().equals(RemainingTimeCalculator.getExternalStorage());
        HwLog.info(TAG, "insert: sdCardExists = " + isHaveExternalStorage);
        // The target root defaults to internal storage. It switches to external only when a
        // distinct external volume exists and the row's _data needs a storage change. It falls
        // back to internal when external lacks room for the caller's announced restore size. The
        // "_data" value is consulted, or "file_path" for rows that have no "_data".
        String storageCheckPath = values == null ? null : (values.containsKey("_data") ? values.getAsString("_data") : values.getAsString("file_path"));
        if (isHaveExternalStorage && values != null && remainingTimeCalculator.isFileNeedChangeStorageDir(storageCheckPath)) {
            storagePath = RemainingTimeCalculator.getExternalStorage();
            // The space check uses the whole restore size announced at recover start, not the size
            // of this row, so one shortfall keeps every later row internal too.
            if (!externalStorageHasSpace(storagePath)) {
                storagePath = RemainingTimeCalculator.getInternalStorage();
            }
        }
        switch (MATCHER.match(uri)) {
            case BACKUP_METHOD_MATCH_CODE:
                insertTagTable(values, remainingTimeCalculator, storagePath);
                break;
            case RECORD_TABLE_MATCH_CODE:
                insertNormalRecordTable(values, remainingTimeCalculator, storagePath);
                break;
            case DIR_TABLE_MATCH_CODE:
                insertSpeechTable(values, remainingTimeCalculator, storagePath);
                break;
            case ORDER_INFO_TABLE_MATCH_CODE:
                insertDataToDb(values, ORDERINFO_TABLE_NAME);
                break;
            case SUB_ID_TABLE_MATCH_CODE:
                // The "recordSessionIndex" key is dropped before the T_SubID insert; all other
                // keys go in as given.
                if (values != null) {
                    values.remove("recordSessionIndex");
                }
                insertDataToDb(values, SUB_ID_TABLE_NAME);
                break;
            case RECORD_SP_MATCH_CODE:
                restoreSharedPreferences(values);
                break;
            case RECOGNIZE_TABLE_MATCH_CODE:
                insertRecognizeTable(values, remainingTimeCalculator, storagePath);
                break;
            default:
                HwLog.warn(TAG, "insert: unknown path.");
                break;
        }
        return uri;
    }

    /**
     * One row with three settings. restoreSharedPreferences reads back the same three keys.
     */
    private MatrixCursor backupSharedPreferences() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"is_earpiece", "is_high_definition", "sort_mode"});
        matrixCursor.newRow().add("is_earpiece", Boolean.valueOf(preferenceUtil.getHandset())).add("is_high_definition", Boolean.valueOf(preferenceUtil.getHighDefinitionRecordOn())).add("sort_mode", Integer.valueOf(preferenceUtil.getSortMode()));
        return matrixCursor;
    }

    /**
     * Each setting is optional. A missing key, or a value ContentValues cannot convert, returns
     * null and leaves that preference unchanged.
     */
    private void restoreSharedPreferences(ContentValues contentValues) {
        if (contentValues == null) {
            return;
        }
        Boolean earPiece = contentValues.getAsBoolean("is_earpiece");
        Boolean highDefinitionRecord = contentValues.getAsBoolean("is_high_definition");
        Integer sortMode = contentValues.getAsInteger("sort_mode");
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        if (earPiece != null) {
            preferenceUtil.setHandset(earPiece.booleanValue());
        }
        if (highDefinitionRecord != null) {
            preferenceUtil.saveHighDefinitionRecordOn(highDefinitionRecord.booleanValue());
        }
        if (sortMode != null) {
            preferenceUtil.setSortMode(sortMode.intValue());
        }
    }

    /**
     * An empty path counts as having room. The size comes from the caller's "copy_sd_file_size" at
     * recover start: it is 0 if start was never called and -1 if start had no such extra. For
     * example, with 5000000 announced, diskSpaceAvailable(path, 5000000) decides the outcome.
     */
    private boolean externalStorageHasSpace(String externalStoragePath) {
        if (TextUtils.isEmpty(externalStoragePath)) {
            return true;
        }
        ensureResultMapAndResultValueExits();
        RecoveryResult result = sResultMap.get(Binder.getCallingPid());
        long copy_sd_file_size = 0;
        if (result != null) {
            copy_sd_file_size = result.mRecoverSize;
        }
        HwLog.info(TAG, "copy_sd_file_size = " + copy_sd_file_size);
        return RemainingTimeCalculator.getInstance().diskSpaceAvailable(externalStoragePath, copy_sd_file_size);
    }

    /**
     * Restores one record row. It migrates old-version fields, rewrites the three path columns to
     * Sounds and the chosen root, and remembers a changed _data so the file can be renamed at
     * completion. Insertion and name-clash handling are passed on to insertRecordTableUnchecked.
     */
    private void insertNormalRecordTable(ContentValues values, RemainingTimeCalculator remainingTimeCalculator, String dirPath) {
        if (values == null) {
            HwLog.error(TAG, "insertNormalRecordTable value is null");
            return;
        }
        // The caller's original _data is kept before any rewrite, so mNeedChangeFiles maps that
        // exact path to the final one.
        String dataPathOld = values.getAsString("_data");
        changeDirRecordingsToSounds(values, "_data");
        changeDirRecordingsToSounds(values, "angle_path");
        changeDirRecordingsToSounds(values, "transfer_voice");
        String filePath = values.getAsString("_data");
        String anglePath = values.getAsString("angle_path");
        String transferVoice = values.getAsString("transfer_voice");
        ensureResultMapAndResultValueExits();
        RecoveryResult result = sResultMap.get(Binder.getCallingPid());
        // For data versions below 9, a record_mode of "4" becomes 5, with transfer_voice pointing
        // at the audio file itself. Any other mode gets speech_text set to -1. For example, mode
        // "4" with _data ".../Sounds/a.m4a" ends up as mode 5 with transfer_voice
        // ".../Sounds/a.m4a".
        if (result.dataVersion < 9) {
            String recordModeStr = values.getAsString("record_mode");
            if (String.valueOf(4).equalsIgnoreCase(recordModeStr)) {
                values.put("record_mode", Integer.valueOf(5));
                values.put("transfer_voice", filePath);
                transferVoice = filePath;
            } else {
                values.put("speech_text", Long.valueOf(-1L));
            }
        }
        // The migration above runs first, but a row without _data is only counted as failed and
        // never inserted.
        if (TextUtils.isEmpty(filePath)) {
            HwLog.error(TAG, "illegal state, filePath is null.");
            result.mFailedInsertCount++;
            return;
        }
        // Each path column's root is swapped for dirPath only when isFileNeedChangeStorageDir says
        // so; empty angle or transfer paths become "".
        changeFilePath(values, remainingTimeCalculator, dirPath, "_data", filePath);
        changeFilePath(values, remainingTimeCalculator, dirPath, "angle_path", anglePath);
        changeFilePath(values, remainingTimeCalculator, dirPath, "transfer_voice", transferVoice);
        String filePathAfterChange = values.getAsString("_data");
        // Recorded only when both paths exist and differ. For example, ".../Recordings/a.m4a"
        // restored as "/mnt/ext/Sounds/a.m4a" is queued for renameDirectionAndTagFiles at recover
        // complete.
        if (!Stream.of(dataPathOld, filePathAfterChange).anyMatch(m -> Objects.isNull(m)) && !filePathAfterChange.equals(dataPathOld)) {
            result.mNeedChangeFiles.put(dataPathOld, filePathAfterChange);
        }
        // The pre-root-change path is listed, so getNewFile treats it as taken for the rest of
        // this restore.
        this.mFilePathList.add(filePath);
        insertRecordTableUnchecked(values, dirPath, result);
    }

    /**
     * If a row with the same _data already exists, the existing file is moved to a fresh name and
     * all of its rows are repointed before the restored row is inserted. Without an existing row,
     * the restored row is inserted directly. The outcome is counted in result; oldPath is the
     * restored row's final _data.
     */
    private void insertRecordTableUnchecked(ContentValues values, String dirPath, RecoveryResult result) {
        String oldPath = values.getAsString("_data");
        SQLiteDatabase db = NormalRecorderDatabaseHelper.getInstance().getWritableDatabase();
        boolean success = false;
        try {
            // A limit of "1" is enough, since only the presence of one match matters.
            Cursor cursor = db.query("normal_record_table", null, appendPlaceholder("_data"), new String[]{oldPath}, null, null, null, "1");
            try {
                if (cursor == null) {
                    HwLog.error(TAG, "insertNormalRecordTable: illegal state, cursor is null.");
                    result.mFailedInsertCount++;
                    return;
                }
                long count = 0;
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    // An existing row with an empty path is counted as failed, and the restored
                    // row is not inserted.
                    if (TextUtils.isEmpty(path)) {
                        result.mFailedInsertCount++;
                        cursor.close();
                        db.close();
                        return;
                    }
                    File file = new File(path);
                    File renameDestFile = null;
                    // The move is attempted only when the existing path is a regular file on disk.
                    if (file.isFile() && file.exists()) {
                        success = true;
                    }
                    if (success) {
                        // The destination is <dirPath>/Sounds with a rename prefix, chosen so it
                        // clashes with neither disk nor this restore's paths.
                        renameDestFile = getNewFile(dirPath, path);
                        success = file.renameTo(renameDestFile);
                    }
                    if (success) {
                        // Tag pictures of the moved recording get renamed too, so restored
                        // pictures with the same names cannot overwrite them.
                        updatePictureTag(db, path);
                    }
                    boolean isRecordUpdated;
                    if (success && renameDestFile != null) {
                        // All rows that pointed at the old path now point at the moved file's
                        // canonical path, inside one transaction.
                        isRecordUpdated = updateNewFileRecord(db, renameDestFile.getCanonicalPath(), path);
                    } else {
                        isRecordUpdated = success;
                    }
                    // Covers a missing file, a failed rename and a failed repoint. The existing
                    // rows for the path are deleted, and any moved copy is removed, so the
                    // restored row replaces the old record.
                    if (!isRecordUpdated) {
                        deleteDuplicateFile(db, values, oldPath);
                        deleteDestFile(renameDestFile);
                    }
                    count = db.insert("normal_record_table", null, values);
                } else {
                    count = db.insert("normal_record_table", null, values);
                }
                cursor.close();
                // SQLiteDatabase.insert returns -1 on error and row ids start at 1, so only a
                // positive id counts as a success.
                if (count > 0) {
                    result.mSuccessInsertCount++;
                } else {
                    result.mFailedInsertCount++;
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        } catch (IOException e) {
            HwLog.warn(TAG, "getCanonicalPath error");
        }
    }

    /**
     * Nothing happens for null or for anything that is not a regular file, such as a directory at
     * that path.
     */
    private void deleteDestFile(File destFile) {
        if (destFile == null || !destFile.isFile()) {
            return;
        }
        HwLog.info(TAG, "insertRecordTableUnchecked: deleteResult = " + destFile.delete());
    }

    /**
     * Replaces every occurrence of "/Recordings" with "/Sounds", not only the first. For example,
     * "/storage/emulated/0/Recordings/a.m4a" becomes "/storage/emulated/0/Sounds/a.m4a". Null or
     * empty input gives "".
     */
    private String replaceDirNameSounds(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        return input.replace(File.separator + "Recordings", File.separator + "Sounds");
    }

    /**
     * The storage root is the text before the first "/Sounds", so a path needing a change must
     * contain "/Sounds"; otherwise substring(0, -1) throws. For example,
     * "/storage/emulated/0/Sounds/a.m4a" with dirPath "/mnt/ext" becomes "/mnt/ext/Sounds/a.m4a".
     * An empty oldPath stores "", and other paths stay unchanged.
     */
    private void changeFilePath(ContentValues values, RemainingTimeCalculator remainingTimeCalculator, String dirPath, String column, String oldPath) {
        if (TextUtils.isEmpty(oldPath)) {
            values.put(column, "");
        } else if (remainingTimeCalculator.isFileNeedChangeStorageDir(oldPath)) {
            String root = oldPath.substring(0, oldPath.indexOf(File.separator + "Sounds"));
            String newPath = oldPath.replace(root, dirPath);
            values.put(column, newPath);
        }
    }

    /**
     * Restores one speech row into the database, rewriting its path like the other tables. For
     * data versions below 9, the row is dropped without touching either count. Text that was
     * decrypted on backup is encrypted again with the local keystore when its iv marks keystore
     * encryption.
     */
    private void insertSpeechTable(ContentValues values, RemainingTimeCalculator remainingTimeCalculator, String dirPath) {
        HwLog.info(TAG, "insertSpeechTable: ");
        if (values == null) {
            HwLog.error(TAG, "insertSpeechTable values is null");
            return;
        }
        changeDirRecordingsToSounds(values, "file_path");
        String filePath = values.getAsString("file_path");
        ensureResultMapAndResultValueExits();
        RecoveryResult result = sResultMap.get(Binder.getCallingPid());
        if (TextUtils.isEmpty(filePath)) {
            HwLog.error(TAG, "illegal state, filePath is null.");
            result.mFailedInsertCount++;
            return;
        }
        changeFilePath(values, remainingTimeCalculator, dirPath, "file_path", filePath);
        if (result.dataVersion < 9) {
            return;
        }
        SQLiteDatabase db = NormalRecorderDatabaseHelper.getInstance().getWritableDatabase();
        String speechText = values.getAsString("speech_text");
        String ivStr = values.getAsString("iv");
        if (EncryptUtil.getInstance().isKeystoreEncryption(ivStr)) {
            values.put("speech_text", EncryptUtil.getInstance().keystoreEncrypt(speechText));
        }
        long result2 = db.insert("speech", null, values);
        HwLog.info(TAG, "insertSpeechTable result: " + result2);
        if (result2 > -1) {
            result.mSuccessInsertCount++;
        } else {
            result.mFailedInsertCount++;
        }
    }

    /**
     * Restores one tag row. The empty-path check runs before the directory rewrite, and there is
     * no version gate. copypicpach is rewritten but then removed, so restored tag rows never carry
     * it.
     */
    private void insertTagTable(ContentValues values, RemainingTimeCalculator remainingTimeCalculator, String dirPath) {
        HwLog.info(TAG, "insertTagTable: ");
        if (values == null) {
            HwLog.error(TAG, "insertTagTable value is null");
            return;
        }
        ensureResultMapAndResultValueExits();
        RecoveryResult result = sResultMap.get(Binder.getCallingPid());
        if (TextUtils.isEmpty(values.getAsString("_data"))) {
            HwLog.error(TAG, "illegal data, file path is null.");
            result.mFailedInsertCount++;
            return;
        }
        changeDirRecordingsToSounds(values, "_data");
        changeDirRecordingsToSounds(values, "picpath");
        changeDirRecordingsToSounds(values, "copypicpach");
        changeFilePath(values, remainingTimeCalculator, dirPath, "_data", values.getAsString("_data"));
        changeFilePath(values, remainingTimeCalculator, dirPath, "picpath", values.getAsString("picpath"));
        // Dropped after the rewrite, so the column keeps its default in the inserted row.
        values.remove("copypicpach");
        long result2 = NormalRecorderDatabaseHelper.getInstance().getWritableDatabase().insert("tag", null, values);
        HwLog.info(TAG, "insertTagTable result: " + result2);
        if (result2 > -1) {
            result.mSuccessInsertCount++;
        } else {
            result.mFailedInsertCount++;
        }
    }

    /**
     * Restores one recognize row the same way as speech rows, but without re-encryption. Rows from
     * versions below 9 are skipped uncounted.
     */
    private void insertRecognizeTable(ContentValues values, RemainingTimeCalculator remainingTimeCalculator, String dirPath) {
        if (values == null) {
            HwLog.error(TAG, "insertSpeechTable values is null");
            return;
        }
        changeDirRecordingsToSounds(values, "file_path");
        String filePath = values.getAsString("file_path");
        ensureResultMapAndResultValueExits();
        RecoveryResult result = sResultMap.get(Binder.getCallingPid());
        if (TextUtils.isEmpty(filePath)) {
            HwLog.error(TAG, "illegal state, filePath is null.");
            result.mFailedInsertCount++;
            return;
        }
        changeFilePath(values, remainingTimeCalculator, dirPath, "file_path", filePath);
        if (result.dataVersion < 9) {
            return;
        }
        long rowId = NormalRecorderDatabaseHelper.getInstance().getWritableDatabase().insert("recognize", null, values);
        HwLog.info(TAG, "insertRecognizeTable result: " + rowId);
        if (rowId > -1) {
            result.mSuccessInsertCount++;
        } else {
            result.mFailedInsertCount++;
        }
    }

    /**
     * Inserts a row into the named table without rewriting anything. Rows from versions below 9
     * are skipped without being counted.
     */
    private void insertDataToDb(ContentValues values, String tableName) {
        SQLiteDatabase db = NormalRecorderDatabaseHelper.getInstance().getWritableDatabase();
        ensureResultMapAndResultValueExits();
        RecoveryResult result = sResultMap.get(Binder.getCallingPid());
        if (result.dataVersion < 9) {
            return;
        }
        long rowId = db.insert(tableName, null, values);
        HwLog.info(TAG, "insertDataToDb result: " + rowId);
        if (rowId > -1) {
            result.mSuccessInsertCount++;
        } else {
            result.mFailedInsertCount++;
        }
    }

    /**
     * Builds "<rename>_<name>" under <rootDir>/Sounds, where <rename> is the app's rename string.
     * If that is taken on disk or in this restore's mFilePathList, it tries "<rename>2_<name>",
     * then "<rename>3_<name>", and so on. The counter starts at 1, so the first retry uses 2.
     */
    private File getNewFile(String rootDir, String oldFilePath) {
        Context context = getContext();
        String rename = context.getString(R.string.rename);
        int lastPathIndex = oldFilePath.lastIndexOf(File.separator);
        String oldFileName = oldFilePath.substring(lastPathIndex + 1);
        String newFileName = rename + "_" + oldFileName;
        File dest = new File(rootDir + File.separator + "Sounds", newFileName);
        int index = 1;
        while (dest.exists() || this.mFilePathList.contains(getFilePath(dest))) {
            index++;
            String tempFileName = rename + index + "_" + oldFileName;
            dest = new File(rootDir + File.separator + "Sounds", tempFileName);
            HwLog.debug(TAG, "new file is exists, need regen a file.");
        }
        return dest;
    }

    /**
     * Returns "" when the canonical path cannot be resolved, so that candidate never matches
     * mFilePathList and only the disk check applies.
     */
    private String getFilePath(File f) {
        try {
            return f.getCanonicalPath();
        } catch (IOException e) {
            HwLog.error(TAG, "exception");
            return "";
        }
    }

    /**
     * For each tag row of oldFilePath with a picpath, renames the picture in its own folder with a
     * random prefix below 100000. The row is then pointed at the new path, and its copypicpach is
     * cleared. If the row update fails, the renamed file is deleted. Database errors and path
     * errors stop the loop, and the cursor is closed in all cases.
     */
    private void updatePictureTag(SQLiteDatabase db, String oldFilePath) {
        String[] values = {oldFilePath};
        Cursor cursor = db.query("tag", null, appendPlaceholder("_data") + " and picpath is not null ", values, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (true) {
                boolean repalceFile = cursor.moveToNext();
                if (!repalceFile) {
                    break;
                }
                String originalPicPath = cursor.getString(cursor.getColumnIndex("picpath"));
                if (!TextUtils.isEmpty(originalPicPath)) {
                    File original = new File(originalPicPath);
                    if (original.isFile() && original.exists()) {
                        String parent = original.getParent();
                        // A file without a parent folder cannot be renamed beside itself, so that
                        // row is skipped.
                        if (parent == null) {
                            continue;
                        }
                        String name = original.getName();
                        String newName = "rename" + new Random().nextInt(100000) + name;
                        File newFile = new File(parent, newName);
                        if (!original.renameTo(newFile)) {
                            HwLog.debug(TAG, "updatePictureTag failed as rename file failed");
                        } else {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("picpath", newFile.getCanonicalPath());
                            contentValues.put("copypicpach", "");
                            int updateResult = db.update("tag", contentValues, appendPlaceholder("_data") + " and " + appendPlaceholder("picpath"), new String[]{oldFilePath, originalPicPath});
                            if (updateResult > 0) {
                                HwLog.debug(TAG, "updatePictureTag success.");
                            } else {
                                HwLog.debug(TAG, "updatePictureTag failed.");
                                if (newFile.exists()) {
                                    HwLog.debug(TAG, "deleteDuplicateFile result is " + newFile.delete());
                                }
                            }
                        }
                    }
                }
            }
        } catch (IllegalStateException | SQLiteException | OperationCanceledException e) {
            HwLog.error(TAG, "updatePictureTag: error");
        } catch (IOException e2) {
            HwLog.warn(TAG, "getCanonicalPath error");
        } finally {
            cursor.close();
        }
    }

    /**
     * Repoints every row for oldFilePath across five tables in one transaction: _data in the
     * record, tag and direction tables, and file_path in the recognize and speech tables.
     * setTransactionSuccessful must come before endTransaction for the updates to commit;
     * otherwise endTransaction rolls them back.
     */
    private boolean updateNewFileRecord(SQLiteDatabase db, String newFilePath, String oldFilePath) {
        HwLog.info(TAG, "updateNewFileRecord");
        try {
            db.beginTransaction();
            ContentValues recordValues = new ContentValues();
            recordValues.put("_data", newFilePath);
            db.update("normal_record_table", recordValues, appendPlaceholder("_data"), new String[]{oldFilePath});
            db.update("tag", recordValues, appendPlaceholder("_data"), new String[]{oldFilePath});
            db.update("direction", recordValues, appendPlaceholder("_data"), new String[]{oldFilePath});
            ContentValues speechValues = new ContentValues();
            speechValues.put("file_path", newFilePath);
            db.update("recognize", speechValues, appendPlaceholder("file_path"), new String[]{oldFilePath});
            db.update("speech", speechValues, appendPlaceholder("file_path"), new String[]{oldFilePath});
            db.setTransactionSuccessful();
            return true;
        } catch (IllegalStateException | SQLiteException | OperationCanceledException e) {
            HwLog.error(TAG, "updateNewFileRecord failed: ");
            return false;
        } catch (Exception e2) {
            HwLog.error(TAG, "catch Exception for security purpose");
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes old rows only from the record, tag and direction tables; recognize and speech rows
     * for oldPath remain.
     */
    private void deleteDuplicateFile(SQLiteDatabase db, ContentValues values, String oldPath) {
        HwLog.info(TAG, "deleteDuplicateFile");
        int resultRecordDelete = db.delete("normal_record_table", appendPlaceholder("_data"), new String[]{oldPath});
        HwLog.info(TAG, "insert resultRecordDelete = " + ((long) resultRecordDelete));
        int resultTagDelete = db.delete("tag", appendPlaceholder("_data"), new String[]{oldPath});
        HwLog.info(TAG, "insert resultTagDelete = " + ((long) resultTagDelete));
        int resultDirectionDelete = db.delete("direction", appendPlaceholder("_data"), new String[]{oldPath});
        HwLog.info(TAG, "insert resultDirectionDelete = " + ((long) resultDirectionDelete));
    }

    /**
     * Builds a bound "column = ?" clause, so each path is passed as an argument rather than
     * spliced into the SQL.
     */
    private String appendPlaceholder(String column) {
        return column + " = ?";
    }

    /**
     * Always returns null. Restored files are copied by the caller into the folders named in the
     * call() bundles, not through this provider.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        HwLog.info(TAG, "openFile: not used; null returned.");
        return null;
    }

    /**
     * Every call() checks the caller's pid and uid against the provider's read permission first.
     * enforcePermission throws SecurityException on denial, which aborts the call. When no read
     * permission is declared, no check is made.
     */
    private void check() {
        int callingUid = Binder.getCallingUid();
        Context context = getContext();
        String readPermission = getReadPermission();
        int callingPid = Binder.getCallingPid();
        if (readPermission == null) {
            return;
        }
        context.enforcePermission(readPermission, callingPid, callingUid, "Permission Denial: reading " + getClass().getName() + " from pid=" + Binder.getCallingPid() + ", uid=" + Binder.getCallingUid() + " requires " + readPermission);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns the storage root used for records, preferring external storage when present.
     *
     * @return record file storage path
     */
    private String getRecordCurrentFilepathString() {
        HwLog.info(TAG, "getRecordCurrentFilepathString");
        // Storage roots are initialized lazily, using the context when there is one. If both roots
        // stay null, the literal default root is used.
        if (RemainingTimeCalculator.getInternalStorage() == null) {
            Context context = getContext();
            if (context != null) {
                RecorderUtils.initStorage(context);
            } else {
                RecorderUtils.initStorage();
            }
        }
        String recordPath = RemainingTimeCalculator.getInternalStorage();
        String externalStorage = RemainingTimeCalculator.getExternalStorage();
        if (externalStorage != null) {
            recordPath = externalStorage;
        } else if (recordPath == null) {
            HwLog.debug(TAG, "getRecordCurrentFilepathString: do nothing");
            recordPath = "/storage/emulated/0";
        }
        return recordPath;
    }

    /**
     * A null root gives null, and callers add that null to their path lists as is.
     */
    private String getFilepathString(String filepath, String childPath) {
        if (filepath != null) {
            return filepath + File.separator + childPath;
        }
        HwLog.warn(TAG, "getFilepathString dirPath is null");
        return null;
    }

    /**
     * Three methods run the backup protocol. "backup_query" describes the data, and
     * "backup_recover_start" must come before the inserts so the version and size are known.
     * "backup_recover_complete" finishes the restore and returns the counts. Any other method goes
     * to the superclass after the permission check.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        HwLog.info(TAG, "call method = " + method);
        check();
        if ("backup_query".equals(method)) {
            this.mStorePath = getRecordCurrentFilepathString();
            HwLog.info(TAG, "backupQuery mStorePath = " + this.mStorePath);
            // compareAndSet makes the redundant-data cleanup run only on the first "backup" query.
            if ("backup".equals(arg) && this.mIsBackupSynchronized.compareAndSet(false, true)) {
                NormalRecorderDatabaseHelper.getInstance().removeRedundantData();
            }
            return backupQuery(arg, extras);
        } else if ("backup_recover_start".equals(method)) {
            // A restore starts with an empty path list. CPU resources stay requested and the
            // recovering flag stays set until "backup_recover_complete".
            this.mFilePathList.clear();
            HwLog.info(TAG, "send KEEP_ACTIVE_REQUEST.");
            PowerKitManager.getInstance().requestCpuResource();
            RecordController.getInstance().setRecovering(true);
            return backupRecoverStart(arg, extras);
        } else if ("backup_recover_complete".equals(method)) {
            HwLog.info(TAG, "complete recovery data");
            // The order matters here. Labels must be added before the list is cleared, and
            // renaming must run before backupRecoverComplete, since that removes the caller's
            // entry and its mNeedChangeFiles.
            addSecurityLabelForBackupFile();
            this.mFilePathList.clear();
            renameDirectionAndTagFiles();
            Bundle result = backupRecoverComplete(arg, extras);
            RecordController.getInstance().setRecovering(false);
            // Records are synced from storage only if the app holds storage permission.
            if (PermissionUtils.hasStoragePermission(AppUtils.getApp())) {
                HwLog.info(TAG, "sync dir records.");
                NormalRecorderDatabaseHelper.getInstance().startRecordUpdateThread();
            }
            PowerKitManager.getInstance().revokeCpuResource();
            HwLog.info(TAG, "cancel KEEP_ACTIVE_REQUEST.");
            return result;
        } else {
            HwLog.warn(TAG, "call: unknown method.");
            return super.call(method, arg, extras);
        }
    }

    /**
     * Adds a security label to each restored path, only below Android R and only where one is
     * missing.
     */
    private void addSecurityLabelForBackupFile() {
        Context context = getContext();
        if (context == null) {
            HwLog.warn(TAG, "context is null");
        } else if (this.mFilePathList == null || this.mFilePathList.isEmpty()) {
            HwLog.warn(TAG, "FilePathList is null or empty");
        } else {
            for (String path : this.mFilePathList) {
                if (!AppUtils.isAtLeastR() && !PhoneUtils.isHasSecurityLabel(context, path)) {
                    PhoneUtils.addSecurityProtectLabel(context, path);
                }
            }
        }
    }

    /**
     * Renames each queued old path to its new path through RecordBackupUtils. Nothing happens when
     * the caller has no entry, so it must run before that entry is deleted.
     */
    private void renameDirectionAndTagFiles() {
        HwLog.info(TAG, "renameDirectionAndTagFiles: ");
        RecoveryResult result;
        if (sResultMap != null && (result = sResultMap.get(Binder.getCallingPid())) != null) {
            Map<String, String> directionFileMap = result.mNeedChangeFiles;
            for (Map.Entry<String, String> entry : directionFileMap.entrySet()) {
                String oldPath = entry.getKey();
                String newPath = entry.getValue();
                HwLog.info(TAG, oldPath + "=" + newPath);
                RecordBackupUtils.renameBackupFiles(oldPath, newPath);
            }
        }
    }

    /**
     * Answers the backup caller with data version 11 and seven URIs, of which six need row counts
     * (shared_prefs does not). It also returns the Sounds folders to copy and the Recordings
     * folders for default restore, one per distinct storage root. Each list falls back to
     * mStorePath when no root is known.
     */
    private Bundle backupQuery(String arg, Bundle extras) {
        HwLog.info(TAG, "backupQuery: thread = " + Thread.currentThread().getName());
        ArrayList<String> uriList = new ArrayList<>(6);
        uriList.add("content://com.huawei.soundrecorder.backupProvider/normal_record_table");
        uriList.add("content://com.huawei.soundrecorder.backupProvider/tag");
        uriList.add("content://com.huawei.soundrecorder.backupProvider/recognize");
        uriList.add("content://com.huawei.soundrecorder.backupProvider/speech");
        uriList.add("content://com.huawei.soundrecorder.backupProvider/" + ORDERINFO_TABLE_NAME);
        uriList.add("content://com.huawei.soundrecorder.backupProvider/" + SUB_ID_TABLE_NAME);
        uriList.add("content://com.huawei.soundrecorder.backupProvider/shared_prefs");
        ArrayList<String> listNeedCount = new ArrayList<>(6);
        listNeedCount.add("content://com.huawei.soundrecorder.backupProvider/normal_record_table");
        listNeedCount.add("content://com.huawei.soundrecorder.backupProvider/tag");
        listNeedCount.add("content://com.huawei.soundrecorder.backupProvider/recognize");
        listNeedCount.add("content://com.huawei.soundrecorder.backupProvider/speech");
        listNeedCount.add("content://com.huawei.soundrecorder.backupProvider/" + ORDERINFO_TABLE_NAME);
        listNeedCount.add("content://com.huawei.soundrecorder.backupProvider/" + SUB_ID_TABLE_NAME);
        ArrayList<String> copyfilePathList = new ArrayList<>(2);
        getCopyFilePath(copyfilePathList);
        if (copyfilePathList.size() == 0) {
            copyfilePathList.add(getFilepathString(this.mStorePath, "Sounds"));
        }
        ArrayList<String> ucRestorePathList = new ArrayList<>(2);
        getDefaultRestoreSdPath(ucRestorePathList);
        if (ucRestorePathList.size() == 0) {
            ucRestorePathList.add(getFilepathString(this.mStorePath, "Recordings"));
        }
        Bundle result = new Bundle();
        result.putInt("version", 11);
        result.putStringArrayList("uri_list", uriList);
        result.putStringArrayList("uri_list_need_count", listNeedCount);
        result.putStringArrayList("copyfile_path_list", copyfilePathList);
        result.putStringArrayList("default_restore_sd_path_list", ucRestorePathList);
        HwLog.info(TAG, "backupQuery: result = " + result);
        return result;
    }

    /**
     * Adds <internal>/Sounds, plus <external>/Sounds when external is known and differs from
     * internal.
     */
    private void getCopyFilePath(ArrayList<String> copyfilePathList) {
        String recordCurrentPathString = RemainingTimeCalculator.getInternalStorage();
        String recordSdPathString = RemainingTimeCalculator.getExternalStorage();
        if (recordCurrentPathString != null) {
            copyfilePathList.add(getFilepathString(recordCurrentPathString, "Sounds"));
        }
        if (!(recordSdPathString == null || recordCurrentPathString == null || recordSdPathString.equals(recordCurrentPathString))) {
            copyfilePathList.add(getFilepathString(recordSdPathString, "Sounds"));
        }
    }

    /**
     * Same rule as getCopyFilePath, but for the Recordings folders.
     */
    private void getDefaultRestoreSdPath(ArrayList<String> defaultRestoreSdPathList) {
        String inSdPathString = RemainingTimeCalculator.getInternalStorage();
        String exSdPathString = RemainingTimeCalculator.getExternalStorage();
        if (inSdPathString != null) {
            defaultRestoreSdPathList.add(getFilepathString(inSdPathString, "Recordings"));
        }
        if (!(exSdPathString == null || inSdPathString == null || exSdPathString.equals(inSdPathString))) {
            defaultRestoreSdPathList.add(getFilepathString(exSdPathString, "Recordings"));
        }
    }

    /**
     * Stores the caller's version and announced size, and permits restore only for versions up to
     * 11. The Sounds folders are returned under "restore_sd_path" and the Recordings folders under
     * "copyfile_path_list". When permitted, "restore_sd_path" always holds two entries: a single
     * root is duplicated, and with two roots the external one is replaced by internal when it
     * lacks room. Internal storage must be known, since get(0) on an empty list throws.
     */
    private Bundle backupRecoverStart(String arg, Bundle extras) {
        HwLog.info(TAG, "backupRecoverStart");
        if (extras == null) {
            HwLog.warn(TAG, "Caller intent to recover app' data, while the extas send is null");
            return null;
        }
        ArrayList<String> uriList = new ArrayList<>(6);
        ArrayList<String> recoveryFilePaths = new ArrayList<>(2);
        ArrayList<String> ucFilePaths = new ArrayList<>(2);
        // A missing version counts as 11, so it is permitted and passes every version-9 gate.
        int dataVersion = extras.getInt("version", 11);
        long coverSizeInBytes = extras.getLong("copy_sd_file_size", -1L);
        HwLog.info(TAG, "backupRecoverStart get datavVersion = " + dataVersion + ",coverSizeInBytes=" + coverSizeInBytes);
        ensureResultMapAndResultValueExits();
        sResultMap.get(Binder.getCallingPid()).dataVersion = dataVersion;
        sResultMap.get(Binder.getCallingPid()).mRecoverSize = coverSizeInBytes;
        boolean permit = dataVersion <= 11;
        if (permit) {
            uriList.add("content://com.huawei.soundrecorder.backupProvider/normal_record_table");
            uriList.add("content://com.huawei.soundrecorder.backupProvider/tag");
            uriList.add("content://com.huawei.soundrecorder.backupProvider/recognize");
            uriList.add("content://com.huawei.soundrecorder.backupProvider/speech");
            uriList.add("content://com.huawei.soundrecorder.backupProvider/" + ORDERINFO_TABLE_NAME);
            uriList.add("content://com.huawei.soundrecorder.backupProvider/" + SUB_ID_TABLE_NAME);
            uriList.add("content://com.huawei.soundrecorder.backupProvider/shared_prefs");
            getCopyFilePath(recoveryFilePaths);
            HwLog.info(TAG, "backupRecoverStart: recoveryFilePaths size =" + recoveryFilePaths.size());
            if (recoveryFilePaths.size() < 2) {
                recoveryFilePaths.add(recoveryFilePaths.get(0));
            } else if (!externalStorageHasSpace(RemainingTimeCalculator.getExternalStorage())) {
                recoveryFilePaths.set(1, recoveryFilePaths.get(0));
            }
            getDefaultRestoreSdPath(ucFilePaths);
        } else {
            HwLog.warn(TAG, "backupRecoverStart: incompatible from " + dataVersion + " to 11");
        }
        Bundle bundle = new Bundle(7);
        bundle.putBoolean("permit", permit);
        bundle.putStringArrayList("uri_list", uriList);
        bundle.putStringArrayList("copyfile_path_list", ucFilePaths);
        bundle.putStringArrayList("restore_sd_path", recoveryFilePaths);
        return bundle;
    }

    /**
     * Returns the failed and succeeded insert counts for the caller, then removes the caller's
     * entry so a later restore starts from zero. Both counts are 0 when no entry exists.
     */
    private Bundle backupRecoverComplete(String arg, Bundle extras) {
        HwLog.info(TAG, "backupRecoverComplete");
        int[] result = new int[2];
        RecoveryResult recoveryResult;
        if (!(sResultMap == null || (recoveryResult = sResultMap.get(Binder.getCallingPid())) == null)) {
            result[0] = recoveryResult.mFailedInsertCount;
            result[1] = recoveryResult.mSuccessInsertCount;
            sResultMap.delete(Binder.getCallingPid());
        } else if (sResultMap == null) {
            HwLog.error(TAG, "recovery complete while the result map is null");
        } else {
            HwLog.error(TAG, "recovery complete while the result is null");
        }
        HwLog.info(TAG, "the result array: " + result[0] + " " + result[1]);
        Bundle bundle = new Bundle(7);
        bundle.putInt("fail_count", result[0]);
        bundle.putInt("success_count", result[1]);
        return bundle;
    }

    /**
     * After this call, sResultMap holds an entry for the current calling pid, so callers may
     * dereference it without a null check.
     */
    private void ensureResultMapAndResultValueExits() {
        if (sResultMap == null) {
            setResultMap(new SparseArray());
        }
        if (sResultMap.get(Binder.getCallingPid()) == null) {
            RecoveryResult result = new RecoveryResult();
            sResultMap.put(Binder.getCallingPid(), result);
        }
    }

    /**
     * Replaces the shared map for every instance in the process; passing null makes the next
     * ensure call create a new one.
     */
    public static void setResultMap(SparseArray<RecoveryResult> map) {
        sResultMap = map;
    }
}
