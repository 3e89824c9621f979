package com.huawei.hms.mlsdk.aft.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.huawei.hms.mlsdk.aft.util.Logger;

/**
 * Queries on content uris.
 */
public final class UriUtil {
    private UriUtil() {
    }

    /**
     * @return the size the provider reports, or -1 if the uri cannot be read
     */
    public static long getFileSize(Context context, String uri) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(uri),
                new String[] {OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Logger.error("UriUtil", "getFileSize failed: " + e.getMessage());
        }
        return -1;
    }

    /**
     * @return the file path behind the uri (its _data column), or null if the provider has none
     */
    public static String getFilePath(Context context, String uri) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(uri),
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Logger.error("UriUtil", "getFilePath failed: " + e.getMessage());
        }
        return null;
    }
}
