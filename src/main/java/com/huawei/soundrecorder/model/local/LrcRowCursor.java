/*
 * Wraps a query cursor and turns its current row into speech-line objects: getLrcRow builds an
 * LrcRow with path, times, id, hmac, iv and text, and getLrcTime returns only the start and end
 * times. Callers position the cursor with the inherited move methods before each call. Both return
 * null when the cursor is before the first row or after the last, or when reading fails.
 */
package com.huawei.soundrecorder.model.local;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.speech.model.bean.LrcTime;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RemainingTimeCalculator;

public class LrcRowCursor extends CursorWrapper {
    private static final String TAG = "LrcRowCursor";

    /**
     * LrcRowCursor construction.
     *
     * @param cursor
     */
    public LrcRowCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * DESC : get LrcRow according to cursor.
     *
     * @return /
     */
    public LrcRow getLrcRow() {
        if (isBeforeFirst() || isAfterLast()) {
            HwLog.debug(TAG, "isBeforeFirst() || isAfterLast()");
            return null;
        }
        try {
            String filePath =
                    getString(getColumnIndex("file_path"));
            long startTime = getLong(getColumnIndex("start_time"));
            long endTime = getLong(getColumnIndex("end_time"));
            String hmac = getString(getColumnIndex("hmac"));
            String iv = getString(getColumnIndex("iv"));
            String text = getString(getColumnIndex("speech_text"));
            int id = getInt(getColumnIndex("_id"));
            // file_path is passed through externalStorageReplacePath before the row is built, so
            // the LrcRow may hold a rewritten path.
            filePath = RemainingTimeCalculator.externalStorageReplacePath(filePath);
            LrcRow lrcRow = new LrcRow(filePath, startTime, endTime, id);
            lrcRow.setHmac(hmac);
            lrcRow.setIv(iv);
            lrcRow.setWrapperText(text);
            return lrcRow;
        } catch (IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "getLrcRow. Exception: ");
        }
        return null;
    }

    /**
     * DESC : Gets the start and end time of lines from the database.
     *
     * @return /
     */
    public LrcTime getLrcTime() {
        if (isBeforeFirst() || isAfterLast()) {
            HwLog.debug(TAG, "isBeforeFirst() || isAfterLast()");
            return null;
        }
        try {
            long startTime = getLong(getColumnIndex("start_time"));
            long endTime = getLong(getColumnIndex("end_time"));
            return new LrcTime(startTime, endTime);
        } catch (IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "getLrcTime. Exception: ");
        }
        return null;
    }
}
