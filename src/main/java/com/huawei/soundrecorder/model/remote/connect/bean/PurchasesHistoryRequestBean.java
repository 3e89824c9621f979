/*
 * Purchase history request whose continuationToken matches the field PurchaseList returns; when
 * unset it is null and left out of the map parameters.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

/**
 * 华为订单服务器购买记录请求
 */
public class PurchasesHistoryRequestBean extends BaseRequestBean {
    private String continuationToken;

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}
