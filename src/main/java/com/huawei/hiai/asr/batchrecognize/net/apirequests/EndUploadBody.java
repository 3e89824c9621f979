package com.huawei.hiai.asr.batchrecognize.net.apirequests;

/**
 * Body of task/end: the number of chunks uploaded for the task.
 */
public class EndUploadBody {
    private String taskId;

    private int splitCount;

    public EndUploadBody(String taskId, int splitCount) {
        this.taskId = taskId;
        this.splitCount = splitCount;
    }
}
