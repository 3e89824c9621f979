package com.android.soundrecorder.file;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.TimeUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.ParseUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

/**
 * record file info
 *
 */
public class FileInfo {
    private int mEnd;
    private String mFirstLetter;
    private String mPinyin;
    private String[] mPinyinArray;
    private int mStart;
    private String mFilePath = null;
    private String mFileName = "";
    private String mFileSize = null;
    private long mCreateTime = 0;
    private long mDuration = 0;
    private Uri mUri = null;
    private String mShowName = "";
    private String mShowTime = null;
    private String mFormat = null;
    /**
     * Stays -1 until set; it is bound to the insert statement as is.
     */
    private long mRecordMode = -1L;
    private long mHasSpeechText = -1L;
    private String mAnglePath = "";
    private String mTransferVoice = "";
    private long mIsFileUploaded = 0;
    /**
     * Defaults to 1 when no value is set.
     */
    private long mIsSupportSessionCalibration = 1;
    private boolean isFileFromCall = false;

    public FileInfo() {
    }

    /**
     * the file path.
     *
     * @return the path.
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * set the file path.
     *
     * @param path the file path.
     */
    public void setFilePath(String path) {
        this.mFilePath = path;
    }

    /**
     * the file name .
     *
     * @return the name.
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * set the file name.
     *
     * @param name the file name.
     */
    public void setFileName(String name) {
        // A null or empty name is ignored, so the previous name and show name are kept together.
        if (!TextUtils.isEmpty(name)) {
            this.mFileName = name;
            mShowName = FileUtils.getFileShowName(name);
        }
    }

    /**
     * Only setFileName changes this; it stays empty until a non-empty name is set.
     */
    public String getShowName() {
        return mShowName;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public void setFileSize(String size) {
        this.mFileSize = size;
    }

    /**
     * the file create time .
     *
     * @return the time.
     */
    public long getCreateTime() {
        return mCreateTime;
    }

    /**
     * set the file create time.
     *
     * @param time the create time.
     */
    public void setCreateTime(long time) {
        this.mCreateTime = time;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    /**
     * the file media uri.
     *
     * @return the uri.
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * set the file media uri.
     *
     * @param uri the uri.
     */
    public void setUri(Uri uri) {
        this.mUri = uri;
    }

    /**
     * the file record mode.
     *
     * @return the mode.
     */
    public long getRecordMode() {
        return mRecordMode;
    }

    /**
     * set the file record mode.
     *
     * @param mode the mode.
     */
    public void setRecordMode(long mode) {
        this.mRecordMode = mode;
    }

    /**
     * the file record has or not speech text.
     *
     * @return the status.
     */
    public long getSpeechFlag() {
        return mHasSpeechText;
    }

    /**
     * set the file record has speech text.
     *
     * @param flag the status.
     */
    public void setSpeechFlag(long flag) {
        this.mHasSpeechText = flag;
    }

    /**
     * whether support record calibration
     *
     * @return is support or not
     */
    public long getIsSupportSessionCalibration() {
        return mIsSupportSessionCalibration;
    }

    /**
     * set the record calibration support status.
     *
     * @param flag the status.
     */
    public void setIsSupportSessionCalibration(long flag) {
        this.mIsSupportSessionCalibration = flag;
    }

    /**
     * the file angle path.
     *
     * @return the path.
     */
    public String getAnglePath() {
        return mAnglePath;
    }

    /**
     * set the file angle path.
     *
     * @param path the angle path.
     */
    public void setAnglePath(String path) {
        if (path != null) {
            this.mAnglePath = path;
        }
    }

    /**
     * the file if uploaded to server.
     *
     * @return the status.
     */
    public long getIsFileUploaded() {
        return mIsFileUploaded;
    }

    /**
     * set the file if uploaded to server status.
     *
     * @param status the status.
     */
    public void setIsFileUploaded(long status) {
        this.mIsFileUploaded = status;
    }

    /**
     * the file transfer voice path.
     *
     * @return the path.
     */
    public String getTransferVoice() {
        return mTransferVoice;
    }

    /**
     * set the file transfer voice path.
     *
     * @param path the path.
     */
    public void setTransferVoice(String path) {
        if (path != null) {
            this.mTransferVoice = path;
        }
    }

    /**
     * whether the file is from call.
     *
     * @return whether the file is from call.
     */
    public boolean isFileFromCall() {
        return isFileFromCall;
    }

    public void setFileFromCall(boolean fileFromCall) {
        isFileFromCall = fileFromCall;
    }

    /**
     * Two infos are equal when path and size match; every other field is ignored. The path must be
     * set on this instance before comparing, or this throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileInfo fileInfo = (FileInfo) o;

        if (!mFilePath.equals(fileInfo.mFilePath)) return false;
        return mFileSize != null ? mFileSize.equals(fileInfo.mFileSize) : fileInfo.mFileSize == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal infos hash alike; a null path throws here
        // too.
        int result = mFilePath.hashCode();
        result = 31 * result + (mFileSize != null ? mFileSize.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "mFilePath='" + mFilePath + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mFileSize='" + mFileSize + '\'' +
                ", mCreateTime=" + mCreateTime +
                ", mDuration=" + mDuration +
                ", mUri=" + mUri +
                ", mShowName='" + mShowName + '\'' +
                ", mShowTime='" + mShowTime + '\'' +
                ", mFormat='" + mFormat + '\'' +
                ", mRecordMode=" + mRecordMode +
                ", mHasSpeechText=" + mHasSpeechText +
                ", mAnglePath='" + mAnglePath + '\'' +
                ", mTransferVoice='" + mTransferVoice + '\'' +
                ", mIsSupportSessionCalibration='" + mIsSupportSessionCalibration + '\'' +
                ", mIsFileUploaded=" + mIsFileUploaded +
                ", mPinyin='" + mPinyin + '\'' +
                ", mFirstLetter='" + mFirstLetter + '\'' +
                ", mPinyinArray=" + Arrays.toString(mPinyinArray) +
                ", mStart=" + mStart +
                ", mEnd=" + mEnd +
                '}';
    }

    public void setPinyin(String pinyin) {
        this.mPinyin = pinyin;
    }

    public String getFirstLetter() {
        return mFirstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.mFirstLetter = firstLetter;
    }

    /**
     * the pinyin array, a copy of it, never null.
     *
     * @return the pinyin array.
     */
    public String[] getPinyinArray() {
        if (mPinyinArray == null) {
            return new String[0];
        }
        return mPinyinArray.clone();
    }

    /**
     * set the pinyin array, stored as a copy.
     *
     * @param pinyinArray the pinyin array.
     */
    public void setPinyinArray(String[] pinyinArray) {
        if (pinyinArray == null) {
            mPinyinArray = null;
        } else {
            mPinyinArray = pinyinArray.clone();
        }
    }

    public void setStart(int start) {
        this.mStart = start;
    }

    public void setEnd(int end) {
        this.mEnd = end;
    }

    /**
     * bind the file info to the insert statement.
     *
     * @param statement the statement.
     */
    public void bindSQLiteStatement(SQLiteStatement statement) {
        // Indices 1 to 11 must match the column order of the insert the statement was compiled
        // from. The path must be set, since bindString rejects null.
        if (statement == null) {
            return;
        }
        statement.bindString(1, mFileName);
        statement.bindString(2, mFilePath);
        statement.bindLong(3, mCreateTime);
        // The size is held as text and bound as a number, with 0 passed as the fallback.
        statement.bindLong(4, ParseUtils.parseLong(mFileSize, 0L));
        statement.bindLong(5, mDuration);
        statement.bindLong(6, mRecordMode);
        statement.bindLong(7, mHasSpeechText);
        // Null is stored as an empty string because bindString rejects null.
        statement.bindString(8, mAnglePath == null ? "" : mAnglePath);
        statement.bindLong(9, mIsFileUploaded);
        statement.bindString(10, mTransferVoice != null ? mTransferVoice : "");
        statement.bindLong(11, mIsSupportSessionCalibration);
    }

    /**
     * bind the file info to the list item views.
     *
     * @param context the context.
     * @param mode 1 highlights the range from start to end of the name.
     * @param nameView the name view.
     * @param durationView the duration view.
     * @param timeView the create time view.
     */
    public void bindListItemContainer(Context context, int mode, TextView nameView, TextView durationView,
            TextView timeView) {
        if (context == null || nameView == null || durationView == null || timeView == null) {
            return;
        }
        nameView.setText(mShowName);
        // Start and end are inclusive and are clamped back into the fields. Example: show name
        // "Record", start 2, end 10 gives end 5 and a span from 2 to 6, coloring "cord".
        if (mode == 1) {
            SpannableString spannable = new SpannableString(mShowName);
            // keep the highlight range inside the name
            if (mStart < 0) {
                mStart = 0;
            }
            if (mEnd >= spannable.length()) {
                mEnd = spannable.length() - 1;
            }
            if (mEnd < mStart) {
                mEnd = mStart;
            }
            // On Q and later the color comes from a theme attribute (EMUI's 33620227); earlier
            // versions and other themes use the app color resource.
            int appColor = AppUtils.getApp().getColor(R.color.emui_functional_blue);
            int color = AppUtils.isAtLeastQ() ? AppUtils.getColorIdByAttributeId(context, 33620227, appColor) : appColor;
            // The span end is exclusive, hence end plus one.
            if (mStart < spannable.length()) {
                spannable.setSpan(new ForegroundColorSpan(color), mStart, mEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            nameView.setText(spannable);
        }
        // A zero or negative duration hides the view instead of showing 00:00.
        if (mDuration > 0L) {
            durationView.setText(TimeUtils.secToTime(mDuration));
            durationView.setContentDescription(AppUtils.getResources()
                    .getString(R.string.content_total_duration,
                    TimeUtils.getTimeTextForTalkBack(mDuration, false)));
            durationView.setVisibility(View.VISIBLE);
        } else {
            durationView.setVisibility(View.GONE);
        }
        // The show time is formatted once and kept; a later setCreateTime does not refresh it.
        if (TextUtils.isEmpty(mShowTime)) {
            mShowTime = TimeUtils.formatFileCreateTime(context, mCreateTime);
        }
        timeView.setText(mShowTime);
        // TalkBack reads the create time in the system date-time format rather than the shown
        // text.
        timeView.setContentDescription(TimeUtils.formatDateTimeBySystem(context, mCreateTime));
    }

    /**
     * file-compare for file sort
     *
     */
    public static class ItemComparator implements Serializable, Comparator<FileInfo> {
        private static final long serialVersionUID = 1L;

        /**
         * Newest first; for equal create times, show names sort in descending collator order.
         * Nulls go last, and equal infos return 0 before times are compared. Example: times 100
         * and 200 put the 200 item first.
         */
        @Override
        public int compare(FileInfo o1, FileInfo o2) {
            if (o2 == null && o1 == null) return 0;
            if (o1 == null) return 1;
            if (o2 == null) return -1;

            if (Objects.equals(o2, o1)) return 0;

            int timeCompare = Long.compare(o2.mCreateTime, o1.mCreateTime);
            if (timeCompare == 0) {
                // The collator is taken for the current default locale on each call, so order
                // follows a locale change.
                return Collator.getInstance(Locale.getDefault()).compare(o2.mShowName, o1.mShowName);
            }
            return timeCompare;
        }
    }

    /**
     * file-compare for file sort by show name
     *
     */
    public static class ItemNameComparator implements Serializable, Comparator<FileInfo> {
        private static final long serialVersionUID = 1L;

        /**
         * Show names sort in descending collator order, with nulls last.
         */
        @Override
        public int compare(FileInfo o1, FileInfo o2) {
            if (o2 == null && o1 == null) {
                return 0;
            }
            if (o1 == null) {
                return 1;
            }
            if (o2 == null) {
                return -1;
            }

            // Identical show names return 0 without asking the collator.
            if (Objects.equals(o2.mShowName, o1.mShowName)) {
                return 0;
            }

            return Collator.getInstance(Locale.getDefault()).compare(o2.mShowName, o1.mShowName);
        }
    }
}
