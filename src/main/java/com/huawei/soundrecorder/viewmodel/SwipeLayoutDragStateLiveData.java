/*
 * Holds one process-wide LiveData<Boolean> for the swipe layout drag state; the holder class
 * creates it on the first getInstance call, and no public setter exists.
 */
package com.huawei.soundrecorder.viewmodel;

import androidx.lifecycle.LiveData;

/**
 * LiveData for swipe layout drag state
 */
public class SwipeLayoutDragStateLiveData extends LiveData<Boolean> {
    private SwipeLayoutDragStateLiveData() {
    }

    private static class SingletonHolder {
        private static final SwipeLayoutDragStateLiveData INSTANCE = new SwipeLayoutDragStateLiveData();
    }

    public static SwipeLayoutDragStateLiveData getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
