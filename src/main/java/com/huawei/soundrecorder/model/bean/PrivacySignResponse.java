/*
 * Result of an agreement signing call, an error code plus message, with setters so either side can
 * fill it; callers compare errorCode with 0.
 */
package com.huawei.soundrecorder.model.bean;

/**
 * 协议签署结果：errorCode为0表示成功
 */
public class PrivacySignResponse {
    private int errorCode;
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
