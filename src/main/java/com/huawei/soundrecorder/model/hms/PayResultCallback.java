package com.huawei.soundrecorder.model.hms;

import com.huawei.soundrecorder.model.CallbackResult;
import com.huawei.soundrecorder.model.bean.PayHandleResult;

/**
 * 支付结果回调
 *
 */

public interface PayResultCallback extends CallbackResult<PayHandleResult> {
}
