/*
 * Hosts the interactive part of HMS account sign-in. SignInApi starts it when silent sign-in fails
 * with status 2002 and UI is allowed. It launches the sign-in intent from SignInApi's current
 * AccountAuthService. It then turns the returned Intent into a code and an account, and hands them
 * back through SignInApi.INST.onSignInActivityResult. Because it reads the service SignInApi built
 * in startSignIn, it must only be started from that flow.
 */
package com.huawei.soundrecorder.model.hms.hwid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.hms.common.HmsAgentLog;

/**
 * Activity that starts the sign-in UI and passes its result to SignInApi.
 */
public class HmsSignInAgentActivity extends Activity {

    /**
     * Ties the result in onActivityResult back to the intent started in onCreate; any other
     * request code is ignored.
     */
    private static final int REQUEST_SIGN_IN_LOGIN = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getmAuthService returns whatever service the last startSignIn built, so the intent
        // always belongs to the most recent attempt.
        Intent intent = SignInApi.INST.getmAuthService().getSignInIntent();
        intent.putExtra("signInParams", true);
        startActivityForResult(intent, REQUEST_SIGN_IN_LOGIN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.account_login);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SIGN_IN_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
                    // A null parsed task is the one case that asks for a retry: with shouldRetry
                    // true, SignInApi ignores the -1002 and restarts the silent flow with UI
                    // allowed.
                    if (authAccountTask == null) {
                        SignInApi.INST.onSignInActivityResult(-1002, null, true);
                    } else if (authAccountTask.isSuccessful()) {
                        AuthAccount authAccount = authAccountTask.getResult();
                        SignInApi.INST.onSignInActivityResult(0, authAccount, false);
                    } else {
                        Exception exception = authAccountTask.getException();
                        // An ApiException passes its own status code through; a missing or other
                        // exception collapses to -1005, as does a result code other than
                        // RESULT_OK.
                        if (exception != null && exception instanceof ApiException) {
                            int statusCode = ((ApiException) exception).getStatusCode();
                            HmsAgentLog.error("sign in failed : " + statusCode);
                            SignInApi.INST.onSignInActivityResult(statusCode, null, false);
                        } else {
                            HmsAgentLog.error("sign in failed : " + exception);
                            SignInApi.INST.onSignInActivityResult(-1005, null, false);
                        }
                    }
                } else {
                    SignInApi.INST.onSignInActivityResult(-1005, null, false);
                }
                break;
            default:
                HmsAgentLog.info("do nothing");
                // Returning here skips finish(), so only the sign-in request code closes this
                // activity.
                return;
        }
        finish();
    }
}
