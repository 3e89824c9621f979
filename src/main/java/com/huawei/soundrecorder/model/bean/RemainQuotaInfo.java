/*
 * Describes the remaining transcription quota of one purchased product: its id and name, the
 * remaining amount, the expiry time and an expiry status that is EFFECTIVE (0) or EXPIRED (1).
 * Every member is a plain getter or setter, and nothing is derived.
 */
package com.huawei.soundrecorder.model.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 剩余额度
 *
 */
public class RemainQuotaInfo {
    /**
     * 额度有效
     */
    public static final int EFFECTIVE = 0;
    /**
     * 额度过期
     */
    public static final int EXPIRED = 1;
    /**
     * xStt购买的产品ID.
     */
    private String productId;
    /**
     * 订单名称.
     */
    private String productName;
    /**
     * 剩余量.
     */
    private long remained;
    /**
     * 过期时间.
     */
    private long expireTime;
    /**
     * 订单过期状态.
     */
    private int expireStatus;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getRemained() {
        return remained;
    }

    /**
     * Stored without any check, so a negative amount is kept as given.
     */
    public void setRemained(long remained) {
        this.remained = remained;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getExpireStatus() {
        return expireStatus;
    }

    /**
     * Stored without any check. A fresh object reads 0, which equals EFFECTIVE, until a status is
     * set.
     */
    public void setExpireStatus(int expireStatus) {
        this.expireStatus = expireStatus;
    }

    /**
     * 剩余额度过期状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExpireStatus {
    }
}
