package com.huawei.soundrecorder.model.bean;

/**
 * 华为订单服务器返回的一笔购买记录
 */
public class PurchaseInfo {
    /**
     * 购买状态：已支付
     */
    public static final int PURCHASE_STATE_BOUGHT = 0;

    private String orderId;
    private String productId;
    /**
     * 购买状态：0-已支付，其他-未完成或已退款
     */
    private int purchaseState = -1;
    /**
     * 是否已为该笔购买增加过剩余时长
     */
    private boolean resumed;

    /**
     * Paid, but no remain has been credited for it yet.
     */
    public boolean isBoughtButNotResumed() {
        return purchaseState == PURCHASE_STATE_BOUGHT && !resumed;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
}
