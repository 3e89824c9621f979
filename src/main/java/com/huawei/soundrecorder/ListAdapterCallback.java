/*
 * Callbacks a list adapter calls on its owner for the edit, play and visual screens, sharing,
 * renaming, deleting, selection, scrolling and a last-record flag.
 */
package com.huawei.soundrecorder;

import com.android.soundrecorder.file.FileInfo;

/**
 * ListAdapterCallback
 */
public interface ListAdapterCallback {

    void gotoEdit(FileInfo fileInfo);

    void onPlayButtonClick(FileInfo fileInfo);

    void gotoRecordVisual(FileInfo fileInfo);

    void share();

    void rename();

    void delete();

    void reportSelectChanged();

    void scrollToEnd();

    void clearLastRecordFlag();

    String getLastRecordFlag();
}
