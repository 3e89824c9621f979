/*
 * Creates the local SQLite schema for transcription tasks. One table holds whole-file upload tasks
 * keyed by a unique task number, and the other holds per-block rows that refer to their task by
 * that number. DatabaseManager builds this helper and takes its writable database.
 */
package com.huawei.hms.mlsdk.aft.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Opens the database file aft_task_info.db at schema version 1 with the default cursor
        // factory.
        super(context, "aft_task_info.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // taskNum is UNIQUE, so UploadFileDao's conflict-ignoring insert skips a second row with
        // the same task number.
        String sql = "CREATE TABLE IF NOT EXISTS aft_upload_file (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "uri TEXT ,path TEXT ,taskNum TEXT UNIQUE,taskId TEXT ,"
                        + "file_length INTEGER ,audio_length INTEGER ,contentHash TEXT ,"
                        + "contentMd TEXT ,secretKey TEXT ,encoding TEXT ,"
                        + "sampleRate INTEGER ,bitDepth INTEGER ,blockSize INTEGER ,"
                        + "split_counts INTEGER ,upload_num INTEGER ,status INTEGER ,"
                        + "create_time INTEGER ,expire_time INTEGER ,"
                        + "attribute_first TEXT ,attribute_second TEXT ,attribute_third TEXT ,"
                        + "attribute_ext TEXT ,custom_ext TEXT)";
        db.execSQL(sql);

        // Block rows link to their task through taskNum, and the foreign key is declared to
        // cascade deletes and updates of the parent row.
        sql = "CREATE TABLE IF NOT EXISTS split_file (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uri TEXT ,taskNum TEXT ,taskId TEXT, status INTEGER, "
                + "block_no INTEGER, block_id INTEGER, block_path TEXT, "
                + "encrypt_path TEXT, create_time INTEGER, expire_time INTEGER, "
                + "FOREIGN KEY(taskNum) REFERENCES aft_upload_file(taskNum) ON DELETE CASCADE ON UPDATE CASCADE "
                + ")";
        db.execSQL(sql);
    }

    /**
     * The schema is left as created; because the constructor passes version 1, this runs only once
     * that number is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

}
