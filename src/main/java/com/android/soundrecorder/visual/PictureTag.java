/*
 * Manages the optional photo of a tag, kept as a file path in the inherited content field.
 * doActualWork is the entry point: with no existing file it launches camera capture into a
 * FileProvider-shared file, and otherwise it shows a three-item dialog whose clicks recapture,
 * show the image large or delete it. Editing is undone through extra path fields: init snapshots
 * the original path, mTempContent keeps the last shown or removed path, and deleteEmptyPicFile and
 * reset roll content back. buildThumbnail decodes a subsampled image, crops it to a centred square
 * and scales it to a density-based size.
 */
package com.android.soundrecorder.visual;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.HwReporter;
import com.huawei.soundrecorder.util.UiUtils;

import java.io.File;
import java.io.IOException;

public class PictureTag extends RecorderTag {
    private static final String TAG = "PictureTag";
    /**
     * Path of the second copy of the image; PlaySessionManager sets it from
     * VisualRecorderUtils.copyFilePath, and delete removes that file together with the main one.
     */
    private String mCopyPicPath = null; //The file path
    private ImageView mImageView = null;
    /**
     * Recording id passed to doActualWork; takePicture uses it to pick a per-recording target
     * file.
     */
    private String mFilePath = null;
    /**
     * Set when the dialog's delete item is chosen and after each successful decode;
     * deleteEmptyPicFile restores content from it.
     */
    private String mTempContent = null;
    /**
     * Snapshot taken by init and restored by reset.
     */
    private String mOriginalContent = null;
    private boolean mIsDeleted = false;
    /**
     * Set to true just before the camera intent is fired, and changed afterwards only through
     * setTakingPicture.
     */
    private boolean mIsTakingPicture;
    private AlertDialog mAlertDialog = null;
    /*
     * mDialogInterface onclick listener
     * When the user clicks you need to perform operations are:
     * take, preview and delete the picture.
     * Here, set up the click action
     */
    private DialogInterface.OnClickListener mDialogInterface = (dialog, which) -> {
        Context context = mContextWrapper.get();
        // If the context is no longer available, the click is ignored.
        if (context != null) {
            // which is the item index in R.array.pic_tag_edit_work, so the array order must stay
            // recapture, view, delete.
            switch (which) {
                case 0: // take recapture
                    takePicture(context);
                    HwReporter.recaptureClicked();
                    break;
                case 1: // show bigImage
                    HwLog.info(TAG, "onOpenImage: ");
                    UiUtils.showBigImage(context, getContent());
                    HwReporter.showImageClicked();
                    break;
                case 2: // delete
                    // Delete is deferred: the file stays on disk and its path moves to
                    // mTempContent. mIsDeleted then makes deleteEmptyPicFile leave content null,
                    // while reset can still bring back the original path.
                    setDeleted(true);
                    mTempContent = mContent;
                    mContent = null;
                    if (mImageView != null) {
                        mImageView.setImageResource(R.drawable.ic_public_camera);
                    }
                    HwReporter.deleteImageClicked();
                    break;
                default:
                    break;
            }
        }
    };

    PictureTag(Context context) {
        super(context, 2);
    }

    public boolean isTakingPicture() {
        return mIsTakingPicture;
    }

    public void setTakingPicture(boolean isTakingPicture) {
        this.mIsTakingPicture = isTakingPicture;
    }

    /**
     * This method is used to fire the intent to take a picture
     */
    private boolean takePicture(Context context) {
        // startActivityForResult needs an Activity; any other context returns false before any
        // state is changed.
        if (!(context instanceof Activity)) {
            return false;
        }
        try {
            HwLog.debug(TAG, "Now taking picture");
            // Uses the recording-specific file when doActualWork supplied a recording id. A null
            // file aborts before the taking-picture flag is set.
            File tempFile = mFilePath != null ? VisualRecorderUtils.
                    getPictureFile(mFilePath) : VisualRecorderUtils.getPictureFile();
            if (tempFile == null) {
                return false;
            }
            setTakingPicture(true);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = FileProvider.getUriForFile(context, "com.android.soundrecorder.files", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("thirdapp_need_mute", true);
            // Content points at the target file before the camera has written it. Because
            // isContentValid checks that the file exists, a cancelled capture leaves a path with
            // no file, and the next doActualWork starts a capture again.
            setContent(tempFile.getCanonicalPath());
            ((Activity) context).startActivityForResult(intent, 1);
            return true;
        } catch (ActivityNotFoundException e) {
            HwLog.error(TAG, "ActivityNotFoundException :");
            return false;
        } catch (IllegalArgumentException | SecurityException e) {
            HwLog.error(TAG, "get file uri error");
            return false;
        } catch (IOException e) {
            HwLog.warn(TAG, "getCanonicalPath error");
            return false;
        } catch (Exception e) {
            HwLog.error(TAG, "unknown exception");
            return false;
        }
    }

    public void stopActualWork() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return mAlertDialog != null && mAlertDialog.isShowing();
    }

    /**
     * Programme assembly: Image logo in player interface response actions
     * (Show Big Image | Delete | Re-photo)
     */
    public void doActualWork(ImageView view, String curFile) {
        mImageView = view;
        mFilePath = curFile;
        Context context = mContextWrapper.get();
        if (context == null) {
            HwLog.debug(TAG, "mContext == null");
            return;
        }
        // A finishing or destroyed activity gets neither the dialog nor the camera intent.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()
                    || activity.isDestroyed()) {
                HwLog.debug(TAG, "Activity isFinishing() = "
                        + activity.isFinishing() +
                        " , Activity isDestroyed() = "
                        + activity.isDestroyed());
                return;
            }
        }
        // A path counts as present only when it is non-empty and the file exists.
        boolean isContentEmpty = !isContentValid();
        if (isContentEmpty) {
            takePicture(context);
            HwReporter.capturePictureClicked();
        } else {
            showDialog(context);
            HwReporter.showPictureOperations();
        }
    }

    public void initTempContent() {
        mTempContent = null;
    }

    public void init() {
        mOriginalContent = mContent;
        mTempContent = null;
        mIsDeleted = false;
    }

    public void delete() {
        VisualRecorderUtils.deleteImageFile(getContent());
        VisualRecorderUtils.deleteImageFile(getCopyPicPath());
        mContent = null;
        mTempContent = null;
        mCopyPicPath = null;
    }

    private boolean isContentValid() {
        if (TextUtils.isEmpty(mContent)) {
            HwLog.info(TAG, "Picture file path is empty !");
            return false;
        }
        File checkFile = new File(mContent);
        return checkFile.exists();
    }

    /*
     *  Create a dialog to render user actions on this image:
     * -Take
     * -Preview
     * -Delete.
     */
    private void showDialog(Context context) {
        if (context == null) {
            return;
        }
        String[] actions = context.getResources()
                .getStringArray(R.array.pic_tag_edit_work);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setItems(actions, mDialogInterface);
        // Dismisses any earlier dialog so that mAlertDialog holds the only live one and
        // stopActualWork can close it.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        // Show List Dialog
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Builds the image thumbnail, scaling the image twice.
     */
    public synchronized Bitmap buildThumbnail(int scaleType) {
        int scaledWidth;
        int scaledHeight;
        // Type 0 targets 40 density units, and any other value 78; at density 3 that is 120 or 234
        // pixels square.
        if (scaleType == 0) {
            scaledWidth = (int) (getDensity() * 40);
            scaledHeight = scaledWidth;
        } else {
            scaledWidth = (int) (getDensity() * 78);
            scaledHeight = scaledWidth;
        }
        HwLog.info(TAG, "buildThumbnail complete: " + mContent);
        return decodeBitmap(scaledWidth, scaledHeight);
    }

    private synchronized Bitmap decodeBitmap(int width, int height) {
        BitmapFactory.Options bo = new BitmapFactory.Options();
        // The first pass reads only the image size, so the full image is not allocated just to
        // measure it.
        bo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mContent, bo);
        int widthRatio = (int) Math.ceil((float) bo.outWidth / (float) width);
        int heightRatio = (int) Math.ceil((float) bo.outHeight / (float) height);
        // Subsampling is applied only when both dimensions exceed the target, using the larger
        // ratio: a 4000x3000 image at a 120 target gives ratios 34 and 25, so 34 is requested.
        if (widthRatio > 1 && heightRatio > 1) {
            if (widthRatio > heightRatio) {
                bo.inSampleSize = widthRatio;
            } else {
                bo.inSampleSize = heightRatio;
            }
        }
        bo.inJustDecodeBounds = false;
        Bitmap temp = BitmapFactory.decodeFile(mContent, bo);
        // A missing or undecodable file returns null without touching mTempContent; a successful
        // decode records the path there.
        if (temp != null) {
            mTempContent = mContent;
            int bitmapWidth = temp.getWidth();
            int bitmapHeight = temp.getHeight();
            // Crops the centred square whose side is the shorter edge, then scales it to width x
            // height. A 200x150 decode is cropped at x=25, y=0 with side 150; a 150x200 decode is
            // cropped at x=0, y=25.
            return Bitmap.createScaledBitmap(
                    Bitmap.createBitmap(
                            temp,
                            bitmapWidth > bitmapHeight ? (bitmapWidth - bitmapHeight) / 2 : 0,
                            bitmapWidth <= bitmapHeight ? (bitmapHeight - bitmapWidth) / 2 : 0,
                            bitmapWidth > bitmapHeight ? bitmapHeight : bitmapWidth,
                            bitmapWidth > bitmapHeight ? bitmapHeight : bitmapWidth,
                            null,
                            true
                    ),
                    width,
                    height,
                    true
            );
        }
        return null;
    }

    /**
     * When entering the editor and invalidate the new build a bid of Empty,
     * the need to delete the temporary file image.
     */
    public void deleteEmptyPicFile() {
        // Content is rolled back to mTempContent, or to null if the picture was marked deleted,
        // and the file at the path that was current before the rollback is removed if it exists.
        String temp = this.mContent;
        this.mContent = this.mIsDeleted ? null : this.mTempContent;
        if (temp == null) {
            // No picture file to delete
            return;
        }
        File tempFile = new File(temp);
        if (tempFile.exists()) {
            boolean result = tempFile.delete();
            if (result) {
                HwLog.debug(TAG, "delete ok");
            }
        }
        HwLog.debug(TAG, "mTempContent = " + mTempContent);
    }

    /**
     * Returns content to the path captured by the last init call.
     */
    public void reset() {
        this.mContent = this.mOriginalContent;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setDeleted(boolean deleted) {
        this.mIsDeleted = deleted;
    }

    public String getCopyPicPath() {
        return mCopyPicPath;
    }

    public void setCopyPicPath(String mCopyPicPath) {
        this.mCopyPicPath = mCopyPicPath;
    }

}
