/*
 * Gathers static helpers for a recording app. They find recordings in the media store and register
 * them there, and delete a recording together with its side files under a hidden data folder. They
 * also derive sibling paths from a recording path, detect the internal and external storage roots,
 * and check battery, free recording time, microphone use and layout direction. Storage roots are
 * detected when the class loads and kept in RemainingTimeCalculator, where path descriptions later
 * read them. A static directory-move flag is shared with the self-termination check so the process
 * is not ended during a move.
 */
package com.android.soundrecorder.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.RecordController;
import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.common.ActivityStacker;
import com.android.soundrecorder.file.FileInfo;
import com.huawei.android.media.MediaFileEx;
import com.huawei.libcore.io.ExternalStorageFile;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.local.AppDatabaseHelper;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.CallRecorderHelper;
import com.huawei.soundrecorder.util.IntentUtils;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Stream;

public final class RecorderUtils {
    /**
     * Suffixes that getDataFileName appends to a recording's base name to name its side files;
     * deleteSpeechFiles uses all four of them.
     */
    private static final String ANGLE_FILE = "_angle";
    /**
     * Sub-folder, inside the recording's own directory, that holds the side files built by
     * getDataFileName.
     */
    private static final String DATADIR = ".vtdata";
    /**
     * Resource names looked up through AppUtils.getStringFromAndroid in roundBytes to get the unit
     * labels.
     */
    private static final String GIGABYTE_SHORT = "gigabyteShort";
    private static final String MEGABYTE_SHORT = "megabyteShort";
    private static final String RTANGLE_FILE = "_rt_angle";
    private static final String ROLE_CALL_OUT_FILE = "_rolecalout";
    private static final String TAG = "RecorderUtils";
    private static final String TERABYTE_SHORT = "terabyteShort";
    private static final String TEXT_FILE = "_text";
    /**
     * Read by checkKillSelf, which will not end the process while this is true.
     */
    private static boolean sIsDirMoving = false;

    static {
        // Runs once when the class is first loaded, so the storage roots are in
        // RemainingTimeCalculator before any path helper here reads them. It relies on
        // AppUtils.getApp() already returning the application at that point.
        initStorage();
    }

    /**
     * Prefers a media-store content URI for the path and falls back to the FileProvider URI from
     * the one-argument overload. It looks up the path's row id in the external files table, and a
     * found id is appended to the files URI, so id 42 gives that URI with /42 added. When the
     * query gives a null cursor or no rows, a media-scanner broadcast is sent for the file and the
     * fallback URI is returned. A null context or path skips the query; a null path gives null.
     */
    public static Uri getSampleUriByPosition(Context context, String callPath) {
        Uri uri = getSampleUriByPosition(callPath);
        Uri filesUri = MediaStore.Files.getContentUri("external");
        if (!(callPath == null || context == null)) {
            ContentResolver resolver = context.getContentResolver();
            String[] projection = {"_id"};
            try (Cursor cursor = resolver.query(filesUri, projection, "_data=?", new String[]{callPath}, null)) {
                // Built before the cursor checks so both the null-cursor and the empty-cursor
                // branches can broadcast it; a FileProvider failure here jumps to the catch blocks
                // and keeps the fallback URI.
                Uri contentUri = FileProvider.getUriForFile(context, "com.android.soundrecorder.files", new File(callPath));
                if (cursor == null) {
                    context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", contentUri));
                    HwLog.debug(TAG, "getSampleUriByPosition: the cursor is null.");
                }
                if (cursor != null && cursor.moveToFirst()) {
                    int columnId = cursor.getColumnIndex("_id");
                    // An empty id keeps the fallback URI rather than building a URI with an empty
                    // last segment.
                    if (!TextUtils.isEmpty(cursor.getString(columnId))) {
                        uri = filesUri.buildUpon().appendPath(cursor.getString(columnId)).build();
                    } else {
                        HwLog.info(TAG, "cursor.getString(columnIndex) is null");
                    }
                }
                // On a cursor with no rows moveToFirst returns false, which is the case this
                // branch handles; a cursor with rows was already used above.
                if (cursor != null && !cursor.moveToFirst()) {
                    HwLog.debug(TAG, "getSampleUriByPosition : the cursor is not null, but first is false.");
                    context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", contentUri));
                }
            } catch (IllegalArgumentException | SecurityException e) {
                HwLog.error(TAG, "query file error");
            } catch (Exception e2) {
                HwLog.error(TAG, "unknown exception");
            }
        }
        return uri;
    }

    /**
     * Maps a file path to a content URI through the app's FileProvider authority. It returns null
     * for a null path or when the provider rejects the path, such as a file outside the roots the
     * provider is configured to share.
     */
    public static Uri getSampleUriByPosition(String callPath) {
        if (callPath == null) {
            return null;
        }
        Uri fileUri;
        try {
            fileUri = FileProvider.getUriForFile(AppUtils.getApp(), "com.android.soundrecorder.files", new File(callPath));
        } catch (IllegalArgumentException | SecurityException e) {
            HwLog.error(TAG, "get file uri error");
            fileUri = null;
        } catch (Exception e2) {
            HwLog.error(TAG, "unknown exception");
            fileUri = null;
        }
        return fileUri;
    }

    /**
     * Re-indexes a renamed or moved recording by deleting the media-store row keyed by the old
     * file's canonical path and then asking the media scanner to pick up the new file. It does
     * nothing when any argument is null. The scan broadcast is sent even when no row was deleted.
     */
    public static void updateFileForMediaProvider(Context context, File oldFile, File newFile) {
        if (!Stream.of(context, oldFile, newFile).anyMatch(Objects::isNull)) {
            ContentResolver resolver = context.getContentResolver();
            try {
                // An IOException from getCanonicalPath skips both the delete and the scan
                // broadcast, because both sit after it in the same try.
                if (resolver.delete(MediaStore.Files.getContentUri("external"), AppDatabaseHelper.buildSelection("_data"), new String[]{oldFile.getCanonicalPath()}) <= 0) {
                    HwLog.error(TAG, "no record deleted ");
                }
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", FileProvider.getUriForFile(context, "com.android.soundrecorder.files", newFile)));
            } catch (IllegalArgumentException | SecurityException e) {
                HwLog.error(TAG, "updateFileForMedia: error");
            } catch (IOException e2) {
                HwLog.warn(TAG, "getCanonicalPath error");
            } catch (Exception e3) {
                HwLog.error(TAG, "Delete file exception");
            }
        }
    }

    /**
     * Inserts or updates the audio media-store row for a recording and returns its URI, or null
     * for null input or a failed insert. The title is the file name without its last extension, so
     * "Memo 1.m4a" gives "Memo 1". A name whose only dot is at index 0, or that has no dot at all,
     * keeps the full name.
     */
    public static Uri addToMediaDb(FileInfo record) {
        if (record == null) {
            return null;
        }
        Uri uri = null;
        String filename = record.getFileName();
        int width = filename.lastIndexOf(".");
        String title = (width <= 0 || width >= filename.length()) ? filename : filename.substring(0, width);
        ContentValues cv = new ContentValues();
        cv.put("is_music", "1");
        cv.put("title", title);
        try {
            // If canonicalisation fails, _data is left out of the values: an insert then stores no
            // path and an update keeps the existing one.
            cv.put("_data", new ExternalStorageFile(record.getFilePath()).getCanonicalPath());
        } catch (IOException e) {
            HwLog.error(TAG, "Write to media data failed !");
        }
        cv.put("date_added", Long.valueOf(System.currentTimeMillis()));
        // Duration is read from the file in milliseconds by getFileDuration, so a file with no
        // audio track is stored with 0.
        cv.put("duration", Long.valueOf(getFileDuration(record.getFilePath())));
        cv.put("mime_type", MediaFileEx.getMimeTypeForFile(record.getFilePath()));
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = AppUtils.getContentResolver();
        // The existence check on the audio table decides between update and insert.
        try (Cursor c = resolver.query(audioUri, new String[]{"_id"}, AppDatabaseHelper.buildSelection("_data"), new String[]{record.getFilePath()}, null)) {
            if (c == null || !c.moveToFirst()) {
                // Before the insert, any row for this path in the general files table is deleted;
                // the insert follows whether or not such a row was found.
                if (resolver.delete(MediaStore.Files.getContentUri("external"), AppDatabaseHelper.buildSelection("_data"), new String[]{record.getFilePath()}) == 0) {
                    HwLog.error(TAG, "no files deleted ");
                }
                uri = resolver.insert(audioUri, cv);
            } else {
                // The row URI is the audio table URI plus the found id, so id 7 gives that URI
                // with /7 appended; that row is then overwritten with the fresh values.
                uri = Uri.parse(audioUri.toString() + File.separator + c.getString(0));
                if (resolver.update(uri, cv, null, null) <= 0) {
                    HwLog.error(TAG, "addToMediaDb failed. ");
                }
            }
        } catch (IllegalArgumentException | IllegalStateException e2) {
            HwLog.error(TAG, "addToMediaDb: runtime exception: ");
        }
        HwLog.info(TAG, "Add recording to media store finish !");
        return uri;
    }

    /**
     * Builds, but does not show, a non-cancelable dialog with the recording's name, last-modified
     * time, size and a storage-relative location. Only the negative button, wired to listener,
     * closes it. It returns null for a null context or path. Each field is filled only if the
     * inflated layout contains its view, so either layout may leave fields out.
     */
    public static AlertDialog createRecordDetailDialog(Context context, String path, DialogInterface.OnClickListener listener) {
        if (context == null || path == null) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.record_detail_info).setNegativeButton(R.string.record_detail_close, listener).create();
        LayoutInflater layoutInflater = dialog.getLayoutInflater();
        View layoutDetail;
        // The larger-font layout is used when AdaptAgingUtils.isNeedSuitableForAging returns true.
        if (AdaptAgingUtils.isNeedSuitableForAging(context)) {
            layoutDetail = layoutInflater.inflate(R.layout.layout_record_detail_dialog_large_font, null);
        } else {
            layoutDetail = layoutInflater.inflate(R.layout.layout_record_detail_dialog, null);
        }
        dialog.setView(layoutDetail);
        File fileObj = new File(path);
        TextView name = (TextView) layoutDetail.findViewById(R.id.name_content);
        if (name != null) {
            name.setText(fileObj.getName());
        }
        TextView time = (TextView) layoutDetail.findViewById(R.id.time_content);
        if (time != null) {
            // For Portuguese the timestamp uses a fixed day/month/year 24-hour pattern; every
            // other language uses TimeUtils.formatTimeBySystem.
            if (AppUtils.getResources().getConfiguration().locale.getLanguage().equals("pt")) {
                time.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(fileObj.lastModified())));
            } else {
                time.setText(TimeUtils.formatTimeBySystem(context, fileObj.lastModified()));
            }
        }
        TextView size = (TextView) layoutDetail.findViewById(R.id.size_content);
        if (size != null) {
            // File.length returns 0 for a missing file, so a deleted recording shows a zero size
            // instead of failing.
            size.setText(Formatter.formatFileSize(context, fileObj.length()));
        }
        TextView paths = (TextView) layoutDetail.findViewById(R.id.path_content);
        if (paths != null) {
            paths.setText(getFileDescription(path));
        }
        return dialog;
    }

    /**
     * Turns a full path into a display location made of a storage label, a folder name and the
     * file name. Any path not under the internal root gets the SD storage label. The folder part
     * is the call-record directory name if the path contains it anywhere, otherwise "Sounds",
     * whatever the real folders are. For example, a path under the internal root ending in
     * /Sounds/a.m4a becomes the internal-storage label, Sounds and a.m4a, joined by separators.
     */
    private static String getFileDescription(String path) {
        if (TextUtils.isEmpty(path)) {
            HwLog.error(TAG, "getFileDescription filePath is null");
            return "";
        }
        int lastSepIndex = path.lastIndexOf(File.separator);
        // A path with no separator is returned as it is, skipping both the label and the
        // right-to-left handling.
        if (lastSepIndex == -1) {
            return path;
        }
        String fileName = path.substring(lastSepIndex + 1);
        String filePath;
        if (path.startsWith(RemainingTimeCalculator.getInternalStorage())) {
            filePath = AppUtils.getString(R.string.internal_storage);
        } else {
            filePath = AppUtils.getString(R.string.sd_storage_90);
        }
        String dirName;
        if (path.contains(Config.CALL_RECORD_DIR)) {
            dirName = Config.CALL_RECORD_DIR;
        } else {
            dirName = "Sounds";
        }
        String fileDescription = filePath + File.separator + dirName + File.separator + fileName;
        // The last-segment wrapping in mirrorDirection applies only when the path names an
        // existing regular file, since isFile is false for missing files.
        if (isLayoutRtl()) {
            return mirrorDirection(fileDescription, File.separator, new File(path).isFile());
        }
        return fileDescription;
    }

    /**
     * Wraps text so it keeps left-to-right order inside right-to-left text. Null or empty input
     * gives an empty string, not two bare marks.
     */
    public static String forceLtrString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Wrap in left-to-right embedding and pop directional formatting marks
        return "\u202a" + str + "\u202c";
    }

    /**
     * Adjusts a separator-joined string for right-to-left display. The default locale's direction
     * is checked here, separately from isLayoutRtl, so the marks are added only when the locale
     * itself is right-to-left. For files, the last segment is then wrapped in a left-to-right
     * override and a pop, so the file name keeps its own order.
     */
    private static String mirrorDirection(String path, String separator, boolean isFile) {
        String fileName = path;
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
            // Prefix each separator with a right-to-left mark
            fileName = fileName.replaceAll(separator, "\u200f" + separator);
        }
        if (isFile) {
            int lastSepIndex = fileName.lastIndexOf(separator);
            if (lastSepIndex == -1) {
                return fileName;
            }
            // The name is taken after the final separator, and the mark added above sits before
            // that separator, so it is not part of the wrapped name.
            String file = fileName.substring(lastSepIndex + 1);
            // Force the file name itself to be shown left-to-right
            fileName = fileName.replace(file, "\u202d" + file + "\u202c");
        }
        return fileName;
    }

    /**
     * Deletes a recording from disk, then from the databases that index it. The call-record entry
     * is removed whatever the disk result. The media-store row is removed only when the file
     * delete succeeded and the looked-up URI has the content scheme.
     */
    public static void deleteSelectedRecording(Context context, FileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        boolean isDeleted = new File(fileInfo.getFilePath()).delete();
        if (!isDeleted) {
            HwLog.error(TAG, "deleteSelectedRecording: delete file failed");
        }
        ContentResolver resolver = AppUtils.getContentResolver();
        delRecordInCallRecord(resolver, fileInfo);
        // The lookup runs after the file is gone, so it finds the media-store row only if that row
        // is still present.
        Uri uri = getSampleUriByPosition(context, fileInfo.getFilePath());
        if (uri != null && "content".equals(uri.getScheme()) && isDeleted) {
            try {
                if (resolver.delete(uri, null, null) > 0) {
                    HwLog.verbose(TAG, "deleteSelectedRecording : delete file from mediaDB successed!");
                }
            } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
                HwLog.warn(TAG, "deleteSelectedRecording: error");
            }
        }
    }

    /**
     * Runs only when CallRecorderHelper reports the call recorder installed. The null checks sit
     * inside the condition, so a null resolver or file info just skips the delete.
     */
    private static void delRecordInCallRecord(ContentResolver resolver, FileInfo fileInfo) {
        if (CallRecorderHelper.isCallRecorderInstalled()) {
            try {
                if (!(resolver == null || fileInfo == null || resolver.delete(Config.PHONE_AUTORECORD_URI, "_data=?", new String[]{fileInfo.getFilePath()}) <= 0)) {
                    HwLog.verbose(TAG, "deleteSelectedRecording : delete phone record file from DB successed!");
                }
            } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
                HwLog.error(TAG, "deleteSelectedRecording : error");
            }
        }
    }

    /**
     * Removes the temporary shared file whose path RecordBackupUtils derives from the recording
     * name. An empty derived path or a missing file does nothing, and a failed delete is only
     * logged.
     */
    public static void deleteTempVtFile(String recFileName) {
        String fileName = RecordBackupUtils.buildShareVtFilePath(recFileName);
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        File file = new File(fileName);
        if (file.exists() && !file.delete()) {
            HwLog.error(TAG, "delete temp text file failed");
        }
    }

    /**
     * Removes the four side files a recording may have in the data folder, then its temporary
     * shared file. Each file is deleted only if it exists, and one failure does not stop the
     * others.
     */
    public static void deleteSpeechFiles(String recFileName) {
        if (TextUtils.isEmpty(recFileName)) {
            return;
        }
        File textFile = new File(getDataFileName(recFileName, TEXT_FILE));
        File angleFile = new File(getDataFileName(recFileName, ANGLE_FILE));
        File rtAngleFile = new File(getDataFileName(recFileName, RTANGLE_FILE));
        File roleCallOutFile = new File(getDataFileName(recFileName, ROLE_CALL_OUT_FILE));
        if (textFile.exists() && !textFile.delete()) {
            HwLog.error(TAG, "delete text file failed");
        }
        if (angleFile.exists() && !angleFile.delete()) {
            HwLog.error(TAG, "delete angle debug file failed");
        }
        if (rtAngleFile.exists() && !rtAngleFile.delete()) {
            HwLog.error(TAG, "delete role cal out file failed");
        }
        if (roleCallOutFile.exists() && !roleCallOutFile.delete()) {
            HwLog.error(TAG, "delete angle file failed");
        }
        deleteTempVtFile(recFileName);
    }

    /**
     * Returns, in milliseconds, the duration of the first track whose mime starts with "audio" and
     * that has a duration; the microsecond value is divided by 1000, so 2500000 gives 2500. It
     * returns 0 when no such track exists or the file cannot be opened. The extractor is released
     * in finally, including on the early return.
     */
    public static long getFileDuration(String filePath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString("mime").startsWith("audio") && format.containsKey("durationUs")) {
                    return format.getLong("durationUs") / 1000;
                }
            }
            return 0;
        } catch (IOException | ClassCastException e) {
            HwLog.error(TAG, "getFileDuration : IOException");
            return 0;
        } finally {
            extractor.release();
        }
    }

    /**
     * Builds the full path for a rename from the old file's directory, the new base name and the
     * old extension, so /x/Sounds/a.m4a with "b" gives /x/Sounds/b.m4a. It returns an empty string
     * when either input is null, the old path has no separator, or its file name has no dot.
     * newFileName is used as given.
     */
    public static String getRenameFileName(String oldFileName, String newFileName) {
        if (oldFileName == null || newFileName == null) {
            return "";
        }
        int lastSepIndex = oldFileName.lastIndexOf(File.separator);
        if (lastSepIndex == -1) {
            return "";
        }
        String filePath = oldFileName.substring(0, lastSepIndex);
        String file = oldFileName.substring(lastSepIndex + 1);
        int extIndex = file.lastIndexOf(".");
        if (extIndex == -1) {
            return "";
        }
        return filePath + File.separator + newFileName + file.substring(extIndex);
    }

    /**
     * Maps a recording path to a side-file path in the data folder beside it. The extension is
     * dropped and the suffix put in its place, so /x/Sounds/a.m4a with _text gives
     * /x/Sounds/.vtdata/a_text. It returns an empty string for an empty name or suffix, or a name
     * without a separator or an extension.
     */
    public static String getDataFileName(String name, String suffix) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (TextUtils.isEmpty(suffix)) {
            return "";
        }
        int lastSepIndex = name.lastIndexOf(File.separator);
        if (lastSepIndex == -1) {
            return "";
        }
        String filePath = name.substring(0, lastSepIndex);
        String file = name.substring(lastSepIndex + 1);
        int extIndex = file.lastIndexOf(".");
        if (extIndex == -1) {
            return "";
        }
        return filePath + File.separator + DATADIR + File.separator + file.substring(0, extIndex) + suffix;
    }

    /**
     * General form of getDataFileName, with an optional sub-folder, suffix and type, each skipped
     * when empty; /x/a.m4a with suffix _s, dir d and type .txt gives /x/d/a_s.txt. It splits on
     * "/" but joins with File.separator. The extension search runs only on the part after the last
     * slash, so dots in folder names are ignored.
     */
    public static String buildFilePath(String fileName, String suffix, String dir, String type) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int lastSeparatorIndex = fileName.lastIndexOf("/");
        if (lastSeparatorIndex == -1) {
            return "";
        }
        String path = fileName.substring(0, lastSeparatorIndex);
        String shortFileName = fileName.substring(lastSeparatorIndex + 1);
        int index = shortFileName.lastIndexOf(".");
        if (index == -1) {
            return "";
        }
        shortFileName = shortFileName.substring(0, index);
        StringBuilder filePath = new StringBuilder(path);
        if (!TextUtils.isEmpty(dir)) {
            filePath.append(File.separator).append(dir);
        }
        filePath.append(File.separator).append(shortFileName);
        if (!TextUtils.isEmpty(suffix)) {
            filePath.append(suffix);
        }
        if (!TextUtils.isEmpty(type)) {
            filePath.append(type);
        }
        return filePath.toString();
    }

    /**
     * Returns everything before the separator that comes before the first "Sounds" in the path, so
     * /x/Sounds/a.m4a gives /x. It returns null for a null path, when "Sounds" is absent, or when
     * "Sounds" is at index 0, where no character precedes it to drop. The match is plain text, so
     * an earlier folder whose name contains "Sounds" ends the root there.
     */
    public static String getSdcardRootFromFullPath(String path) {
        if (path == null) {
            return null;
        }
        int index = path.indexOf("Sounds");
        if (index < 1) {
            return null;
        }
        return path.substring(0, index - 1);
    }

    /**
     * Calls the context overload with the application object from AppUtils; the static initializer
     * uses this form.
     */
    public static void initStorage() {
        HwLog.info(TAG, "initStorage: with application context.");
        initStorage(AppUtils.getApp());
    }

    /**
     * Scans the storage volumes and stores their directories in RemainingTimeCalculator; volumes
     * without a path are skipped. Each emulated volume sets the internal root, so the last one
     * listed wins. Only the first non-emulated volume sets the external root. If the external
     * root's local directory does not exist afterwards, the internal root is used for both.
     */
    public static void initStorage(Context context) {
        HwLog.info(TAG, "initStorage");
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        boolean hasExternal = false;
        for (StorageVolume volume : HideInterfaceUtils.storageManagerGetVolumeList(storageManager)) {
            String path = volume == null ? null : HideInterfaceUtils.storageVolumeGetPath(volume);
            if (path != null) {
                String directory = RemainingTimeCalculator.externalStorageReplacePath(path);
                // volume is non-null here, because a null volume left path null above.
                if (!volume.isEmulated()) {
                    if (!hasExternal) {
                        hasExternal = true;
                        RemainingTimeCalculator.setExternalStorage(directory);
                    }
                } else {
                    RemainingTimeCalculator.setInternalStorage(directory);
                }
            }
        }
        if (!RemainingTimeCalculator.getLocalPath(RemainingTimeCalculator.getExternalStorage()).exists()) {
            RemainingTimeCalculator.setExternalStorage(RemainingTimeCalculator.getInternalStorage());
        }
        HwLog.info(TAG, "got ExternalStorage = " + RemainingTimeCalculator.getExternalStorage() + "; mInternalStorage = " + RemainingTimeCalculator.getInternalStorage());
    }

    /**
     * True when HideInterfaceUtils reports network type 0 as not supported by the connectivity
     * service.
     */
    public static boolean isWifiOnly(Context context) {
        return !HideInterfaceUtils.connectivityManagerIsNetworkSupported(context.getSystemService(ConnectivityManager.class), 0);
    }

    /**
     * Reads the platform's voice-capability flag; getResBooleanByPackageName sets the lookup order
     * and the default.
     */
    public static boolean isVoiceCapable() {
        return getResBooleanByPackageName("config_voice_capable", "com.android.internal", "android");
    }

    private static boolean isSmsCapable() {
        return getResBooleanByPackageName("config_sms_capable", "com.android.internal", "android");
    }

    /**
     * Looks up a boolean resource by name, first in packageName and then in the fallback package
     * cunstmized; the first id found decides. getIdentifier returns 0 when nothing matches, hence
     * the > 0 tests. When neither package has the resource, or reading throws NotFoundException,
     * the result is true, so an unknown capability counts as present.
     */
    private static boolean getResBooleanByPackageName(String resName, String packageName, String cunstmized) {
        try {
            Resources resources = AppUtils.getResources();
            String resType = "bool";
            int mResIdForCap = resources.getIdentifier(resName, resType, packageName);
            boolean defaultBool = true;
            if (mResIdForCap > 0) {
                return resources.getBoolean(mResIdForCap);
            }
            int mResIdForCust = resources.getIdentifier(resName, resType, cunstmized);
            if (mResIdForCust > 0) {
                defaultBool = resources.getBoolean(mResIdForCust);
            }
            return defaultBool;
        } catch (Resources.NotFoundException e) {
            HwLog.error(TAG, "getResBooleanByPackageName. error");
            return true;
        }
    }

    /**
     * True only when both the voice and SMS flags are false; because missing flags default to
     * true, a device lacking both resources is not reported as Wi-Fi only.
     */
    public static boolean isWifiOnlyMode() {
        return !isVoiceCapable() && !isSmsCapable();
    }

    /**
     * Shows the soft keyboard for editText after a 270 ms delay, calling showSoftInput from the
     * timer's own thread. The timer cancels itself inside its one task, so it runs just once.
     */
    public static void openInputMethod(EditText editText) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputMethodManager = AppUtils.getSystemService(InputMethodManager.class);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, 0);
                }
                HwLog.debug(RecorderUtils.TAG, "openInputMethod->run : open input method.");
            }
        }, 270);
    }

    /**
     * Makes the status bar translucent for the activity. It sets a decor-view visibility value and
     * a window flag, sets the bar colour to 0 (fully transparent) and chooses the icon tone from
     * night mode. A null activity or on=false does nothing, and does not undo an earlier call.
     */
    public static void setTranslucentStatus(Activity activity, boolean on) {
        if (activity != null) {
            Window win = activity.getWindow();
            if (on) {
                // setSystemUiVisibility replaces every visibility flag with this one value, so
                // flags set earlier on the decor view are cleared; setStatusBarTextDark then adds
                // or clears one bit on top.
                win.getDecorView().setSystemUiVisibility(1024);
                win.addFlags(Integer.MIN_VALUE);
                win.setStatusBarColor(0);
                setStatusBarTextDark(win, AppUtils.isNightMode(activity));
            }
        }
    }

    /**
     * Toggles the 8192 visibility bit and keeps the others: night mode ANDs with -8193, which has
     * every bit set but 8192, and day mode ORs 8192 in. The bit is therefore set for day mode and
     * cleared for night mode.
     */
    public static void setStatusBarTextDark(Window window, boolean isNightMode) {
        if (window != null) {
            int systemUI = window.getDecorView().getSystemUiVisibility();
            if (isNightMode) {
                systemUI &= -8193;
            } else {
                systemUI |= 8192;
            }
            window.getDecorView().setSystemUiVisibility(systemUI);
        }
    }

    /**
     * Masks screenLayout with 192 and compares with 128, reading the app's current configuration
     * rather than the default locale that mirrorDirection and bidiWrap check.
     */
    public static boolean isLayoutRtl() {
        return (AppUtils.getResources().getConfiguration().screenLayout & 192) == 128;
    }

    /**
     * Same as isLayoutRtl, except that for the language code "ur" it returns false.
     */
    public static boolean isProgressBarLayoutRtl() {
        String language = Locale.getDefault().getLanguage();
        return isLayoutRtl() && !"ur".equals(language);
    }

    /**
     * Compares the configuration orientation with 1; any other value returns false.
     */
    public static boolean isPortrait() {
        return AppUtils.getResources().getConfiguration().orientation == 1;
    }

    /**
     * Converts dp to pixels with rounding to nearest; 10 dp at density 2.75 gives 27.5 + 0.5 = 28
     * after the int cast. Zero or negative input returns 0.
     */
    public static int dip2px(int dpValue) {
        if (dpValue <= 0) {
            return 0;
        }
        return (int) ((((float) dpValue) * AppUtils.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Reads the sticky battery broadcast by registering a null receiver, which returns the last
     * broadcast without subscribing. Status 2 or 5 counts as charging. A missing extra defaults to
     * 1 and counts as not charging, as do a null context and a missing broadcast.
     */
    public static boolean isMobileCharge(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (intent == null) {
            return false;
        }
        int status = IntentUtils.getExtraInt(intent, "status", 1);
        if (status == 2 || status == 5) {
            return true;
        }
        return false;
    }

    /**
     * Returns BatteryManager integer property 4, or 90 when the context or manager is null; 90 is
     * above the threshold of 5 in calculateMemoryAndPower, so an unknown level does not block
     * recording.
     */
    public static int getBatteryLevel(Context context) {
        if (context != null) {
            BatteryManager batteryManager = context.getSystemService(BatteryManager.class);
            if (batteryManager != null) {
                return batteryManager.getIntProperty(4);
            }
        }
        return 90;
    }

    /**
     * Decides whether recording may start and shows a long toast for any refusal. timeRemaining()
     * is divided by 3600, so the 0.5 limit matches a timeRemaining() of 1800 or less. While
     * charging only that limit applies. Otherwise a battery level of 5 or less also refuses, and
     * when both limits are hit, as with level 4 and 1000 left, the combined message is shown.
     * fromService sends toasts through ToastUtils.showLongToastForService instead of building one
     * from context.
     */
    public static boolean calculateMemoryAndPower(Context context, boolean fromService) {
        float remainingTimeInHour = RemainingTimeCalculator.getInstance().timeRemaining() * 1.0f / 3600.0f;
        if (isMobileCharge(context)) {
            if (remainingTimeInHour <= 0.5f) {
                if (fromService) {
                    ToastUtils.showLongToastForService(R.string.disk_short_only_toast);
                } else {
                    ToastUtils.makeText(context, context.getResources().getString(R.string.disk_short_only_toast), 1).show();
                }
                return false;
            }
            return true;
        }
        int batteryLevel = getBatteryLevel(context);
        if (batteryLevel <= 5 && remainingTimeInHour <= 0.5f) {
            if (fromService) {
                ToastUtils.showLongToastForService(R.string.battery_short_or_disk_short_toast);
            } else {
                ToastUtils.makeText(context, context.getResources().getString(R.string.battery_short_or_disk_short_toast), 1).show();
            }
            return false;
        } else if (batteryLevel <= 5) {
            if (fromService) {
                ToastUtils.showLongToastForService(R.string.battery_short_only_toast);
            } else {
                ToastUtils.makeText(context, context.getResources().getString(R.string.battery_short_only_toast), 1).show();
            }
            return false;
        } else if (remainingTimeInHour <= 0.5f) {
            if (fromService) {
                ToastUtils.showLongToastForService(R.string.disk_short_only_toast);
            } else {
                ToastUtils.makeText(context, context.getResources().getString(R.string.disk_short_only_toast), 1).show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when any recording configuration is active on the device; the instanceof check also
     * handles getSystemService returning null.
     */
    public static boolean isAudioSourceActive() {
        Object object = AppUtils.getApp().getSystemService("audio");
        return object instanceof AudioManager
                && ((AudioManager) object).getActiveRecordingConfigurations().size() > 0;
    }

    /**
     * Same check as isAudioSourceActive but without the type guard on the service.
     */
    public static boolean isMicrophoneOccupied() {
        return !AppUtils.getApp().getSystemService(AudioManager.class).getActiveRecordingConfigurations().isEmpty();
    }

    /**
     * Formats with the default locale's number format, so grouping and digits follow the locale;
     * 12345 shows as 12,345 in a US locale. Null gives an empty string, and a non-numeric object
     * makes format throw IllegalArgumentException.
     */
    public static String getNumberFormat(Object number) {
        return number == null ? "" : NumberFormat.getNumberInstance().format(number);
    }

    /**
     * Caps the length: a string of 12800 or more characters is cut to its first 12799. Shorter
     * strings and null pass through unchanged.
     */
    public static String checkStringLength(String str) {
        if (str == null) {
            return str;
        }
        if (str.length() >= 12800) {
            str = str.subSequence(0, 12799).toString();
        }
        return str;
    }

    public static void setIsDirMoving(boolean isDirMoving) {
        sIsDirMoving = isDirMoving;
    }

    public static boolean isDirMoving() {
        return sIsDirMoving;
    }

    /**
     * Ends the process only when the activity stack is empty, the recorder state is 0, nothing is
     * playing and no directory move is flagged; any one of these keeps the process alive.
     */
    public static void checkKillSelf() {
        boolean isActivityDestoryed = ActivityStacker.getInstance().isEmpty();
        boolean isRecorderIdleState = RecordController.getInstance().getCurrentState() == 0;
        boolean isPlaying = PlayController.getInstance().isWorking();
        HwLog.info(TAG, "checkKillSelf activityNotRunning = " + isActivityDestoryed + ", isIdleState = " + isRecorderIdleState + ", isWorking = " + isPlaying);
        if (isActivityDestoryed && isRecorderIdleState && !isPlaying && !sIsDirMoving) {
            AppUtils.killSelfProcess();
        }
    }

    /**
     * Returns mode 5 when PreferenceUtil.isChinaArea is true and 3 otherwise.
     */
    public static int getRecordMode() {
        return PreferenceUtil.isChinaArea() ? 5 : 3;
    }

    /**
     * Estimates a cut segment's size by scaling the file size by the segment's share of the
     * duration. A 3000 to 6000 span of a 60000-long, 12000000-byte file gives 3000 * 12000000 /
     * 60000 = 600000 bytes. Results below 10000 are raised to 10000. A non-positive duration or
     * result gives null. Multiplying before dividing keeps small spans from rounding to zero.
     */
    public static String getCutMemory(long startTime, long endTime, long duration, long fileSize) {
        if (duration <= 0) {
            HwLog.error(TAG, "getCutMemory error.");
            return null;
        }
        long memory = ((endTime - startTime) * fileSize) / duration;
        if (memory > 0) {
            if (memory < 10000) {
                memory = 10000;
            }
            // An empty Optional becomes null, and bidiWrap then returns null.
            return bidiWrap((String) roundBytes(memory).orElse(null));
        }
        return null;
    }

    /**
     * Resolves a theme attribute, following references, to a dimension resource and returns its
     * size in pixels.
     */
    public static float getSizeByAttributeId(Context context, int attributeId) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attributeId, outValue, true);
        return context.getResources().getDimension(outValue.resourceId);
    }

    /**
     * In right-to-left locales the size text is wrapped by BidiFormatter so its parts keep their
     * order; empty input gives null, not an empty string.
     */
    private static String bidiWrap(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return null;
        }
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
            return BidiFormatter.getInstance(true).unicodeWrap(origin);
        }
        return origin;
    }

    /**
     * Formats a byte count in decimal units. It starts in megabytes, moves to gigabytes at 900 MB
     * and to terabytes at 900 GB, and prints two decimals below 100 and none from 100 up. For
     * example, 950000000 bytes is 950 MB, which reaches 900, so it becomes 0.95 GB and prints
     * "0.95"; 600000 bytes prints "0.60" with the megabyte label. Negative input is scaled by its
     * size and the sign put back.
     */
    private static Optional<String> roundBytes(long sizeBytes) {
        String unit;
        boolean isNegative = sizeBytes < 0;
        float result = ((float) (isNegative ? -sizeBytes : sizeBytes)) / 1000.0f / 1000.0f;
        long mult = 1000000;
        if (result >= 900.0f) {
            unit = AppUtils.getStringFromAndroid(GIGABYTE_SHORT);
            mult = 1000000000;
            result /= 1000.0f;
        } else {
            unit = AppUtils.getStringFromAndroid(MEGABYTE_SHORT);
        }
        if (result >= 900.0f) {
            unit = AppUtils.getStringFromAndroid(TERABYTE_SHORT);
            mult *= 1000;
            result /= 1000.0f;
        }
        // Locale.ROOT keeps "." as the decimal point, and the number and unit are joined through
        // the Android fileSizeSuffix string.
        return AppUtils.getStringFromAndroid("fileSizeSuffix", String.format(Locale.ROOT, (mult == 1 || result >= 100.0f) ? "%.0f" : "%.2f", new Object[]{Float.valueOf(isNegative ? -result : result)}), unit);
    }

    /**
     * Returns 1 when the file's parent folder is named exactly CallRecord and 0 otherwise,
     * including for empty names and paths whose parent part has no separator. For example,
     * /x/CallRecord/a.m4a gives 1 and /x/Sounds/a.m4a gives 0.
     */
    public static int getRecordType(String recFileName) {
        if (TextUtils.isEmpty(recFileName)) {
            return 0;
        }
        int lastSepIndex = recFileName.lastIndexOf(File.separator);
        if (lastSepIndex == -1) {
            return 0;
        }
        String shortFilePath = recFileName.substring(0, lastSepIndex);
        lastSepIndex = shortFilePath.lastIndexOf(File.separator);
        if (lastSepIndex == -1 || !Objects.equals(shortFilePath.substring(lastSepIndex + 1), "CallRecord")) {
            return 0;
        }
        return 1;
    }
}
