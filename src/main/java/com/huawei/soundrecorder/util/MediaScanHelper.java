/*
 * Scans one file into the media store through a MediaScannerConnection and reports the result to a
 * listener. scanFile stores the file, mime type and listener in fields, then connects. Once
 * connected, the inner Client reads those fields and starts the scan on the canonical path. When
 * the scan completes, it calls the listener and disconnects. A helper is single-use: after a
 * non-null file has been passed, later scanFile calls are refused.
 */
package com.huawei.soundrecorder.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.soundrecorder.util.HwLog;

import java.io.File;
import java.io.IOException;

/**
 * Media scan helper.
 */
public class MediaScanHelper {
    private MediaScannerConnection mConnection;
    private File mFile;
    private String mMimeType;
    private OnScanCompletedListener mScanCompletedListener;

    private MediaScanHelper(Context context) {
        mConnection = new MediaScannerConnection(context.getApplicationContext(), new Client());
    }

    /**
     * Creates a media scan helper.
     *
     * @param context context
     * @return media scanner
     */
    public static MediaScanHelper create(Context context) {
        return new MediaScanHelper(context);
    }

    /**
     * Scan a single file, call {@link OnScanCompletedListener#onScanCompleted(String, Uri)} when
     * scan is finished.
     *
     * @param file     {@link Nullable} file to scan
     * @param mimeType {@link Nullable} mime type of file
     * @param listener scan completed listener
     */
    public void scanFile(@Nullable File file, @Nullable String mimeType,
            OnScanCompletedListener listener) {
        // mFile is the guard and is never reset, so any earlier non-null file, even one that did
        // not exist, blocks every later call.
        if (mFile != null) {
            HwLog.warn("MediaScannerHelper", "scanFile: scan already started.");
            return;
        }
        this.mFile = file;
        this.mMimeType = mimeType;
        this.mScanCompletedListener = listener;
        // For a null, missing or non-regular file the listener is stored but never called, since
        // no connection is opened.
        if (mFile == null || !mFile.exists() || !mFile.isFile()) {
            HwLog.info("MediaScannerHelper", "scanFile: file is null, or not exist, or not a file.");
            return;
        }
        mConnection.connect();
    }

    private class Client implements MediaScannerConnectionClient {
        @Override
        public void onMediaScannerConnected() {
            // Covers a connection with no file by disconnecting instead of scanning.
            if (mFile == null) {
                mConnection.disconnect();
                return;
            }
            scan(mFile, mMimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The listener must not be null, since it is called without a check once the scan
            // ends.
            mScanCompletedListener.onScanCompleted(path, uri);
            mConnection.disconnect();
        }

        private void scan(@NonNull File file, @Nullable String mimeType) {
            // The file is checked again because it may have changed since scanFile; disconnecting
            // here means the listener is not called.
            if (!file.isFile()) {
                mConnection.disconnect();
                return;
            }
            try {
                // File path may be invalid.
                mConnection.scanFile(file.getCanonicalPath(), mimeType);
            } catch (IOException e) {
                // When the canonical path cannot be resolved, the error is only logged and the
                // listener is not called.
                HwLog.error("MediaScannerHelper", "scan: error");
            }
        }
    }
}
