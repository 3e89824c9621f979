/*
 * Deletes rows of T_OrderInfo whose file_path equals a given path, using the database from
 * AppDatabaseHelper through a single shared instance.
 */
package com.huawei.soundrecorder.model.local;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.soundrecorder.util.HwLog;

public class OrderInfoDao {
    private static final String TAG = "OrderInfoDao";

    private SQLiteOpenHelper mHelper;

    private OrderInfoDao() {
        mHelper = AppDatabaseHelper.getInstance();
    }

    public static OrderInfoDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * DESC : delete the record of table.
     *
     * @param filePath
     */
    public void deleteOrderInfo(String filePath) {
        // A null or empty path does nothing.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            // Every row whose file_path equals the argument is removed; SQLite errors are logged
            // and not thrown, so the caller cannot tell whether the delete failed.
            db.delete("T_OrderInfo", "file_path" + "=?",
                    new String[]{ filePath });
        } catch (SQLiteException e) {
            HwLog.error(TAG, "deleteOrderInfo. Exception: ");
        }
    }

    private static class SingletonHolder {
        private static final OrderInfoDao INSTANCE = new OrderInfoDao();
    }
}
