/*
 * Reads the order id and purchase token from the purchase-data JSON once, in the constructor, and
 * exposes all three values read-only.
 */
package com.huawei.soundrecorder.model.bean;

import com.android.soundrecorder.util.HwLog;
import com.huawei.hms.iap.entity.InAppPurchaseData;

import org.json.JSONException;

/**
 * 支付结果：订单号和购买凭证取自IAP返回的购买数据，商品ID取自下单时的extReserved
 */
public class PayHandleResult {
    private static final String TAG = "PayHandleResult";

    private String orderId;
    private String purchaseToken;
    private final String productId;

    public PayHandleResult(String purchaseData, String productId) {
        this.productId = productId;
        // Null purchase data leaves orderId and purchaseToken null, while productId is still set.
        if (purchaseData == null) {
            return;
        }
        try {
            InAppPurchaseData data = new InAppPurchaseData(purchaseData);
            orderId = data.getOrderID();
            purchaseToken = data.getPurchaseToken();
        } catch (JSONException e) {
            HwLog.error(TAG, "purchase data is not valid json");
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }
}
