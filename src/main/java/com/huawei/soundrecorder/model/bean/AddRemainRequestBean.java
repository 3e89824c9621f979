/*
 * A mutable holder with a plain getter and setter for each field and no checks, so any field stays
 * null until a caller sets it. Order id, product id and purchase token are the same three values
 * that PayHandleResult exposes.
 */
package com.huawei.soundrecorder.model.bean;

import com.huawei.soundrecorder.model.CallbackCode;

/**
 * 增加剩余时长的请求参数：账号、订单、商品、购买凭证、目标人群和结果回调一起交给NetDataSource
 */
public class AddRemainRequestBean {
    private Account account;
    private String orderId;
    private String productId;
    private String purchaseToken;
    private String targetGroup;
    /**
     * Unlike the other fields, this one is not a request value; it is an object for reporting
     * back.
     */
    private CallbackCode callback;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(String targetGroup) {
        this.targetGroup = targetGroup;
    }

    public CallbackCode getCallback() {
        return callback;
    }

    public void setCallback(CallbackCode callback) {
        this.callback = callback;
    }
}
