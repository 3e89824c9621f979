/*
 * Payment creation request naming productId and targetGroup. Both are Strings, so an unset one
 * stays null and, per toMapParams, is left out of the parameters.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

/**
 * 创建支付信息请求
 */
public class PaymentCreateRequestBean extends BaseRequestBean {
    private String productId;
    private String targetGroup;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(String targetGroup) {
        this.targetGroup = targetGroup;
    }
}
