/*
 * Stand-in for the HMS in-app purchase result com.huawei.hms.iap.entity.PurchaseIntentResult: the
 * status whose resolution starts the cashier.
 */
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status mStatus;

    public PurchaseIntentResult(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }
}
