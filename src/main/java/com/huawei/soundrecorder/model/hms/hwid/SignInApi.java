/*
 * Runs one HMS account sign-in at a time and reports the outcome to a single SignInHandler on the
 * main thread. signIn stores the handler, then startSignIn builds auth params and a service
 * against the top activity and tries silentSignIn. Success goes through disposeNewSignInResult. On
 * failure, statuses 2005 and 2009 retry once, status 2002 with UI allowed hands off to
 * HmsSignInAgentActivity, and any other status ends the flow with that status code. The activity
 * reports back through onSignInActivityResult, and onSignInResult delivers the result, clears the
 * handler and resets the retry budget.
 */
package com.huawei.soundrecorder.model.hms.hwid;

import android.app.Activity;
import android.content.Intent;

import com.android.soundrecorder.common.ActivityStacker;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.soundrecorder.model.hms.common.CallbackResultRunnable;
import com.huawei.soundrecorder.model.hms.common.HmsAgentLog;
import com.huawei.soundrecorder.model.hms.common.StrUtils;
import com.huawei.soundrecorder.model.hms.hwid.handler.SignInHandler;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.AppExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * This is Hwid interface.
 */
public final class SignInApi {

    /**
     * INST. for get SignInApi singleton object.
     */
    public static final SignInApi INST = new SignInApi();

    /**
     * With a value of 1, the first 2005 or 2009 failure restarts silent sign-in and a second such
     * failure is reported as its status code.
     */
    private static final int MAX_RETRY_TIMES = 1;

    /**
     * Pending caller; non-null means a sign-in is in progress, and signIn rejects new requests
     * with -1006 until onSignInResult or resetLoginStatus clears it.
     */
    private SignInHandler handler;

    /**
     * Remaining silent retries for the current sign-in; signIn and every onSignInResult reset it
     * to MAX_RETRY_TIMES.
     */
    private int retryTimes = MAX_RETRY_TIMES;

    private void disposeNewSignInResult(AuthAccount result) {
        HmsAgentLog.error("disposeNewSignInResult");
        // A null success result is reported as -1002 instead of being passed on as a successful
        // sign-in.
        if (result == null) {
            HmsAgentLog.error("result is null");
            onSignInResult(-1002, null);
            return;
        }
        onSignInResult(0, result);
    }

    /**
     * Called by HmsSignInAgentActivity. When shouldRetry is set, errCode and authAccount are
     * dropped and the silent flow restarts with UI allowed; retryTimes is not reset here.
     */
    void onSignInActivityResult(int errCode, AuthAccount authAccount, boolean shouldRetry) {
        if (shouldRetry) {
            startSignIn(true);
        } else {
            onSignInResult(errCode, authAccount);
        }
    }

    /**
     * Rebuilt on every startSignIn call, including retries, and read by HmsSignInAgentActivity to
     * get the sign-in intent.
     */
    private AccountAuthService mAuthService;

    private AccountAuthParams mAuthParam;

    /**
     * getmAuthService inteface.
     *
     * @return AccountAuthService mAuthService
     */
    AccountAuthService getmAuthService() {
        return mAuthService;
    }

    private void onSignInResult(int errorCode, AuthAccount authAccount) {
        HmsAgentLog.info("checkSignIn:callback=" + StrUtils.objDesc(handler) + " code=" + errorCode);
        // With no handler, because it was already delivered or was cleared by resetLoginStatus,
        // the result is only logged. The runnable is built with the handler before the field is
        // cleared, so it can deliver only once.
        if (handler != null) {
            // the handler is invoked on the main thread
            AppExecutors.main()
                    .execute(new CallbackResultRunnable<>(handler, errorCode, authAccount));
            HmsAgentLog.info("abc handler != null");
            handler = null;
        }
        retryTimes = MAX_RETRY_TIMES;
    }

    /**
     * This is Hwid sign inteface.
     *
     * @param isShowUi true or false
     * @param handler SignInHandler
     */
    public void signIn(boolean isShowUi, SignInHandler handler) {
        HmsAgentLog.info("checkSignIn:handler=" + StrUtils.objDesc(handler));
        // The -1006 rejection goes only to the new handler; the pending handler and its sign-in
        // continue untouched.
        if (this.handler != null) {
            HmsAgentLog.error("has already a signIn to dispose");
            // Reject the new request while one is still pending
            AppExecutors.main()
                    .execute(new CallbackResultRunnable<>(handler, -1006, null));
            return;
        }
        this.handler = handler;
        retryTimes = MAX_RETRY_TIMES;
        startSignIn(isShowUi);
    }

    private void startSignIn(boolean isShowUi) {
        HmsAgentLog.error("startSignIn: " + isShowUi);
        // The auth service needs an activity, so with none on the stack the sign-in ends with
        // -1001.
        Activity activity = ActivityStacker.getInstance().getTop();
        if (activity == null) {
            HmsAgentLog.error("activity is null");
            onSignInResult(-1001, null);
            return;
        }

        List<Scope> scopeList = new ArrayList<>();
        scopeList.add(new Scope("https://www.huawei.com/auth/account/age.range"));
        // Adds ID token, access token, authorization code, UID and one extra scope on top of the
        // default request parameters.
        mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken()
                .setAccessToken()
                .setAuthorizationCode()
                .setUid()
                .setScopeList(scopeList).createParams();
        mAuthService = AccountAuthManager.getService(activity, mAuthParam);

        // Silent sign-in is always tried first, even when isShowUi is true; the UI activity is
        // launched only if this fails with status 2002.
        Task<AuthAccount> task = mAuthService.silentSignIn();
        task.addOnSuccessListener((AuthAccount result) -> disposeNewSignInResult(result));
        task.addOnFailureListener((Exception e) -> {
            HmsAgentLog.error("addOnFailureListener");
            if (e instanceof ApiException) {
                int statusCode = ((ApiException) e).getStatusCode();
                // Example: a first 2005 failure sees retryTimes 1, lowers it to 0 and restarts
                // with the same isShowUi; a second 2005 fails this test and ends with code 2005.
                if ((statusCode == 2005 || statusCode == 2009) && retryTimes > 0) {
                    retryTimes--;
                    startSignIn(isShowUi);
                    return;
                }
                // Status 2002 with UI allowed does not end the flow here; the handler stays
                // pending until HmsSignInAgentActivity reports back. With isShowUi false, 2002 is
                // reported like any other status.
                if (statusCode == 2002 && isShowUi) {
                    if (activity == null) {
                        HmsAgentLog.error("activity is null");
                        onSignInResult(-1001, null);
                        return;
                    }
                    Intent intent = new Intent(activity, HmsSignInAgentActivity.class);
                    ActivityUtils.startActivity(activity, intent);
                } else {
                    onSignInResult(statusCode, null);
                }
            } else {
                // A failure that is not an ApiException carries no status code, so it maps to
                // -1002.
                onSignInResult(-1002, null);
            }
        });
    }

    /**
     * Clears the pending sign-in handler.
     */
    public void resetLoginStatus() {
        // Only drops the handler: a sign-in already running still completes but its result is only
        // logged, and retryTimes is left as it is.
        handler = null;
    }
}
