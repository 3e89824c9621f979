/*
 * Holds one page of recharge records and the continuation token that tells whether more pages
 * follow.
 */
package com.huawei.soundrecorder.model.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值信息列表
 *
 */
public class RechargeList {
    /**
     * Starts empty, so a fresh object already has a list to read.
     */
    private List<RechargeInfo> rechargeList = new ArrayList<>();
    private String continuationToken;

    public boolean isLastPage() {
        // A null or empty token marks the last page.
        return TextUtils.isEmpty(continuationToken);
    }

    public List<RechargeInfo> getRechargeList() {
        return rechargeList;
    }

    public void setRechargeList(List<RechargeInfo> rechargeList) {
        this.rechargeList = rechargeList;
    }

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}
