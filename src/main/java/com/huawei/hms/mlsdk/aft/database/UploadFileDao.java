/*
 * Stores whole-file transcription task records in the aft_upload_file table and uses the task
 * number as the key for lookups, upserts and deletes. Every entry point checks its argument and
 * the shared DatabaseManager connection through isValid or isDbReady, and returns -1, null or an
 * empty list when the database is not open. toContentValues flattens records and fromCursor
 * rebuilds them. The list queries select tasks either by uri with status below 1 or by expire_time
 * at or before the current clock.
 */
package com.huawei.hms.mlsdk.aft.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.hms.mlsdk.aft.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频任务DAO操作封装.<br/>
 *
 */
public class UploadFileDao {

    private static final String TAG = "f";

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private UploadFileDao() {
    }

    /**
     * 新插入一条任务记录.<br/>
     *
     * @param record 任务记录
     */
    public static long insert(UploadFileRecord record) {
        // Returns the new row id; a duplicate taskNum hits the UNIQUE column, and CONFLICT_IGNORE
        // turns it into -1 while leaving the existing row unchanged.
        if (!isValid(record)) {
            return -1;
        }
        ContentValues cv = toContentValues(record);
        return DatabaseManager.getDatabase()
                .insertWithOnConflict("aft_upload_file", null, cv,
                        SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * 保存任务记录record.
     *
     * @param record 任务记录
     */
    public static long save(UploadFileRecord record) {
        // Unlike SplitFileDao.save, this checks the database up front, so a closed database
        // returns -1 before any lookup.
        if (!isValid(record)) {
            return -1;
        }
        long ret;
        // A record with a null task number is not found by existsByTaskNum and goes to insert.
        if (!existsByTaskNum(record.getTaskNum())) {
            ret = insert(record);
        } else {
            ContentValues cv = toContentValues(record);
            String[] whereArgs = new String[]{record.getTaskNum()};
            // The update matches on the unique taskNum, so it changes at most one row and returns
            // 0 or 1, whereas insert returns a row id.
            ret =
                    DatabaseManager.getDatabase()
                            .updateWithOnConflict("aft_upload_file", cv,
                                    "taskNum" + "=?",
                                    whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
        }
        return ret;
    }

    /**
     * delete by taskNum.
     *
     * @param taskNum 任务id
     * @return 影响记录数
     */
    public static long deleteByTaskNum(String taskNum) {
        // Returns SQLite's deleted-row count widened to long, or -1 when the task number is null
        // or empty or the database is unready.
        if (!isValid(taskNum)) {
            return -1;
        }

        String[] whereArgs = new String[]{taskNum};
        // Only aft_upload_file is touched here; SplitFileDao.deleteByTaskNum deletes the matching
        // split_file rows.
        return DatabaseManager.getDatabase()
                .delete("aft_upload_file", "taskNum" + "=?",
                        whereArgs);
    }

    /**
     * 查询task.
     *
     * @param taskNum 任务id
     * @return 任务记录
     */
    public static UploadFileRecord getByTaskNum(String taskNum) {
        if (!isValid(taskNum)) {
            return null;
        }

        UploadFileRecord record = null;
        Cursor c = null;
        String[] whereArgs = new String[]{taskNum};
        try {
            c = DatabaseManager.getDatabase()
                    .query("aft_upload_file", null, "taskNum" + "=?",
                            whereArgs, null, null, null);
            // taskNum is UNIQUE, so at most one row matches and moveToFirst is enough.
            if (c != null && c.moveToFirst()) {
                record = fromCursor(c);
            }
        } finally {
            DatabaseManager.closeCursor(c);
        }
        return record;
    }

    /**
     * 查询uri可用的task.
     *
     * @param uri uri
     * @return 任务列表
     */
    public static List<UploadFileRecord> listByUri(String uri) {
        // The list is made before validation, so a failed check still returns an empty list.
        List<UploadFileRecord> recordList = new ArrayList<>();

        if (!isValid(uri)) {
            return recordList;
        }

        UploadFileRecord record;
        Cursor c = null;
        String[] whereArgs = new String[]{uri};
        try {
            // Matches the given uri with status below 1, so, for example, status 0 is included and
            // status 1 or higher is not.
            c = DatabaseManager.getDatabase()
                    .query("aft_upload_file", null, "uri" + "=? and "
                            + "status" + "<1", whereArgs,
                            null, null, null);
            while (c != null && c.moveToNext()) {
                // Rows that fromCursor cannot map are skipped.
                record = fromCursor(c);
                if (record != null) {
                    recordList.add(record);
                }
            }
        } finally {
            DatabaseManager.closeCursor(c);
        }
        return recordList;
    }

    /**
     * 获取已过期任务列表.<br/>
     *
     * @return 已过期任务列表
     */
    public static List<UploadFileRecord> listExpired() {
        List<UploadFileRecord> recordList = new ArrayList<>();

        // The clock is read once and fixes the cutoff for the whole query.
        long currentTime = System.currentTimeMillis();
        // Returns an empty list when the database is unready.
        if (!isDbReady()) {
            return recordList;
        }
        Cursor cursor = null;
        try {
            // The cutoff is inlined as a number rather than bound; with currentTime 1000, a task
            // whose expire_time is exactly 1000 counts as expired.
            String selection =
                    "expire_time" + "<=" + currentTime;
            cursor = DatabaseManager.getDatabase()
                    .query("aft_upload_file", null, selection, null,
                            null, null, null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // below does not run.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                recordList.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        } finally {
            DatabaseManager.closeCursor(cursor);
        }

        return recordList;
    }

    /**
     * 表格是否可用.<br/>
     *
     * @return true-可用， false-不可用
     */
    private static boolean isDbReady() {
        SQLiteDatabase db = DatabaseManager.getDatabase();
        // Readiness means a non-null, open connection plus an aft_upload_file entry in
        // sqlite_master, checked with one query per call.
        return db != null && db.isOpen() && DatabaseManager.tableExists("aft_upload_file");
    }

    /**
     * 数据是否合法或可执行sql操作.<br/>
     *
     * @param obj object
     * @return true表示可以进行sql操作
     */
    private static boolean isValid(Object obj) {
        // Rejects null, an empty string, or any argument while the database is unready; any other
        // non-null object passes the first two checks.
        if (obj == null) {
            return false;
        }
        if (obj instanceof String && TextUtils.isEmpty((String) obj)) {
            return false;
        }
        if (!isDbReady()) {
            return false;
        }
        return true;
    }

    /**
     * 是否存在记录.<br/>
     *
     * @param taskNum task id
     * @return true-存在；false-不存在
     */
    private static boolean existsByTaskNum(String taskNum) {
        // Validates again because save reaches this method after running isValid on the record,
        // not on the task number.
        if (!isValid(taskNum)) {
            return false;
        }
        boolean exists = false;
        Cursor c = null;
        String[] whereArgs = new String[]{taskNum};
        try {
            c = DatabaseManager.getDatabase()
                    .query("aft_upload_file", null, "taskNum" + "=?",
                            whereArgs, null, null, null);
            // True when one or more rows carry the task number; with the UNIQUE column, that means
            // exactly one.
            exists = c != null && c.getCount() > 0;
        } finally {
            DatabaseManager.closeCursor(c);
        }
        return exists;
    }

    /**
     * To ContentValue.<br/>
     *
     * @param record 语音识别信息模型
     * @return result ContentValue.
     */
    private static ContentValues toContentValues(UploadFileRecord record) {
        // The values object is built before the try; on IllegalArgumentException the message is
        // logged and null is returned.
        ContentValues cv = new ContentValues();
        try {
            // Numeric fields are always written, so an update overwrites stored sizes, counts,
            // status and times even with 0.
            cv.put("file_length", record.getFileLength());
            cv.put("audio_length", record.getAudioLength());
            cv.put("sampleRate", record.getSampleRate());
            cv.put("bitDepth", record.getBitDepth());
            cv.put("blockSize", record.getBlockSize());
            cv.put("split_counts",
                    record.getSplitCounts());
            cv.put("upload_num", record.getUploadNum());
            cv.put("status", record.getStatus());
            cv.put("create_time", record.getCreateTime());
            cv.put("expire_time", record.getExpireTime());
            // Null strings are omitted, so an update keeps the stored value for that column while
            // an insert leaves it NULL.
            if (record.getUri() != null) {
                cv.put("uri", record.getUri());
            }
            if (record.getPath() != null) {
                cv.put("path", record.getPath());
            }
            if (record.getTaskNum() != null) {
                cv.put("taskNum", record.getTaskNum());
            }
            if (record.getTaskId() != null) {
                cv.put("taskId", record.getTaskId());
            }
            if (record.getContentHash() != null) {
                cv.put("contentHash",
                        record.getContentHash());
            }
            if (record.getContentMd() != null) {
                cv.put("contentMd",
                        record.getContentMd());
            }
            if (record.getSecretKey() != null) {
                cv.put("secretKey",
                        record.getSecretKey());
            }
            if (record.getEncoding() != null) {
                cv.put("encoding", record.getEncoding());
            }
            return cv;
        } catch (IllegalArgumentException argumentException) {
            Logger.error(TAG, argumentException.getMessage());
            return null;
        }
    }

    /**
     * fromCursor.<br/>
     *
     * @param cursor Cursor
     * @return UploadFileRecord
     */
    private static UploadFileRecord fromCursor(Cursor cursor) {
        try {
            UploadFileRecord record = new UploadFileRecord();
            // A missing column makes getColumnIndexOrThrow raise IllegalArgumentException, which
            // is logged below and turns the result into null.
            record.setFileLength(cursor.getLong(cursor
                    .getColumnIndexOrThrow("file_length")));
            record.setAudioLength(cursor.getLong(cursor.getColumnIndexOrThrow(
                    "audio_length")));
            record.setSampleRate(cursor
                    .getInt(cursor.getColumnIndexOrThrow("sampleRate")));
            record.setBitDepth(cursor.getInt(cursor
                    .getColumnIndexOrThrow("bitDepth")));
            record.setBlockSize(cursor.getInt(cursor
                    .getColumnIndexOrThrow("blockSize")));
            record.setSplitCounts(cursor.getInt(cursor
                    .getColumnIndexOrThrow("split_counts")));
            record.setUploadNum(cursor.getInt(cursor
                    .getColumnIndexOrThrow("upload_num")));
            record.setStatus(cursor
                    .getInt(cursor.getColumnIndexOrThrow("status")));
            record.setCreateTime(cursor.getLong(cursor
                    .getColumnIndexOrThrow("create_time")));
            record.setExpireTime(cursor.getLong(cursor
                    .getColumnIndexOrThrow("expire_time")));

            String uri = cursor.getString(cursor
                    .getColumnIndexOrThrow("uri"));
            String path = cursor.getString(cursor
                    .getColumnIndexOrThrow("path"));
            String taskNum = cursor.getString(cursor
                    .getColumnIndexOrThrow("taskNum"));
            String taskId = cursor.getString(cursor
                    .getColumnIndexOrThrow("taskId"));
            String contentHash = cursor.getString(cursor
                    .getColumnIndexOrThrow("contentHash"));
            String contentMd = cursor.getString(cursor
                    .getColumnIndexOrThrow("contentMd"));
            String secretKey = cursor.getString(cursor
                    .getColumnIndexOrThrow("secretKey"));
            String encoding = cursor.getString(cursor
                    .getColumnIndexOrThrow("encoding"));
            // Strings that are NULL, empty or the text null stay unset on the record; for example,
            // a row saved without a taskId reads back with getTaskId() returning null.
            if (!TextUtils.isEmpty(uri) && !uri.equals("null")) {
                record.setUri(uri);
            }
            if (!TextUtils.isEmpty(path) && !path.equals("null")) {
                record.setPath(path);
            }
            if (!TextUtils.isEmpty(taskId) && !taskId.equals("null")) {
                record.setTaskId(taskId);
            }
            if (!TextUtils.isEmpty(taskNum) && !taskNum.equals("null")) {
                record.setTaskNum(taskNum);
            }

            if (!TextUtils.isEmpty(contentHash) && !contentHash.equals("null")) {
                record.setContentHash(contentHash);
            }
            if (!TextUtils.isEmpty(contentMd) && !contentMd.equals("null")) {
                record.setContentMd(contentMd);
            }
            if (!TextUtils.isEmpty(secretKey) && !secretKey.equals("null")) {
                record.setSecretKey(secretKey);
            }
            if (!TextUtils.isEmpty(encoding) && !encoding.equals("null")) {
                record.setEncoding(encoding);
            }
            return record;
        } catch (IllegalArgumentException argumentException) {
            Logger.error(TAG, argumentException.getMessage());
            return null;
        }
    }
}
