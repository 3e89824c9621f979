/*
 * Callback that reports an int result code together with a typed payload, which Repository sets to
 * null when login fails.
 */
package com.huawei.soundrecorder.model;

public interface CallbackResult <T> {
    void onResult(int resultCode, T result);
}
