/*
 * Holds a started long task's id, secret key, block size and expiry time, each with a getter and
 * setter.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

public class LongAftStartResult {
    private String taskId;
    private String secretKey;
    /**
     * Both ints read 0 until set; this class fixes no unit or range for them.
     */
    private int blockSize;
    private int expireTime;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }
}
