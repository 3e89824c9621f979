/*
 * Stand-in for the HMS account entry com.huawei.hms.support.account.AccountAuthManager. There is one
 * local test account; nobody is signed in until a sign-in intent returns RESULT_OK with data, and
 * removeAccount signs it out. The state lives in this process only.
 */
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public final class AccountAuthManager {
    /**
     * Status code: the user must sign in through the sign-in intent.
     */
    public static final int SIGN_IN_REQUIRED = 2002;

    /**
     * Broadcast of HMS when the account is removed from the device.
     */
    public static final String ACTION_REMOVE_ACCOUNT = "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";

    /**
     * The local test account: an adult (age range not "2") with an access token.
     */
    private static final AuthAccount TEST_ACCOUNT = new AuthAccount("local-test-uid", "Test User", "",
            "local-test-access-token", "0");

    private static volatile AuthAccount sSignedIn;

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(activity);
    }

    /**
     * Reads the answer of the sign-in intent: data from the sign-in screen signs the test account in.
     */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null) {
            return Tasks.fromException(new ApiException(new Status(SIGN_IN_REQUIRED)));
        }
        sSignedIn = TEST_ACCOUNT;
        return Tasks.fromResult(TEST_ACCOUNT);
    }

    public static AuthAccount getSignedInAccount() {
        return sSignedIn;
    }

    /**
     * The user removes the account from the device: it is signed out and apps get the HMS broadcast
     * com.huawei.hwid.ACTION_REMOVE_ACCOUNT. Not part of the HMS SDK; tests call it in the user's place.
     */
    public static void removeAccount(Context context) {
        sSignedIn = null;
        context.sendBroadcast(new Intent(ACTION_REMOVE_ACCOUNT));
    }
}
