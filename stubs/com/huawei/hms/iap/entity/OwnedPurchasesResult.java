/*
 * Stand-in for the HMS in-app purchase result com.huawei.hms.iap.entity.OwnedPurchasesResult: owned
 * purchases as JSON strings, with their signatures at the same index.
 */
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private final int mReturnCode;
    private final List<String> mInAppPurchaseDataList;
    private final List<String> mInAppSignature;

    public OwnedPurchasesResult(int returnCode, List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        mReturnCode = returnCode;
        mInAppPurchaseDataList = inAppPurchaseDataList;
        mInAppSignature = inAppSignature;
    }

    public int getReturnCode() {
        return mReturnCode;
    }

    public List<String> getInAppPurchaseDataList() {
        return mInAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return mInAppSignature;
    }
}
