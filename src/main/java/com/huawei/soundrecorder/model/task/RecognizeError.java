/*
 * Carries an integer error code and a task id, both fixed at construction; getUri always returns
 * an empty string.
 */
package com.huawei.soundrecorder.model.task;

public class RecognizeError {
    private final int errorCode;
    private final String taskId;

    public RecognizeError(int errorCode, String taskId) {
        this.errorCode = errorCode;
        this.taskId = taskId;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String getUri() {
        return "";
    }

}
