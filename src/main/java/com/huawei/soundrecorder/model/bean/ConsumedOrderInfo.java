/*
 * Describes one purchased transcription order: supplier, id, name, status, consumed and remaining
 * amounts, and creation and update times. As a TextGroup it supplies a year-and-month group label
 * derived from createTime, and it orders itself newest first by createTime. Equality stays Object
 * identity, so compareTo returns 0 for the same instance, and otherwise returns 0 only on a
 * createTime tie.
 */
package com.huawei.soundrecorder.model.bean;

import com.android.soundrecorder.util.TimeUtils;
import com.huawei.soundrecorder.ui.adapter.TextGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 已购订单信息
 *
 */
public class ConsumedOrderInfo implements TextGroup {
    /**
     * 订单状态：进行中
     */
    public static final int ORDER_STATUS_RUNNING = 1;

    /**
     * 订单状态：已完成
     */
    public static final int ORDER_STATUS_COMPLETED = 2;

    /**
     * 订单状态：已取消
     */
    public static final int ORDER_STATUS_CANCELED = 3;

    /**
     * voice云
     */
    public static final int SUPPLIER_CLOUD_VOICE = 0;
    /**
     * sougo云
     */
    public static final int SUPPLIER_CLOUD_SOUGO = 1;
    /**
     * mlkit云服务
     */
    public static final int SUPPLIER_CLOUD_MLKIT = 2;

    /**
     * 订单状态：已删除
     */
    public static final int ORDER_STATUS_DELETED = 4;

    /**
     * createTime is kept in seconds, while the value passed to TimeUtils.getYearAndMonth is scaled
     * by this factor into milliseconds.
     */
    private static final int SECONDS_TO_MILLS = 1000;

    /**
     * 供应商
     *
     */
    private int supplier;
    /**
     * xSTT服务订单ID（唯一识别号）
     */
    private String orderId;
    /**
     * 产品名称
     */
    private String orderName;
    /**
     * 订单状态
     */
    private int orderStatus;
    /**
     * 订单消耗量
     */
    private long consumed;
    /**
     * 订单剩余量
     */
    private long remained;
    /**
     * 订单创建时间，单位：秒
     */
    private long createTime;
    /**
     * 订单更新时间
     */
    private long updateTime;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public long getConsumed() {
        return consumed;
    }

    public long getRemained() {
        return remained;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setConsumed(long consumed) {
        this.consumed = consumed;
    }

    public void setRemained(long remained) {
        this.remained = remained;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getSupplier() {
        return supplier;
    }

    public void setSupplier(int supplier) {
        this.supplier = supplier;
    }

    /**
     * 供应商
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Supplier {
    }

    /**
     * 订单状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderStatus {
    }

    @Override
    public String getGroup() {
        // Scales seconds to milliseconds in long arithmetic before formatting. For example,
        // createTime 90 becomes 90000.
        return TimeUtils.getYearAndMonth(createTime * SECONDS_TO_MILLS);
    }

    @Override
    public int hashCode() {
        // Keeps Object identity hashing, which matches the identity equals below.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Uses reference equality, so two instances with the same orderId are still unequal here.
        return super.equals(obj);
    }

    /**
     * Because equals is identity, every distinct ConsumedOrderInfo reaches the createTime
     * comparison. For example, this.createTime 100 against another order's 200 gives
     * Long.compare(200, 100) = 1, placing this order after the newer one.
     */
    @Override
    public int compareTo(Object o) {
        // Returns 0 for the same instance. Any other type sorts as smaller.
        if (equals(o)) {
            return 0;
        } else if (!(o instanceof ConsumedOrderInfo)) {
            return -1;
        } else {
            // Sorts newer orders first. Orders with equal createTime values compare as 0.
            return Long.compare(((ConsumedOrderInfo) o).getCreateTime(), getCreateTime());
        }
    }
}
