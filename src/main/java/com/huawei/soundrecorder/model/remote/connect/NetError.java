package com.huawei.soundrecorder.model.remote.connect;

/**
 * Server reply whose retCode is not 0 (or unreadable, code -1).
 */
public class NetError extends Exception {
    private final int code;

    public NetError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
