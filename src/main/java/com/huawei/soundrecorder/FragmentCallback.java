/*
 * Callbacks a fragment calls on its host activity for item and view clicks, search-cover clicks,
 * edit requests, and the steps before and after deleting files.
 */
package com.huawei.soundrecorder;

import android.view.View;

import com.android.soundrecorder.file.FileInfo;

import java.util.List;

/**
 * The callback between fragment and activity.
 */
public interface FragmentCallback {
    void onItemClick(View view, FileInfo fileInfo, boolean isPlay);

    void onCallViewClicked(View view);

    void onSearchCoverClicked();

    void onEditButtonClick(FileInfo fileInfo);

    void onPreItemDelete(List<FileInfo> fileInfos);

    void onPostItemDeleted();
}
