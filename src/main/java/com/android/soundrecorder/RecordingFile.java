/*
 * Names a recording and gives a MediaRecorder somewhere to write it. create() rejects an empty
 * name or extension and refreshes the shared API-level flag; below R the constructor creates an
 * empty file in the record directory at once. On R and later, configOutputFile inserts a pending
 * MediaStore audio entry and writes through its descriptor, or falls back to a plain file if that
 * fails. After recording, saveMedia publishes the entry and re-reads its path from the provider,
 * and closeFileDescriptor releases the descriptor opened for the recorder.
 */
package com.android.soundrecorder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * this class process recording file, creating the output file and saving it to the media store
 */
class RecordingFile {
    private static final String TAG = "RecordingFile";

    private final String mName;
    private final String mExtension;
    private File mSampleFile;
    /**
     * Static, so it is shared by every instance and overwritten by each create call; it decides
     * between the MediaStore route and the plain-file route.
     */
    private static boolean isApiLevelR;

    /**
     * Opened by getSampleFileDescriptor and kept open while the recorder writes through its
     * descriptor; only closeFileDescriptor closes it.
     */
    private AssetFileDescriptor mAssetFileDescriptor;
    /**
     * Non-null only after a MediaStore entry was inserted and opened for writing; saveMedia does
     * nothing without it.
     */
    private Uri mFileUri;

    /**
     * create RecordingFile
     * @param name file name
     * @param extension file extension
     * @return RecordingFile, empty if name or extension is empty
     * @throws IOException the sample file could not be created
     */
    static Optional<RecordingFile> create(String name, String extension) throws IOException {
        // Either value empty gives an empty Optional before any storage is touched.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(extension)) {
            return Optional.empty();
        }
        // Refreshed before construction because the constructor reads it.
        isApiLevelR = AppUtils.isAtLeastR();
        return Optional.of(new RecordingFile(name, extension));
    }

    private RecordingFile(String name, String extension) throws IOException {
        mName = name;
        mExtension = extension;
        // Below R the file exists from here on; on R and later creation waits for
        // configOutputFile.
        if (!isApiLevelR) {
            createSampleFile();
        }
    }

    /**
     * No separator is added, so "rec" with ".m4a" gives "rec.m4a".
     */
    String getFileName() {
        return mName + mExtension;
    }

    String getFilePureName() {
        return mName;
    }

    /**
     * Empty until a file is known, for example on R before configOutputFile has run.
     */
    String getPath() {
        if (mSampleFile != null) {
            return mSampleFile.getPath();
        }
        return "";
    }

    long getLength() {
        if (mSampleFile != null) {
            return mSampleFile.length();
        }
        return 0;
    }

    File getFile() {
        return mSampleFile;
    }

    void setFile(File file) {
        mSampleFile = file;
    }

    long lastModified() {
        if (mSampleFile != null) {
            return mSampleFile.lastModified();
        }
        return 0;
    }

    void saveMedia() {
        // On the MediaStore route the real path is known only through the provider's DATA column,
        // so it is looked up again once the entry is no longer pending.
        if (isApiLevelR && mFileUri != null) {
            updateUri(mFileUri);
            mSampleFile = new File(getUriPath(AppUtils.getContentResolver(), mFileUri));
        }
    }

    void closeFileDescriptor() {
        if (mAssetFileDescriptor != null) {
            try {
                mAssetFileDescriptor.close();
            } catch (IOException e) {
                HwLog.warn(TAG, "assetFileDescriptor ioException ");
            }
        }
    }

    private void createSampleFile() throws IOException {
        // createNewFile returns false when the file already exists; that file is then reused and
        // only a warning is logged.
        mSampleFile = new File(FileUtils.getRecordDirAbsPath(), mName + mExtension);
        if (!mSampleFile.createNewFile()) {
            HwLog.warn(TAG, "can't create file");
        }
    }

    void configOutputFile(MediaRecorder mediaRecorder) {
        // MediaRecorder needs its output set before it is prepared, so this has to run first.
        if (isApiLevelR) {
            FileDescriptor fd = getSampleFileDescriptor(mName + mExtension);
            if (fd != null) {
                mediaRecorder.setOutputFile(fd);
            } else {
                // Fallback when no MediaStore descriptor could be had; if even the plain file
                // fails, the method returns with no output set on the recorder.
                try {
                    createSampleFile();
                } catch (IOException e) {
                    HwLog.warn(TAG, "create sample file exception");
                    return;
                }
                mediaRecorder.setOutputFile(mSampleFile);
            }
            return;
        }
        // Below R the file made in the constructor is used.
        mediaRecorder.setOutputFile(mSampleFile);
    }

    private void updateUri(Uri uri) {
        ContentValues contentValues = new ContentValues();
        // IS_PENDING 0 makes the entry visible to other apps, and clearing DATE_EXPIRES stops the
        // provider from removing it later.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
        contentValues.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
        try {
            AppUtils.getContentResolver().update(uri, contentValues, null, null);
        } catch (SQLiteException | IllegalStateException e) {
            // Failures are only logged, so the entry can stay pending.
            HwLog.error(TAG, "update video SQLiteException or IllegalStateException");
        }
        HwLog.info(TAG, "updateVideoToMedia insertFileToGalary end");
    }

    private Uri insertFile(ContentResolver contentResolver, String displayName) {
        ContentValues contentValues = new ContentValues();
        // Raw column names place the entry under the Sounds folder and mark it as music.
        final String folderType = "relative_path";
        final String folderName = "Sounds";
        final String musicType = "is_music";
        contentValues.put(folderType, folderName);
        contentValues.put(musicType, "1");
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        // DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED take seconds: 5123 ms
        // becomes 5.
        long dateTaken = System.currentTimeMillis();
        contentValues.put(MediaStore.Audio.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Audio.Media.DATE_ADDED, dateTaken / 1000);
        contentValues.put(MediaStore.Audio.Media.DATE_MODIFIED, dateTaken / 1000);
        contentValues.put("mime_type", "audio/m4a");
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        // The expiry is dateTaken plus a fixed offset, turned into seconds; updateUri clears it
        // once the recording is saved.
        contentValues.put(MediaStore.MediaColumns.DATE_EXPIRES, (dateTaken + 1802354688L) / 1000);
        Set<String> volumeNames = MediaStore.getExternalVolumeNames(AppUtils.getApp());
        String filePath = FileUtils.getRecordDirAbsPath();
        Uri insertUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // On a removable volume, the first volume whose upper-cased name occurs in the path is
        // used; with no match the primary external collection is kept.
        if (isFileStoredInSdcard(filePath) && isApiLevelR) {
            String volumeName = "";
            for (String fileVolume : volumeNames) {
                // For example volume "abcd-1234" matches "/storage/ABCD-1234/Sounds" and gives the
                // content URI for "abcd-1234".
                if (filePath.contains(fileVolume.toUpperCase(Locale.ENGLISH))) {
                    volumeName = fileVolume.toLowerCase(Locale.ENGLISH);
                    break;
                }
            }
            if (!volumeName.isEmpty()) {
                insertUri = MediaStore.Audio.Media.getContentUri(volumeName);
            }
        }

        // A null result here makes getSampleFileDescriptor fall back to a plain file.
        return contentResolver.insert(insertUri, contentValues);
    }

    private boolean isFileStoredInSdcard(String filePath) {
        if (filePath.isEmpty()) {
            HwLog.info(TAG,"filePath is empty");
            return false;
        }
        // "/storage/emulated/0/..." gives false, while "/storage/ABCD-1234/..." gives true.
        return filePath.startsWith("/storage/")
                && !filePath.startsWith("/storage/emulated/");
    }

    /**
     * Returns null on IllegalStateException or IOException so the caller falls back to a plain
     * file. The entry URI is cleared on failure; other fields assigned before it keep their values.
     */
    private FileDescriptor getSampleFileDescriptor(String displayName) {
        FileDescriptor fd = null;
        try {
            ContentResolver contentResolver = AppUtils.getContentResolver();
            mFileUri = insertFile(contentResolver, displayName);
            if (mFileUri == null) {
                HwLog.warn(TAG, "not available, use absolute path");
                return null;
            }
            // Mode "w" opens the new entry for writing; the wrapper is kept in a field so its
            // descriptor stays valid while recording.
            mAssetFileDescriptor = contentResolver.openAssetFileDescriptor(mFileUri, "w", null);
            fd = mAssetFileDescriptor.getFileDescriptor();
            mSampleFile = new File(getUriPath(contentResolver, mFileUri));
        } catch (IllegalStateException | IOException e) {
            HwLog.warn(TAG, "not available, use absolute path");
            mFileUri = null;
        }
        return fd;
    }

    private String getUriPath(ContentResolver contentResolver, Uri uri) {
        String[] projection = {MediaStore.Audio.Media.DATA};
        // try-with-resources closes the cursor on every return path.
        try (Cursor cursor = contentResolver.query(uri, projection, null, null, null)) {
            String path = "";
            if (cursor == null) {
                HwLog.warn(TAG, "queryMedia error, cursor is null!");
                return "";
            }
            int index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            if (index < 0) {
                HwLog.warn(TAG, "queryMedia error, data index is:" + index);
                return "";
            }

            // If several rows come back the last one wins; with no rows the path stays empty.
            while (cursor.moveToNext()) {
                path = cursor.getString(index);
            }
            return path;
        } catch (SQLiteException e) {
            HwLog.error(TAG, "query exception ");
            return "";
        }
    }
}
