/*
 * A read-only model of payment data: getters for every field and one setter, only for the parsed
 * extReserved. Decoding takes two steps. The extReserved key arrives as a string in
 * extReservedJsonString, and code outside this class must decode that string into ExtReservedBean
 * and store it with setExtReserved. Until then, getExtReserved returns null.
 */
package com.huawei.soundrecorder.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 商品订单的支付信息：服务端在paymentData中以JSON字符串返回，extReserved本身又是一个JSON字符串
 */
public class Payment {
    private String merchantId;
    /**
     * Both the applicationId and applicationID keys are accepted when reading; Gson writes only
     * applicationId.
     */
    @SerializedName(value = "applicationId", alternate = {"applicationID"})
    private String applicationId;
    private String productName;
    private String productDesc;
    private String amount;
    private String requestId;
    private String sdkChannel;
    private String url;
    private String urlver;
    private String serviceCatalog;
    private String currency;
    private String country;
    @SerializedName("extReserved")
    private String extReservedJsonString;
    /**
     * Parsed from extReservedJsonString by the response parser; not part of the JSON.
     */
    private transient ExtReservedBean extReserved;

    public String getMerchantId() {
        return merchantId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getAmount() {
        return amount;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSdkChannel() {
        return sdkChannel;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlver() {
        return urlver;
    }

    public String getServiceCatalog() {
        return serviceCatalog;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCountry() {
        return country;
    }

    public String getExtReservedJsonString() {
        return extReservedJsonString;
    }

    public ExtReservedBean getExtReserved() {
        return extReserved;
    }

    public void setExtReserved(ExtReservedBean extReserved) {
        this.extReserved = extReserved;
    }

    /**
     * extReserved的内容：商品ID
     */
    public static class ExtReservedBean {
        /**
         * Private with no setter, so only reflection such as Gson can fill it.
         */
        private String prdId;

        public String getPrdId() {
            return prdId;
        }
    }
}
