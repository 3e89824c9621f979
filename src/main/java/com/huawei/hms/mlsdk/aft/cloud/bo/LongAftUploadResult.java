/*
 * Summarizes an upload for one task: its id, an overall verification flag and the list of
 * per-block LongAftBlockUploadResult entries.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

import java.util.List;

public class LongAftUploadResult {
    private String taskId;
    /**
     * Unlike the per-block String verifyResult, this is a boolean, and it reads false until set.
     */
    private boolean verifyResult;
    private List<LongAftBlockUploadResult> blockResults;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean getVerifyResult() {
        return verifyResult;
    }

    public void setVerifyResult(boolean verifyResult) {
        this.verifyResult = verifyResult;
    }

    public List<LongAftBlockUploadResult> getBlockResults() {
        return blockResults;
    }

    public void setBlockResults(List<LongAftBlockUploadResult> blockResults) {
        this.blockResults = blockResults;
    }
}
