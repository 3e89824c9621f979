/*
 * Stand-in for the HMS in-app purchase client com.huawei.hms.iap.IapClient: billing that answers
 * unpaid. A purchase intent is created, but its result is "cancelled" (60000) and nothing is owned.
 * Only test code may switch it to paid (sPaid); then a purchase ends with code 0 and is owned.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class IapClient {
    /**
     * Action of the cashier screen started through the purchase intent's status.
     */
    public static final String ACTION_PAY = "com.huawei.hms.iap.action.PAY";

    private static final int ORDER_STATE_SUCCESS = 0;
    private static final int ORDER_STATE_CANCEL = 60000;

    /**
     * Test-only switch to paid billing; no main code sets it.
     */
    static boolean sPaid;

    private static final List<String> OWNED = new ArrayList<>();

    private static String sPendingProductId;

    private final Activity mActivity;

    IapClient(Activity activity) {
        mActivity = activity;
    }

    /**
     * The purchase data (JSON) of every paid purchase this billing issued, oldest first. The order server stand-in
     * reads it to accept only purchase tokens issued here; it is not part of the IAP SDK.
     */
    public static List<String> paidPurchases() {
        synchronized (OWNED) {
            return new ArrayList<>(OWNED);
        }
    }

    public Task<PurchaseIntentResult> createPurchaseIntentWithPrice(PurchaseIntentWithPriceReq req) {
        sPendingProductId = req.getProductId();
        Intent cashier = new Intent(ACTION_PAY).setPackage(mActivity == null ? null : mActivity.getPackageName());
        return Tasks.fromResult(new PurchaseIntentResult(new Status(0, "", cashier)));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        synchronized (OWNED) {
            List<String> data = new ArrayList<>(OWNED);
            return Tasks.fromResult(new OwnedPurchasesResult(0, data, new ArrayList<>(Collections.nCopies(data.size(), ""))));
        }
    }

    /**
     * The answer of the cashier screen: cancelled, unless test code switched billing to paid.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (!sPaid || sPendingProductId == null) {
            return new PurchaseResultInfo(ORDER_STATE_CANCEL, "cancelled", null, null);
        }
        String purchase;
        try {
            purchase = new JSONObject().put("orderId", UUID.randomUUID().toString())
                    .put("productId", sPendingProductId)
                    .put("purchaseToken", UUID.randomUUID().toString()).toString();
        } catch (JSONException e) {
            return new PurchaseResultInfo(-1, e.getMessage(), null, null);
        }
        sPendingProductId = null;
        synchronized (OWNED) {
            OWNED.add(purchase);
        }
        // There is no signing key, so the signature is empty and no signature check can pass.
        return new PurchaseResultInfo(ORDER_STATE_SUCCESS, "", purchase, "");
    }
}
