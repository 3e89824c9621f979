/*
 * A single shared instance drives adding tags while a recording is played back. beginAddTag
 * creates the current MultiTag at the seek time, binds its text editor and remembers the recording
 * id in mFilePath. finishAddMultiTagWork then either discards a captured picture or classifies the
 * tag, adds it to TagRepo, stores it through NormalRecorderDatabaseHelper, copies the image and
 * asks the media scanner to index the copy. A tag with neither text nor picture gets the next
 * number after the highest numeric text tag stored for the recording.
 */
package com.android.soundrecorder.visual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speech.model.SpeechManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.huawei.soundrecorder.model.local.LrcRowCursor;
import com.huawei.soundrecorder.model.local.RecorderTagCursor;
import com.huawei.soundrecorder.util.ParseUtils;
import com.huawei.soundrecorder.widget.taglist.views.TagRepo;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PlaySessionManager extends BaseSessionManager {
    private NormalRecorderDatabaseHelper mHelper;
    private String mFilePath;

    private PlaySessionManager() {
        this.mHelper = NormalRecorderDatabaseHelper.getInstance();
    }

    /**
     * The holder class is initialised on first use of getInstance, so the instance and its
     * database helper are created lazily, and the JVM's class initialisation makes that creation
     * thread-safe.
     */
    private static class SingletonHolder {
        private static final PlaySessionManager INSTANCE
                = new PlaySessionManager();
    }

    public static PlaySessionManager getInstance() {
        return PlaySessionManager.SingletonHolder.INSTANCE;
    }


    public boolean isInOneSecondInsertTag(long seekTime) {

        // An empty repository answers false without asking TagRepo to check the one-second window.
        if (TagRepo.INSTANCE.isEmpty()) {
            HwLog.debug("PlaySessionManager", "Repo is empty.");
            return false;
        }
        return TagRepo.INSTANCE.isInOneSecondInsertTag(seekTime);
    }

    public FileInfo getFileInfo(String curRecId) {
        return mHelper.getRecIdFileInfo(curRecId);
    }

    public void beginAddTag(String currentRecId, long seekTime, Context context, EditText text) {
        HwLog.debug("PlaySessionManager", "beginAddTag in play session");
        mCurMultiTag = new MultiTag(context, currentRecId, seekTime);
        if (null != mCurMultiTag.getTextTag()) {
            mCurMultiTag.getTextTag().setEditView(text);
        }
        // The database insert and the default-number lookup later use this id, so beginAddTag has
        // to run before finishAddMultiTagWork.
        this.mFilePath = currentRecId;
    }

    public void finishAddMultiTagWork(boolean saveDetails) {
        if (mCurMultiTag == null) {
            return;
        }
        HwLog.info("PlaySessionManager", " finishAddMultiTagWork : " + mCurMultiTag.getStartInSession());
        PictureTag tempPicTag = mCurMultiTag.getPicTag();
        if (tempPicTag == null) {
            return;
        }
        if (saveDetails) {
            // Classifies the tag and fills the copy path before the tag is added to the repository
            // and inserted into the database.
            doMultiTagExtraWork(false);
            // If the repository rejects the tag, the method stops before the database insert, the
            // image copy and the scan broadcast.
            boolean isTagAdded = TagRepo.INSTANCE.addItem(mCurMultiTag);
            if (!isTagAdded) {
                return;
            }
            SpeechManager.getInstance().notifyObserver("refresh_invalidate");
            mHelper.insertTag(mFilePath, mCurMultiTag);
            VisualRecorderUtils.copyImageFile(tempPicTag.getContent());
            if (tempPicTag.getCopyPicPath() != null) {
                // Asks the media scanner to index the copied image, so it appears to other apps.
                AppUtils.getApp().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(tempPicTag.getCopyPicPath()))));
            }
        } else {
            // Cancelling deletes the picture file that was captured for this tag.
            if (tempPicTag.getContent() != null) {
                VisualRecorderUtils.deleteImageFile(tempPicTag.getContent());
            }
        }
    }

    private void doMultiTagExtraWork(boolean isEdit) {
        if (mCurMultiTag == null) {
            return;
        }
        if (mCurMultiTag.getPicTag() != null && mCurMultiTag.getTextTag() != null) {
            MultiTag editTag = null;
            if (isEdit) {
                // When editing, the stored tag at the same offset is loaded and its picture files
                // are reconciled with the edited picture before the type is chosen.
                editTag = mHelper.querySpecificTag(mCurMultiTag.getStartInSession(), mFilePath);
                if (editTag != null) {
                    editTag.editPicTag(mCurMultiTag);
                }
            }
            generateMultiTag(isEdit, editTag);
        }
    }

    //根据内容判定当前内容的Tag类型
    private void generateMultiTag(boolean isEdit, MultiTag editTag) {
        mCurMultiTag.getTextTag().doActualWork(false);
        boolean isTextTagEmpty = isTextTagContentEmpty();
        boolean isPicTagEmpty = isPicTagContentEmpty();
        HwLog.debug("PlaySessionManager", "isTextTagEmpty:" + isTextTagEmpty + ",isPicTagEmpty:" + isPicTagEmpty);
        // Both parts empty gives type 0 with a numbered text, only a picture gives 2, only text
        // gives 1, and both give 3.
        if (isTextTagEmpty && isPicTagEmpty) {
            mCurMultiTag.setTagType(0);
            long curDefaultMaxMarkId =  getCurMaxDefaultTextId();
            // An edited default tag that already holds the max id keeps it
            boolean keepId = isEdit && editTag != null &&
                    editTag.getTagType() == 0 &&
                    ParseUtils.parseLong(editTag.getTextTag().getContent(), 0) == curDefaultMaxMarkId
                    && curDefaultMaxMarkId != 0;
            long finalDefaultMaxMarkId = keepId ? curDefaultMaxMarkId : curDefaultMaxMarkId + 1;
            HwLog.debug("PlaySessionManager", "curDefaultMaxMarkId:" + curDefaultMaxMarkId);
            mCurMultiTag.getTextTag().setContent(RecorderUtils.getNumberFormat(finalDefaultMaxMarkId));
        } else if (isTextTagEmpty) {
            mCurMultiTag.setTagType(2);
        } else if (isPicTagEmpty) {
            mCurMultiTag.setTagType(1);
        } else {
            mCurMultiTag.setTagType(3);
        }
        HwLog.debug("PlaySessionManager", "mCurMultiTag.getTagType():" + mCurMultiTag.getTagType());
        // The copy path is set for every type; for a tag without a picture the content passed here
        // is null.
        mCurMultiTag.getPicTag().setCopyPicPath(
                VisualRecorderUtils.copyFilePath(mCurMultiTag.getPicTag().getContent()));
    }

    private long getCurMaxDefaultTextId() {
        LinkedList<Long> tags = quireTextTags(mFilePath);
        if (tags.isEmpty()) {
            return 0;
        }
        // Sorting ascending makes the last element the maximum: [3, 12, 7] yields 12.
        Collections.sort(tags);
        //取最大的,以便自动给新创建的文本进行编号
        return tags.getLast();
    }

    private boolean isTextTagContentEmpty() {
        return MultiTag.isTagCotentEmpty(mCurMultiTag, 1);
    }

    private boolean isPicTagContentEmpty() {
        return MultiTag.isTagCotentEmpty(mCurMultiTag, 2);
    }

    public void deleteTag(long startInSession, String fileId) {
        mHelper.deleteTag(startInSession, fileId);
    }

    public List<String> getCurTags(String curRecId) {
        RecorderTagCursor tagCursor = mHelper.queryTags(curRecId);
        if (tagCursor == null) {
            return Collections.emptyList();
        }
        // An empty cursor is closed here, while a non-empty one is handed to getTagsFromCursor
        // without being closed in this method.
        if (tagCursor.getCount() == 0) {
            tagCursor.close();
            return Collections.emptyList();
        }
        return RecordBackupUtils.getTagsFromCursor(tagCursor);
    }

    public LrcRowCursor querySpeechs(String mCurRecID) {
        return mHelper.querySpeechsWithText(mCurRecID);
    }

    private LinkedList<Long> quireTextTags(String curRecId) {
        List<String> tagTexts = mHelper.queryTextTags(curRecId);
        LinkedList<Long> res = new LinkedList<>();
        for (String text : tagTexts) {
            // Only non-empty, digits-only texts are kept. A digits-only value too large for a
            // long, such as "99999999999999999999", throws NumberFormatException and is skipped.
            if (!TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text)) {
                try {
                    res.add(Long.valueOf(text));
                } catch (NumberFormatException e) {
                    HwLog.debug("PlaySessionManager", "text tag number out of range");
                }
            }
        }
        return res;
    }

}
