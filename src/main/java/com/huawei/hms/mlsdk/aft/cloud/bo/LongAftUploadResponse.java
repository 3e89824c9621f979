/*
 * Wraps the reply to a whole upload: a return code fixed at construction, a message and a
 * LongAftUploadResult.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

public class LongAftUploadResponse {
    private String retCode;
    /**
     * No method here assigns retMsg, so getRetMsg returns null by default.
     */
    private String retMsg;
    private LongAftUploadResult result;

    public LongAftUploadResponse(String retCode) {
        this.retCode = retCode;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public LongAftUploadResult getResult() {
        return result;
    }

    public void setResult(LongAftUploadResult result) {
        this.result = result;
    }
}
