/*
 * Recharge history request carrying a continuationToken; left null, the token is omitted from the
 * map built by toMapParams.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

/**
 * 充值记录请求
 */
public class RechargeHistoryRequestBean extends BaseRequestBean {
    private String continuationToken;

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}
