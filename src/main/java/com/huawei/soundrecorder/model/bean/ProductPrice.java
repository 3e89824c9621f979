/*
 * Read-only product price with no setters, so its fields get values only by reflection such as
 * JSON parsing; both amounts are in hundredths.
 */
package com.huawei.soundrecorder.model.bean;

/**
 * 商品价格，金额单位为百分之一（分）
 */
public class ProductPrice {
    private long price;
    private long originalPrice;
    private String currencyCode;
    private String countryCode;

    public long getPrice() {
        return price;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
