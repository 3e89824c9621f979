/*
 * Product list request with continuationToken and targetGroup strings; like every BaseRequestBean,
 * it gets a fresh requestId for each instance.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

/**
 * 商品列表请求
 */
public class ProductListRequestBean extends BaseRequestBean {
    private String continuationToken;
    private String targetGroup;

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }

    public String getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(String targetGroup) {
        this.targetGroup = targetGroup;
    }
}
