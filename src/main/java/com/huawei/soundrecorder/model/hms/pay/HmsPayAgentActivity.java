/*
 * Carries out the UI step of a PayApi purchase. On creation it reads the pending pay or agreement
 * Status that PayApi stored and starts that status's resolution, preferring pay when both are set.
 * The outcome comes back through onActivityResult. A pay result is parsed into PurchaseResultInfo
 * and reported with PayApi.INST.onPayEnd. An agreement result either restarts the purchase through
 * startToPay or ends it with -2000.
 */
package com.huawei.soundrecorder.model.hms.pay;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.huawei.soundrecorder.model.hms.common.BaseAgentActivity;
import com.huawei.soundrecorder.model.hms.common.HmsAgentLog;
import com.huawei.soundrecorder.model.hms.common.StrUtils;

/**
 * Activity that resolves the pay and agreement statuses of PayApi.
 */
public class HmsPayAgentActivity extends BaseAgentActivity {
    /**
     * These request codes route onActivityResult to the pay handler or the agreement handler; any
     * other code is only logged.
     */
    private static final int REQUEST_PAY = 2000;
    private static final int REQUEST_AGREEMENT = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HmsAgentLog.debug("onCreate");
        Status statusForPay = PayApi.INST.getWaitPayStatus();
        Status statusForAgreement = PayApi.INST.getStatusForAgreement();
        // Pay takes precedence: if statusForPay can be resolved, any agreement status is ignored
        // by this activity.
        if (statusForPay != null && statusForPay.hasResolution()) {
            try {
                HmsAgentLog.debug("start pay:statusForPay=" + StrUtils.objDesc(statusForPay));
                statusForPay.startResolutionForResult(this, REQUEST_PAY);
            } catch (IntentSender.SendIntentException exp) {
                HmsAgentLog.error("start activity error:" + String.valueOf(exp.getClass()));
                // A resolution that cannot be launched ends the purchase with -1004, and onPayEnd
                // also clears both stored statuses and the pending request.
                PayApi.INST.onPayEnd(-1004, null);
                finish();
            }
        } else if (statusForAgreement != null && statusForAgreement.hasResolution()) {
            try {
                statusForAgreement.startResolutionForResult(this, REQUEST_AGREEMENT);
            } catch (IntentSender.SendIntentException e) {
                HmsAgentLog.error("startResolutionForResult SendIntentException");
            }
        } else {
            HmsAgentLog.error("statusForPay or statusForAgreement is null");
            // With nothing to resolve, the activity closes without reporting anything to PayApi.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY) {
            handleRequestPay(data);
        } else if (requestCode == REQUEST_AGREEMENT) {
            handleAgreementPay(data);
        } else {
            HmsAgentLog.debug("onActivityResult with unknown requestCode: " + requestCode);
        }
    }

    private void handleRequestPay(Intent data) {
        // With a null Intent, nothing is reported to PayApi and this activity is not finished.
        if (data == null) {
            HmsAgentLog.debug("handleRequestPay data is null");
        } else {
            // Maps return codes to onPayEnd: -1, 60000 and 60051 pass through with no result info,
            // 0 passes the info, and any other code becomes -2000 with the info attached.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            switch (purchaseResultInfo.getReturnCode()) {
                case -1:
                    HmsAgentLog.debug("handleRequestPay ORDER_STATE_FAILED");
                    PayApi.INST.onPayEnd(-1, null);
                    break;
                case 0:
                    HmsAgentLog.debug("handleRequestPay ORDER_STATE_SUCCESS");
                    PayApi.INST.onPayEnd(0, purchaseResultInfo);
                    break;
                case 60000:
                    HmsAgentLog.debug("handleRequestPay ORDER_STATE_CANCEL");
                    PayApi.INST.onPayEnd(60000, null);
                    break;
                case 60051:
                    HmsAgentLog.debug("handleRequestPay ORDER_PRODUCT_OWNED");
                    PayApi.INST.onPayEnd(60051, null);
                    break;
                default:
                    PayApi.INST.onPayEnd(-2000, purchaseResultInfo);
                    HmsAgentLog.debug("handleRequestPay default");
                    break;
            }
            finish();
        }
    }

    private void handleAgreementPay(Intent data) {
        // A zero code means the agreement step succeeded, so startToPay rebuilds the purchase
        // intent from the still-pending request. onPayEnd is not called, so the handler stays
        // pending for that second attempt.
        int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
        if (returnCode == 0) {
            PayApi.INST.startToPay();
            finish();
        } else {
            HmsAgentLog.info("handleAgreementPay returnCode is not OrderStatusCode.ORDER_STATE_SUCCESS");
            // Any non-zero agreement code ends the purchase as -2000 without result info.
            PayApi.INST.onPayEnd(-2000, null);
            finish();
        }
    }
}
