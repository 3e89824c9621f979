/*
 * Request payload naming an order, a product, a target group, a udid and a purchase token, each
 * with a getter and setter. All strings start non-null: they are empty, apart from targetGroup.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

public class RemainAddRequestBean extends BaseRequestBean {
    private String orderId = "";
    private String productId = "";
    /**
     * Holds the literal "default" unless setTargetGroup replaces it.
     */
    private String targetGroup = "default";
    private String udid = "";
    private String purchaseToken = "";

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

    public String getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(String targetGroup) {
        this.targetGroup = targetGroup;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
