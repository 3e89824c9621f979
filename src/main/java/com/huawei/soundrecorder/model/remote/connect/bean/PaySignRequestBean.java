/*
 * Request payload filled from a created product order. The constructor copies the merchant,
 * application, product, amount, channel, request id and url values out of the order's Payment into
 * flat fields. Each field also has a getter and setter, so values can be changed after
 * construction.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.soundrecorder.model.bean.ProductOrderInfo;

public class PaySignRequestBean extends BaseRequestBean{
    private String merchantId;
    /**
     * Gson reads and writes this field under the key applicationID instead of the Java field name.
     */
    @SerializedName("applicationID")
    private String applicationId;
    private String productName;
    private String productDesc;
    private String amount;
    private String sdkChannel;
    private String payRequestId;
    private String url;
    private String urlVer;

    /**
     * A null order leaves every field null. A non-null order needs a Payment attached, as
     * ProductOrderCreateResponseBean does; otherwise the first getPayment() call here throws
     * NullPointerException.
     */
    public PaySignRequestBean(ProductOrderInfo payment) {
        if (payment != null) {
            merchantId = payment.getPayment().getMerchantId();
            applicationId = payment.getPayment().getApplicationId();
            productName = payment.getPayment().getProductName();
            productDesc = payment.getPayment().getProductDesc();
            amount = payment.getPayment().getAmount();
            // The field names differ from the source here: payRequestId takes the Payment's
            // requestId, and urlVer below takes getUrlver.
            payRequestId = payment.getPayment().getRequestId();
            sdkChannel = payment.getPayment().getSdkChannel();
            url = payment.getPayment().getUrl();
            urlVer = payment.getPayment().getUrlver();
        }
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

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

    public String getSdkChannel() {
        return sdkChannel;
    }

    public void setSdkChannel(String sdkChannel) {
        this.sdkChannel = sdkChannel;
    }

    public String getPayRequestId() {
        return payRequestId;
    }

    public void setPayRequestId(String payRequestId) {
        this.payRequestId = payRequestId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlVer() {
        return urlVer;
    }

    public void setUrlVer(String urlVer) {
        this.urlVer = urlVer;
    }
}
