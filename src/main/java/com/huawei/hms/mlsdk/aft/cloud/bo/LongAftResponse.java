/*
 * Wraps a reply for a long recognition query: a return code fixed at construction, a message and a
 * LongAftResult.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

public class LongAftResponse {
    private String retCode;
    /**
     * No method here sets retMsg, so it reads null by default.
     */
    private String retMsg;
    private LongAftResult result;

    public LongAftResponse(String retCode) {
        this.retCode = retCode;
    }

    public LongAftResult getResult() {
        return result;
    }

    public void setResult(LongAftResult result) {
        this.result = result;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

}
