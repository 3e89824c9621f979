/*
 * Holds the raw payment data string of a product order alongside the Payment object parsed from
 * it.
 */
package com.huawei.soundrecorder.model.bean;

import com.huawei.soundrecorder.util.GsonUtil;

/**
 * 商品订单下单信息
 */
public class ProductOrderInfo {
    private Payment payment;
    private String paymentData;

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public String getPaymentData() {
        return paymentData;
    }

    public void setPaymentData(String paymentData) {
        this.paymentData = paymentData;
        // Parses the string right away, so payment always follows the last paymentData set and
        // replaces any value given earlier through setPayment.
        payment = GsonUtil.gsonToBean(paymentData, Payment.class);
    }
}
