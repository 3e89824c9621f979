/*
 * Binds the generic callback result type to PurchaseResultInfo for purchase callbacks.
 */
package com.huawei.soundrecorder.model.hms.pay.handler;

import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.soundrecorder.model.CallbackResult;

public interface PayHandler extends CallbackResult<PurchaseResultInfo> {
}
