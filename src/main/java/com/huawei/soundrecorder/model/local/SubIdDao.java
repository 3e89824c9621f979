/*
 * Keeps rows of the T_SubID table in step with a recording's file path: deleteSessionInfo drops a
 * path's rows and updateSessionFilePath moves them to a new path. Both use the shared
 * AppDatabaseHelper instance, ignore empty or null paths, and run without a transaction or
 * exception handling.
 */
package com.huawei.soundrecorder.model.local;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class SubIdDao {
    private SQLiteOpenHelper mHelper;

    private SubIdDao() {
        mHelper = AppDatabaseHelper.getInstance();
    }

    private static class SingletonHolder {
        private static final SubIdDao INSTANCE = new SubIdDao();
    }

    public static SubIdDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void deleteSessionInfo(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete("T_SubID", "file_path=?",
            new String[]{filePath});
    }

    public void updateSessionFilePath(String oldTitle, String newTitle) {
        if (TextUtils.isEmpty(oldTitle) || TextUtils.isEmpty(newTitle)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("file_path", newTitle);

        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Every row stored under oldTitle is rewritten; database exceptions propagate to the
        // caller.
        db.update("T_SubID", values, "file_path=?",
            new String[] {oldTitle});
    }
}
