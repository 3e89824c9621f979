/*
 * A mutable holder with a plain getter and setter for each field and no validation. Every field
 * except productId has a field of the same name in Payment; Payment keeps its product id in
 * ExtReservedBean as prdId instead.
 */
package com.huawei.soundrecorder.model.bean;

/**
 * 应用内支付请求：由商品订单的payment生成，交给PayApi
 */
public class IapPayRequest {
    private String productName;
    private String productDesc;
    /**
     * The amount is held as text, so nothing here parses, rounds or checks its format.
     */
    private String amount;
    private String productId;
    private String serviceCatalog;
    private String currency;
    private String country;
    private String sdkChannel;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getServiceCatalog() {
        return serviceCatalog;
    }

    public void setServiceCatalog(String serviceCatalog) {
        this.serviceCatalog = serviceCatalog;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSdkChannel() {
        return sdkChannel;
    }

    public void setSdkChannel(String sdkChannel) {
        this.sdkChannel = sdkChannel;
    }
}
