/*
 * Represents one tag placed at a time offset inside a recording, made of a picture part and a text
 * part and identified by the recording id plus that offset. bindTagContent flattens the tag into
 * ContentValues columns. editPicTag reconciles image files when a stored tag's picture is replaced
 * by an edited one. Comparison sorts tags by offset in descending order, and equality also
 * requires the same recording id.
 */
package com.android.soundrecorder.visual;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;

public class MultiTag implements Comparable<Object> {
    private PictureTag mPicTag;
    private TextTag mTextTag;
    private String mCurFile;
    private long mStartInSession;
    /**
     * Stays 0 until setTagType is called; PlaySessionManager assigns 0 for a numbered default tag,
     * 1 for text only, 2 for picture only and 3 for both.
     */
    private int mTagType;
    /**
     * -1 marks an index that was never set, and bindTagContent stores that -1 unchanged.
     */
    private long mQuickTagTextIndex = -1;

    public MultiTag(Context context, String recId, long timeInSession) {
        HwLog.debug("MultiTag", "init MultiTag, mContext = " + context
                + ", recId = " + recId + ", timeInSession = " + timeInSession);
        // A null context falls back to the application context, so both child tags are built with
        // a usable context.
        Context tmp = context != null ? context : AppUtils.getApp();
        this.mPicTag = new PictureTag(tmp);
        this.mTextTag = new TextTag(tmp);
        this.mCurFile = recId;
        this.mStartInSession = timeInSession;
    }

    /**
     * Writes the recording id passed in, not mCurFile, into "_data". A null cv is ignored without
     * raising an error.
     */
    public void bindTagContent(ContentValues cv, String recId) {
        if (cv != null) {
            cv.put("type", Integer.valueOf(mTagType));
            cv.put("_data", recId);
            cv.put("content", getTextTag().getContent());
            cv.put("picpath", getPicTag().getContent());
            cv.put("copypicpach", getPicTag().getCopyPicPath());
            cv.put("quick_tag_text_index", Long.valueOf(mQuickTagTextIndex));
        }
    }

    /**
     * Called on the stored tag with the edited tag as argument. If the stored tag has no picture,
     * the new picture (if any) is copied. If the paths differ, ignoring case, the stored picture
     * and its copy are deleted and the new one is copied. Equal paths change nothing. A null new
     * path never equals the stored one, so removing a picture deletes the old files and copies
     * nothing.
     */
    public void editPicTag(MultiTag tag) {
        if (tag != null && tag.getPicTag() != null) {
            PictureTag curTag = tag.getPicTag();
            if (getPicTag().getContent() == null) {
                HwLog.debug("MultiTag", "getPicTag().getContent() is null");
                String content = curTag.getContent();
                //如果当前的picture是一个已拍摄的图片
                if (content != null) {
                    VisualRecorderUtils.copyImageFile(content);
                }
            } else if (!getPicTag().getContent().equalsIgnoreCase(curTag.getContent())) {
                //取代之前旧图片，将它删除
                HwLog.debug("MultiTag", "!getPicTag().getContent()"
                        + ".equalsIgnoreCase(mCurMultiTag.getPicTag().getContent())");
                if (getPicTag().getContent() != null) {
                    VisualRecorderUtils.deleteImageFile(getPicTag().getContent());
                    VisualRecorderUtils.deleteImageFile(getPicTag().getCopyPicPath());
                }
                //新图片指定目录
                if (curTag.getContent() != null) {
                    VisualRecorderUtils.copyImageFile(curTag.getContent());
                }
            } else {
                HwLog.debug("MultiTag", "editPicTag: do nothing");
            }
        }
    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals checks, so equal tags hash alike. The long is
        // folded by XOR-ing its high and low halves; an offset of 5000 hashes its part to 5000.
        return 31 * (mCurFile == null ? 0 : mCurFile.hashCode())
                + (int) (mStartInSession ^ (mStartInSession >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // A tag whose mCurFile is null is equal to no tag, itself included. Otherwise the
        // recording ids must match and compareTo must see the same offset.
        if (o instanceof MultiTag && mCurFile != null
                && mCurFile.equals(((MultiTag) o).getCurFile())
                && compareTo(o) == 0) {
            result = true;
        }
        return result;
    }

    @Override
    public int compareTo(Object other) {
        // Any object that is not a MultiTag, null included, compares as 0.
        MultiTag multiTag = other instanceof MultiTag ? (MultiTag) other : null;
        return multiTag != null ? compare(getStartInSession(), multiTag.getStartInSession()) : 0;
    }

    //降序
    private static int compare(long lhs, long rhs) {
        // Negating Long.compare, which returns only -1, 0 or 1, gives descending order without
        // overflow: offsets 1000 vs 2000 give -1, negated to 1, so the later offset sorts first.
        return 0 - Long.compare(lhs, rhs);
    }

    /**
     * A null tag or a missing child tag counts as not empty. A tagType of 2 checks the picture
     * path, and any other value checks the text.
     */
    public static boolean isTagCotentEmpty(MultiTag tag, int tagType) {
        boolean result = false;
        if (tag == null) {
            return false;
        } else {
            if (tagType == 2) {
                if (null != tag.getPicTag()) result = TextUtils.isEmpty(tag.getPicTag().getContent());
            } else {
                if (null != tag.getTextTag()) result = TextUtils.isEmpty(tag.getTextTag().getContent());
            }
        }
        return result;
    }

    public long getQuickTagTextIndex() {
        return mQuickTagTextIndex;
    }

    public void setQuickTagTextIndex(long index) {
        mQuickTagTextIndex = index;
    }

    public String getCurFile() {
        return mCurFile;
    }

    public void setCurFile(String mCurFile) {
        this.mCurFile = mCurFile;
    }

    public long getStartInSession() {
        return mStartInSession;
    }

    public void setStartInSession(long mStartInSession) {
        this.mStartInSession = mStartInSession;
    }

    public int getTagType() {
        return mTagType;
    }

    public void setTagType(int mTagType) {
        this.mTagType = mTagType;
    }

    public PictureTag getPicTag() {
        return mPicTag;
    }

    public TextTag getTextTag() {
        return mTextTag;
    }

}
