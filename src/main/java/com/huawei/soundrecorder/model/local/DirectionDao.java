/*
 * Deletes and re-points rows of the direction table through the helper from
 * AppDatabaseHelper.getInstance(), which the private constructor stores once. deleteDirections
 * opens its own writable database. updateDirectionsTable runs on the database the caller passes
 * in.
 */
package com.huawei.soundrecorder.model.local;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

/**
 * direction table dao
 */
public class DirectionDao {
    /**
     * SQLite bind indexes start at 1: the path binds to the first ? and the session id to the
     * second.
     */
    private static final int INDEX_PARAMETER_1 = 1;
    private static final int INDEX_PARAMETER_2 = 2;
    private SQLiteOpenHelper mHelper;

    private DirectionDao() {
        mHelper = AppDatabaseHelper.getInstance();
    }

    /**
     * get direction dao instance, this is singleton instance
     */
    public static DirectionDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * delete direction table datas
     */
    public void deleteDirections(String dataPath) {
        // A null or empty path returns before any database is opened.
        if (TextUtils.isEmpty(dataPath)) {
            return;
        }
        SQLiteDatabase database = mHelper.getWritableDatabase();
        // Removes every row whose _data equals dataPath, which is passed as a bound argument.
        database.delete(
                DatabaseContract.Tables.TABLE_DIRECTION,
                DatabaseContract.DirectionColumns.DIRECTION_DATA + "=?",
                new String[]{dataPath});
    }

    /**
     * update direction data data path
     */
    public void updateDirectionsTable(SQLiteDatabase database, long sessionId, String pathDes) {
        // Returns without doing anything if the path is empty or no database was given.
        if (TextUtils.isEmpty(pathDes) || database == null) {
            return;
        }

        // Sets _data on all rows of the session; for example, session 7 with "/a/b.m4a" moves
        // every session-7 row to that path.
        SQLiteStatement sqliteStatement = database.compileStatement(
                "UPDATE "
                        + DatabaseContract.Tables.TABLE_DIRECTION
                        + " SET " + DatabaseContract.DirectionColumns.DIRECTION_DATA + " =? WHERE "
                        + DatabaseContract.DirectionColumns.DIRECTION_SESSION_ID + " =?");
        try {
            sqliteStatement.bindString(INDEX_PARAMETER_1, pathDes);
            sqliteStatement.bindLong(INDEX_PARAMETER_2, sessionId);
            sqliteStatement.execute();
        } finally {
            // Closing in finally frees the statement even when a bind or execute throws.
            sqliteStatement.close();
        }
    }

    /**
     * The JVM builds INSTANCE on the first getInstance() call, and class initialization makes that
     * thread-safe.
     */
    private static class SingletonHolder {
        private static final DirectionDao INSTANCE = new DirectionDao();
    }
}
