/*
 * Looks up the byte length and display name of content named by a URI string. Both methods follow
 * the same steps: reject an empty URI or a null context, parse the URI, and read a path with no
 * scheme or the file scheme directly through java.io.File. Any other scheme is queried through the
 * content resolver, and the matching OpenableColumns column of the first row is read. The cursor
 * is closed in a finally block, so it is released on every return path.
 */
package com.huawei.hiai.asr.batchrecognize.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.huawei.hiai.asr.batchrecognize.log.Log;

import java.io.File;

/**
 *
 * 根据uri查询内容
 *
 */
public class UriFileInfoDao {
    private static final String TAG = "UriFileInfoDao";

    /**
     * 构造函数
     */
    private UriFileInfoDao() { }

    /**
     * 根据内容的uri，查询该文件内容的长度
     *
     * @param context Context
     * @param uri     内容的uri
     * @return 内容中，数据的总长度
     */
    public static long getFileLength(Context context, String uri) {
        // An empty URI and a null context both return 0, the same value a zero-length file gives.
        if (TextUtils.isEmpty(uri)) {
            Log.w(TAG, "uri is empty");
            return 0L;
        }

        if (context == null) {
            Log.w(TAG, "context is null");
            return 0L;
        }

        Uri fileUri = Uri.parse(uri);
        String scheme = fileUri.getScheme();
        Log.i(TAG, "scheme:" + scheme);
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            String filePath = fileUri.getPath();
            if (TextUtils.isEmpty(filePath)) {
                Log.i(TAG, "fileUri getPath is null");
                return 0L;
            }
            File file = new File(filePath);
            // File.length returns 0 for a path that does not exist, so a missing file also yields
            // 0 here.
            Log.i(TAG, "file length:" + file.length());
            return file.length();
        }

        Cursor cursor = null;
        try {
            // Other schemes, such as content, are resolved through the ContentResolver, and the
            // query asks for all columns.
            cursor = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
            if (cursor == null) {
                return 0L;
            }

            int fileLengthIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            // Only the first row is read; an empty cursor skips this, the cursor is closed, and
            // the method returns 0.
            if (cursor.moveToFirst()) {
                return cursor.getLong(fileLengthIndex);
            }
        } finally {
            DatabaseUtil.closeCursor(cursor);
        }

        return 0L;
    }

    /**
     * 根据uri获取文件名称
     *
     * @param context Context
     * @param uri     文件的uri
     * @return 返回文件的名称
     */
    public static String getFileName(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            Log.w(TAG, "uri is empty");
            return null;
        }
        if (context == null) {
            Log.w(TAG, "context is null");
            return null;
        }

        Uri fileUri = Uri.parse(uri);
        String scheme = fileUri.getScheme();
        Log.i(TAG, "scheme:" + scheme);
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            String filePath = fileUri.getPath();
            if (TextUtils.isEmpty(filePath)) {
                Log.i(TAG, "fileUri getPath is null");
                return null;
            }
            // Returns only the last path segment, e.g. a.wav for /sdcard/a.wav.
            return new File(filePath).getName();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
            if (cursor == null) {
                return null;
            }

            // Stays null when the cursor has no rows, so null is returned in that case.
            String fileNameValue = null;
            int fileNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (cursor.moveToFirst()) {
                fileNameValue = cursor.getString(fileNameIndex);
            }
            return fileNameValue;
        } finally {
            DatabaseUtil.closeCursor(cursor);
        }
    }
}
