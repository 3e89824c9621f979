/*
 * Purchase records together with a continuationToken, the same field the purchase history request
 * carries; purchases starts as an empty list.
 */
package com.huawei.soundrecorder.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买记录列表
 */
public class PurchaseList {
    private List<PurchaseInfo> purchases = new ArrayList<>();
    private String continuationToken;

    public List<PurchaseInfo> getPurchases() {
        return purchases;
    }

    public String getContinuationToken() {
        return continuationToken;
    }
}
