/*
 * Callback with no arguments that signals only that some work has completed.
 */
package com.huawei.soundrecorder.model;

public interface CallbackVoid {
    void onResult();
}
