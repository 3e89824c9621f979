/*
 * Drives one HMS IAP purchase at a time and reports its result to a PayHandler on the main thread.
 * pay stores the request and handler, and startToPay builds a purchase-with-price intent from that
 * request. The success listener stores the returned Status for HmsPayAgentActivity to resolve;
 * failures 60050 and 60055 instead store an agreement Status for the same activity. That activity
 * then calls onPayEnd or, after an agreement succeeds, startToPay again. repairPurChaseOrder
 * separately queries owned purchases and hands the result to a RepairPayHandler.
 */
package com.huawei.soundrecorder.model.hms.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.android.soundrecorder.common.ActivityStacker;
import com.android.soundrecorder.util.HwLog;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.soundrecorder.model.bean.IapPayRequest;
import com.huawei.soundrecorder.model.hms.common.CallbackResultRunnable;
import com.huawei.soundrecorder.model.hms.common.HmsAgentLog;
import com.huawei.soundrecorder.model.hms.common.StrUtils;
import com.huawei.soundrecorder.model.hms.pay.handler.PayHandler;
import com.huawei.soundrecorder.model.hms.pay.handler.RepairPayHandler;
import com.huawei.soundrecorder.util.AppExecutors;
import com.huawei.soundrecorder.util.UiUtils;

/**
 * Pay API built on HUAWEI IAP.
 */
public final class PayApi {
    private static final String TAG = "PayApi";
    /**
     * INST is Constant singleton.
     */
    public static final PayApi INST = new PayApi();

    /**
     * Price type sent with owned-purchase queries; startToPay sets the same value 0 as a literal.
     */
    private static final int PRICE_TYPE = 0;
    private static final int MAX_RETRY_TIMES = 1;
    /**
     * Set only by the purchase-intent success listener, read by HmsPayAgentActivity in onCreate,
     * and cleared by onPayEnd or resetPayStatus.
     */
    private Status statusForPay;
    /**
     * Set from the IapApiException status when intent creation fails with 60050 or 60055, for the
     * agent activity to resolve as an agreement.
     */
    private Status statusForAgreement;
    /**
     * Pending request; while non-null it blocks new pay calls, and startToPay re-reads it after an
     * agreement is accepted.
     */
    private IapPayRequest mIapPayReq;
    private PayHandler handler;
    /**
     * Kept in a field because the shared repair listener reads it when a result arrives. If
     * repairPurChaseOrder runs again before the first result, the results then reach the newer
     * handler.
     */
    private RepairPayHandler repairPayHandler;

    /**
     * The listeners are single instances shared by every startToPay call, so they act on the
     * current fields and keep no state of their own for each request.
     */
    private OnSuccessListener<PurchaseIntentResult> successListener = new OnSuccessListener<PurchaseIntentResult>() {

        @Override
        public void onSuccess(PurchaseIntentResult result) {
            HwLog.info(TAG, "createPurchaseIntentWithPrice onSuccess");
            if (result == null) {
                return;
            }
            Status status = result.getStatus();
            // The agent activity is started from whatever activity is on top when the result
            // arrives, and the fullscreen extra copies that activity's fullscreen state.
            Activity activity = ActivityStacker.getInstance().getTop();
            try {
                // Stored before the activity starts because HmsPayAgentActivity reads it in
                // onCreate.
                statusForPay = status;
                Intent intent = new Intent(activity, HmsPayAgentActivity.class);
                intent.putExtra("should_be_fullscreen",
                        UiUtils.isActivityFullScreen(activity));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                HmsAgentLog.error("start HmsPayAgentActivity ActivityNotFoundException");
                // Failing to start the agent activity ends the purchase as -1004 and clears the
                // stored status.
                PayApi.INST.onPayEnd(-1004, null);
            }
        }
    };
    private OnFailureListener failureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            HwLog.info(TAG, "createPurchaseIntentWithPrice onFailure");
            if (e instanceof IapApiException) {
                IapApiException apiException = (IapApiException) e;
                int returnCode = apiException.getStatusCode();
                // Only 60050 and 60055 continue the flow, through the agreement resolution; 60051,
                // other codes and exceptions that are not IapApiException are only logged and do
                // not call onPayEnd.
                switch (returnCode) {
                    case 60050:
                    case 60055:
                        statusForAgreement = apiException.getStatus();
                        try {
                            Activity activity = ActivityStacker.getInstance().getTop();
                            Intent intent = new Intent(activity, HmsPayAgentActivity.class);
                            intent.putExtra("should_be_fullscreen",
                                    UiUtils.isActivityFullScreen(activity));
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e1) {
                            HmsAgentLog.error("start HmsPayAgentActivity ActivityNotFoundException");
                            PayApi.INST.onPayEnd(-1004, null);
                        }
                        break;
                    case 60051:
                        HmsAgentLog.debug("pay fail with error code: ORDER_PRODUCT_OWNED");
                        break;
                    default:
                        HmsAgentLog.debug("pay fail with other code");
                        break;
                }
            }
        }
    };

    private PayApi() {
    }

    /**
     * This is the single exit of a purchase. It posts the result to the handler on the main thread
     * once, then clears the handler, both statuses and the request so that a new pay call can
     * start. With no handler set, it still clears that state.
     */
    void onPayEnd(int errCode, PurchaseResultInfo purchaseResultInfo) {

        HmsAgentLog.info("pay:callback=" + StrUtils.objDesc(handler) + " code=" + errCode + " resultInfo="
                + StrUtils.objDesc(purchaseResultInfo));
        if (handler != null) {
            AppExecutors.main()
                    .execute(new CallbackResultRunnable<>(handler, errCode, purchaseResultInfo));
            handler = null;
        }
        statusForPay = null;
        statusForAgreement = null;
        mIapPayReq = null;
    }

    /**
     * Starts a purchase for the given request.
     *
     * @param info IapPayRequest
     * @param payHandler PayHandler
     */
    public void pay(IapPayRequest info, PayHandler payHandler) {
        HmsAgentLog.info("pay:request=" + StrUtils.objDesc(info) + " handler=" + StrUtils.objDesc(payHandler));
        // A call made while a request is pending gets -1006 on its own handler, or nothing if that
        // handler is null; the pending request and handler are kept.
        if (this.mIapPayReq != null) {
            HmsAgentLog.error("pay:has already a pay to dispose");
            if (payHandler != null) {
                // Just won't block caller, so invoke it as an asynchronous calling
                AppExecutors.main()
                        .execute(new CallbackResultRunnable<>(payHandler, -1006, null));
            }
            return;
        }
        this.mIapPayReq = info;
        this.handler = payHandler;
        startToPay();
    }

    /**
     * Creates the purchase intent for the pending request.
     */
    public void startToPay() {
        // HmsPayAgentActivity also calls this after an agreement succeeds, reusing the stored
        // request; with no stored request, because it already ended or was reset, it does nothing.
        HwLog.info(TAG, "startToPay");
        if (mIapPayReq == null) {
            HwLog.info(TAG, "mIapPayReq is null");
            return;
        }
        String productName = mIapPayReq.getProductName();
        String productPrice = mIapPayReq.getAmount();
        String productId = mIapPayReq.getProductId();
        String serviceCatalog = mIapPayReq.getServiceCatalog();
        String sdkChannel = mIapPayReq.getSdkChannel();
        String currency = mIapPayReq.getCurrency();
        String country = mIapPayReq.getCountry();

        // Each request field is copied one to one into the IAP request, and the price type is
        // fixed at 0.
        PurchaseIntentWithPriceReq req = new PurchaseIntentWithPriceReq();
        req.setProductName(productName);
        req.setAmount(productPrice);
        req.setProductId(productId);
        req.setServiceCatalog(serviceCatalog);
        req.setSdkChannel(sdkChannel);
        req.setCurrency(currency);
        req.setCountry(country);
        req.setPriceType(0);

        // The IAP client is bound to the current top activity, and the asynchronous result goes to
        // the shared listeners.
        Iap.getIapClient(ActivityStacker.getInstance().getTop()).createPurchaseIntentWithPrice(req)
                .addOnSuccessListener(successListener).addOnFailureListener(failureListener);
    }

    public Status getWaitPayStatus() {
        HmsAgentLog.debug("getWaitPayStatus=" + StrUtils.objDesc(statusForPay));
        return statusForPay;
    }

    public Status getStatusForAgreement() {
        HmsAgentLog.debug("getStatusForAgreement=" + StrUtils.objDesc(statusForAgreement));
        return statusForAgreement;
    }

    /**
     * Clears all purchase state without notifying the handler, so a later result that reaches
     * onPayEnd is only logged.
     */
    public void resetPayStatus() {
        HmsAgentLog.info("resetPayStatus");
        statusForPay = null;
        statusForAgreement = null;
        mIapPayReq = null;
        handler = null;
    }

    /**
     * Queries owned purchases to repair orders.
     *
     * @param payHandler handler for the owned purchases result
     */
    public void repairPurChaseOrder(RepairPayHandler payHandler) {
        // Unlike pay, this method has no in-progress guard; every call sends a new query.
        repairPayHandler = payHandler;
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(PRICE_TYPE);
        Iap.getIapClient(ActivityStacker.getInstance().getTop()).obtainOwnedPurchases(req)
                .addOnSuccessListener(repairOrderOnSuccessListener).addOnFailureListener(repairOrderOnFailListener);
    }

    private OnSuccessListener<OwnedPurchasesResult> repairOrderOnSuccessListener =
            new OnSuccessListener<OwnedPurchasesResult>() {
                @Override
                public void onSuccess(OwnedPurchasesResult ownedPurchasesResult) {
                    // A null result is dropped and the repair handler is not called.
                    if (ownedPurchasesResult == null) {
                        return;
                    }
                    // The result's own return code is passed to the repair handler as the code,
                    // along with the full result.
                    repairPayHandler.onResult(ownedPurchasesResult.getReturnCode(), ownedPurchasesResult);
                }
            };

    /**
     * Failures are only logged, and the repair handler is not called for them.
     */
    private OnFailureListener repairOrderOnFailListener = (Exception exception) -> {
        if (exception instanceof IapApiException) {
            IapApiException apiException = (IapApiException) exception;
            Status status = apiException.getStatus();
            int returnCode = apiException.getStatusCode();
            HwLog.error(TAG, "repair oorder fail, status = " + status + ", returnCode = " + returnCode);
        } else {
            HwLog.error(TAG, "repair oorder fail with other reasons");
        }
    };
}
