/*
 * Wraps a cursor over tag rows and turns the current row into a MultiTag, filling its time, text,
 * picture paths, type and owning file. Each stored path is passed through
 * RemainingTimeCalculator.externalStorageReplacePath before it is set. Callers move the cursor
 * with the usual Cursor methods and call getTag once per row.
 */
package com.huawei.soundrecorder.model.local;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.android.soundrecorder.visual.MultiTag;

public class RecorderTagCursor extends CursorWrapper {
    private static final String TAG = "RecorderTagCursor";
    /**
     * Placeholder time given to the MultiTag constructor; setStartInSession replaces it once the
     * row is read.
     */
    private static final int INVALID_TIME = -1;

    /**
     * Creates a cursor wrapper.
     *
     * @param cursor The underlying cursor to wrap.
     */
    public RecorderTagCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * get a recorder tag.
     *
     * @return a recorder tag.
     */
    public MultiTag getTag() {
        // Returns null when the cursor is not on a row, for example before the first moveToNext or
        // after the last row.
        if (isBeforeFirst() || isAfterLast()) {
            HwLog.debug(TAG, "isBeforeFirst() || isAfterLast()");
            return null;
        }

        // The tag is built with empty defaults, then every field is overwritten from the current
        // row.
        MultiTag tag = new MultiTag(null, "", INVALID_TIME);
        try {
            tag.setStartInSession(getLong(getColumnIndex("time_in_session")));
            tag.getTextTag().setContent(getString(getColumnIndex("content")));

            String path = getString(getColumnIndex("picpath"));
            String bitmapPath = RemainingTimeCalculator.externalStorageReplacePath(path);
            tag.getPicTag().setContent(bitmapPath);

            String pathCopy = getString(getColumnIndex("copypicpach"));
            String bitmapPathCopy = RemainingTimeCalculator.externalStorageReplacePath(pathCopy);
            tag.getPicTag().setCopyPicPath(bitmapPathCopy);

            tag.setTagType(getInt(getColumnIndex("type")));

            String dataPath = getString(getColumnIndex("_data"));
            String curFile = RemainingTimeCalculator.externalStorageReplacePath(dataPath);
            tag.setCurFile(curFile);
            return tag;
        } catch(IllegalArgumentException | IllegalStateException exception){
            HwLog.error(TAG, "getTag. Exception: ");
        }
        return null;
    }
}
