/*
 * Stand-in for the HMS account class com.huawei.hms.support.account.request.AccountAuthParams: what a
 * sign-in asks for. The local test account always carries uid, tokens and age range, so it holds nothing.
 */
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();

    AccountAuthParams() {
    }
}
