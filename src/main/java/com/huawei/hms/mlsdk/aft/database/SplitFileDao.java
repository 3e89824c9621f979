/*
 * Reads and writes per-block rows in the split_file table through DatabaseManager's shared
 * connection. Public methods first pass their argument through isValid, which also checks that the
 * connection is open and the table exists, and otherwise return -1, null or an empty list. Records
 * move to and from rows through toContentValues and fromCursor. save looks up block_path to choose
 * between insert and update, and listByTaskNum returns only blocks whose status is 0.
 */
package com.huawei.hms.mlsdk.aft.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.hms.mlsdk.aft.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SplitFileDao {
    /**
     * Log lines from this class use UploadFileDao's simple class name as their tag.
     */
    private static final String TAG = UploadFileDao.class.getSimpleName();

    /**
     * 新插入一条切分文件记录.<br/>
     *
     * @param record block文件记录
     */
    public static long insert(SplitFileRecord record) {
        // Returns the new row id, or -1 when the record or the database is not usable or when
        // SQLite ignores the row under CONFLICT_IGNORE.
        if (!isValid(record)) {
            return -1;
        }
        ContentValues cv = toContentValues(record);
        return DatabaseManager.getDatabase()
                .insertWithOnConflict("split_file", null, cv,
                        SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * 保存切分文件记录record.
     *
     * @param record 切分文件记录
     */
    public static long save(SplitFileRecord record) {
        // Only null is rejected here; a closed database still ends in -1, because
        // existsByBlockPath then returns false and insert runs its own isValid check.
        if (record == null) {
            return -1;
        }
        long ret;
        // A null or empty block path counts as not found, so such records always go to insert as
        // new rows.
        if (!existsByBlockPath(record.getBlockPath())) {
            ret = insert(record);
        } else {
            ContentValues cv = toContentValues(record);
            String[] whereArgs = new String[]{record.getBlockPath()};
            // The update touches every row that shares the block path and returns how many rows
            // changed, whereas the insert branch returns a row id, so the result means different
            // things in each branch.
            ret =
                    DatabaseManager.getDatabase()
                            .updateWithOnConflict("split_file", cv,
                                    "block_path" + "=?",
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
    public static int deleteByTaskNum(String taskNum) {
        // Returns the number of deleted rows, 0 when none match, or -1 for a null or empty task
        // number or an unready database.
        if (!isValid(taskNum)) {
            return -1;
        }

        String[] whereArgs = new String[]{taskNum};
        return DatabaseManager.getDatabase()
                .delete("split_file", "taskNum" + "=?",
                        whereArgs);
    }

    /**
     * 根据block id查询block文件记录.<br/>
     *
     * @param blockId Block id
     * @return SplitFileRecord
     */
    public static SplitFileRecord getByBlockId(String blockId) {
        if (!isValid(blockId)) {
            return null;
        }
        SplitFileRecord record = null;
        Cursor c = null;
        String[] whereArgs = new String[]{blockId};
        try {
            // Only the first matching row is read; any further rows with the same block id are
            // ignored.
            c = DatabaseManager.getDatabase()
                    .query("split_file", null, "block_id" + "=?",
                            whereArgs, null, null, null);
            if (c != null && c.moveToFirst()) {
                record = fromCursor(c);
            }
        } finally {
            DatabaseManager.closeCursor(c);
        }
        return record;
    }

    /**
     * 查询taskNum下的切分文件记录列表.<br/>
     *
     * @param taskNum Task num
     * @return SplitFileRecord list
     */
    public static List<SplitFileRecord> listByTaskNum(String taskNum) {
        // The list is created first so that every early return still hands back an empty, non-null
        // list.
        List<SplitFileRecord> splitFiles = new ArrayList<>();

        if (!isValid(taskNum)) {
            return splitFiles;
        }
        SplitFileRecord record;
        Cursor c = null;
        String[] whereArgs = new String[]{taskNum};
        try {
            // There is no ORDER BY, so rows come back in whatever order SQLite yields them, not
            // sorted by block_no.
            c = DatabaseManager.getDatabase()
                    .query("split_file", null,
                            "taskNum" + "=? and "
                                    + "status" + "=0",
                            whereArgs, null, null, null);
            while (c != null && c.moveToNext()) {
                record = fromCursor(c);
                // Rows that fromCursor could not map come back as null and are skipped rather than
                // added.
                if (record != null) {
                    splitFiles.add(record);
                }
            }
        } finally {
            DatabaseManager.closeCursor(c);
        }
        return splitFiles;
    }

    /**
     * 表格是否可用.<br/>
     *
     * @return true-可用， false-不可用
     */
    private static boolean isDbReady() {
        SQLiteDatabase db = DatabaseManager.getDatabase();
        // Runs a sqlite_master query on every call, so each validated DAO call costs one extra
        // query.
        return db != null && db.isOpen() && DatabaseManager.tableExists("split_file");
    }

    /**
     * 数据是否合法可执行sql操作.<br/>
     *
     * @param obj Object to verify
     * @return true表示可以进行sql操作
     */
    private static boolean isValid(Object obj) {
        // For example, a non-empty string passes the first two checks but still fails if open has
        // not run yet.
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
     * @param path Block文件路径
     * @return true-存在；false-不存在
     */
    private static boolean existsByBlockPath(String path) {
        if (!isValid(path)) {
            return false;
        }

        boolean exists = false;
        Cursor c = null;
        String[] whereArgs = new String[]{path};
        try {
            c = DatabaseManager.getDatabase()
                    .query("split_file", null,
                            "block_path" + "=?", whereArgs,
                            null, null, null);
            // One or more matching rows means the path is already stored.
            exists = c != null && c.getCount() > 0;
        } finally {
            DatabaseManager.closeCursor(c);
        }

        return exists;
    }

    /**
     * To ContentValue.<br/>
     *
     * @param record Splitting file record
     * @return result ContentValue.
     */
    private static ContentValues toContentValues(SplitFileRecord record) {
        try {
            ContentValues cv = new ContentValues();
            // Numeric fields are always written, so an update overwrites status, block_no and
            // create_time even when they are 0.
            cv.put("status", record.getStatus());
            cv.put("block_no", record.getBlockNo());
            cv.put("create_time", record.getCreateTime());
            // Null strings are left out of the values, so an update keeps the stored column and an
            // insert leaves it NULL.
            if (record.getBlockPath() != null) {
                cv.put("block_path", record.getBlockPath());
            }
            if (record.getBlockId() != null) {
                cv.put("block_id", record.getBlockId());
            }
            if (record.getUri() != null) {
                cv.put("uri", record.getUri());
            }
            if (record.getTaskNum() != null) {
                cv.put("taskNum", record.getTaskNum());
            }
            if (record.getTaskId() != null) {
                cv.put("taskId", record.getTaskId());
            }
            if (record.getEncryptPath() != null) {
                cv.put("encrypt_path",
                        record.getEncryptPath());
            }
            return cv;

        } catch (IllegalArgumentException argumentException) {
            Logger.error(TAG, "IllegalArgumentException");
        }
        return null;
    }

    /**
     * fromCursor.<br/>
     *
     * @param cursor Cursor
     * @return SplitFileRecord
     */
    private static SplitFileRecord fromCursor(Cursor cursor) {
        try {
            SplitFileRecord record = new SplitFileRecord();
            // getColumnIndexOrThrow raises IllegalArgumentException when a column is absent; the
            // exception is caught below and the method returns null.
            record.setBlockNo(cursor.getInt(cursor.getColumnIndexOrThrow("block_no")));
            record.setStatus(cursor
                    .getInt(cursor.getColumnIndexOrThrow("status")));
            record.setCreateTime(cursor.getLong(cursor
                    .getColumnIndexOrThrow("create_time")));

            String path = cursor.getString(cursor
                    .getColumnIndexOrThrow("block_path"));
            String blockId = cursor.getString(cursor
                    .getColumnIndexOrThrow("block_id"));

            String uri = cursor.getString(cursor
                    .getColumnIndexOrThrow("uri"));
            String taskNum = cursor.getString(cursor
                    .getColumnIndexOrThrow("taskNum"));
            String taskId = cursor.getString(cursor
                    .getColumnIndexOrThrow("taskId"));
            String encryptPath = cursor.getString(cursor
                    .getColumnIndexOrThrow("encrypt_path"));

            // A column that is NULL, empty or holds the text null leaves the field unset, so it
            // reads back as null.
            if (!TextUtils.isEmpty(path) && !path.equals("null")) {
                record.setBlockPath(path);
            }
            if (!TextUtils.isEmpty(blockId) && !blockId.equals("null")) {
                record.setBlockId(blockId);
            }

            if (!TextUtils.isEmpty(uri) && !uri.equals("null")) {
                record.setUri(uri);
            }

            if (!TextUtils.isEmpty(taskId) && !taskId.equals("null")) {
                record.setTaskId(taskId);
            }
            if (!TextUtils.isEmpty(taskNum) && !taskNum.equals("null")) {
                record.setTaskNum(taskNum);
            }
            if (!TextUtils.isEmpty(encryptPath) && !encryptPath.equals("null")) {
                record.setEncryptPath(encryptPath);
            }
            return record;
        } catch (IllegalArgumentException argumentException) {
            Logger.error(TAG, "IllegalArgumentException");
        }
        return null;
    }
}
