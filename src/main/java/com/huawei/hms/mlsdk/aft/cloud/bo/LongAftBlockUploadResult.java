/*
 * Carries the outcome of one uploaded block: the task it belongs to, its block number and id, and
 * a verification result held as text.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

public class LongAftBlockUploadResult {
    private String taskId;
    /**
     * A primitive int, so an unset block number reads as 0 rather than null.
     */
    private int blockNo;
    private String blockId;
    private String verifyResult;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getBlockNo() {
        return blockNo;
    }

    public void setBlockNo(int blockNo) {
        this.blockNo = blockNo;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getVerifyResult() {
        return verifyResult;
    }

    public void setVerifyResult(String verifyResult) {
        this.verifyResult = verifyResult;
    }
}
