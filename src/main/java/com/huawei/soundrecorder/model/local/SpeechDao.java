/*
 * Stores and reads speech-recognition text rows in the "speech" table, keyed by a recording's file
 * path, through the shared helper from AppDatabaseHelper. Inserts reuse one cached compiled
 * statement; the three updates set ContentValues inside a transaction that is ended in finally.
 * updateLrcRow and encSpeechText write encrypted text with iv set to "keystore", which removes
 * those rows from what loadAllUnEncSpeech returns. reload decrypts a path's rows and gives each a
 * character range in the joined text. deleteSpeechs, querySpeechsWithText and
 * querySpeechWithTextCount catch no exceptions; the other methods log and swallow the ones they
 * catch.
 */
package com.huawei.soundrecorder.model.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.speechcommon.SpeechResult;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.android.soundrecorder.voicetext.util.EncryptUtil;
import com.huawei.soundrecorder.model.bean.SpeechText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechDao {

    private static final String TAG = "SpeechDao";

    /**
     * Returned by the count query for an empty title or a null cursor, so callers can tell a
     * failure from zero matching rows.
     */
    private static final int INVALID_COUNT = -1;

    /**
     * Compiled on the first save and reused afterwards, bound to the database returned on that
     * first call.
     */
    private SQLiteStatement mSpeechRecordInsert;

    private SQLiteOpenHelper mHelper;

    /**
     * Uses the same helper instance as SubIdDao, so both work on one database.
     */
    private SpeechDao() {
        mHelper = AppDatabaseHelper.getInstance();
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * built lazily by JVM class initialization.
     */
    private static class SingletonHolder {
        private static final SpeechDao INSTANCE = new SpeechDao();
    }

    public static SpeechDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void saveSpeechRecord(SpeechResult speechResult) {
        saveSpeechRecord(speechResult, false);
    }

    /**
     * A null result is ignored; isOldDB is only passed on to bindSQLiteStatement, which decides
     * how the values are bound.
     */
    public void saveSpeechRecord(SpeechResult speechResult, boolean isOldDB) {
        if (speechResult == null) {
            return;
        }

        SQLiteDatabase db = mHelper.getWritableDatabase();

        // The ten placeholders must line up with the ten values bindSQLiteStatement binds.
        if (mSpeechRecordInsert == null) {
            mSpeechRecordInsert = db.compileStatement("INSERT INTO speech ("
                    + "file_path, start_time, "
                    + "end_time, speech_text, "
                    + "angle, role, "
                    + "text_index, hmac"
                    + ", iv, role_priority)"
                    + "  VALUES (?, ?, ?, ?, ?, ?, ?, ? , ? , ?)");
        }

        try {
            speechResult.bindSQLiteStatement(mSpeechRecordInsert, isOldDB);
            long id = mSpeechRecordInsert.executeInsert();
            // The row id is narrowed to int and written back; on a constraint or read-only failure
            // setId is never reached and the result keeps its earlier id.
            speechResult.setId((int) id);
            HwLog.info(TAG, "saveSpeechRecord " + id);
        } catch (SQLiteConstraintException | SQLiteReadOnlyDatabaseException ex) {
            HwLog.error(TAG, "saveSpeechRecord. Exception: ");
        }
    }

    /**
     * Removes every row whose file_path equals title exactly; an empty or null title does nothing
     * and database exceptions propagate.
     */
    public void deleteSpeechs(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }

        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete("speech", "file_path= ?", new String[]{title});
    }

    public void updateLrcRow(LrcRow row) {
        if (row == null) {
            return;
        }
        HwLog.debug(TAG, "updateLrcRow");
        String[] whereArgs = new String[] {String.valueOf(row.getId())};

        ContentValues values = new ContentValues();
        // Rows carrying this iv marker are the ones loadAllUnEncSpeech leaves out.
        values.put("iv", "keystore");
        values.put("speech_text", EncryptUtil.getInstance().keystoreEncrypt(row.getContent()));
        // The hmac is computed over the plaintext content, not over the encrypted value.
        values.put("hmac", EncryptUtil.getInstance().hmacEncode(row.getContent()));
        SQLiteDatabase db = mHelper.getWritableDatabase();

        try {
            // endTransaction in finally commits only if setTransactionSuccessful was reached;
            // otherwise the update is rolled back.
            db.beginTransaction();

            db.update("speech", values, "_id=?", whereArgs);

            db.setTransactionSuccessful();
        } catch (IllegalArgumentException | IllegalStateException | SQLiteException ex) {
            HwLog.error(TAG, "updateLrcRow. Exception: ");
        } catch (Exception ex) {
            HwLog.error(TAG, "catch Exception for security purpose");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves all rows stored under oldTitle to newTitle; either path being empty or null makes this
     * do nothing.
     */
    public void updateSpeechFilePath(String oldTitle, String newTitle) {
        if (TextUtils.isEmpty(oldTitle) || TextUtils.isEmpty(newTitle)) {
            return;
        }

        String[] whereArgs = new String[] {oldTitle};
        ContentValues values = new ContentValues();
        values.put("file_path", newTitle);

        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            db.beginTransaction();

            db.update("speech", values, "file_path=?", whereArgs);

            db.setTransactionSuccessful();
        } catch (IllegalArgumentException | IllegalStateException | SQLException ex) {
            HwLog.error(TAG, "updateSpeechFilePath. Exception: ");
        } catch (Exception ex) {
            HwLog.error(TAG, "catch Exception for security purpose");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns null for an empty title; the cursor is not closed here but handed over inside the
     * returned LrcRowCursor.
     */
    public LrcRowCursor querySpeechsWithText(String title) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }

        String whereCondition;
        String[] selectionArgs;

        // When isExternalStorageAtP(title) is true, rows stored under the path from
        // externalStorageReplacePathAtO(title) match as well.
        if (RemainingTimeCalculator.isExternalStorageAtP(title)) {
            selectionArgs = new String[] {title, "", RemainingTimeCalculator.externalStorageReplacePathAtO(title), ""};
            // SQL AND binds tighter than OR, so this reads (path1 AND text not empty) OR (path2
            // AND text not empty), with the four arguments taken in that order; rows with NULL
            // text fail the != test too.
            whereCondition = "file_path= ? AND speech_text != ? "
                    + "OR file_path =? AND speech_text!= ?";
        } else {
            selectionArgs = new String[] {title, ""};
            whereCondition = "file_path =? AND speech_text !=?";
        }
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query("speech", null, whereCondition,
                selectionArgs, null, null, "start_time ASC");

        return new LrcRowCursor(cursor);
    }

    /**
     * Counts the same rows querySpeechsWithText would return but selects only _id; database
     * exceptions are not caught.
     */
    public int querySpeechWithTextCount(String title) {
        if (TextUtils.isEmpty(title)) {
            HwLog.warn(TAG, "querySpeechWithTextCount filePath is null");
            return INVALID_COUNT;
        }

        String whereCondition;
        String[] selectionArgs;

        if (RemainingTimeCalculator.isExternalStorageAtP(title)) {
            selectionArgs = new String[] {title, "", RemainingTimeCalculator.externalStorageReplacePathAtO(title), ""};
            whereCondition = "file_path= ? AND speech_text != ? "
                    + "OR file_path = ? AND speech_text != ?";
        } else {
            selectionArgs = new String[] {title, ""};
            whereCondition = "file_path = ? AND speech_text != ?";
        }
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query("speech", new String[]{"_id"},
                whereCondition, selectionArgs, null, null, "start_time ASC");

        if (cursor == null) {
            HwLog.warn(TAG, "querySpeechWithTextCount cursor is null");
            return INVALID_COUNT;
        }
        // The cursor is closed right after counting, so nothing is handed back to the caller.
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Unlike the text queries, this matches only the exact title, includes rows with empty text
     * and sets no ORDER BY, so row order is whatever SQLite yields.
     */
    public List<SpeechText> reload(String title) {
        if (TextUtils.isEmpty(title)) {
            return Collections.emptyList();
        }

        SQLiteDatabase db = mHelper.getReadableDatabase();
        String[] whereArgs = new String[] {title};
        int offset = 0;

        try (Cursor cursor = db.query("speech", null, "file_path=?", whereArgs, null, null, null)) {
            if (cursor == null) {
                return Collections.emptyList();
            }

            List<SpeechText> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SpeechText speechText = new SpeechText();

                speechText.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                speechText.setBeginTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                speechText.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
                // Offsets run over the joined decrypted texts: "ab" then "cde" give ranges 0..1
                // and 2..4, and an empty text gets an end index one below its start.
                speechText.setStartIndex(offset);

                String hmac = cursor.getString(cursor.getColumnIndex("hmac"));
                String iv = cursor.getString(cursor.getColumnIndex("iv"));
                String text = cursor.getString(cursor.getColumnIndex("speech_text"));
                // The stored hmac, iv and text are passed as read; the returned plaintext sets
                // both the text and the running offset.
                String encryText = EncryptUtil.getInstance().decryptTextFromCursor(hmac, iv, text);
                speechText.setText(encryText);

                offset += encryText.length();
                speechText.setEndIndex(offset - 1);

                list.add(speechText);
            }

            // On a caught exception any rows read so far are dropped and an empty list is
            // returned.
            return list;
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException ex) {
            HwLog.error(TAG, "load. Exception: ");
        }
        return Collections.emptyList();
    }

    /**
     * The where clause "1" is true for every row, so the whole table is emptied without a
     * transaction and the deleted count is logged.
     */
    void clear() {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        try {
            int count = db.delete("speech", "1", null);
            HwLog.info(TAG, "clear: " + count + " rows deleted.");
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException ex) {
            HwLog.error(TAG, "clear: Exception");
        } catch (Exception e) {
            HwLog.error(TAG, "clear: error");
        }
    }

    /**
     * Same encrypted write as updateLrcRow, but takes the row id and plaintext directly instead of
     * a LrcRow.
     */
    public void encSpeechText(int id, String text) {
        String[] whereArgs = new String[] {String.valueOf(id)};
        ContentValues values = new ContentValues();
        values.put("speech_text", EncryptUtil.getInstance().keystoreEncrypt(text));
        values.put("iv", "keystore");
        values.put("hmac", EncryptUtil.getInstance().hmacEncode(text));
        SQLiteDatabase db = mHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            db.update("speech", values, "_id=?", whereArgs);

            db.setTransactionSuccessful();
        } catch (IllegalArgumentException | IllegalStateException | SQLException ex) {
            HwLog.error(TAG, "encSpeechText. Exception: ");
        } catch (Exception ex) {
            HwLog.error(TAG, "catch Exception for security purpose");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * load all un-encrypted data.
     * @return map
     */
    public Map<Integer, String> loadAllUnEncSpeech() {
        Map<Integer, String> map = new HashMap<>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        String[] whereArgs = {"keystore"};

        // In SQL a != test against NULL is not true, so rows whose iv is NULL are not returned
        // either.
        try (Cursor cursor = db.query("speech", null, "iv!=?",
                whereArgs, null, null, null)) {
            if (cursor == null) {
                return map;
            }

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String text = cursor.getString(cursor.getColumnIndex("speech_text"));
                // The text is stored as read, not decrypted, keyed by _id so it can be passed to
                // encSpeechText.
                map.put(id, text);
            }
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException ex) {
            HwLog.error(TAG, "load. Exception: ");
        }
        HwLog.info(TAG, "loadAllUnEncSpeech:" + map.size());

        return map;
    }
}
