/*
 * Reads and writes rows of the batch_rec_spec table, one per batch transcription task, matched by
 * audio URI. Every public method first checks that the shared database from DatabaseUtil is open
 * and holds the table, and returns -1 or null if not, so DatabaseUtil.initDataBase must have run
 * first. Writes turn a BatchRecSpec into ContentValues with getValues, and reads rebuild one with
 * parseFromCursor. updateBatchRecSpec pairs isExisted with an insert or an update to act as an
 * upsert, and delExceedMaxDuration purges tasks created a week or more ago.
 */
package com.huawei.hiai.asr.batchrecognize.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.huawei.hiai.asr.batchrecognize.log.Log;

import java.util.Optional;

/**
 * 复合语音转写任务表操作类
 */
public class BatchRecSpecDao {
    /**
     * Literal text that parseFromCursor treats the same as a missing or empty column value.
     */
    private static final String NULL_STR = "null";
    private static final String SELECT_EQUAL = "=?";
    /**
     * Used in delExceedMaxDuration, where it is followed by a literal number rather than a bound
     * argument.
     */
    private static final String SELECT_SMALL_THEN = "<=";

    // TAG
    private static final String TAG = "BatchRecSpecDao";

    private BatchRecSpecDao() {
    }

    /**
     * 删除一周以前（超过最大上传周期）的复合语音转写任务。
     *
     * @return 删除的数量
     */
    public static long delExceedMaxDuration() {
        // 当前时间向前推一周的时间
        long currentTime = System.currentTimeMillis();
        // WEEK_IN_MILLIS is 604,800,000 ms; with currentTime 1,000,000,000 the cutoff is
        // 395,200,000, and rows created at or before it are removed.
        long weekBefore = DateUtils.WEEK_IN_MILLIS;
        long time = currentTime - weekBefore;

        // Returns -1, which no real row count can equal, when the database is closed,
        // uninitialized or lacks batch_rec_spec.
        if (!dataBaseUsable()) {
            return -1;
        }

        SQLiteDatabase db = DatabaseUtil.getDataBase();
        // The cutoff is joined into the clause text as create_time<=cutoff, and delete returns the
        // number of rows removed.
        long delNum = db.delete("batch_rec_spec",
                "create_time" + SELECT_SMALL_THEN + time, null);

        return delNum;
    }

    /**
     * 新增复合语音转写任务表
     *
     * @param spec BatchRecSpec
     * @return 插入id
     */
    public static long insertBatchRecSpec(BatchRecSpec spec) {
        if (!isReasonable(spec)) {
            return -1;
        }

        Optional<ContentValues> optional = getValues(spec);
        if (!optional.isPresent()) {
            return -1;
        }

        SQLiteDatabase db = DatabaseUtil.getDataBase();
        // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped instead of raising
        // an error; the call then returns -1, as it does on other failures, and otherwise returns
        // the new row ID.
        long id = db.insertWithOnConflict("batch_rec_spec", null, optional.get(),
                SQLiteDatabase.CONFLICT_IGNORE);

        return id;
    }

    /**
     * 更新复合语音转写任务表
     *
     * @param spec BatchRecSpec 任务
     * @return 更新的id
     */
    public static long updateBatchRecSpec(BatchRecSpec spec) {
        if (!isReasonable(spec)) {
            return -1;
        }

        // Holds a new row ID after the insert branch but the number of rows changed after the
        // update branch; -1 means failure in either case.
        long id;
        // 如果不存在则插入
        if (!isExisted(spec.getUri())) {
            // A spec whose URI is null or empty never counts as existing, so it always goes down
            // this insert branch.
            id = insertBatchRecSpec(spec);
        } else {
            Optional<ContentValues> optional = getValues(spec);
            if (!optional.isPresent()) {
                return -1;
            }

            SQLiteDatabase db = DatabaseUtil.getDataBase();
            String selection = "uri" + SELECT_EQUAL;
            String[] selectionArgs = {spec.getUri()};
            // Only columns present in the values change: getValues leaves out null text fields, so
            // a null taskId, path, state or session ID keeps the stored value, while the numeric
            // columns are always overwritten.
            id = db.updateWithOnConflict("batch_rec_spec", optional.get(), selection, selectionArgs,
                    SQLiteDatabase.CONFLICT_IGNORE);
        }

        return id;
    }

    /**
     * 根据 URI 对应的任务
     *
     * @param uri 音频文件的URI
     * @return BatchRecSpec
     */
    public static BatchRecSpec getBatchRecSpec(String uri) {
        // A null or empty URI, or an unusable database, returns null without querying.
        if (!isReasonable(uri)) {
            return null;
        }

        Cursor cursor = null;
        String selection = "uri" + SELECT_EQUAL;
        String[] selectionArgs = {uri};
        try {
            SQLiteDatabase db = DatabaseUtil.getDataBase();
            cursor = db.query("batch_rec_spec", null, selection, selectionArgs, null, null, null);
            // If several rows share the URI, only the first is read; a row that fails to parse
            // also gives null.
            if (cursor != null && cursor.moveToFirst()) {
                Optional<BatchRecSpec> optional = parseFromCursor(cursor);
                if (optional.isPresent()) {
                    return optional.get();
                }
            }

            return null;
        } finally {
            DatabaseUtil.closeCursor(cursor);
        }
    }

    /**
     * 根据任务的 URI 删除复合语音转写任务表
     *
     * @param uri String
     * @return DB删除结果
     */
    public static long delete(String uri) {
        if (!isReasonable(uri)) {
            return -1;
        }

        SQLiteDatabase db = DatabaseUtil.getDataBase();
        String selection = "uri" + SELECT_EQUAL;
        String[] selectionArgs = {uri};
        // Returns the number of rows removed, which is 0 when no task has this URI; -1 comes from
        // the checks above.
        return db.delete("batch_rec_spec", selection, selectionArgs);
    }

    /**
     * 入参判空及合理性判断
     *
     * @param param 入参（String或BatchRecSpec）
     * @return true: 合理; false: 不合理
     */
    private static <T> boolean isReasonable(T param) {
        // Generic so that it serves both String URIs and BatchRecSpec objects; the emptiness test
        // applies only to Strings, so any non-null spec goes straight to the database check.
        if (param == null) {
            return false;
        }

        if (param instanceof String && TextUtils.isEmpty((String) param)) {
            return false;
        }

        if (!dataBaseUsable()) {
            return false;
        }

        return true;
    }

    /**
     * 检查数据库是否可以使用
     *
     * @return true:可用，false：不可用
     */
    private static boolean dataBaseUsable() {
        // Checks in turn that initDataBase has produced a database, that closeDataBase has not
        // closed it, and that batch_rec_spec appears in sqlite_master.
        SQLiteDatabase db = DatabaseUtil.getDataBase();
        if (db == null || !db.isOpen()) {
            return false;
        }

        if (!DatabaseUtil.isTableExist("batch_rec_spec")) {
            return false;
        }

        return true;
    }

    /**
     * 判断 URI 对应任务是否存在
     *
     * @param uri 音频文件的URI
     * @return 是否存在
     */
    private static boolean isExisted(String uri) {
        if (!isReasonable(uri)) {
            return false;
        }

        Cursor cursor = null;
        String selection = "uri" + SELECT_EQUAL;
        String[] selectionArgs = {uri};
        try {
            SQLiteDatabase db = DatabaseUtil.getDataBase();
            cursor = db.query("batch_rec_spec", null, selection, selectionArgs, null, null, null);
            if (cursor == null) {
                return false;
            }

            // Existence rests on the row count alone: one or more rows with the URI gives true.
            if (cursor.getCount() <= 0) {
                return false;
            }

            return true;
        } finally {
            DatabaseUtil.closeCursor(cursor);
        }
    }

    /**
     * 从BatchRecSpec实例得到ContentValues
     *
     * @param spec BatchRecSpec
     * @return ContentValues
     */
    private static Optional<ContentValues> getValues(BatchRecSpec spec) {
        try {
            ContentValues values = new ContentValues();
            // 原始文件长度
            values.put("file_length", spec.getFileLength());
            // 已经上传到服务器的大小
            values.put("uploaded_size", spec.getUpLoadedSize());
            // 分割出文件的数量
            values.put("split_counts", spec.getSplitCount());
            // 任务创建时间
            values.put("create_time", spec.getCreateTime());
            // 音频文件的URI
            if (spec.getUri() != null) {
                values.put("uri", spec.getUri());
            }
            // 服务器侧返回的TaskId
            if (spec.getTaskId() != null) {
                values.put("taskId", spec.getTaskId());
            }
            // 音频文件在客户端存储的绝对路径
            if (spec.getPath() != null) {
                values.put("path", spec.getPath());
            }
            // 任务状态
            if (spec.getState() != null) {
                // For CANCEL, INITED or DESTORYED, stateToInt throws; the catch below turns that
                // into an empty Optional, and both insert and update then return -1.
                values.put("state", AsrTypeConverters.stateToInt(spec.getState()));
            }
            if (spec.getSessionId() != null) {
                values.put("session_id", spec.getSessionId());
            }

            return Optional.of(values);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getValues failed : " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * 从Cursor得到BatchRecSpec实例
     *
     * @param cursor Cursor
     * @return BatchRecSpec
     */
    private static Optional<BatchRecSpec> parseFromCursor(Cursor cursor) {
        try {
            // A column missing from the table, or a stored state code outside 0 to 8, makes
            // getColumnIndexOrThrow or intToState throw IllegalArgumentException, which the catch
            // below turns into an empty result.
            BatchRecSpec spec = new BatchRecSpec();

            // 原始文件长度
            spec.setFileLength(cursor.getLong(cursor.getColumnIndexOrThrow("file_length")));
            // 已经上传到服务器的大小
            spec.setUpLoadedSize(cursor.getLong(cursor.getColumnIndexOrThrow("uploaded_size")));
            // 任务创建时间
            spec.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
            // 分割出文件的数量
            spec.setSplitCount(cursor.getInt(cursor.getColumnIndexOrThrow("split_counts")));
            // 任务状态
            spec.setState(AsrTypeConverters.intToState(cursor.getInt(cursor.getColumnIndexOrThrow("state"))));
            // 音频文件的 URI
            String uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
            // 服务器侧返回的 TaskId
            String taskId = cursor.getString(cursor.getColumnIndexOrThrow("taskId"));
            // 音频文件存储的绝对路径
            String path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
            String sessionId = cursor.getString(cursor.getColumnIndexOrThrow("session_id"));
            // Text columns that are null, empty or the literal "null" are not passed to their
            // setters, so the spec keeps whatever it held for them on construction.
            if (!TextUtils.isEmpty(uri) && !uri.equals(NULL_STR)) {
                spec.setUri(uri);
            }

            if (!TextUtils.isEmpty(taskId) && !taskId.equals(NULL_STR)) {
                spec.setTaskId(taskId);
            }

            if (!TextUtils.isEmpty(path) && !path.equals(NULL_STR)) {
                spec.setPath(path);
            }

            if (!TextUtils.isEmpty(sessionId) && !sessionId.equals(NULL_STR)) {
                spec.setSessionId(sessionId);
            }
            return Optional.of(spec);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "parseFromCursor failed : " + e.getMessage());
            // Returning empty lets getBatchRecSpec report the row as not found instead of passing
            // the exception on.
            return Optional.empty();
        }
    }

}
