/*
 * Outcome of a transcription task update, a single success flag that stays false until set.
 */
package com.huawei.soundrecorder.model.bean;

/**
 * 更新转写任务的结果
 */
public class UpdateTaskResult {
    private boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
