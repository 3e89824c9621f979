/*
 * Reads and writes rows of the split_file table, one per chunk cut from a task's audio. Each row
 * carries the task's URI, and updates match rows by the chunk's own path. isReasonable makes calls
 * return -1 or an empty list unless the shared database from DatabaseUtil is open and holds the
 * table. getValues and parseFromCursor convert between SplitFile and columns, handling e_tag only
 * when ProductUtil.isOemProduct() is true. Callers can list a task's chunks, list those with
 * is_upload at 0, upsert one chunk, and delete all chunks of a task.
 */
package com.huawei.hiai.asr.batchrecognize.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.hiai.asr.batchrecognize.log.Log;
import com.huawei.hiai.asr.batchrecognize.util.ProductUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 文件分割表操作类
 */

public class SplitFileDao {

    private static final String TAG = "SplitFileDao";

    private static final String NULL_STR = "null";
    private static final String SELECT_EQUAL = "=?";

    private SplitFileDao() {
    }

    /**
     * 新增复合语音转写文件分割表
     *
     * @param splitFile SplitFile
     * @return 插入id
     */
    public static long insertSplitFile(SplitFile splitFile) {
        // Unlike the batch task insert, a failed insert here is logged below.
        if (!isReasonable(splitFile)) {
            return -1;
        }

        Optional<ContentValues> optional = getValues(splitFile);
        if (!optional.isPresent()) {
            return -1;
        }

        SQLiteDatabase db = DatabaseUtil.getDataBase();
        // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped and the call
        // returns -1, the same value it returns on other failures.
        long id = db.insertWithOnConflict("split_file", null, optional.get(),
                SQLiteDatabase.CONFLICT_IGNORE);

        if (id <= -1) {
            // 当数据插入失败
            Log.e(TAG, "insertSplitFile is failed");
        }
        return id;
    }

    /**
     * 更新语音转写文件分割表
     *
     * @param splitFile SplitFile
     * @return int
     */
    public static long updateSplitFile(SplitFile splitFile) {
        // Only null is rejected here. The database checks happen inside isExisted and
        // insertSplitFile, so an unusable database still returns -1, by way of the insert branch.
        if (splitFile == null) {
            return -1;
        }

        long id;

        // 如果不存在则插入
        if (!isExisted(splitFile.getPath())) {
            // A chunk with a null or empty path never counts as existing, so each such call
            // inserts a new row.
            id = insertSplitFile(splitFile);
        } else {
            Optional<ContentValues> optional = getValues(splitFile);
            if (!optional.isPresent()) {
                return -1;
            }

            SQLiteDatabase db = DatabaseUtil.getDataBase();
            String selection = "path" + SELECT_EQUAL;
            String[] selectionArgs = {splitFile.getPath()};
            // Rows are matched by chunk path, not by URI. Columns whose getter returns null, and
            // e_tag on non-OEM products, keep their stored values. id becomes the number of rows
            // updated rather than a row ID.
            id = db.updateWithOnConflict("split_file", optional.get(), selection, selectionArgs,
                    SQLiteDatabase.CONFLICT_IGNORE);
        }

        return id;
    }

    /**
     * 根据任务的 URI 删除切片文本表
     *
     * @param uri String
     * @return int
     */
    public static int delete(String uri) {
        if (!isReasonable(uri)) {
            return -1;
        }

        SQLiteDatabase db = DatabaseUtil.getDataBase();
        String selection = "uri" + SELECT_EQUAL;
        String[] selectionArgs = {uri};
        // Removes every chunk row of the task and returns how many were removed; -1 comes from the
        // checks above.
        return db.delete("split_file", selection, selectionArgs);
    }

    /**
     * 获取切片文本表
     *
     * @param uri String
     * @return List<SplitFile>
     */
    public static List<SplitFile> getSplitFiles(String uri) {
        // The list is created first so that every early return yields an empty list rather than
        // null.
        List<SplitFile> splitFiles = new ArrayList<>();
        if (!isReasonable(uri)) {
            return splitFiles;
        }

        Cursor cursor = null;
        String selection = "uri" + SELECT_EQUAL;
        String[] selectionArgs = {uri};
        try {
            SQLiteDatabase db = DatabaseUtil.getDataBase();
            cursor = db.query("split_file", null, selection, selectionArgs, null, null, null);
            // Rows come back in whatever order the query yields, since no ORDER BY is given; rows
            // that fail to parse are skipped, so the list can be shorter than the number of
            // matches.
            while (cursor != null && cursor.moveToNext()) {
                Optional<SplitFile> optional = parseFromCursor(cursor);
                optional.ifPresent(splitFiles::add);
            }
        } finally {
            DatabaseUtil.closeCursor(cursor);
        }

        return splitFiles;
    }

    /**
     * 获得未上传的切片列表
     *
     * @param uri : 音频文件的URI
     * @return : 未上传的切片列表
     */
    public static List<SplitFile> getUnUploadFiles(String uri) {
        Cursor cursor = null;
        List<SplitFile> splitFiles = new ArrayList<>();
        if (!isReasonable(uri)) {
            return splitFiles;
        }

        // The upload flag is compared with the literal 0 inside the clause, so chunks whose
        // is_upload holds any other value, for example 1, are left out; only the URI is bound.
        String selection = "uri" + SELECT_EQUAL + " and " + "is_upload" + "=0";
        String[] selectionArgs = {uri};
        try {
            SQLiteDatabase db = DatabaseUtil.getDataBase();
            cursor = db.query("split_file", null, selection, selectionArgs, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                Optional<SplitFile> optional = parseFromCursor(cursor);
                optional.ifPresent(splitFiles::add);
            }
        } finally {
            DatabaseUtil.closeCursor(cursor);
        }

        return splitFiles;
    }

    /**
     * isReasonable
     *
     * @param param 入参
     * @return Boolean
     */
    private static <T> boolean isReasonable(T param) {
        // Unlike the batch task check, a null argument is logged, and the table that must exist is
        // split_file.
        if (param == null) {
            Log.i(TAG, "object is null");
            return false;
        }

        if (param instanceof String && TextUtils.isEmpty((String) param)) {
            return false;
        }

        SQLiteDatabase db = DatabaseUtil.getDataBase();
        if (db == null || !db.isOpen()) {
            return false;
        }

        if (!DatabaseUtil.isTableExist("split_file")) {
            return false;
        }

        return true;
    }

    private static boolean isExisted(String splitFilePath) {
        if (!isReasonable(splitFilePath)) {
            return false;
        }

        Cursor cursor = null;
        String selection = "path" + SELECT_EQUAL;
        String[] selectionArgs = {splitFilePath};
        try {
            SQLiteDatabase db = DatabaseUtil.getDataBase();
            cursor = db.query("split_file", null, selection, selectionArgs, null, null, null);
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() <= 0) {
                return false;
            }

            return true;
        } finally {
            DatabaseUtil.closeCursor(cursor);
        }
    }

    /**
     * 从SplitFile实例得到ContentValues
     *
     * @param splitFile SplitFile
     * @return ContentValues
     */
    private static Optional<ContentValues> getValues(SplitFile splitFile) {
        try {
            // is_upload and chunkId are always written, but text fields are written only when
            // non-null, which lets an update keep stored values for fields the SplitFile leaves
            // null.
            ContentValues values = new ContentValues();
            // 切片文件是否上传
            values.put("is_upload", splitFile.getIsUpload());
            // 切片文件的Id
            values.put("chunkId", splitFile.getChunkId());
            // 切片文件在客户端的存储路径
            if (splitFile.getPath() != null) {
                values.put("path", splitFile.getPath());
            }
            // 音频文件的URI
            if (splitFile.getUri() != null) {
                values.put("uri", splitFile.getUri());
            }
            // 加密密钥
            if (splitFile.getKey() != null) {
                values.put("key", splitFile.getKey());
            }
            // 服务器侧返回的任务ID
            if (splitFile.getTaskId() != null) {
                values.put("task_id", splitFile.getTaskId());
            }
            // 加密后切片文件的存储路径
            if (splitFile.getEncryptPath() != null) {
                values.put("encrypt_path", splitFile.getEncryptPath());
            }
            // parseFromCursor reads e_tag under the same condition, so on other products the
            // column is neither written nor read.
            if (ProductUtil.isOemProduct()) {
                if (splitFile.geteTag() != null) {
                    values.put("e_tag", splitFile.geteTag());
                }
            }
            return Optional.of(values);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
            return Optional.empty();
        }
    }

    /**
     * 从Cursor得到SplitFile实例
     *
     * @param cursor Cursor
     * @return SplitFile
     */
    private static Optional<SplitFile> parseFromCursor(Cursor cursor) {
        try {
            SplitFile splitFile = new SplitFile();

            // A missing column, including e_tag on OEM products, makes getColumnIndexOrThrow throw
            // IllegalArgumentException, which ends as an empty Optional.
            splitFile.setChunkId(cursor.getInt(cursor.getColumnIndexOrThrow("chunkId")));

            splitFile.setIsUpload(cursor.getInt(cursor.getColumnIndexOrThrow("is_upload")));
            // 切片文件的存储路径
            String path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
            // 音频文件的URI
            String uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
            // 服务器侧返回的任务ID
            String taskId = cursor.getString(cursor.getColumnIndexOrThrow("task_id"));

            if (!TextUtils.isEmpty(path) && !path.equals(NULL_STR)) {
                splitFile.setPath(path);
            }
            if (!TextUtils.isEmpty(uri) && !uri.equals(NULL_STR)) {
                splitFile.setUri(uri);
            }
            if (!TextUtils.isEmpty(taskId) && !taskId.equals(NULL_STR)) {
                splitFile.setTaskId(taskId);
            }
            if (ProductUtil.isOemProduct()) {
                String eTag = cursor.getString(cursor.getColumnIndexOrThrow("e_tag"));
                // Unlike the other text columns, e_tag is checked only against the literal "null",
                // so a database NULL or an empty string is passed to seteTag unchanged.
                if (!TextUtils.equals(eTag, NULL_STR)) {
                    splitFile.seteTag(eTag);
                }
            }
            // 加密密钥
            String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
            // Key and encrypted path get the same filtering of null, empty and "null" values as
            // path, URI and task ID.
            if (!TextUtils.isEmpty(key) && !key.equals(NULL_STR)) {
                splitFile.setKey(key);
            }
            // 加密后切片文件的存储路径
            String encryptPath = cursor.getString(cursor.getColumnIndexOrThrow("encrypt_path"));
            if (!TextUtils.isEmpty(encryptPath) && !encryptPath.equals(NULL_STR)) {
                splitFile.setEncryptPath(encryptPath);
            }

            return Optional.of(splitFile);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
            return Optional.empty();
        }

    }

}
