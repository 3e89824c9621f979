/*
 * Builds plain text from a recording's transcribed rows and delivers it in one of three ways: it
 * copies it to the clipboard, sends it as an intent extra, or writes it to a text file shared
 * through FileProvider. A shared instance registers itself with LrcRowsManager in shareText and
 * starts the row build. If the build is already complete it shares at once. Otherwise
 * onLrcRowsUpdate tracks progress, may show a progress dialog, and calls share once everything is
 * built. The cancel button on that dialog sets mIsCancel, which silences later updates, and
 * mIsPrepareToShare stops a second share for the same request.
 */
package com.huawei.soundrecorder.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.common.ShareCommon;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.TimeUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.widget.taglist.views.HwCustomProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the state of the latest request only; each shareText call overwrites the fields the
 * previous one set.
 */
public final class ShareAsText implements LrcRowsManager.LrcRowsUpdateListener {
    private static final String TAG = ShareAsText.class.getSimpleName();

    /**
     * Bound to the main looper so work finishing on a background thread can post intent launches
     * and dialog changes back to the UI thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Held weakly so the long-lived instance does not keep the activity alive; every reader
     * returns early once it has been cleared.
     */
    private WeakReference<Activity> mActivityWeakReference;
    private String mFilePath;
    /**
     * Assigned by shareAsTextFile; cancel deletes this file when the type is 2.
     */
    private String mVoiceTextFilePath;
    /**
     * Only the FileInfo overload assigns this, and it survives a later call only if that call uses
     * the same path.
     */
    private FileInfo mFileInfo;
    /**
     * Picks the output: 1 and 3 share text directly, with 3 going to the clipboard, and any other
     * value writes a file.
     */
    private int mType;
    private LrcRowsManager mLrcRowsManager;
    private boolean mIsCancel = false;
    private HwCustomProgressDialog mProgressDialog;
    /**
     * Becomes true once share has run for the current request, so later row updates cannot share
     * again.
     */
    private boolean mIsPrepareToShare = false;
    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class.
     */
    private static class SingletonHolder {
        private static final ShareAsText INSTANCE = new ShareAsText();
    }

    private ShareAsText() {
    }

    public static synchronized ShareAsText getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void shareText(String filePath, Activity activity, int type, boolean isShowInListView) {
        mActivityWeakReference = new WeakReference<>(activity);

        mIsCancel = false;
        mIsPrepareToShare = false;
        mType = type;
        mFilePath = filePath;
        // Drops FileInfo left over from another recording so its creation date is not prepended to
        // this text.
        if (mFileInfo != null && !Objects.equals(mFileInfo.getFilePath(), filePath)) {
            mFileInfo = null;
        }

        mLrcRowsManager = LrcRowsManager.getInstance();
        mLrcRowsManager.addLrcRowsUpdateListener(this);
        mLrcRowsManager.setIsShowInListView(isShowInListView);
        mLrcRowsManager.startBuildLrcRows(mFilePath);

        // The build may already be complete when it is started; in that case share runs
        // synchronously here rather than from a callback.
        if (mLrcRowsManager.isComplete()) {
            share();
            mIsPrepareToShare = true;
        }
    }

    public void shareText(FileInfo dataInfo, Activity activity, int type, boolean isShowInListView) {
        // A null file or activity makes the call do nothing, leaving all previous state untouched.
        if (dataInfo != null && activity != null) {
            mFileInfo = dataInfo;
            shareText(dataInfo.getFilePath(), activity, type, isShowInListView);
        }
    }

    /**
     * Returns an empty string when the activity is gone, the path fails the file check, no manager
     * is set, or there are no rows. Otherwise the text is an optional date plus a space, then the
     * title and a line separator, then the rows.
     */
    private String getSpeechText() {
        final Activity activity = mActivityWeakReference.get();
        if (activity == null) {
            HwLog.info(TAG, "getSpeechText : activity is null.");
            return "";
        }
        if (!FileUtils.checkFilePath(mFilePath)) {
            HwLog.info(TAG, "File path is not a file.");
            return "";
        }
        if (mLrcRowsManager == null) {
            HwLog.warn(TAG, "getSpeechText : lrcRowsManager is null.");
            return "";
        }

        LrcRow[] sentences = mLrcRowsManager.getLrcRows();
        if (sentences.length <= 0) {
            HwLog.info(TAG, "Lrc rows length is 0.");
            return "";
        }
        //Get recording files text
        String shareTitle = activity.getResources().getString(R.string.share_title);
        // The date comes from mFileInfo, which only the FileInfo overload assigns.
        StringBuilder sb = new StringBuilder();
        if (mFileInfo != null) {
            sb.append(TimeUtils.getChinaDateTime(activity, mFileInfo.getCreateTime())).append(" ");
        }
        sb.append(shareTitle).append(System.lineSeparator());
        // Row contents are appended back to back with nothing inserted between them.
        for (LrcRow p : sentences) {
            sb.append(p.getContent());
        }
        return sb.toString();
    }

    private String getShareText() {
        String speechSrt = getSpeechText();
        // Type 3 returns the full text; every other type passes it through
        // RecorderUtils.checkStringLength.
        if (mType == 3) {
            return  speechSrt;
        }
        return RecorderUtils.checkStringLength(speechSrt);
    }

    @Override
    public void onLrcRowsUpdate(int index) {
        if (mIsCancel) {
            return;
        }
        if (mLrcRowsManager == null) {
            HwLog.error(TAG, "mLrcRowsManager is not init.");
            return;
        }
        // Progress is index over the current row count.
        int rowCount = mLrcRowsManager.getCount();
        if (rowCount <= 0) {
            HwLog.error(TAG, "No lrc rows to encrypt.");
            // A build with no rows is complete at once and shares the empty text.
            if (mLrcRowsManager.isComplete() && !mIsPrepareToShare) {
                share();
                mIsPrepareToShare = true;
                mLrcRowsManager.removeLrcRowsUpdateListener(this);
            }
            return;
        }
        boolean isShowing = mProgressDialog != null && mProgressDialog.isShowing();
        // Only show the progress dialog when many rows are still pending
        if (!isShowing && (rowCount - index > 80)) {
            showTranslateProgressDialog();
        }
        // Example: with 50 rows at index 50, type 2 gives 98 and other types give 100. Either
        // value meets the threshold below.
        int maxProgress = mType == 2 ? 98 : 100;
        int progress = (index * maxProgress) / rowCount;
        if (isShowing) {
            mProgressDialog.setProgress(progress);
        }
        // Sharing waits for both full progress and the manager reporting completion. Unregistering
        // here ends all further callbacks for this request.
        if (progress >= maxProgress && mLrcRowsManager.isComplete() && !mIsPrepareToShare) {
            share();
            mIsPrepareToShare = true;
            mLrcRowsManager.removeLrcRowsUpdateListener(this);
        }
    }

    private void share() {
        // A share reached after cancel only closes the dialog.
        if (mIsCancel) {
            dismissTranslateProgressDialog();
            return;
        }
        if (mType == 1 || mType == 3) {
            shareAsText();
        } else {
            shareAsTextFile();
        }
    }

    private void shareAsText() {
        // The dialog is dismissed before the activity is read, so it closes even if the activity
        // is gone.
        dismissTranslateProgressDialog();
        final Activity activity = mActivityWeakReference.get();
        if (activity == null) {
            HwLog.info(TAG, "shareAsText : activity is null.");
            return;
        }
        String shareContent = getShareText();
        if (mType == 3) {
            copyResultToClipboard(activity, shareContent);
        } else {
            shareTextByIntent(activity, shareContent);
        }
    }

    private void copyResultToClipboard(Activity activity, String shareContent) {
        ClipboardManager clipboardManager = AppUtils.getSystemService(ClipboardManager.class);
        if (clipboardManager == null) {
            HwLog.info(TAG, "copyContentToClipboard clipboardManager is null");
            return;
        }
        // TAG serves only as the clip's label.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(TAG, shareContent));
        ToastUtils.showShort(activity, R.string.copy_translate_text_complete);
    }

    private void shareTextByIntent(Activity activity, String shareContent) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        ActivityUtils.startActivity(activity,
                Intent.createChooser(sendIntent, activity.getText(R.string.share)));
    }

    private void dismissTranslateProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Any earlier dialog is dismissed first so only one is ever on screen. Because it is not
     * cancelable, back presses and outside touches leave it open, and its cancel button is the way
     * to abort.
     */
    private void showTranslateProgressDialog() {
        Activity activity = mActivityWeakReference.get();
        if (activity == null) {
            HwLog.info(TAG, "showTranslateProgressDialog : activity is null.");
            return;
        }
        HwLog.info(TAG, "showTranslateProgressDialog");

        dismissTranslateProgressDialog();
        mProgressDialog = new HwCustomProgressDialog(activity);
        mProgressDialog.setCancelable(false);

        if (mType == 3) {
            mProgressDialog.setMessage(activity.getString(R.string.copying_text));
        } else {
            mProgressDialog.setMessage(activity.getString(R.string.generating_documents));
        }

        mProgressDialog.setOnCancelListener(DialogInterface::dismiss);
        mProgressDialog.create();
        View cancelBtn = mProgressDialog.getCancelButton();
        if (cancelBtn != null) {
            // Cancelling here stops further updates; any share already dispatched only dismisses
            // the dialog.
            cancelBtn.setOnClickListener(v -> {
                cancel();
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            });
        }
        mProgressDialog.show();
    }

    /**
     * Unregisters the listener and clears the manager's rows unless it is flagged as showing in
     * the list view, so those rows stay available there.
     */
    private void cancel() {
        if (mLrcRowsManager != null) {
            mLrcRowsManager.removeLrcRowsUpdateListener(this);
            if (!mLrcRowsManager.isShowInListView()) {
                mLrcRowsManager.clear();
            }
        }
        mIsCancel = true;

        if (mType == 2) {
            deleteTextDocCacheFile();
        }
    }

    private void shareAsTextFile() {
        final Activity activity = mActivityWeakReference.get();
        if (activity == null) {
            HwLog.info(TAG, "shareAsTextFile : activity is null.");
            return;
        }
        // The path is set on the calling thread before the background work starts, so cancel can
        // find it for deletion.
        mVoiceTextFilePath = ShareCommon.createSharingPath(mFilePath);
        // Write the text file in the background, then share it on the main thread
        CompletableFuture.supplyAsync(() -> {
            String speech = getSpeechText();
            RecordBackupUtils.writeToVoiceTextFile(mVoiceTextFilePath, speech);
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws and the chain falls through to exceptionally.
            return FileProvider.getUriForFile(
                    activity, "com.android.soundrecorder.files", new File(mVoiceTextFilePath));
        }).thenAcceptAsync(uri -> {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            ActivityUtils.startActivity(activity, Intent.createChooser(sendIntent, activity.getText(R.string.share)));
            // Setting progress to 100 and dismissing after 200 ms keeps the full bar visible
            // briefly before the dialog closes.
            if (mProgressDialog != null) {
                mProgressDialog.setProgress(100);
                mUiHandler.postDelayed(() -> dismissTranslateProgressDialog(), 200);
            }
        }, command -> mUiHandler.post(command)).exceptionally(e -> {
            // A failure in either stage ends up here; the dismissal is posted because this may run
            // on a worker thread.
            HwLog.error(TAG, "shareAsTextFile failed: " + e.getMessage());
            mUiHandler.post(() -> dismissTranslateProgressDialog());
            return null;
        });
    }

    private void deleteTextDocCacheFile() {
        // The outcome is only logged; a failed delete does not stop cancellation.
        if (!FileUtils.deleteFile(mVoiceTextFilePath)) {
            HwLog.error(TAG, "deleteTextDocCacheFile failed");
        } else {
            HwLog.info(TAG, "deleteTextDocCacheFile");
        }
    }
}
