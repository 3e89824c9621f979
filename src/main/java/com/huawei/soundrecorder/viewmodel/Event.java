/*
 * Wraps a value so that the first getContent call returns it and every later call returns null,
 * letting a one-off event be consumed only once.
 */
package com.huawei.soundrecorder.viewmodel;

public class Event<T> {
    private T mContent;
    private boolean isHandled = false;

    public Event(T content) {
        mContent = content;
    }

    public T getContent() {
        if (isHandled()) {
            return null;
        }
        isHandled = true;
        return mContent;
    }

    private boolean isHandled() {
        return isHandled;
    }
}
