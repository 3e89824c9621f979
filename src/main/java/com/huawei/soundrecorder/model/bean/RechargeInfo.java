/*
 * One recharge record shown in a grouped list: getGroup buckets it by the year and month of
 * createTime, and compareTo orders records newest first. It has only getters, so its fields come
 * from parsed data. status is tested against the three STATUS constants, and consumeType only
 * against ProductInfo.CONSUME_TYPE_FREE.
 */
package com.huawei.soundrecorder.model.bean;

import com.android.soundrecorder.util.TimeUtils;
import com.huawei.soundrecorder.ui.adapter.TextGroup;

/**
 * 充值（购买/领取）记录
 */
public class RechargeInfo implements TextGroup {
    /**
     * 充值状态：正常
     */
    public static final int STATUS_NORMAL = 0;

    /**
     * 充值状态：未完成
     */
    public static final int STATUS_UNFINISHED = 1;

    /**
     * 充值状态：已退款
     */
    public static final int STATUS_REFUND = 2;

    private String orderId;
    private String productId;
    private String productName;
    /**
     * 消耗类型：0-非免费，1-免费，2-赠送，3-激励
     */
    private int consumeType;
    /**
     * 价格，单位为百分之一
     */
    private long price;
    /**
     * 赠送时长的描述，没有赠送时为空
     */
    private String gift;
    /**
     * Compared with the STATUS constants; a refunded record (2) makes both isNormalStatus and
     * isUnFinishedStatus false.
     */
    private int status;
    /**
     * 创建时间（毫秒）
     */
    private long createTime;
    /**
     * 到期时间（毫秒）
     */
    private long productExpired;

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isFreeType() {
        return consumeType == ProductInfo.CONSUME_TYPE_FREE;
    }

    public long getPrice() {
        return price;
    }

    public String getGift() {
        return gift;
    }

    public boolean isNormalStatus() {
        return status == STATUS_NORMAL;
    }

    public boolean isUnFinishedStatus() {
        return status == STATUS_UNFINISHED;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getProductExpired() {
        return productExpired;
    }

    /**
     * Groups records by the year and month of creation.
     */
    @Override
    public String getGroup() {
        return TimeUtils.getYearAndMonth(createTime);
    }

    /**
     * Newer records sort first; records with equal createTime values compare as 0, as in
     * ConsumedOrderInfo.
     */
    @Override
    public int compareTo(Object o) {
        // equals is not overridden here, so this branch is taken only for the same instance.
        if (equals(o)) {
            return 0;
        } else if (!(o instanceof RechargeInfo)) {
            // A non-RechargeInfo argument, including null, returns -1, so this record is placed
            // before it.
            return -1;
        } else {
            // The arguments are swapped so a larger createTime comes first: this at 2000 and o at
            // 1000 gives compare(1000, 2000) = -1, placing this first.
            return Long.compare(((RechargeInfo) o).getCreateTime(), getCreateTime());
        }
    }
}
