/*
 * Product order creation request: sku, name, price in hundredths, currency and country codes, and
 * a developerPayload string, on top of the base requestId and uid.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

/**
 * 华为订单服务器创建商品订单请求，价格单位为百分之一
 */
public class ProductOrderCreateRequestBean extends BaseRequestBean {
    private String sku;
    private String productName;
    /**
     * Hundredths of the currency unit, so 6.00 is passed as 600; as a long it is always sent, as 0
     * if never set.
     */
    private long price;
    private String currency;
    private String country;
    private String developerPayload;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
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

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
