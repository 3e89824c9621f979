/*
 * Wraps the reply to a start request: a return code fixed at construction, a message and a
 * LongAftStartResult.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

public class LongAftStartResponse {
    private String retCode;
    /**
     * No method here assigns retMsg, so getRetMsg returns null by default.
     */
    private String retMsg;
    private LongAftStartResult result;

    public LongAftStartResponse(String retCode) {
        this.retCode = retCode;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public LongAftStartResult getResult() {
        return result;
    }

    public void setResult(LongAftStartResult result) {
        this.result = result;
    }

}
