/*
 * Stand-in for the HMS in-app purchase class com.huawei.hms.iap.entity.InAppPurchaseData: reads the
 * purchase data JSON.
 */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String mOrderId;
    private final String mProductId;
    private final String mPurchaseToken;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        mOrderId = object.optString("orderId", null);
        mProductId = object.optString("productId", null);
        mPurchaseToken = object.optString("purchaseToken", null);
    }

    public String getOrderID() {
        return mOrderId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}
