/*
 * Holds one page of purchased orders together with the continuation token that tells whether
 * another page follows.
 */
package com.huawei.soundrecorder.model.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购订单列表
 */
public class ConsumedOrderList {
    /**
     * Starts as an empty list, so getOrders returns a list on a fresh object.
     */
    private List<ConsumedOrderInfo> orders = new ArrayList<>();
    /**
     * 分页标签
     */
    private String continuationToken;

    /**
     * 是否为最后一页
     *
     */
    public boolean isLastPage() {
        // A null or empty token both count as the last page, and any non-empty token means this is
        // not the last page.
        return TextUtils.isEmpty(continuationToken);
    }

    public List<ConsumedOrderInfo> getOrders() {
        return orders;
    }

    public void setOrders(List<ConsumedOrderInfo> orders) {
        this.orders = orders;
    }

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}
