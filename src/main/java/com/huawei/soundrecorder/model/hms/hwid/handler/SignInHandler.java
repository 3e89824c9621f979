package com.huawei.soundrecorder.model.hms.hwid.handler;

import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.soundrecorder.model.CallbackResult;

/**
 * Callback for sign-in results.
 */
public interface SignInHandler extends CallbackResult<AuthAccount> {
}
