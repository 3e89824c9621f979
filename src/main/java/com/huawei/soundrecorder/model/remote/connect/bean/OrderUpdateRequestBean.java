/*
 * Order update request carrying orderId and two int codes. As primitives, orderStatus and
 * translateCode default to 0 and appear in the request even when never set.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

/**
 * 订单状态更新请求
 */
public class OrderUpdateRequestBean extends BaseRequestBean {
    private String orderId;
    private int orderStatus;
    private int translateCode;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getTranslateCode() {
        return translateCode;
    }

    public void setTranslateCode(int translateCode) {
        this.translateCode = translateCode;
    }
}
