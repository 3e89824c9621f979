/*
 * Holds the one SQLiteDatabase that both DAOs share, opened through AsrDatabaseHelper.
 * initDataBase must run before any DAO call. Before that, and after closeDataBase, getDataBase
 * returns null, and the DAOs' checks make their calls return -1, null or an empty list. Opening
 * and closing are serialized on LOCK, while getDataBase and isTableExist read the static field
 * without it.
 */
package com.huawei.hiai.asr.batchrecognize.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.hiai.asr.batchrecognize.log.Log;
import com.huawei.hiai.asr.batchrecognize.util.FileLabelUtil;

/**
 * 创建初始化database的工具类
 */
public class DatabaseUtil {
    /**
     * 创建数据库对象
     */
    private static SQLiteDatabase asrDataBase;

    /**
     * AsrDatabaseHelper
     */
    private static AsrDatabaseHelper databaseHelper;

    /**
     * Guards initDataBase and closeDataBase so that one thread cannot open a new helper while
     * another closes the database.
     */
    private static final Object LOCK = new Object();

    private static final String TABLENAME = "name=?";

    private static final String SQLITEMASTER = "sqlite_master";

    private static final String TAG = "DatabaseUtil";

    private DatabaseUtil() {
    }

    /**
     * 初始化数据库
     *
     * @param context Context
     */
    public static void initDataBase(Context context) {
        // Repeated calls while the database is open keep the existing connection; a null context
        // is ignored.
        synchronized (LOCK) {
            if (context == null) {
                return;
            }
            // 数据库不存在或没打开，创建数据库
            if (asrDataBase == null || !asrDataBase.isOpen()) {
                databaseHelper = new AsrDatabaseHelper(context);
                // getWritableDatabase is the call that makes AsrDatabaseHelper run onCreate or
                // onUpgrade and then onOpen.
                asrDataBase = databaseHelper.getWritableDatabase();
                // 标记数据库label
                FileLabelUtil.setLabel(context, asrDataBase.getPath(), "S2");
            }
        }
    }

    /**
     * 获得初始化成功后的数据库对象
     *
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase getDataBase() {
        return asrDataBase;
    }

    /**
     * 判断表是否存在
     *
     * @param tableName 表名
     * @return 返回查询结果
     */
    public static boolean isTableExist(String tableName) {
        // Returns false before initialization; otherwise looks for a sqlite_master row whose name
        // matches, which an index, view or trigger of that name would match as well.
        if (asrDataBase == null) {
            return false;
        }
        Cursor cursor = null;
        boolean result = false;
        try {
            String selection = TABLENAME;
            String[] selectionArgs = {tableName};
            cursor = asrDataBase.query(SQLITEMASTER, null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } finally {
            // 关闭Cursor
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * 关闭Cursor
     *
     * @param cursor Cursor对象
     */
    public static void closeCursor(Cursor cursor) {
        // A null cursor is only logged, so callers can pass the cursor from a query that never
        // ran.
        if (cursor != null) {
            cursor.close();
        } else {
            Log.e(TAG, "cur is null");
        }
    }

    /**
     * 关闭数据库
     */
    public static void closeDataBase() {
        Log.i(TAG, "closeDataBase");
        synchronized (LOCK) {
            if (asrDataBase == null) {
                return;
            }

            // The database is closed before the helper; an IllegalStateException from the helper
            // is logged, and the field is still cleared, so the next initDataBase opens a new
            // connection.
            asrDataBase.close();
            try {
                if (databaseHelper != null) {
                    databaseHelper.close();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "closeDataBase failed" + e.getMessage());
            }
            asrDataBase = null;
        }
    }
}
