/*
 * Keeps rows in the recognize table keyed by recording file path, holding a recognition request's
 * order id, task id, domain, engine type, state, creation time and file uri. Two private fillValue
 * overloads convert between RecognizeRequest and rows: the ContentValues one feeds insert, and the
 * Cursor one builds requests for loadAll and load. create_time is not among the insert values and
 * is written afterwards through updateCreateTime. updateState, updateFileUri and updateFilePath
 * each rewrite one column of the rows matching a path. Database exceptions are caught and logged,
 * so failures reach callers only as defaults such as null, 0, INVALID_COUNT or an empty list.
 */
package com.huawei.soundrecorder.model.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.model.bean.RecognizeRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecognizeDao {
    private static final String TAG = "RecognizeDao";
    /**
     * Sentinel -2 that queryStateByFilePath returns when the path is empty, the cursor is null, no
     * row matches or the query throws.
     */
    private static final int INVALID_COUNT = -2;
    private SQLiteOpenHelper mHelper;

    private RecognizeDao() {
        mHelper = AppDatabaseHelper.getInstance();
    }

    public static RecognizeDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void insert(RecognizeRequest request) {
        if (request == null) {
            return;
        }

        SQLiteDatabase database = mHelper.getWritableDatabase();
        try {
            // The returned row id is discarded; only thrown exceptions are logged. The new row
            // gets no create_time from here, so that column holds whatever the table gives it
            // until updateCreateTime runs.
            database.insert("recognize", null, fillValue(request));
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException exception) {
            HwLog.error(TAG, "insert. Exception: ");
        }
    }

    public void delete(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        SQLiteDatabase database = mHelper.getWritableDatabase();

        // Every row whose file_path equals the argument is removed, so all duplicates of one path
        // go at once.
        String whereClause = "file_path=?";
        String[] whereArgs = new String[] {filePath};

        try {
            database.delete("recognize", whereClause, whereArgs);
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException exception) {
            HwLog.error(TAG, "delete. Exception: ");
        }
    }


    public void updateState(RecognizeRequest request) {
        if (request == null) {
            return;
        }

        SQLiteDatabase database = mHelper.getWritableDatabase();

        String whereClause = "file_path=?";
        String[] whereArgs = new String[] {request.getFilePath()};
        ContentValues values = new ContentValues();
        // Only the state column changes, on every row whose file_path equals the request's path.
        values.put("state", request.getState());

        try {
            database.update("recognize", values, whereClause, whereArgs);
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException exception) {
            HwLog.error(TAG, "updateState. Exception: ");
        }
    }

    public void updateCreateTime(RecognizeRequest request) {
        if (request == null) {
            return;
        }

        SQLiteDatabase database = mHelper.getWritableDatabase();

        String whereClause = "file_path=?";
        String[] whereArgs = new String[] {request.getFilePath()};
        ContentValues values = new ContentValues();
        // This is the only method that writes create_time; insert leaves it out.
        values.put("create_time", request.getCreateTime());

        try {
            database.update("recognize", values, whereClause, whereArgs);
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException exception) {
            HwLog.error(TAG, "updateCreate. Exception: ");
        }
    }

    public void updateFileUri(RecognizeRequest request) {
        if (request == null) {
            return;
        }

        SQLiteDatabase database = mHelper.getWritableDatabase();

        String whereClause = "file_path=?";
        String[] whereArgs = new String[] {request.getFilePath()};
        ContentValues values = new ContentValues();
        // Only file_uri changes; the request's path selects the rows.
        values.put("file_uri", request.getFileUri());

        try {
            database.update("recognize", values, whereClause, whereArgs);
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException exception) {
            HwLog.error(TAG, "updateFileUri. Exception: ");
        }
    }

    /**
     * Changes the key itself: rows stored under oldFilePath move to newFilePath, so later load,
     * delete or update calls must use the new path.
     */
    public void updateFilePath(String oldFilePath, String newFilePath) {
        SQLiteDatabase database = mHelper.getWritableDatabase();

        String whereClause = "file_path=?";
        String[] whereArgs = new String[] {oldFilePath};
        ContentValues values = new ContentValues();
        values.put("file_path", newFilePath);

        try {
            database.update("recognize", values, whereClause, whereArgs);
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException exception) {
            HwLog.error(TAG, "updateFileUri. Exception: ");
        }
    }

    public List<RecognizeRequest> loadAll() {
        // Starts as the immutable empty list, which is what a null cursor or an early exception
        // returns.
        List<RecognizeRequest> requests = Collections.emptyList();
        SQLiteDatabase database = mHelper.getReadableDatabase();

        try (Cursor cursor = database.query("recognize", null, null, null, null, null, null)) {
            if (cursor == null) {
                return requests;
            }
            // Once this ArrayList replaces the empty list, an exception thrown mid-loop still
            // returns the rows read before it, because the catch falls through to return requests.
            requests = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // fillValue(Cursor) reads all eight columns, which works here because the null
                // projection returns every column.
                RecognizeRequest recognizeRequest = fillValue(cursor);
                requests.add(recognizeRequest);
            }
            return requests;
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException exception) {
            HwLog.error(TAG, "loadAll. Exception: ");
        }
        return requests;
    }

    public RecognizeRequest load(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        RecognizeRequest recognizeRequest = null;
        SQLiteDatabase database = mHelper.getReadableDatabase();

        String selection = "file_path=?";
        String[] selectionArgs = new String[] {filePath};

        try (Cursor cursor = database.query("recognize", null, selection, selectionArgs, null,
                null, null)){
            if (cursor == null) {
                return null;
            }
            // Only the first row for the path is read. With no match the result stays null, the
            // same as for an empty path or an exception.
            if (cursor.moveToNext()) {
                recognizeRequest = fillValue(cursor);
            }
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException exception) {
            HwLog.error(TAG, "load. Exception: ");
        }
        return recognizeRequest;
    }

    public String queryFilePathBy(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }

        SQLiteDatabase database = mHelper.getReadableDatabase();
        String[] columns = {"file_path"};
        String selection = "consumed_order_id=?";
        String[] selectionArgs = new String[] {orderId};

        String filePath = null;
        // Looks rows up by consumed_order_id and projects only file_path; the first match wins,
        // and null comes back when there is none.
        try (Cursor cursor = database.query("recognize", columns, selection, selectionArgs, null, null,
                null)) {
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext()) {
                filePath = cursor.getString(cursor.getColumnIndex("file_path"));
            }
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException exception) {
            HwLog.error(TAG, "load. Exception: ");
        }
        return filePath;
    }

    public int loadStateByOrderId(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return 0;
        }
        SQLiteDatabase database = mHelper.getReadableDatabase();
        String[] columns = {"state"};
        String selection = "consumed_order_id=?";
        String[] selectionArgs = new String[] {orderId};

        // 0 is returned for an empty id, a null cursor, no match or an error, so callers cannot
        // tell those cases from a stored state of 0.
        int state = 0;
        try (Cursor cursor = database.query("recognize", columns, selection, selectionArgs, null, null,
                null)) {
            if (cursor == null) {
                return 0;
            }
            if (cursor.moveToNext()) {
                state = cursor.getInt(cursor.getColumnIndex("state"));
            }
        } catch (IllegalArgumentException | IllegalStateException | SQLiteException exception) {
            HwLog.error(TAG, "load. Exception");
        }
        return state;
    }

    public int queryStateByFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return INVALID_COUNT;
        }

        SQLiteDatabase database = mHelper.getReadableDatabase();
        String[] columns = {"state"};
        String selection = "file_path=?";
        String[] selectionArgs = new String[] {filePath};

        // For example, a path with no row leaves state at -2, while a row storing state 3 returns
        // 3.
        int state = INVALID_COUNT;
        try (Cursor cursor = database.query("recognize", columns, selection, selectionArgs, null, null,
                null)) {
            if (cursor == null) {
                return INVALID_COUNT;
            }
            if (cursor.moveToNext()) {
                state = cursor.getInt(cursor.getColumnIndex("state"));
            }
        } catch (IllegalArgumentException | IllegalStateException | SQLiteException exception) {
            HwLog.error(TAG, "load. Exception: ");
        }
        return state;
    }

    void clear() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            // The "1" clause deletes every row and makes delete return the count that is logged.
            long state = db.delete("recognize", "1", null);
            HwLog.info(TAG, "clear: " + state + " rows deleted.");
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "clear: Exception");
        } catch (Exception e) {
            HwLog.error(TAG, "clear: error");
        }
    }

    /**
     * Needs a cursor positioned on a row and holding all eight columns. The constructor takes the
     * identifying fields, and create time, uri and state are set afterwards.
     */
    private RecognizeRequest fillValue(Cursor cursor) {
        String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
        String orderId = cursor.getString(cursor.getColumnIndex("consumed_order_id"));
        String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
        int domain = cursor.getInt(cursor.getColumnIndex("domain"));
        int engineType = cursor.getInt(cursor.getColumnIndex("engine_type"));
        long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        String fileUri = cursor.getString(cursor.getColumnIndex("file_uri"));
        int state = cursor.getInt(cursor.getColumnIndex("state"));

        RecognizeRequest request = new RecognizeRequest(filePath, orderId, taskId, domain, engineType);
        request.setCreateTime(createTime);
        request.setFileUri(fileUri);
        request.setState(state);
        return request;
    }

    /**
     * Writes seven columns; create_time is left out, so only updateCreateTime sets it.
     */
    private ContentValues fillValue(RecognizeRequest recognizeRequest) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_path", recognizeRequest.getFilePath());
        contentValues.put("file_uri", recognizeRequest.getFileUri());
        contentValues.put("domain", recognizeRequest.getDomain());
        contentValues.put("task_id", recognizeRequest.getTaskId());
        contentValues.put("state", recognizeRequest.getState());
        contentValues.put("consumed_order_id", recognizeRequest.getOrderId());
        contentValues.put("engine_type", recognizeRequest.getEngineType());
        return contentValues;
    }

    /**
     * The holder class is loaded, and the one RecognizeDao built, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final RecognizeDao INSTANCE = new RecognizeDao();
    }
}
