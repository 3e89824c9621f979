/*
 * Wraps a reply carrying block upload metadata: a return code fixed at construction, a message and
 * a LongAftBlockUploadMeta result.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

public class LongAftBlockUploadMetaResponse {
    private String retCode;
    /**
     * Nothing here assigns retMsg, so getRetMsg returns null unless the field is filled another
     * way.
     */
    private String retMsg;
    private LongAftBlockUploadMeta result;

    public LongAftBlockUploadMetaResponse(String retCode) {
        this.retCode = retCode;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public LongAftBlockUploadMeta getResult() {
        return result;
    }

    public void setResult(LongAftBlockUploadMeta result) {
        this.result = result;
    }
}
