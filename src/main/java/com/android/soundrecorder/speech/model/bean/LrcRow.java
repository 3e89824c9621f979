/*
 * Holds one transcript sentence: its recording path, id, start and end times in playback-position
 * units, its text, and the selection span that an edit replaces. Text may arrive encrypted, so the
 * cipher inputs are set first and decryptContent then replaces the content once. Rows are ordered
 * and compared by start time alone.
 */
package com.android.soundrecorder.speech.model.bean;

import com.android.soundrecorder.voicetext.util.EncryptUtil;

/**
 * 用来存放呈现出来的歌词的每一个句子的数据结构
 */
public class LrcRow implements Comparable<LrcRow> {
    /**
     * Fallback row with an empty path and -1 times. It is returned when no adapter exists, and its
     * empty path makes a tap on it do nothing.
     */
    public static final LrcRow EMPTY_INSTANCE =
            new LrcRow("", -1L, -1L, 0);
    private final String mFilePath;
    private final int mId;
    // 存放该句子开始时间和结束时间
    private final long mStartTime;
    private final long mEndTime;
    /**
     * Start and end of the selected span within mContent, copied from the tapped text view;
     * EditAlertDialog replaces this span with the edited text.
     */
    private int mStartIndex;
    private int mEndIndex;
    private String mDialogEditText;
    // 整句内容
    private String mContent = "";
    /**
     * Set once decryption has run, so later calls keep the decrypted or edited text.
     */
    private boolean mIsDecrypt = false;
    /*
     * 加密内容解密所需的数据
     */
    private String mIv;
    private String mHmac;
    private String mWrapperText;


    public LrcRow(String filePath, long startTime, long endTime, int id) {
        this.mFilePath = filePath;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mId = id;
    }

    public void setHmac(String hmac) {
        this.mHmac = hmac;
    }

    public void setIv(String iv) {
        this.mIv = iv;
    }

    public void setWrapperText(String wrapperText) {
        this.mWrapperText = wrapperText;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String contentText) {
        if (contentText == null) {
            return;
        }
        this.mContent = contentText;
    }

    public int getId() {
        return mId;
    }

    public String getDialogEditText() {
        return mDialogEditText;
    }

    public void setDialogEditText(String dialogEditText) {
        this.mDialogEditText = dialogEditText;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public void setStartIndex(int startIndex) {
        this.mStartIndex = startIndex;
    }

    public int getEndIndex() {
        return mEndIndex;
    }

    public void setEndIndex(int endIndex) {
        this.mEndIndex = endIndex;
    }

    /**
     * Both ends are inclusive: a row from 1000 to 2000 contains both 1000 and 2000.
     */
    public boolean isInRange(long currentTime) {
        return currentTime >= mStartTime && currentTime <= mEndTime;
    }

    @Override
    public int compareTo(LrcRow lrcRow) {
        // The start-time difference narrowed to int, so sorting puts earlier-starting rows first.
        return (int) (this.mStartTime - lrcRow.mStartTime);
    }

    @Override
    public int hashCode() {
        // A constant keeps hashing consistent with equals, which compares only start times.
        return 2;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LrcRow)) {
            return false;
        }
        LrcRow lrcRow = (LrcRow) o;
        // Two rows with the same start time are equal regardless of their text or id.
        return mStartTime == lrcRow.mStartTime;
    }

    /*
     * 解密文本内容
     */
    public void decryptContent() {
        // setHmac, setIv and setWrapperText must be called before this; the flag makes repeated
        // calls do nothing.
        if (!mIsDecrypt) {
            mContent = EncryptUtil.getInstance()
                    .decryptTextFromCursor(mHmac, mIv, mWrapperText);
            mIsDecrypt = true;
        }
    }

    public boolean isDecrypt() {
        return mIsDecrypt;
    }
}
