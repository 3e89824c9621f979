/*
 * Binds the generic callback result type to OwnedPurchasesResult for owned-purchase callbacks.
 */
package com.huawei.soundrecorder.model.hms.pay.handler;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.soundrecorder.model.CallbackResult;

public interface RepairPayHandler extends CallbackResult<OwnedPurchasesResult> {
}
