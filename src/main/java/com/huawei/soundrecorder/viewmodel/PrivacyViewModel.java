/*
 * View model for the privacy flow. It exposes the shared network-state LiveData, passes sign-in to
 * the HMS helper, and turns the remote privacy disagree result into a simple success flag for the
 * caller's callback.
 */
package com.huawei.soundrecorder.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.model.CallbackResult;
import com.huawei.soundrecorder.model.bean.Account;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.privacy.RemotePrivacyHelper;

import java.util.function.Consumer;

public class PrivacyViewModel extends ViewModel {
    private final MediatorLiveData<Account> mAccount = new MediatorLiveData<>();
    private final MutableLiveData<String> mError = new MutableLiveData<>();

    /**
     * Returns the process-wide NetworkState singleton, so every caller observes the same network
     * value.
     */
    public LiveData<Integer> getNetworkState() {
        return NetworkState.getInstance();
    }

    public void login(boolean forceLogin, CallbackResult<Account> consumer) {
        HwLog.info("PrivacyViewModel", "login");
        // The caller's onResult is passed through as the callback, so the account result reaches
        // the caller unchanged.
        HmsHelper.getInstance().login(forceLogin, consumer::onResult);
    }

    public void disagree(Account account, Consumer<Boolean> consumer) {
        // Success means a non-null result with error code 0; a null result or any other code gives
        // false. With a null consumer the result is only logged.
        RemotePrivacyHelper.disagree(account, r -> {
            HwLog.info("PrivacyViewModel", "disagree: result = " + (r != null ? r.getErrorCode() : "null"));
            if (consumer != null) {
                consumer.accept(r != null && r.getErrorCode() == 0);
            }
        });
    }

}
