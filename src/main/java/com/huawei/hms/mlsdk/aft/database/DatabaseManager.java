/*
 * Holds one process-wide SQLite connection that both DAOs fetch through getDatabase. open must run
 * with a non-null context before any DAO call does work; until then the DAOs return -1, null or
 * empty lists. closeDatabase drops the connection, so the next open builds a new helper. open and
 * closeDatabase take one lock, while getDatabase and tableExists read the field without it.
 */
package com.huawei.hms.mlsdk.aft.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.hms.mlsdk.aft.MLAftConstants;
import com.huawei.hms.mlsdk.aft.util.Logger;

public class DatabaseManager {
    private static final String tag = "b";

    private static final Object lock = new Object();

    private static SQLiteDatabase database;

    private static DatabaseHelper dbHelper;

    public static void open(Context context) {
        synchronized (lock) {
            if (context == null) {
                return;
            }
            // Reopens when the previous connection was closed elsewhere, not only on first use.
            if (database == null || !database.isOpen()) {
                dbHelper = new DatabaseHelper(context);
                database = dbHelper.getWritableDatabase();
            }
        }
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * 判断表是否存在.
     *
     * @param tableName 查询表名
     * @return true 表已存在
     */
    public static boolean tableExists(String tableName) {
        if (database == null) {
            return false;
        }
        boolean ret = false;
        Cursor cursor = null;
        try {
            // Matches any sqlite_master entry with that name, such as an index as well as a table.
            cursor =
                    database.query("sqlite_master", null, "name=?", new String[]{tableName},
                            null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                ret = true;
            }
        } finally {
            closeCursor(cursor);
        }
        return ret;
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
            return;
        }

        // A null cursor is only logged, so callers can pass the result of a failed query from
        // inside finally.
        Logger.error(tag, "close null cursor!");
    }

    public static void closeDatabase() {
        Logger.info(tag, "closeDatabase");

        synchronized (lock) {
            if (database == null) {
                return;
            }

            // The connection is closed before the helper; an IllegalStateException from the helper
            // is only logged, and the field is still cleared.
            database.close();

            try {
                if (dbHelper != null) {
                    dbHelper.close();
                }
            } catch (IllegalStateException e) {
                Logger.error(tag, "close database failed");
            }

            database = null;
        }
    }

    public static Object getTaskField(String taskNum, String field) {
        if (taskNum == null || field == null) {
            return null;
        }

        UploadFileRecord record = UploadFileDao.getByTaskNum(taskNum);
        if (record == null) {
            return null;
        }

        // Returns the remote id as a String or the status boxed as an Integer; an unknown field, a
        // null argument or a missing record gives null.
        if (MLAftConstants.TaskMetadata.REMOTE_TASK_ID.equals(field)) {
            return record.getTaskId();
        } else if (MLAftConstants.TaskMetadata.TASK_STATUS.equals(field)) {
            return record.getStatus();
        }

        return null;
    }
}
