/*
 * Names one block by id, number and task. The three fields are only set, never read here, and
 * start as null or 0.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

/**
 * Request of /v1/asr/long/complete/block.
 */
public class LongAftBlockUploadRequest {
    private String blockId;
    private int blockNo;
    private String taskId;

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setBlockNo(int blockNo) {
        this.blockNo = blockNo;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
