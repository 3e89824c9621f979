/*
 * Callback that reports only an int result code, which Repository uses for status-only operations.
 */
package com.huawei.soundrecorder.model;

public interface CallbackCode {
    void onResult(int resultCode);
}
