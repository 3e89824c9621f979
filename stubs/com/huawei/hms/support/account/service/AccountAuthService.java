/*
 * Stand-in for the HMS account service com.huawei.hms.support.account.service.AccountAuthService.
 * Silent sign-in succeeds only after the user has signed in through the sign-in intent; until then
 * it fails with status 2002 (sign-in with UI needed).
 */
package com.huawei.hms.support.account.service;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthService {
    /**
     * Action of the sign-in screen; its RESULT_OK answer means the user signed in.
     */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.action.SIGN_IN";

    private final Context mContext;

    public AccountAuthService(Context context) {
        mContext = context;
    }

    public Task<AuthAccount> silentSignIn() {
        AuthAccount account = AccountAuthManager.getSignedInAccount();
        if (account == null) {
            return Tasks.fromException(new ApiException(new Status(AccountAuthManager.SIGN_IN_REQUIRED)));
        }
        return Tasks.fromResult(account);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(mContext.getPackageName());
    }
}
