/*
 * Callbacks that take a FileInfo for a rename, which returns a boolean, and for a delete.
 */
package com.huawei.soundrecorder;

import com.android.soundrecorder.file.FileInfo;

/**
 * RedirectCallback
 */
public interface RedirectCallback {
    boolean onRenamed(FileInfo fileInfo, String newName);

    void onDeleted(FileInfo fileInfo);
}
