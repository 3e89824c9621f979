package com.huawei.soundrecorder.model.hms;

import com.huawei.soundrecorder.model.CallbackResult;
import com.huawei.soundrecorder.model.bean.Account;

/**
 * 账号回调
 *
 */

public interface AccountCallback extends CallbackResult<Account> {
}
