/*
 * Stand-in for the Play services wearable data layer (com.google.android.gms.wearable.*), which is
 * not on Maven. It works inside this process only: no watch, no network. An Asset holds bytes or a
 * file.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Asset {
    private final byte[] mData;
    private final File mFile;

    private Asset(byte[] data, File file) {
        mData = data;
        mFile = file;
    }

    public static Asset createFromBytes(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Asset data cannot be null");
        }
        return new Asset(data.clone(), null);
    }

    /** A file: URI; the file is read when the asset is fetched. */
    public static Asset createFromUri(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            throw new IllegalArgumentException("Asset uri cannot be null");
        }
        return new Asset(null, new File(uri.getPath()));
    }

    InputStream open() throws IOException {
        return mData != null ? new ByteArrayInputStream(mData) : new FileInputStream(mFile);
    }
}
