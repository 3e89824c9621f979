/*
 * Declares the remote order operations: remaining balance, recharge history, task updates,
 * confirmation results, consumed orders and order status. Most calls report through a callback: a
 * CallbackResult when data comes back, or a CallbackCode when only a status code does.
 */
package com.huawei.soundrecorder.model.remote;

import com.huawei.soundrecorder.model.CallbackCode;
import com.huawei.soundrecorder.model.CallbackResult;
import com.huawei.soundrecorder.model.bean.Account;
import com.huawei.soundrecorder.model.bean.AddRemainRequestBean;
import com.huawei.soundrecorder.model.bean.ConfirmInfo;
import com.huawei.soundrecorder.model.bean.ConsumedOrderInfo;
import com.huawei.soundrecorder.model.bean.ConsumedOrderList;
import com.huawei.soundrecorder.model.bean.RechargeList;
import com.huawei.soundrecorder.model.bean.RemainList;
import com.huawei.soundrecorder.model.bean.UpdateTaskResult;

public interface OrderDataSource {
    void getRemain(Account account, CallbackResult<RemainList> callback);

    void getRechargeHistory(Account account, String conditionParams, CallbackResult<RechargeList> callback);

    void upadteTask(Account account, String orderNo, String taskNum, CallbackResult<UpdateTaskResult> callback);

    void getConfirmResult(Account account, CallbackResult<ConfirmInfo> callback);

    /**
     * The confirmation update and the order status change report only a result code, with no
     * returned data.
     */
    void updateConfirmResult(Account account, ConfirmInfo result, CallbackCode callbackCode);

    void getOrderList(Account account, String orderParam, CallbackResult<ConsumedOrderList> callback);

    void getOrderDetail(Account account, String origOrderId, CallbackResult<ConsumedOrderInfo> callback);

    void createConsumedOrder(Account account, String productNonConsumableId, long totalPrice, CallbackResult<ConsumedOrderInfo> callback);

    void updateOrderStatus(Account account, String orderId, int purchaseState, int purchaseType, CallbackCode callbackCode);

    /**
     * Takes just a request bean and no callback, so its outcome is not reported to the caller.
     */
    void addRemain(AddRemainRequestBean addRemainRequestBean);
}
