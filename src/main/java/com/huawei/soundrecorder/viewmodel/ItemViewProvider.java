package com.huawei.soundrecorder.viewmodel;

import android.view.View;

import java.util.Optional;

/**
 * provide item view
 */
public interface ItemViewProvider {
    Optional<View> getFirstItemView();

    Optional<View> getItemView(String tag);
}
