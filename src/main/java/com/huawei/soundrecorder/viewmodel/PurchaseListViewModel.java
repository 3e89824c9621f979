/*
 * Loads recharge history page by page and exposes it through LiveData for the list, errors and
 * loading state. loadFist starts from token "0". Each successful page is appended to the current
 * list, and the returned continuation token is stored for loadMore. The loading value is 1 when no
 * more pages remain, 0 when more exist and -1 on failure, when an error message is also set.
 * releaseRecharges empties the list in place and republishes it.
 */
package com.huawei.soundrecorder.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.soundrecorder.SoundRecordApplication;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.bean.RechargeInfo;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;

import java.util.List;
import java.util.Optional;

public class PurchaseListViewModel extends ViewModel {
    private MutableLiveData<String> mError = new MutableLiveData<>();
    private MutableLiveData<List<RechargeInfo>> mData = new MutableLiveData<>();
    private MutableLiveData<Integer> mLoading = new MutableLiveData<>();
    /**
     * Starts at "0", so loadMore before loadFist requests the first page. It becomes null once the
     * server returns no further token.
     */
    private String mContinuationToken = "0";

    public LiveData<Boolean> isLogin() {
        return HmsHelper.getInstance().isLogin();
    }

    public LiveData<String> getError() {
        return mError;
    }

    public LiveData<List<RechargeInfo>> getRecharges() {
        return mData;
    }

    public LiveData<Integer> getLoading() {
        return mLoading;
    }

    public MutableLiveData<Boolean> getSupportSpeechData() {
        return SoundRecordApplication.getSupportSpeechData();
    }

    public void loadFist() {
        // Resetting to null clears any end-of-list or failure state from an earlier load.
        mLoading.setValue(null);
        load("0");
    }

    public void loadMore() {
        // Does nothing once the token is null, which stops paging after the last page.
        Optional.ofNullable(mContinuationToken).ifPresent(con -> load(con));
    }

    private void load(String continuationToken) {
        HiAnalyticsReporter.reportStartQueryPurchase();
        Repository.getInstance().getRechargeHistory(continuationToken, (rc, r) -> {
            if (rc == 0 && r != null) {
                HiAnalyticsReporter.reportQueryPurchaseSuccess();
                List<RechargeInfo> value = mData.getValue();
                // The first page's list is used as is. Later pages are appended to that same list
                // instance, and setValue below notifies observers of the grown list.
                if (value == null) {
                    value = r.getRechargeList();
                } else {
                    value.addAll(r.getRechargeList());
                }
                mContinuationToken = r.getContinuationToken();
                // Example: a page returned with a token gives loading 0 and lets loadMore
                // continue; a page returned with a null token gives loading 1.
                if (mContinuationToken == null) {
                    mLoading.setValue(1);
                } else {
                    mLoading.setValue(0);
                }
                mData.setValue(value);
            } else {
                // A non-zero code, or a zero code with no result, goes here. The stored token is
                // unchanged, so loadMore retries the same page.
                mError.setValue("getRechargeHistory. error: " + rc);
                mLoading.setValue(-1);
                HiAnalyticsReporter.reportQueryPurchaseFail(rc);
            }

        });
    }

    public void releaseRecharges() {
        if (mData == null) {
            return;
        }
        List<RechargeInfo> value = mData.getValue();
        if (value == null) {
            return;
        }
        // The list is cleared in place, and setValue republishes it so observers see an empty
        // list. A later successful load then appends to this same empty list.
        value.clear();
        mData.setValue(value);
    }
}
