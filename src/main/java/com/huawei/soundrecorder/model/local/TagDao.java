/*
 * Reads and writes rows of the "tag" table through one SQLiteOpenHelper, taken once from
 * AppDatabaseHelper and held by a lazily created singleton. Rows are keyed by the recording path
 * in _data and the tag's time_in_session. Most lookups on external-storage paths also match the
 * alternate path form from RemainingTimeCalculator, so rows stored under either form are found.
 * saveTags mirrors each inserted row into a backup file, and insertTagFromBackupFile restores
 * single rows from semicolon-separated lines. queryTags first scans picture tags, deletes or
 * downgrades those whose picture file is gone, and only then returns a fresh cursor over the
 * remaining rows.
 */
package com.huawei.soundrecorder.model.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.android.soundrecorder.visual.ImageMemoryCacheManager;
import com.android.soundrecorder.visual.MultiTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TagDao {
    /**
     * A backup line must split into exactly this many fields; only the first six are read, so the
     * seventh field is split off but never used.
     */
    private static final int MAX_SPLIT_LENGTH = 7;
    /**
     * A negative limit makes String.split keep trailing empty fields, so a line ending in empty
     * fields still reaches the required field count.
     */
    private static final int NO_LIMIT = -1;
    private static final String TAG = "TagDao";
    private static final int PARAMETER_INDEX_0 = 0;
    private static final int PARAMETER_INDEX_1 = 1;
    private static final int PARAMETER_INDEX_2 = 2;
    private static final int PARAMETER_INDEX_3 = 3;
    private static final int PARAMETER_INDEX_4 = 4;
    private static final int PARAMETER_INDEX_5 = 5;
    /**
     * Taken once in the constructor; every method asks it for a readable or writable database on
     * each call rather than holding one open.
     */
    private SQLiteOpenHelper mHelper;

    private TagDao() {
        mHelper = AppDatabaseHelper.getInstance();
    }

    /**
     * Holder idiom: SingletonHolder is initialized on the first call, so the instance is created
     * lazily and exactly once under the JVM's class-initialization rules.
     */
    public static TagDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Insert tag list into database.
     * @param filePath file path
     * @param duration tag duration time
     * @param tags tag list
     */
    public void saveTags(String filePath, long duration, List<MultiTag> tags) {
        // An empty path or an empty tag list returns before any database or backup-file work.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (tags == null || tags.isEmpty()) {
            return;
        }
        List<String> tagList = new ArrayList<>(tags.size());
        SQLiteDatabase db = mHelper.getWritableDatabase();
        for (MultiTag tag : tags) {
            ContentValues values = new ContentValues();
            // A tag starting after the recording's end is clamped to the duration; e.g. start
            // 12000 with duration 10000 stores time_in_session 10000. The quick tag index is
            // written the same way in both branches.
            if (tag.getStartInSession() <= duration) {
                values.put("time_in_session", tag.getStartInSession());
                values.put("quick_tag_text_index", (long) tag.getQuickTagTextIndex());
            } else {
                values.put("time_in_session", duration);
                values.put("quick_tag_text_index", (long) tag.getQuickTagTextIndex());
            }
            // The row must be complete before it is captured for backup and inserted, so binding
            // the tag's own columns comes first.
            tag.bindTagContent(values, filePath);
            //Backup
            RecordBackupUtils.saveDataToTagList(values, tagList);
            db.insert("tag", null, values);
        }
        // The backup file is written once after all inserts, named from the hashed path plus
        // "_tag", and holds one entry per inserted row.
        RecordBackupUtils.writeToBackupFile(ImageMemoryCacheManager
                .hashKeyForDisk(filePath) + "_tag", RecordBackupUtils.transferListToString(tagList));
    }

    /**
     * Insert tag into database.
     * @param filePath file path
     * @param tag tag object
     */
    public void insertTag(String filePath, MultiTag tag) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (tag == null) {
            return;
        }
        // A result of -1 means no row exists for this path and start time; only in that case are
        // the row's columns filled in.
        long index = queryQuickTagTextIndex(filePath, tag.getStartInSession());
        ContentValues values = new ContentValues();
        if (index == -1L) {
            values.put("time_in_session", tag.getStartInSession());
            values.put("quick_tag_text_index", (long) tag.getQuickTagTextIndex());
            tag.bindTagContent(values, filePath);
        }

        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.insert("tag", null, values);
    }

    /**
     * Restores one row from a line ordered as path, type, time, content, picture path and copied
     * picture path; a line with any other field count is ignored. A literal "null" in the last
     * three fields is stored as an empty string.
     */
    public void insertTagFromBackupFile(String tagLine) {
        if (TextUtils.isEmpty(tagLine)) {
            return;
        }
        // e.g. "a;2;500;null;p;q;" splits into seven fields with an empty last one; without the
        // negative limit the trailing empty field would be dropped, giving six, and the line would
        // be rejected.
        String[] lineSplit = tagLine.split(";", NO_LIMIT);
        if (lineSplit.length == MAX_SPLIT_LENGTH) {
            ContentValues mTags = new ContentValues();
            mTags.put("_data", lineSplit[PARAMETER_INDEX_0]);
            mTags.put("type", lineSplit[PARAMETER_INDEX_1]);
            mTags.put("time_in_session", lineSplit[PARAMETER_INDEX_2]);
            if ("null".equals(lineSplit[PARAMETER_INDEX_3])) {
                mTags.put("content", "");
            } else {
                mTags.put("content", lineSplit[PARAMETER_INDEX_3]);
            }
            if ("null".equals(lineSplit[PARAMETER_INDEX_4])) {
                mTags.put("picpath", "");
            } else {
                mTags.put("picpath", lineSplit[PARAMETER_INDEX_4]);
            }
            if ("null".equals(lineSplit[PARAMETER_INDEX_5])) {
                mTags.put("copypicpach", "");
            } else {
                mTags.put("copypicpach", lineSplit[PARAMETER_INDEX_5]);
            }

            SQLiteDatabase db = mHelper.getWritableDatabase();
            db.insert("tag", null, mTags);
        }
    }

    /**
     *  Delete tags by filePath.
     * @param filePath file path
     */
    public void deleteTags(String filePath) {
        // Matches only the exact path form given; rows stored under the alternate external-storage
        // form are not removed here.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        String selection = "_data=?";
        String[] args = new String[]{filePath};
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete("tag", selection, args);
    }

    /**
     * Delete tag by filePath and duration time.
     * @param duration duration time
     * @param filePath file path
     */
    public void deleteTag(long duration, String filePath) {
        // A null or empty path returns early, which lets queryTags pass a null alternate path for
        // non-external files with no effect.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        String selection = "_data=? AND time_in_session=?";
        String[] args = new String[]{filePath, String.valueOf(duration)};
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete("tag", selection, args);
    }

    /**
     * Update table tag.
     * @param db database object
     * @param sessionId session id
     * @param filePath file path
     */
    public void updateTagsTable(SQLiteDatabase db, long sessionId, String filePath) {
        // Runs on the caller's database object, so the update takes part in any transaction the
        // caller already has open; it repoints every row of the session to the new path.
        if (TextUtils.isEmpty(filePath) || db == null) {
            return;
        }
        String sql = "UPDATE tag SET _data =? WHERE session_id =?";
        // try-with-resources closes the compiled statement even if execute throws; bind indices
        // are 1-based, matching the two placeholders in order.
        try (SQLiteStatement update = db.compileStatement(sql)) {
            update.bindString(1, filePath);
            update.bindLong(2, sessionId);
            update.execute();
        }
    }

    /**
     * update tag by filePath.
     * @param filePath file path
     * @param tag tag
     */
    public void updateTag(String filePath, MultiTag tag) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (tag == null) {
            return;
        }
        // The row is found by its current start time and time_in_session is written back with that
        // same value, so the key is unchanged and only the tag's bound content columns change.
        String selection = "_data=? AND time_in_session=?";
        String[] args = new String[]{filePath, String.valueOf(tag.getStartInSession())};
        ContentValues values = new ContentValues();
        values.put("time_in_session", tag.getStartInSession());
        tag.bindTagContent(values, filePath);
        updateTableTag(values, selection, args);
    }

    /**
     * update data column when file path changed.
     * @param srcfilePath source file path
     * @param destfilePath destination file path
     */
    public void updateTag(String srcfilePath, String destfilePath) {
        // Moves every tag row of a renamed or moved recording to the new path; both paths must be
        // non-empty.
        if (TextUtils.isEmpty(srcfilePath) || TextUtils.isEmpty(destfilePath)) {
            return;
        }
        String selection = "_data=?";
        String[] args = new String[] { srcfilePath };
        ContentValues values = new ContentValues();
        values.put("_data", destfilePath);
        updateTableTag(values, selection, args);
    }

    /**
     * Update tag type when tag picture not exist.
     * @param duration duration time
     * @param filePath file path
     */
    private void updateTag(long duration, String filePath) {
        // Turns a picture tag into type 1 with an empty picpath; queryTags uses it for type 3 rows
        // whose picture file is missing.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        String selection = "_data=? AND time_in_session=?";
        String[] args = new String[]{filePath, String.valueOf(duration)};
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("picpath", "");
        updateTableTag(values, selection, args);
    }

    /**
     * Update table tag.
     * @param values values
     * @param selection selection
     * @param args arguments
     */
    private void updateTableTag(ContentValues values, String selection, String[] args) {
        if (values == null || selection == null || args == null) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // endTransaction in finally commits only if setTransactionSuccessful was reached and
        // otherwise rolls back; errors are logged and swallowed, so callers get no failure signal.
        try {
            db.beginTransaction();
            db.update("tag", values, selection, args);
            db.setTransactionSuccessful();
        } catch (IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "updateTableTag: ");
        } catch (Exception e) {
            HwLog.error(TAG, "catch Exception for security purpose");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Query tag text index by filePath and duration time.
     * @param filePath file path
     * @param duration duration time
     * @return text index
     */
    private long queryQuickTagTextIndex(String filePath, long duration) {
        if (TextUtils.isEmpty(filePath)) {
            return -1L;
        }
        String selection;
        String[] selectionArgs;
        // AND binds tighter than OR in SQL, so the selection reads (first path and time) or
        // (alternate path and time).
        if (RemainingTimeCalculator.isExternalStorageAtP(filePath)) {
            String filePathAtPO = RemainingTimeCalculator.externalStorageReplacePathAtO(filePath);
            selection = "_data = ? AND time_in_session = ? OR _data = ? AND time_in_session = ?";
            selectionArgs = new String[] { filePath, duration + "", filePathAtPO, duration + ""};
        } else {
            selection = "_data = ? AND time_in_session = ?";
            selectionArgs = new String[] { filePath, duration + ""};
        }
        long quickTagTextIndex = -1L;
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query("tag", null, selection, selectionArgs,
                null, null, null);
        if (cursor == null) {
            return quickTagTextIndex;
        }
        try {
            // Every match is visited, so with several rows the index from the last one wins; with
            // no rows the result stays -1.
            while (cursor.moveToNext()) {
                quickTagTextIndex = cursor.getLong(cursor.getColumnIndex("quick_tag_text_index"));
            }
        } finally {
            cursor.close();
        }
        return quickTagTextIndex;
    }

    /**
     * Get tag list by file path.
     * @param filePath file path
     * @return tag list
     */
    public List<MultiTag> getTagList(String filePath) {
        // queryTags also does cleanup, so building this list may delete or change rows whose
        // pictures are missing.
        RecorderTagCursor cursor = queryTags(filePath);
        List<MultiTag> tags = new LinkedList<>();
        // The cursor is null for an empty path or a failed scan; an empty cursor is closed and an
        // empty list is returned.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } else {
            try {
                do {
                    MultiTag tag = cursor.getTag();
                    // Rows arrive sorted by time ascending, so inserting at the front yields
                    // descending order; e.g. times 100, 200, 300 give a list of 300, 200, 100.
                    if (tag != null) {
                        // Insert at the front, pay attention to the reverse order
                        tags.add(0, tag);
                    }
                } while (cursor.moveToNext());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return tags;
    }

    /**
     * Query tags by file path.
     * @param filePath file path
     * @return Recorder tag cursor
     */
    public RecorderTagCursor queryTags(String filePath) {
        HwLog.debug(TAG, "queryTags start");
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Begin delete and update
        List<Long> delTimeList = new LinkedList<>();
        List<Long> updateTimeList = new LinkedList<>();
        try {
            // The scan collects times and closes its cursor before any write, so deletes and
            // updates never alter a cursor that is still being read; a scan error returns null
            // with no rows changed.
            queryTags(filePath, delTimeList, updateTimeList);
        } catch (IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "queryTags. Exception: ");
            return null;
        }
        // Each delete or update opens its own write, so one failure does not stop the others.
        // On external storage the rows may also be stored under the alternate path form.
        String filePathAtPO = RemainingTimeCalculator.isExternalStorageAtP(filePath)
                ? RemainingTimeCalculator.externalStorageReplacePathAtO(filePath) : null;
        // Each collected time is handled under both path forms; for a non-external path the
        // alternate is null and the second call returns at once.
        for (Long timeInSession : delTimeList) {
            deleteTag(timeInSession, filePath);
            deleteTag(timeInSession, filePathAtPO);
        }
        for (Long timeInSession : updateTimeList) {
            updateTag(timeInSession, filePath);
            updateTag(timeInSession, filePathAtPO);
        }
        // A new cursor is opened after cleanup so it reflects the deletes and updates; the caller
        // owns the returned cursor and must close it.
        Cursor tagCursor = getCursor(filePath);
        return new RecorderTagCursor(tagCursor);
    }

    /**
     * Query tags by file path from database.
     * @param filePath file path
     * @param delTimeList delete list
     * @param updateTimeList update list
     */
    private void queryTags(String filePath, List<Long> delTimeList, List<Long> updateTimeList) {
        // Only fills the two lists instead of writing, leaving all changes to the caller after
        // this cursor is closed.
        Cursor cursor = getCursor(filePath);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.getCount() < 1) {
                return;
            }
            if (!cursor.moveToFirst()) {
                return;
            }
            do {
                String picPath = cursor.getString(cursor.getColumnIndex("picpath"));
                // The stored picture path is passed through externalStorageReplacePath before the
                // existence check below.
                picPath = RemainingTimeCalculator.externalStorageReplacePath(picPath);
                int tagType = cursor.getInt(cursor.getColumnIndex("type"));
                // only tag types 2 and 3 carry a picture
                if (tagType != 2 && tagType != 3) {
                    // In a do-while, continue jumps to the moveToNext condition, so non-picture
                    // rows are skipped without ending the loop.
                    continue;
                }
                int timeInSessionColumn = cursor.getColumnIndex("time_in_session");
                // if tag picture not exist then delete the type 2 tag or update the type 3 tag
                if (!FileUtils.checkFilePath(picPath)) {
                    // e.g. a type 2 row at 4000 whose picture is missing adds 4000 to the delete
                    // list, while a type 3 row at 4000 adds it to the update list.
                    if (tagType == 2) {
                        delTimeList.add(cursor.getLong(timeInSessionColumn));
                    } else {
                        updateTimeList.add(cursor.getLong(timeInSessionColumn));
                    }
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
    }

    /**
     * The caller must close the returned cursor; the ascending time order is what getTagList
     * relies on to produce descending order.
     */
    private Cursor getCursor(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String selection;
        String[] selectionArgs;
        if (RemainingTimeCalculator.isExternalStorageAtP(filePath)) {
            String filePathAtPO = RemainingTimeCalculator.externalStorageReplacePathAtO(filePath);
            selection = "_data = ? OR _data = ?";
            selectionArgs = new String[] { filePath, filePathAtPO };
        } else {
            selection = "_data = ?";
            selectionArgs = new String[] { filePath };
        }
        // The data is retrieved by duration time ASC
        String sortOrder = "time_in_session ASC";
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // The selection is data like file path, and the text like tag, and sorted by duration time in ascending order
        return db.query("tag", null, selection, selectionArgs, null,
                null, sortOrder);
    }

    /**
     * Query text tags by file path.
     * @param filePath file path
     * @return text list
     */
    public List<String> queryTextTags(String filePath) {
        // An empty path returns an immutable empty list, so callers must not add to the result in
        // that case.
        List<String> textList = Collections.emptyList();
        if (TextUtils.isEmpty(filePath)) {
            return textList;
        }
        String selection;
        String[] selectionArgs;
        if (RemainingTimeCalculator.isExternalStorageAtP(filePath)) {
            String filePathAtPO = RemainingTimeCalculator.externalStorageReplacePathAtO(filePath);
            // Only type 0 rows are selected, and rows with a null content column are skipped
            // below.
            selection = "_data=? AND type=? OR _data=? AND type=?";
            selectionArgs = new String[] { filePath, String.valueOf(0),
                    filePathAtPO, String.valueOf(0) };
        } else {
            selection = "_data=? AND type=?";
            selectionArgs = new String[] { filePath, String.valueOf(0) };
        }
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query("tag", null, selection, selectionArgs,
                null, null, null);
        if (cursor == null) {
            return textList;
        }
        try {
            // The list is sized to the row count; if reading fails partway, the entries collected
            // so far are still returned.
            int size = cursor.getCount();
            textList = new ArrayList<>(size);
            if (size > 0 && cursor.moveToFirst()) {
                do {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    if (content != null) {
                        textList.add(content);
                    }
                } while (cursor.moveToNext());
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "queryTextTags. Exception: ");
        } finally {
            cursor.close();
        }
        return textList;
    }

    /**
     * Query tag pictures
     * @param filePath file path
     * @return tag picture list
     */
    public List<String> queryTagPictures(String filePath) {
        List<String> picList = Collections.emptyList();
        if (TextUtils.isEmpty(filePath)) {
            return picList;
        }
        Cursor cursor = getCursor(filePath);
        if (cursor == null) {
            return picList;
        }
        try {
            int size = cursor.getCount();
            picList = new ArrayList<>(size);
            if (size > 0 && cursor.moveToFirst()) {
                do {
                    // Each row with a non-null picpath adds two entries, the picture path followed
                    // by its copy path, which may be null; rows with a null picpath add nothing.
                    String picPath = cursor.getString(cursor.getColumnIndex("picpath"));
                    if (picPath != null) {
                        picList.add(picPath);
                        String copyPicPath = cursor.getString(cursor.getColumnIndex("copypicpach"));
                        picList.add(copyPicPath);
                    }
                } while (cursor.moveToNext());
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "queryTagPictures. Exception: ");
        } finally {
            cursor.close();
        }
        return picList;
    }

    /**
     * Query specific tag by duration time and file path.
     * @param duration duration time
     * @param filePath file path
     * @return tag
     */
    public MultiTag querySpecificTag(long duration, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String selection;
        String[] selectionArgs;
        if (RemainingTimeCalculator.isExternalStorageAtP(filePath)) {
            String filePathAtPO = RemainingTimeCalculator.externalStorageReplacePathAtO(filePath);
            selection = "_data=? AND time_in_session=? OR _data=? AND time_in_session=?";
            selectionArgs = new String[]{filePath, String.valueOf(duration),
                    filePathAtPO, String.valueOf(duration)};
        } else {
            selection = "_data=? AND time_in_session=?";
            selectionArgs = new String[]{filePath, String.valueOf(duration)};
        }
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // The selection is data like file path, and the text like tag
        Cursor cursor = db.query("tag", null, selection,
                selectionArgs, null, null, null, "1");
        if (cursor == null) {
            return null;
        }
        RecorderTagCursor tagCursor = new RecorderTagCursor(cursor);
        try {
            if (tagCursor.moveToFirst()) {
                // The finally block closes the cursor even when returning from inside the try.
                return tagCursor.getTag();
            }
        } finally {
            tagCursor.close();
        }
        return null;
    }

    /**
     * Holds the singleton so that it is created only when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static final TagDao INSTANCE = new TagDao();
    }
}
