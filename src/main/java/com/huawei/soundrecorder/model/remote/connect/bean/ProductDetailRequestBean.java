/*
 * One bean shared by product detail, banner and activity queries. type, productId and udid are
 * each left null when not set, and are then dropped from the map form.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

/**
 * 商品详情、Banner和活动查询请求
 */
public class ProductDetailRequestBean extends BaseRequestBean {
    private String udid;
    private String type;
    private String productId;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
