/*
 * Order detail request that adds only orderId to the base requestId and uid.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

/**
 * 订单详情请求
 */
public class OrderDetailRequestBean extends BaseRequestBean {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
