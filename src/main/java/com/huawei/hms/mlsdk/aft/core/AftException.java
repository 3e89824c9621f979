package com.huawei.hms.mlsdk.aft.core;

/**
 * Failure of an AFT step; the message names the cause.
 */
public class AftException extends Exception {
    private final int code;

    public AftException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
