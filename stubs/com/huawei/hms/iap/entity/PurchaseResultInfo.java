/*
 * Stand-in for the HMS in-app purchase result com.huawei.hms.iap.entity.PurchaseResultInfo.
 */
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int mReturnCode;
    private final String mErrMsg;
    private final String mInAppPurchaseData;
    private final String mInAppDataSignature;

    public PurchaseResultInfo(int returnCode, String errMsg, String inAppPurchaseData, String inAppDataSignature) {
        mReturnCode = returnCode;
        mErrMsg = errMsg;
        mInAppPurchaseData = inAppPurchaseData;
        mInAppDataSignature = inAppDataSignature;
    }

    public int getReturnCode() {
        return mReturnCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    public String getInAppPurchaseData() {
        return mInAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return mInAppDataSignature;
    }
}
