/*
 * Remaining duration, a total in seconds plus per-product quotas; getTotal boxes the long, and
 * toString logs only the quota count, not the entries.
 */
package com.huawei.soundrecorder.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 剩余时长：总剩余时长（秒）和各商品的剩余额度
 */
public class RemainList {
    private long total;
    private List<RemainQuotaInfo> remains = new ArrayList<>();

    public Long getTotal() {
        return total;
    }

    public List<RemainQuotaInfo> getRemains() {
        return remains;
    }

    @Override
    public String toString() {
        return "RemainList{total=" + total + ", remains=" + remains.size() + '}';
    }
}
