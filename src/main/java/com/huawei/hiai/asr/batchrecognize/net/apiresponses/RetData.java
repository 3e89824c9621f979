package com.huawei.hiai.asr.batchrecognize.net.apiresponses;

/**
 * retData of the OEM task/start answer.
 */
public class RetData {
    private String asrTaskId;

    public String getAsrTaskId() {
        return asrTaskId;
    }
}
