/*
 * Wraps a reply to a block upload: a return code fixed at construction, a message and a
 * LongAftBlockUploadResult.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

public class LongAftBlockUploadResponse {
    private String retCode;
    /**
     * No method here assigns retMsg, so getRetMsg returns null unless the field is filled another
     * way.
     */
    private String retMsg;
    private LongAftBlockUploadResult result;

    public LongAftBlockUploadResponse(String retCode) {
        this.retCode = retCode;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public LongAftBlockUploadResult getResult() {
        return result;
    }

    public void setResult(LongAftBlockUploadResult result) {
        this.result = result;
    }
}
