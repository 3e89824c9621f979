/*
 * Reads and writes rows of normal_record_table in the database from AppDatabaseHelper and maps
 * them to FileInfo objects. Inserts and deletes by path reuse statements compiled once and cached
 * in fields, while the speech-flag updates compile a statement on each call and close it. Lookups
 * by path first go through updateFilePathExternalStorage: when the path qualifies, a row stored
 * under the rewritten path is moved to the given path before it is returned. Every row read from a
 * cursor is turned into a FileInfo by fillFileInfo. Many methods log and swallow SQLite errors and
 * return null, an empty result or -1, but the speech-flag updates let errors reach the caller.
 */
package com.huawei.soundrecorder.model.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RemainingTimeCalculator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One shared instance, obtained through getInstance, so all callers share the helper and the two
 * cached statements below.
 */
public class FileInfoDao {
    private static final String TAG = "FileInfoDao";
    private static final int PARAMETER_INDEX_1 = 1;
    private static final int PARAMETER_INDEX_2 = 2;
    /**
     * State value from NormalRecorderDatabaseHelper that getSpeechFlag(String, Boolean) maps to
     * flag 2.
     */
    private static final int TRANSCODING_SUCCEED = 3;
    /**
     * Limit passed to query so that single-row lookups stop at the first match.
     */
    private static final String QUERY_LIMIT = "1";
    private SQLiteOpenHelper mHelper;
    /**
     * Compiled on the first saveRecord call and reused for every later insert; it has 11
     * positional placeholders, one per listed column.
     */
    private SQLiteStatement mNormalRecordInsert;
    /**
     * Compiled on the first deleteRecord call and reused; each call rebinds only its single path
     * parameter.
     */
    private SQLiteStatement mNormalRecordDelete;

    /**
     * Private, so the holder's instance is the only one.
     */
    private FileInfoDao() {
        mHelper = AppDatabaseHelper.getInstance();
    }

    public static FileInfoDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * DESC : save  record .
     *
     * @param fileInfo the param of file
     */
    public void saveRecord(FileInfo fileInfo) {
        // A null info is ignored without logging.
        if (fileInfo == null) {
            return;
        }
        HwLog.info(TAG, "saveRecord: " + fileInfo.getFileName() + " ; " + fileInfo.getSpeechFlag());
        // The statement is compiled lazily, so the database is opened only when the first record
        // is saved.
        if (mNormalRecordInsert == null) {
            mNormalRecordInsert = mHelper.getWritableDatabase().compileStatement("INSERT INTO "
                    + "normal_record_table"
                    + " (title, _data, date_added, file_size, duration, record_mode, speech_text"
                    + ", angle_path, is_file_uploaded, transfer_voice,is_support_session_calibration) "
                    + " VALUES (?, ?, ? ,?, ?, ?, ?, ?, ?, ?, ?)");
        }
        try {
            // FileInfo fills the positional placeholders, so its binding and the column list above
            // must agree in order.
            fileInfo.bindSQLiteStatement(mNormalRecordInsert);
            // executeInsert returns the new row id, or -1 if the insert failed; the value is only
            // logged.
            long recId = mNormalRecordInsert.executeInsert();
            HwLog.info(TAG, "saveRecord recId:" + recId);
        } catch (SQLiteConstraintException | SQLiteReadOnlyDatabaseException
                 | SQLiteFullException e) {
            // Constraint, read-only and disk-full errors are logged and dropped, so the caller
            // cannot tell that the insert failed.
            HwLog.error(TAG, "saveRecord. Exception: ");
        }
    }

    /**
     * DESC : Delete record from NormalRecord table by file path.
     *
     * @param filePath
     */
    public void deleteRecord(String filePath) {
        // A null or empty path does nothing.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (mNormalRecordDelete == null) {
            mNormalRecordDelete = mHelper.getReadableDatabase().compileStatement(
                    "DELETE FROM " + "normal_record_table" + " WHERE "
                            + AppDatabaseHelper.buildSelection("_data"));
        }
        try {
            // Rebinding index 1 replaces the path left over from the previous call on the shared
            // statement.
            mNormalRecordDelete.bindString(PARAMETER_INDEX_1, filePath);
            mNormalRecordDelete.execute();
        } catch (IllegalStateException | SQLiteFullException e) {
            // Errors are logged only; the caller is not told whether a row was deleted.
            HwLog.error(TAG, "deleteRecord. Exception: ");
        }
    }

    /**
     * Changes _data from orgPath to dstPath in every row that matches orgPath exactly, inside a
     * transaction; an empty argument does nothing. updateFilePathExternalStorage also uses it to
     * move a row to a new path.
     */
    public void updatePathInNormalTable(String orgPath, String dstPath) {
        if (TextUtils.isEmpty(orgPath) || TextUtils.isEmpty(dstPath)) {
            return;
        }
        String whereArgs[] = {orgPath};
        ContentValues values = new ContentValues();
        values.put("_data", dstPath);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            // The update commits only if setTransactionSuccessful is reached; any exception skips
            // that call, so endTransaction in finally rolls the change back.
            db.beginTransaction();
            db.update("normal_record_table", values,
                    "_data" + "=?", whereArgs);
            db.setTransactionSuccessful();
        } catch (IllegalArgumentException | IllegalStateException | SQLException e) {
            HwLog.error(TAG, "updatePathInNormalTable. Exception: ");
        } catch (Exception e) {
            // Any other exception is also swallowed, so errors from the update do not reach the
            // caller.
            HwLog.error(TAG, "catch Exception for security purpose");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * DESC : Update speech flag.
     *
     * @param filePath
     * @param speechFlag
     */
    public void updateSpeechFlag(String filePath, long speechFlag) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        HwLog.info(TAG, "updateSpeechFlag: " + speechFlag);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The SET placeholder is bound first and the WHERE placeholder second, which is why the
        // bind indices are 1 then 2.
        SQLiteStatement speechStatement = db.compileStatement("UPDATE "
                + "normal_record_table" + " SET "
                + AppDatabaseHelper.buildSelection("speech_text") + " WHERE "
                + AppDatabaseHelper.buildSelection("_data"));
        // There is no catch here, so SQL errors from execute reach the caller; the finally block
        // closes the statement and logs.
        try {
            speechStatement.bindLong(PARAMETER_INDEX_1, speechFlag);
            speechStatement.bindString(PARAMETER_INDEX_2, filePath);
            speechStatement.execute();
        } finally {
            speechStatement.close();
            HwLog.info(TAG, "updateSpeechFlag");
        }
    }

    /**
     * DESC : through filePath get speechFlag.
     *
     * @param filePath the path of file
     * @return speechFlag value
     */
    public long getSpeechFlag(String filePath) {
        // -1 stands for an empty path, no matching row or a query error, so callers cannot tell
        // these cases apart.
        if (TextUtils.isEmpty(filePath)) {
            return -1L;
        }

        HwLog.info(TAG, "getSpeechFlag: ");
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long flag = -1L;
        // try-with-resources closes the cursor on every path, including the error returns.
        try (Cursor cursor = db.rawQuery("SELECT "
                + "speech_text" + " FROM "
                + "normal_record_table" + " WHERE "
                + AppDatabaseHelper.buildSelection("_data"), new String[]{filePath})) {
            // Only the first matching row is read; if several rows share the path, the others are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                flag = cursor.getLong(cursor.getColumnIndex("speech_text"));
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "getSpeechFlag: ");
            return -1L;
        } catch (SQLException e) {
            HwLog.error(TAG, "getSpeechFlag: failed.");
            return -1L;
        }
        return flag;
    }

    /**
     * DESC : through filePath get speechFlag.
     *
     * @param filePath the path of file
     * @param isFromTingle whether to read the state from NormalRecorderDatabaseHelper
     * @return speechFlag value
     */
    public long getSpeechFlag(String filePath, Boolean isFromTingle) {
        if (TextUtils.isEmpty(filePath)) {
            return -1L;
        }
        // False reads the flag from normal_record_table; true asks NormalRecorderDatabaseHelper
        // for the state instead.
        if (!isFromTingle) {
            return getSpeechFlag(filePath);
        } else {
            NormalRecorderDatabaseHelper dbHelper = NormalRecorderDatabaseHelper.getInstance();
            int livePlaybackStatus = dbHelper.querySpeechStateByFilePath(filePath);
            // Only state 3 maps to a flag. For example, a state of 3 returns 2L, and any other
            // state falls through to -1.
            if (livePlaybackStatus == TRANSCODING_SUCCEED) {
                return 2L;
            }
        }
        return -1L;
    }

    /**
     * DESC : Updates the record through transfer_voice column.
     *
     * @param filePath
     * @param sppechFlag
     */
    public void updateSpeechFlagByTransferVoice(String filePath, long sppechFlag) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Only the file name part of the path is logged.
        HwLog.info(TAG, "updateSpeechFlagByTransferVoice: " + new File(filePath).getName()
                + "; " + sppechFlag);
        SQLiteDatabase sqliteDatabase = mHelper.getWritableDatabase();
        // Rows are matched on transfer_voice instead of _data, and every matching row gets the
        // flag; as in updateSpeechFlag, errors from execute propagate after the statement is
        // closed.
        SQLiteStatement updateSpeechStatement = sqliteDatabase
                .compileStatement("UPDATE " + "normal_record_table"
                        + " SET " + AppDatabaseHelper.buildSelection("speech_text")
                        + " WHERE " + AppDatabaseHelper.buildSelection("transfer_voice"));
        try {
            updateSpeechStatement.bindLong(PARAMETER_INDEX_1, sppechFlag);
            updateSpeechStatement.bindString(PARAMETER_INDEX_2, filePath);
            updateSpeechStatement.execute();
        } finally {
            updateSpeechStatement.close();
            HwLog.info(TAG, "updateSpeechFlagByTransferVoice");
        }
    }

    /**
     * DESC : through filePath, get the stored path of the record.
     *
     * @param fileInfo the file info of file
     * @return filePath
     */
    public String queryId(FileInfo fileInfo) {
        // Returns the stored _data path, not an id; the result is an empty string for a null info,
        // an empty path, a null cursor or no match.
        if (fileInfo == null) {
            return "";
        }
        String filePath = fileInfo.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // If a migrated record is found, its path is returned without a second query.
        FileInfo fileUpdated = updateFilePathExternalStorage(filePath);
        if (fileUpdated != null) {
            return fileUpdated.getFilePath();
        }
        SQLiteDatabase sqliteDatabase = mHelper.getReadableDatabase();
        // There is no limit here, but only the first row is read.
        Cursor cursor = sqliteDatabase.query("normal_record_table",
                null,
                AppDatabaseHelper.buildSelection("_data"),
                new String[]{ filePath },
                null, null, null);
        if (cursor == null) {
            return "";
        }
        String recId = "";
        try {
            if (cursor.moveToFirst()) {
                recId = cursor.getString(cursor.getColumnIndex("_data"));
            }
        } finally {
            cursor.close();
        }
        return recId;
    }

    /**
     * DESC : through filePath, get the fileInfo of the record.
     *
     * @param path
     * @return fileInfo
     */
    public FileInfo getRecIdFileInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A migrated record takes priority; otherwise an exact _data match is returned, or null.
        FileInfo fileUpdated = updateFilePathExternalStorage(path);
        if (fileUpdated != null) {
            return fileUpdated;
        } else {
            return queryFileInfo(path);
        }
    }

    /**
     * DESC : Gets FileInfo according to the transfer_voice column.
     *
     * @param dstPath
     * @return fileInfo
     */
    public FileInfo getRecordsByEnhanceFile(String dstPath) {
        if (TextUtils.isEmpty(dstPath)) {
            return null;
        }
        String selection;
        String[] selectionArgs;
        // When isExternalStorageAtP accepts dstPath, the row may be stored under the form from
        // externalStorageReplacePathAtO or under dstPath itself, so both are matched with OR, with
        // the arguments in that order.
        if (RemainingTimeCalculator.isExternalStorageAtP(dstPath)) {
            String dstPathAndroidO = RemainingTimeCalculator.externalStorageReplacePathAtO(dstPath);
            selection = AppDatabaseHelper.buildSelection("transfer_voice") + " OR "
                    + AppDatabaseHelper.buildSelection("transfer_voice");
            selectionArgs = new String[]{ dstPathAndroidO, dstPath };
        } else {
            selection = AppDatabaseHelper.buildSelection("transfer_voice");
            selectionArgs = new String[]{ dstPath };
        }

        SQLiteDatabase sqliteDatabase = mHelper.getReadableDatabase();
        // QUERY_LIMIT keeps one row; with no ORDER BY, it is not defined which form wins if both
        // exist.
        Cursor cursor = sqliteDatabase.query("normal_record_table", null, selection,
                selectionArgs,
                null, null, null, QUERY_LIMIT);
        if (cursor == null) {
            return null;
        }
        FileInfo fileInfo = null;
        try {
            if (cursor.moveToFirst()) {
                fileInfo = fillFileInfo(cursor);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "getRecordsByEnhanceFile. Exception: ");
        } finally {
            cursor.close();
        }
        return fileInfo;
    }

    /**
     * DESC : according to the likePath, Gets all FileInfo.
     *
     * @param likePath
     * @return fileInfo list
     */
    public List<FileInfo> getAllFileInfoList(String likePath) {
        if (TextUtils.isEmpty(likePath)) {
            return Collections.emptyList();
        }

        SQLiteDatabase sqliteDatabase = mHelper.getReadableDatabase();
        // Backslash, % and _ are escaped so that likePath matches literally as a prefix. For
        // example, "rec_1" becomes "rec\_1%" and matches any _data that starts with "rec_1".
        Cursor cursor = sqliteDatabase.query("normal_record_table",
                null,
                "_data" + " LIKE ? ESCAPE '\\'",
                new String[]{ likePath.replace("\\", "\\\\").replace("%", "\\%")
                        .replace("_", "\\_") + '%' },
                null, null, null);
        if (cursor == null) {
            return Collections.emptyList();
        }
        // The list is sized to the row count, so an empty cursor gives an empty mutable list.
        List<FileInfo> fileInfoList = new ArrayList<>(cursor.getCount());
        int countNum = cursor.getCount();
        try {
            // If a row fails to convert, the rows already added are kept and the partial list is
            // returned.
            if (countNum > 0 && cursor.moveToFirst()) {
                do {
                    FileInfo fileInfo = fillFileInfo(cursor);
                    fileInfoList.add(fileInfo);
                } while (cursor.moveToNext());
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "getAllFileInfoList. Exception: ");
        } finally {
            cursor.close();
        }
        return fileInfoList;
    }

    /**
     * DESC : Sets the external storage path.
     *
     * @param orgFilePath
     * @return FileInfo
     */
    private FileInfo updateFilePathExternalStorage(String orgFilePath) {
        // Only paths accepted by isExternalStorageAtP are handled; returning null tells callers to
        // fall back to a plain lookup.
        if (!RemainingTimeCalculator.isExternalStorageAtP(orgFilePath)) {
            return null;
        }
        String externalStorageFilePath =
                RemainingTimeCalculator.externalStorageReplacePathAtO(orgFilePath);
        FileInfo fileInfo = queryFileInfo(externalStorageFilePath);
        if (fileInfo != null) {
            // Order matters: any row already under orgFilePath is deleted first, so that after the
            // rename only the moved row holds that path.
            deleteRecord(orgFilePath);
            updatePathInNormalTable(fileInfo.getFilePath(), orgFilePath);
            // The returned info takes orgFilePath only if a new query shows the rename took
            // effect; otherwise it keeps the path it was stored under.
            if (queryFileInfo(orgFilePath) != null) {
                fileInfo.setFilePath(orgFilePath);
            }
        }
        return fileInfo;
    }

    /**
     * DESC : Obtains the file information.
     *
     * @param filePath
     * @return fileInfo
     */
    private FileInfo queryFileInfo(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        SQLiteDatabase sqliteDatabase = mHelper.getReadableDatabase();
        Cursor cursor = sqliteDatabase.query("normal_record_table",
                null,
                AppDatabaseHelper.buildSelection("_data"),
                new String[]{ filePath },
                null, null, null, QUERY_LIMIT);
        if (cursor == null) {
            return null;
        }
        FileInfo fileInfo = null;
        try {
            // Only the first row is converted; with no match, null is returned.
            if (cursor.moveToFirst()) {
                fileInfo = fillFileInfo(cursor);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "queryFileInfo. Exception: ");
        } finally {
            cursor.close();
        }
        return fileInfo;
    }

    /**
     * DESC : Fills in FileInfo according to the cursor.
     *
     * @param cursor
     * @return FileInfo
     */
    public FileInfo fillFileInfo(Cursor cursor) {
        // A null cursor gives an empty FileInfo, not null.
        FileInfo fileInfo = new FileInfo();
        if (cursor == null) {
            return fileInfo;
        }
        // These six columns are read without checking their index, so the cursor must contain
        // them.
        fileInfo.setFileName(cursor.getString(cursor.getColumnIndex("title")));
        fileInfo.setFilePath(cursor.getString(cursor.getColumnIndex("_data")));
        fileInfo.setFileSize(cursor.getString(cursor.getColumnIndex("file_size")));
        fileInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("date_added")));
        fileInfo.setRecordMode(cursor.getLong(cursor.getColumnIndex("record_mode")));
        fileInfo.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));

        // The remaining columns are optional: each is set only when getColumnIndex finds it, so
        // cursors that lack them still fill.
        int speechFlagIndex = cursor.getColumnIndex("speech_text");
        if (speechFlagIndex != -1) {
            fileInfo.setSpeechFlag(cursor.getLong(speechFlagIndex));
        }
        int anglePathIndex = cursor.getColumnIndex("angle_path");
        if (anglePathIndex != -1) {
            fileInfo.setAnglePath(cursor.getString(anglePathIndex));
        }
        int isFileUploadedIndex = cursor.getColumnIndex("is_file_uploaded");
        if (isFileUploadedIndex != -1) {
            fileInfo.setIsFileUploaded(cursor.getLong(isFileUploadedIndex));
        }
        int transferVoiceIndex = cursor.getColumnIndex("transfer_voice");
        if (transferVoiceIndex != -1) {
            String transferVoice = cursor.getString(transferVoiceIndex);
            // The stored transfer_voice value is passed through externalStorageReplacePath, so the
            // FileInfo may hold a rewritten path.
            transferVoice = RemainingTimeCalculator.externalStorageReplacePath(transferVoice);
            fileInfo.setTransferVoice(transferVoice);
        }
        int isSupportSessionCalibration = cursor
                .getColumnIndex("is_support_session_calibration");
        if (isSupportSessionCalibration != -1) {
            fileInfo.setIsSupportSessionCalibration(cursor.getLong(isSupportSessionCalibration));
        }
        return fileInfo;
    }

    /**
     * DESC : FileInfoDao SingletonHolder.
     */
    private static class SingletonHolder {
        /**
         * Created once, when getInstance first loads the holder class.
         */
        private static final FileInfoDao INSTANCE = new FileInfoDao();
    }
}
