/*
 * Holds the data part of the task-start response that BatchApi.getTaskId returns, and is read
 * through getters only.
 */
package com.huawei.hiai.asr.batchrecognize.net.apiresponses;

import com.google.gson.annotations.SerializedName;

/**
 * taskId
 */
public class BatchBaseResponseContext {
    /**
     * context is taskId
     */
    @SerializedName(value = "asrTaskId", alternate = {"taskId"})
    private String asrTaskId;

    private String retType;

    private String retData;

    /**
     * Returns the value read from either the asrTaskId key or its alternate taskId key.
     */
    public String getAsrTaskId() {
        return asrTaskId;
    }

    public String getRetType() {
        return retType;
    }

    public String getRetData() {
        return retData;
    }
}
