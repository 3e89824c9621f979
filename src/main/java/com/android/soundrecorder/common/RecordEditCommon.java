/*
 * Deletes and renames recordings while keeping the audio file and its related data in step.
 * Deleting removes the recording and then every session-manager record keyed by its path. Renaming
 * first validates the new name, showing a toast for each rejection, then renames the file on disk.
 * Only after that does it update the call-record provider, MediaStore, the caller's FileInfo, the
 * speech side files, the app's record database and the backup files. Two dialog helpers build the
 * rename dialog and set a dialog's private showing flag by reflection.
 */
package com.android.soundrecorder.common;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.RecordController;
import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.android.soundrecorder.visual.RecorderSessionManager;
import com.android.soundrecorder.voicetext.util.VtUtil;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.media.MediaProviderHelper;
import com.huawei.soundrecorder.util.CallRecorderHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;

public class RecordEditCommon {

    private static final String TAG = "RecordEditCommon";

    /**
     * Removes the recording, then clears every piece of data stored under its path.
     */
    public static void deleteRecord(Context context, FileInfo fileInfo) {
        RecorderUtils.deleteSelectedRecording(context, fileInfo);
        deleteRelativeData(fileInfo);
    }

    /**
     * A null fileInfo does nothing. Each step keys on the full path, so fileInfo must still hold
     * the deleted file's path.
     */
    public static void deleteRelativeData(FileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }

        String filePath = fileInfo.getFilePath();
        RecorderUtils.deleteSpeechFiles(filePath);

        RecorderSessionManager manager = RecorderSessionManager.getInstance();
        manager.deleteSelRecordingTags(filePath);
        manager.deleteSelRecordingDirections(filePath);
        manager.deleteBackupFiles(filePath);
        manager.deleteSpeechs(filePath);
        manager.deleteSessionInfo(filePath);
        manager.deleteOrderInfo(filePath);
        manager.deleteNormalRecord(filePath);
    }

    /**
     * Derives the old base name from the path and hands it to the private checkName. For example,
     * "/sdcard/Sounds/Meeting 1.m4a" gives "Meeting 1". A null info, a null path, a path without a
     * separator or a file name without a dot returns false with no toast.
     */
    public static boolean checkName(Context context, FileInfo fileInfo, String newName) {
        HwLog.info(TAG, "checkName: ");
        if (fileInfo == null) {
            return false;
        }

        String filePath = fileInfo.getFilePath();
        if (filePath == null) {
            return false;
        }

        int index = filePath.lastIndexOf(File.separator);
        if (index == -1) {
            return false;
        }

        String fileName = filePath.substring(index + 1);
        index = fileName.lastIndexOf(".");
        if (index == -1) {
            return false;
        }

        String oldName = fileName.substring(0, index);
        return checkName(context, filePath, oldName, newName);
    }

    /**
     * 重命名当前选择的预览
     *
     * @param context 应用上下文
     * @param fileInfo 当前选择文件
     * @param newName 新文件名称
     * @return 重命名结果
     */
    public static boolean renameRecord(Context context, FileInfo fileInfo, String newName) {
        HwLog.info(TAG, "renameRecord: ");
        String oldPath;
        if (fileInfo == null) {
            return false;
        }

        oldPath = fileInfo.getFilePath();
        if (oldPath == null) {
            return false;
        }

        int index = oldPath.lastIndexOf(File.separator);
        if (index == -1) {
            return false;
        }

        // The split uses the last dot. "a.b.mp3" gives the name "a.b" and the format "mp3".
        String fileName = oldPath.substring(index + 1);
        index = fileName.lastIndexOf(".");
        if (index == -1) {
            return false;
        }

        String oldName = fileName.substring(0, index);
        String fileFormat = fileName.substring(index + 1);
        if (!checkName(context, oldPath, oldName, newName)) {
            return false;
        }
        // The && short-circuits, so the file is touched only after validation passes. A false from
        // a check or from the rename itself comes back as false.
        return checkName(context, fileInfo, newName)
                && renameUnchecked(context, fileInfo, newName, oldName, fileFormat);
    }

    private static boolean renameUnchecked(Context context, FileInfo fileInfo,
                                           String newName, String oldName, String fileFormat) {
        // Runs only after validation. The disk rename must succeed before any database or side
        // file changes, so a failed rename leaves everything as it was.
        String oldPath = fileInfo.getFilePath();
        String newPath = RecorderUtils.getRenameFileName(fileInfo.getFilePath(), newName);
        File file = new File(oldPath);
        File newFile = new File(newPath);
        PlayController.getInstance().setModifiedByCode(true);
        // If newPath is empty, the || skips renameTo and returns false.
        if (TextUtils.isEmpty(newPath) || !file.renameTo(newFile)) {
            HwLog.error(TAG, "rename file is failed.");
            return false;
        }

        // Both provider updates select rows by oldPath. They therefore run after the disk rename
        // but before FileInfo takes the new path.
        updateCallRecordDatabase(context, oldPath, newPath, newName);
        updateMediaDatabase(context, oldPath, newPath, newName, fileFormat);
        fileInfo.setFilePath(newPath);
        // For example, "Meeting 2" and "m4a" give the file name "Meeting 2.m4a".
        fileInfo.setFileName(newName + "." + fileFormat);
        // The VtUtil root is saved, switched to the storage root of the recording, and restored at
        // the end. Speech file paths built in between therefore resolve under the recording's own
        // storage.
        String oldSdcardRoot = VtUtil.getSdcardRoot();
        VtUtil.setSdcardRoot(RecorderUtils.getSdcardRootFromFullPath(oldPath));
        renameSpeechFiles(oldName,newName);
        // The size is read from the renamed file and stored as a decimal string.
        fileInfo.setFileSize("" + newFile.length());
        fileInfo.setAnglePath(VtUtil.getAngleFilePath(newName));
        fileInfo.setTransferVoice(VtUtil.getTextRecorderFilePath(newName));
        fileInfo.setIsSupportSessionCalibration(0L);
        VtUtil.setSdcardRoot(oldSdcardRoot);
        HwLog.info(TAG, "update record and other dbs .");
        // Runs on the common fork-join pool. fileInfo already holds the new path, so saveRecord
        // stores the renamed entry.
        CompletableFuture.runAsync(() -> updateSoundRecordDatabase(fileInfo, oldPath, newPath));
        // Blocks the calling thread for 50 ms; nothing here waits for the async update to finish.
        SystemClock.sleep(50);
        RecordBackupUtils.renameBackupFiles(oldPath, newPath);
        RecordBackupUtils.renameTempVtFile(oldPath, newPath);
        HwLog.info(TAG, "renameUnchecked: sendHicloudSyncBroadcast");
        AppUtils.sendHicloudSyncBroadcast();
        return true;
    }

    /**
     * Finds the external Files row whose data column equals oldPath, then rewrites its path, title
     * and display name.
     */
    private static void updateMediaDatabase(Context context, String oldPath, String newPath,
                                            String newName, String fileFormat) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newPath);
        values.put(MediaStore.MediaColumns.TITLE, newName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName + "." + fileFormat);
        if (AppUtils.isAtLeastQ()) { // is_pending的设置必须是0
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        }
        // If update throws, rowCount stays at -1. The scan therefore runs both when no row matched
        // and when the update failed, so MediaStore learns of the renamed file either way.
        int rowCount = -1;
        try {
            rowCount = contentResolver.update(MediaStore.Files.getContentUri("external"), values,
                    MediaStore.MediaColumns.DATA + " = ?", new String[] {oldPath});
            HwLog.info(TAG, "renameRecord: rowCount = " + rowCount);
        } catch (SQLException e) {
            HwLog.error(TAG, "renameRecord: update failed.");
        } catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException e) {
            HwLog.error(TAG, "renameRecord: Update database exception = " + e.getClass());
        }
        if (rowCount < 1) {
            MediaProviderHelper.getInstance().scanAsync(new File(newPath));
        }
    }

    /**
     * Runs only when the call recorder is installed. Only the path and title are rewritten, and
     * only IllegalArgumentException is caught here.
     */
    private static void updateCallRecordDatabase(Context context, String oldPath, String newPath,
                                                 String newName) {
        if (!CallRecorderHelper.isCallRecorderInstalled()) {
            return;
        }
        // telephone call recorder file manual recording
        ContentResolver resolver = context.getContentResolver();
        ContentValues newValues = new ContentValues();
        newValues.put(MediaStore.MediaColumns.DATA, newPath);
        newValues.put(MediaStore.MediaColumns.TITLE, newName);
        try {
            resolver.update(Config.PHONE_AUTORECORD_URI, newValues,
                    MediaStore.MediaColumns.DATA + "=?", new String[] {oldPath});
        } catch (IllegalArgumentException e) {
            HwLog.info(TAG, "renameRecord: Update phone auto record database exception = " +
                e.getClass());
        }
    }

    /**
     * Runs off the calling thread. It replaces the old row with the updated fileInfo and moves
     * tag, speech and recognition paths to newPath. Session and order info for oldPath are
     * deleted, not moved. A null fileInfo or an empty path skips everything.
     */
    private static void updateSoundRecordDatabase(FileInfo fileInfo, String oldPath, String newPath) {
        if (fileInfo == null) {
            return;
        }
        if (!(TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath))) {
            NormalRecorderDatabaseHelper recDbHelper = NormalRecorderDatabaseHelper.getInstance();
            recDbHelper.deleteRecord(oldPath);
            recDbHelper.saveRecord(fileInfo);
            recDbHelper.updateTag(oldPath, newPath);
            recDbHelper.updateSpeechFilePath(oldPath, newPath);
            recDbHelper.deleteSessionInfo(oldPath);
            recDbHelper.deleteOrderInfo(oldPath);
            recDbHelper.updateRecognizeFilePath(oldPath, newPath);
        }
    }

    /**
     * Renames three speech side files, and each success is reported to RecordController with its
     * own code. A failure, including a file that does not exist, is only logged. The fourth file
     * is renamed only if it exists, and it is not reported.
     */
    private static void renameSpeechFiles(String oldName,String newName) {
        File cFile = new File(VtUtil.getAngleFilePath(oldName));
        if (!cFile.renameTo(new File(VtUtil.getAngleFilePath(newName)))) {
            HwLog.error(TAG, "rename angle file failed");
        } else {
            RecordController.setIsRename(true, 2);
        }
        cFile = new File(VtUtil.getTextRecorderFilePath(oldName));
        if (!cFile.renameTo(new File(VtUtil.getTextRecorderFilePath(newName)))) {
            HwLog.error(TAG, "rename text file failed");
        } else {
            RecordController.setIsRename(true, 1);
        }

        cFile = new File(VtUtil.getAngleRtFilepath(oldName));
        if (!cFile.renameTo(new File(VtUtil.getAngleRtFilepath(newName)))) {
            HwLog.error(TAG, "rename angle debug file failed");
        } else {
            RecordController.setIsRename(true, 3);
        }
        cFile = new File(VtUtil.getRoleCalOutFilePath(oldName));
        if (cFile.exists()) {
            if (!cFile.renameTo(new File(VtUtil.getRoleCalOutFilePath(newName)))) {
                HwLog.error(TAG, "rename cal file failed");
            }
        }
    }

    /**
     * Checks run in order: empty name, forbidden characters, unchanged name, then an existing
     * target. Each rejection shows its toast and returns false.
     */
    private static boolean checkName(Context context, String filePath,
                                     String oldName, String newName) {
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.showToast(context, R.string.msg_input_nothing, Toast.LENGTH_SHORT);
            return false;
        }

        // The name must be one or more characters with none of \ / : * ? | " < >. "Meeting 2"
        // passes and "a/b" fails.
        if (!newName.matches("[^\\\\/:*?|\"<>]+")) {
            ToastUtils.showToast(context, R.string.msg_invalid_symbols, Toast.LENGTH_SHORT);
            return false;
        } else if (oldName != null && oldName.equals(newName)) {
            ToastUtils.showToast(context, R.string.msg_name_in_use, Toast.LENGTH_SHORT);
            return false;
        }
        // The target path is built the same way as in renameUnchecked, so this check tests the
        // real destination.
        File dstFile = new File(RecorderUtils.getRenameFileName(filePath, newName));
        if (dstFile.exists()) {
            ToastUtils.showToast(context, R.string.msg_name_in_use, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * A null dialog does nothing. The field is looked up only on the direct superclass of the
     * runtime class, so if that class does not declare mShowing, the resulting
     * NoSuchFieldException is logged and ignored.
     */
    public static void changeDialogField(AlertDialog dialog, boolean isOpen) {
        try { // sets the dialog's private mShowing flag via reflection
            if (dialog == null || dialog.getClass().getSuperclass() == null) {
                return;
            }
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isOpen);
        } catch (NoSuchFieldException | IllegalAccessException
                | IllegalArgumentException e) {
            HwLog.error(TAG, "changeDialogField: error");
        }
    }

    /**
     * Create dialog for rename.
     *
     * @param context  Activity Context
     * @param negative Negative listener
     * @param positive Positive listener
     * @param cancel   Cancel listener
     * @return AlertDialog
     */
    public static AlertDialog createRenameDialog(Context context,
                                                 DialogInterface.OnClickListener negative, DialogInterface.OnClickListener positive,
                                                 DialogInterface.OnCancelListener cancel) {
        // Only the title, buttons and cancel listener are set; no content view is added here.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.rename_file);
        builder.setNegativeButton(android.R.string.cancel, negative);
        builder.setPositiveButton(R.string.button_ok, positive);
        builder.setOnCancelListener(cancel);
        return builder.create();
    }
}
