/*
 * Callback invoked when a flush finishes; it carries no result data.
 */
package com.huawei.soundrecorder.model;

public interface CallBackFlush {
    void onFinishFlush();
}
