/*
 * Wraps the reply to a short recognition: a return code fixed at construction, a ShortAftResult
 * and a message.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

/**
 * Response.
 */
public class ShortAftResponse {

    private String retCode;

    private ShortAftResult result;

    /**
     * Nothing here sets retMsg, so it reads null by default.
     */
    private String retMsg;

    public ShortAftResponse(String retCode) {
        this.retCode = retCode;
    }

    public ShortAftResult getResult() {
        return result;
    }

    public void setResult(ShortAftResult result) {
        this.result = result;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }
}
