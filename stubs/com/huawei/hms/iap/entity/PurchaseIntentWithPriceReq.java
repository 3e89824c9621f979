/*
 * Stand-in for the HMS in-app purchase request com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq.
 */
package com.huawei.hms.iap.entity;

public class PurchaseIntentWithPriceReq {
    private String productName;
    private String amount;
    private String productId;
    private String serviceCatalog;
    private String sdkChannel;
    private String currency;
    private String country;
    private int priceType;

    public void setProductName(String productName) {
        this.productName = productName;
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

    public void setServiceCatalog(String serviceCatalog) {
        this.serviceCatalog = serviceCatalog;
    }

    public void setSdkChannel(String sdkChannel) {
        this.sdkChannel = sdkChannel;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
