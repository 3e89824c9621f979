/*
 * Pages through consumed orders from the Repository for a list screen. loadFist resets the loading
 * state and fetches the page for token "0". loadMore fetches the next page with the token from the
 * previous response and does nothing once that token is null. Each page is appended to the list
 * already in mData, orders with status 1 are reconciled with the local recognize state, and
 * mLoading moves to START, COMPLETE or ERROR. loadFist does not clear mData; releaseConsumedList
 * does.
 */
package com.huawei.soundrecorder.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.soundrecorder.SoundRecordApplication;
import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.bean.ConsumedOrderInfo;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.model.local.RecognizeDao;
import com.huawei.soundrecorder.model.recognize.asr.RecognizeHelperAsr;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;

import java.util.List;
import java.util.Optional;

public class ConsumedListViewModel extends ViewModel {

    private MutableLiveData<String> mError = new MutableLiveData<>();
    private MutableLiveData<List<ConsumedOrderInfo>> mData = new MutableLiveData();
    private MutableLiveData<Integer> mLoading = new MutableLiveData<>();
    /**
     * Starts at "0" and becomes null after the last page, which turns loadMore into a no-op.
     */
    private String mContinuationToken = "0";
    private MutableLiveData<Event<ConsumedOrderInfo>> mShowSpeechTextEvent = new MutableLiveData<>();

    public LiveData<Boolean> isLogin() {
        return HmsHelper.getInstance().isLogin();
    }

    public LiveData<String> getError() {
        return mError;
    }

    public LiveData<List<ConsumedOrderInfo>> getConsumedOrders() {
        return mData;
    }

    public LiveData<Integer> getLoading() {
        return mLoading;
    }

    public LiveData<Event<ConsumedOrderInfo>> getShowSpeechTextEvent() {
        return mShowSpeechTextEvent;
    }

    public MutableLiveData<Boolean> getSupportSpeechData() {
        return SoundRecordApplication.getSupportSpeechData();
    }

    public void loadFist() {
        // Null marks loading as not started, before any LoadState value is published.
        mLoading.setValue(null);
        load("0");
    }

    public void loadMore() {
        Optional.ofNullable(mContinuationToken).ifPresent(this::load);
    }

    private void load(String continuationToken) {
        // reporting event
        HiAnalyticsReporter.reportStartConsumed();

        Repository.getInstance().getOrderList(continuationToken, (error, data) -> {
            if (error == HTTP_OK && data != null) {
                // reporting event
                HiAnalyticsReporter.reportQueryConsumedSuccess();
                // Later pages are added in place to the list already held and that same instance
                // is set again. On the first page the response's own list becomes that list.
                List<ConsumedOrderInfo> orderInfos = mData.getValue();
                if (orderInfos == null) {
                    orderInfos = data.getOrders();
                } else {
                    orderInfos.addAll(data.getOrders());
                }
                mContinuationToken = data.getContinuationToken();
                if (mContinuationToken == null) {
                    mLoading.setValue(LoadState.COMPLETE);
                } else {
                    mLoading.setValue(LoadState.START);
                }
                // Runs before mData is set, so observers receive the list with the updated
                // statuses.
                ensureOrders(orderInfos);
                mData.setValue(orderInfos);
            } else {
                mError.setValue("load. error: " + error);
                mLoading.setValue(LoadState.ERROR);
                // reporting event
                HiAnalyticsReporter.reportQueryConsumedFail(error);
            }
        });
    }

    private void ensureOrders(List<ConsumedOrderInfo> orders) {
        if (orders == null || orders.size() <= 0) {
            return;
        }
        // orders with status 1 get status 2 when the local state is 3, and status 3 when it is -1
        orders.parallelStream()
                .filter(consumedOrderInfo -> consumedOrderInfo != null
                        && consumedOrderInfo.getOrderStatus() == 1)
                .forEach(consumedOrderInfo -> {
                    // Runs on a parallel stream, so the DAO lookups and network updates for
                    // different orders may run on several threads at once.
                    int state = RecognizeDao.getInstance().loadStateByOrderId(consumedOrderInfo.getOrderId());
                    if (state == 3) {
                        resetOrderState(consumedOrderInfo, 2);
                    } else if (state == -1){
                        resetOrderState(consumedOrderInfo, 3);
                    } else {
                        // Any other local state leaves the order's status as it is.
                        HwLog.debug(TAG, "State is running do nothing.");
                    }
                });
    }

    /**
     * Changes the status locally and sends the same value to the network.
     */
    private void resetOrderState(ConsumedOrderInfo order, int state) {
        order.setOrderStatus(state);
        RecognizeHelperAsr.updateRequestStateToNet(order.getOrderId(), state);
        HwLog.info(TAG, "resetOrderState : " + order.getOrderName() + " state : " + state);
    }

    private static final String TAG = "ConsumedListViewModel";

    private static final int HTTP_OK = 0;

    /**
     * Values published in mLoading: START means more pages remain, COMPLETE means the last page
     * was loaded, and ERROR means the request failed.
     */
    private interface LoadState {
        int ERROR = -1;
        int START = 0;
        int COMPLETE = 1;
    }

    public void onShowSpeechText(ConsumedOrderInfo orderInfo) {
        if (orderInfo == null) {
            return;
        }
        mShowSpeechTextEvent.setValue(new Event<>(orderInfo));
    }

    /**
     * Clears the list in place and publishes it again, so observers see an empty list and the next
     * load appends into that same list.
     */
    public void releaseConsumedList() {
        if (mData == null) {
            return;
        }
        List<ConsumedOrderInfo> consumedOrderInfoList = mData.getValue();
        if (consumedOrderInfoList == null) {
            return;
        }
        consumedOrderInfoList.clear();
        mData.setValue(consumedOrderInfoList);
    }
}
