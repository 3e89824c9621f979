/*
 * Singleton that tracks the tags added during a live recording and passes deletes of a recording's
 * stored data to the database helper. startRecSession resets the mark counter and clears TagRepo.
 * beginAddTagWork creates the inherited mCurMultiTag for the current sample file, and
 * finishAddMultiTagWork then either commits it (typing it, numbering plain marks, adding it to
 * TagRepo and the waveform, copying its picture) or deletes its picture. releaseMultiTag drops the
 * tag afterwards.
 */
package com.android.soundrecorder.visual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.android.soundrecorder.Recorder;
import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speech.model.SpeechManager;
import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.huawei.soundrecorder.RecordCardsRefreshManager;
import com.huawei.soundrecorder.widget.taglist.views.TagRepo;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RecorderSessionManager extends BaseSessionManager {
    private static final String TAG = "RecorderSessionManager";

    private NormalRecorderDatabaseHelper mHelper;

    /**
     * -1 outside a session and 0 when one starts; each mark-only tag increments it to get its
     * display number.
     */
    private long mCurDefaultMaxMarkId = -1;

    private RecorderSessionManager() {
        mHelper = NormalRecorderDatabaseHelper.getInstance();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final RecorderSessionManager INSTANCE = new RecorderSessionManager();
    }

    public static RecorderSessionManager getInstance() {
        return RecorderSessionManager.SingletonHolder.INSTANCE;
    }

    public void startRecSession() {
        mCurDefaultMaxMarkId = 0;
        TagRepo.INSTANCE.clear();
        SpeechManager.getInstance().notifyObserver("refresh_invalidate");
    }

    public void stopRecSession() {
        HwLog.info(TAG, "stopRecSession");
        mCurDefaultMaxMarkId = -1;
    }

    public void beginAddTagWork(long tagTime, Context context, EditText editText) {
        HwLog.debug(TAG, "beginAddTag in record session.tagTime = " + tagTime);
        // Without a sample file no tag is started, and mCurMultiTag keeps its previous value.
        File mSampleFile = Recorder.getInstance().getSampleFile();
        if (mSampleFile == null){
            return;
        }
        try {
            // The canonical path of the sample file ties the tag to the recording; if resolving it
            // fails, no tag is created.
            mCurMultiTag = new MultiTag(context, mSampleFile.getCanonicalPath(), tagTime);
        } catch (IOException e) {
            HwLog.warn(TAG, "getCanonicalPath error");
            return;
        }
        TextTag textTag = mCurMultiTag.getTextTag();
        if (textTag != null) {
            textTag.setEditView(editText);
        }
    }

    public void releaseMultiTag() {
        mCurMultiTag = null;
    }

    /**
     * Stops picture capture on the current tag; does nothing when there is no tag or no picture
     * part.
     */
    public void stopCaptureWork() {
        if (mCurMultiTag == null) {
            return;
        }
        PictureTag pictureTag = mCurMultiTag.getPicTag();
        if (pictureTag == null) {
            return;
        }
        pictureTag.stopActualWork();
    }

    public void finishAddMultiTagWork(boolean isOk) {
        if (mCurMultiTag == null) {
            return;
        }
        if (isOk) {
            // Must run before the tag is stored, since it sets the type, the numbered text of
            // plain marks and the picture copy path that the lines below use.
            doMultiTagExtraWork();
            // When TagRepo is empty, the old wave tags are cleared before the first tag of this
            // session is added.
            if (TagRepo.INSTANCE.getCount() == 0) {
                SpeechManager.getInstance().clearWaveTags();
            }
            TagRepo.INSTANCE.addItem(mCurMultiTag);
            SpeechManager.getInstance().notifyObserver("refresh_invalidate");
            SpeechManager.getInstance().addWaveTag(mCurMultiTag.getStartInSession());
            VisualRecorderUtils.copyImageFile(mCurMultiTag.getPicTag().getContent());
            if (mCurMultiTag.getPicTag().getCopyPicPath() != null) {
                // Gets a content URI for the copied picture through the app's FileProvider
                // authority and asks the media scanner to index it.
                Uri copyPath = FileProvider.getUriForFile(AppUtils.getApp(), "com.android.soundrecorder.files",
                        new File(mCurMultiTag.getPicTag().getCopyPicPath()));
                AppUtils.getApp().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copyPath));
            }
            RecordCardsRefreshManager.getInstance().postbackTagInfo(mCurMultiTag);
        } else {
            // Cancelled tag: its captured picture is deleted.
            if (mCurMultiTag.getPicTag().getContent() != null) {
                VisualRecorderUtils.deleteImageFile(mCurMultiTag.getPicTag().getContent());
            }
        }
    }

    public List<MultiTag> getCurrentRecList() {
        return TagRepo.INSTANCE.getTags();
    }

    public void deleteNormalRecord(String path) {
        HwLog.info(TAG, "delete normal record: " + path);
        mHelper.deleteRecord(path);
    }

    /**
     * For each stored picture path it deletes the file and the MediaStore image row whose data
     * column matches that path, then removes the tag rows; null paths are skipped.
     */
    public void deleteSelRecordingTags(String filePath) {
        HwLog.info(TAG, "step1");
        List<String> picPathList = mHelper.queryTagPictures(filePath);
        HwLog.info(TAG, "step2" + picPathList.size());
        for (String picPath : picPathList) {
            if (picPath != null) {
                VisualRecorderUtils.deleteImageFile(picPath);
                AppUtils.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + "=?",
                        new String[]{picPath});
            }
        }
        HwLog.info(TAG, "step3");
        mHelper.deleteTags(filePath);
    }

    public void deleteSelRecordingDirections(String filePath) {
        mHelper.deleteDirections(filePath);
    }

    public void updateLrcRow(LrcRow lrcRow) {
        mHelper.updateLrcRow(lrcRow);
    }

    public void deleteBackupFiles(String path) {
        RecordBackupUtils.deleteBackupFiles(path);
    }

    public void deleteSpeechs(String filePath) {
        mHelper.deleteSpeechs(filePath);
    }

    public void deleteSessionInfo(String path) {
        mHelper.deleteSessionInfo(path);
    }

    public void deleteOrderInfo(String path) {
        mHelper.deleteOrderInfo(path);
    }

    public boolean isInOneSecondInsertTag(long startInSession) {
        return TagRepo.INSTANCE.isTimeLessThanOneSecond(startInSession);
    }

    private void doMultiTagExtraWork() {
        if (mCurMultiTag == null) {
            return;
        }
        mCurMultiTag.getTextTag().doActualWork(false);
        boolean isEmptyText = isTextTagContentEmpty();
        boolean isEmptyPic = isPicTagContentEmpty();
        // Tag types: 0 mark only, 1 text, 2 picture, 3 text and picture
        if (isEmptyText && isEmptyPic) {
            mCurMultiTag.setTagType(0);
            mCurDefaultMaxMarkId++;
            mCurMultiTag.getTextTag().setContent(RecorderUtils.getNumberFormat(mCurDefaultMaxMarkId));
        } else if (isEmptyText) {
            mCurMultiTag.setTagType(2);
        } else if (isEmptyPic) {
            mCurMultiTag.setTagType(1);
        } else {
            mCurMultiTag.setTagType(3);
        }
        // Derives the copy path from the picture content; finishAddMultiTagWork scans it only if
        // it is non-null.
        mCurMultiTag.getPicTag().setCopyPicPath(VisualRecorderUtils.copyFilePath(mCurMultiTag.getPicTag().getContent()));
        HwLog.info(TAG, "finishAddMultiTagWork copy" + mCurMultiTag.getPicTag().getCopyPicPath());
    }

    private boolean isTextTagContentEmpty() {
        // Kind 1 is the text part, matching the text code in the tag types above.
        return MultiTag.isTagCotentEmpty(mCurMultiTag, 1);
    }

    private boolean isPicTagContentEmpty() {
        // Kind 2 is the picture part, matching the picture code in the tag types.
        return MultiTag.isTagCotentEmpty(mCurMultiTag, 2);
    }
}
