/*
 * Request payload for creating an order, carrying an order name, a consumed amount, an amount type
 * and a udid, each with a getter and setter. The string fields start empty and the numbers start
 * at zero.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

public class OrderCreateRequestBean extends BaseRequestBean {
    private String orderName = "";
    private long consumed;
    private int amountType = 0;
    /**
     * Starts empty rather than null; it becomes null only if a caller passes null to the setter.
     */
    private String udid = "";

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public long getConsumed() {
        return consumed;
    }

    public void setConsumed(long consumed) {
        this.consumed = consumed;
    }

    public int getAmountType() {
        return amountType;
    }

    public void setAmountType(int amountType) {
        this.amountType = amountType;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
