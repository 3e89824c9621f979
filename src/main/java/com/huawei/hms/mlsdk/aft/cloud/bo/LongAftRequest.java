/*
 * Holds only a task id, which stays null until setTaskId is called.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

/**
 * Request of /v1/asr/long/result.
 */
public class LongAftRequest {
    private String taskId;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
