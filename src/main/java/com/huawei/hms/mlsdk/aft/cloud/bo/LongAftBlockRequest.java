/*
 * Carries the task, number, sizes and digests of one block for the block metadata request. The
 * fields are filled one by one through setters, and nothing here reads them back. Unset fields
 * stay null or 0.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

/**
 * Request of /v1/asr/long/meta/block: asks where to upload one encrypted block.
 */
public class LongAftBlockRequest {
    private String taskId;
    private int blockNo;
    /**
     * blockLength and audioLength are independent longs; nothing here checks one against the
     * other.
     */
    private long blockLength;
    private long audioLength;
    private String blockHash;
    private String blockMD5;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setBlockNo(int blockNo) {
        this.blockNo = blockNo;
    }

    public void setBlockLength(long blockLength) {
        this.blockLength = blockLength;
    }

    public void setAudioLength(long audioLength) {
        this.audioLength = audioLength;
    }

    public void setBlockHash(String blockHash) {
        this.blockHash = blockHash;
    }

    public void setBlockMD5(String blockMD5) {
        this.blockMD5 = blockMD5;
    }
}
