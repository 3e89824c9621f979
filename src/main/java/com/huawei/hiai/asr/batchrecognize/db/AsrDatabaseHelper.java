/*
 * Creates, upgrades and opens the SQLite file batch_database.db through Android's
 * SQLiteOpenHelper, which calls onCreate for a new file, onUpgrade when the stored version is
 * below 2, and onOpen on each open. onCreate builds the batch task table and the split-file table
 * from SQL statements kept in DataBaseConstants. The one upgrade step adds the session_id text
 * column to batch_rec_spec.
 */
package com.huawei.hiai.asr.batchrecognize.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.hiai.asr.batchrecognize.log.Log;

/**
 * AsrDatabaseHelper 自动创建和升级DB
 */
public class AsrDatabaseHelper extends SQLiteOpenHelper {

    /**
     * 数据库名
     */
    private static final String DATABASE_NAME = "batch_database.db";
    private static final String TAG = "AsrDatabaseHelper";

    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 2;

    public AsrDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // 创建复合语音转写任务表
        sqLiteDatabase.execSQL(DataBaseConstants.BatchRecSpecTable.SQL_CREATE_TABLE);
        // 创建文件分割表
        sqLiteDatabase.execSQL(DataBaseConstants.SplitFileTable.SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only version 1 has an upgrade step, so an upgrade starting from any other version
        // changes nothing.
        if (oldVersion == 1) {
            if (newVersion <= oldVersion) {
                return;
            }

            // If the ALTER throws, the exception is logged rather than rethrown, and
            // endTransaction rolls back because setTransactionSuccessful was never reached.
            sqLiteDatabase.beginTransaction();
            try {
                upgradeDB2Version2(sqLiteDatabase);
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException exception) {
                Log.e(TAG, "upgradeDB2Version2 failed :" + exception.getMessage());
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite keeps the foreign-key setting per connection, so it is switched on at every open;
        // read-only connections skip it.
        if (!db.isReadOnly()) {
            // 打开外键约束
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    private void upgradeDB2Version2(SQLiteDatabase sqLiteDatabase) {
        String addColum = "ALTER TABLE batch_rec_spec ADD  session_id TEXT";
        sqLiteDatabase.execSQL(addColum);
    }
}
