/*
 * Keeps the app-wide signed-in account and drives in-app payment through HmsAgent. Sign-in results
 * pass through login into setHwAccount, which keeps the Account and a LiveData flag in step. While
 * signed in it also keeps a broadcast receiver registered, so an account-removal broadcast clears
 * both again. A payment builds its request from the order's Payment data, and handleResultCode
 * checks the raw purchase result and its signature before the caller's callback runs.
 * LiveData.setValue requires the main thread, so the first getInstance call and any sign-in result
 * that changes state must run there.
 */
package com.huawei.soundrecorder.model.hms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.voicetext.util.EncryptUtil;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.bean.Account;
import com.huawei.soundrecorder.model.bean.IapPayRequest;
import com.huawei.soundrecorder.model.bean.PayHandleResult;
import com.huawei.soundrecorder.model.bean.Payment;
import com.huawei.soundrecorder.model.bean.ProductInfo;
import com.huawei.soundrecorder.model.bean.ProductOrderInfo;
import com.huawei.soundrecorder.model.hms.pay.PaySignUtil;
import com.huawei.soundrecorder.model.hms.pay.handler.RepairPayHandler;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;

import java.util.Objects;

/**
 * HMS帮助类
 *
 */

public class HmsHelper {
    private static final String TAG = "HmsHelper";
    private static final String ACTION_REMOVE_ACCOUNT = "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";

    /**
     * Set to false in the constructor so observers never see null; afterwards only setHwAccount
     * changes it.
     */
    private MutableLiveData<Boolean> mIsSignIn = new MutableLiveData<>();
    private Account mAccount;

    private RemoveAccountReceiver mRemoveAccountReceiver;

    private HmsHelper() {
        HwLog.info(TAG, "HmsHelper");
        mIsSignIn.setValue(false);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that happen exactly once.
     */
    private static class SingletonHolder {
        private static final HmsHelper INSTANCE = new HmsHelper();
    }

    public static HmsHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 判断是否登录
     *
     * @return LiveData对象
     */
    public LiveData<Boolean> isLogin() {
        HwLog.info(TAG, "mIsSignIn = " + mIsSignIn.getValue());
        return mIsSignIn;
    }

    /**
     * 是否登录状态
     *
     * @return true or false
     */
    public boolean isLoginState() {
        // Reads mAccount directly without calling Account.isValid; it matches mIsSignIn because
        // setHwAccount updates both together.
        return mAccount != null;
    }

    /**
     * 获取账号信息
     *
     * @return account对象
     */
    public Account getAccount() {
        return mAccount;
    }

    /**
     * 登录
     *
     * @param forceLogin 是否强制登录
     * @param accountCallback 回调
     */
    public void login(boolean forceLogin, AccountCallback accountCallback) {
        HwLog.info(TAG, "login");
        // Reuses the cached account only when not forced and still valid; in this branch the
        // encrypted uid is saved only when a callback was supplied.
        if (!forceLogin && mAccount != null && mAccount.isValid()) {
            HwLog.info(TAG, "login account is still valid !");
            if (accountCallback != null) {
                accountCallback.onResult(0, mAccount);
                String encryptedUserId = EncryptUtil.getInstance().keystoreEncrypt(mAccount.getUid());
                PreferenceUtil.getInstance().saveEncryptedUid(encryptedUserId);
            }
            return;
        }
        HmsAgent.Hwid.signIn(forceLogin, (resultCode, result) -> {
            if (resultCode == 0 && result != null) {
                HwLog.info(TAG, "login successful");
                setHwAccount(new Account(result));
            } else if (resultCode == -1006) {
                HwLog.info(TAG, "login request repeated, please wait.");
            } else {
                HwLog.info(TAG, "login failed");
                // Other failures clear the account, which flips mIsSignIn to false and unregisters
                // the removal receiver if one was registered.
                setHwAccount(null);
                HiAnalyticsReporter.reportLoginFail(resultCode);
            }
            if (accountCallback != null) {
                // Runs after the update, so success delivers the new account and a failure
                // delivers null.
                accountCallback.onResult(resultCode, mAccount);
            }
        });
    }

    /**
     * 应用内支付
     *
     * @param productInfo 商品信息实体
     * @param productOrderInfo 商品订单实体
     *
     * @param callback 回调结构
     */
    public void pay(ProductInfo productInfo, ProductOrderInfo productOrderInfo, PayResultCallback callback) {
        HwLog.info(TAG, "pay");
        IapPayRequest iapPayRequest = createIapPayReq(productInfo, productOrderInfo);
        // The outer resultCode is ignored; only the PurchaseResultInfo's own return code decides
        // the outcome. The inner callback runs only for return code 0 with a public key available,
        // so a cancellation, a null result or any other code never reaches the caller.
        HmsAgent.Pay.pay(iapPayRequest, (resultCode, result) -> handlePayResult(productOrderInfo, result,
            (payResultCode, payHandleResult) -> {
                if (callback == null) {
                    return;
                }
                if (payResultCode == 0 && payHandleResult != null) {
                    callback.onResult(0, payHandleResult);
                } else if (payResultCode == 10) {
                    HwLog.error(TAG, "check pay sign failed, but pay successfully");
                    callback.onResult(payResultCode, payHandleResult);
                } else {
                    HwLog.error(TAG, "other pay error");
                    callback.onResult(payResultCode, payHandleResult);
                }
            }));
    }

    /**
     * 补单
     *
     * @param handler 回调
     */
    public void repairPurChaseOrder(RepairPayHandler handler) {
        // The handler receives the return code carried inside result rather than the outer
        // resultCode, so result is dereferenced here.
        HmsAgent.Pay.repairPurChaseOrder((resultCode, result) ->
            handler.onResult(result.getReturnCode(), result));
    }

    /**
     * Objects.equals also handles a null previous value. Observers and the receiver change only on
     * a real transition: for example, false followed by a successful sign-in gives true and one
     * registration, and a second success leaves both as they are.
     */
    private void setHwAccount(Account account) {
        mAccount = account;
        Boolean preSignInState = mIsSignIn.getValue();
        boolean currentSignInState = mAccount != null;
        HwLog.info(TAG, "setHwAccount. preSignInState=" + preSignInState + ", currentSignInState=" + currentSignInState);
        if (!Objects.equals(preSignInState, currentSignInState)) {
            mIsSignIn.setValue(currentSignInState);
            if (currentSignInState) {
                registerRemoveAccountReceiver();
            } else {
                unregisterRemoveAccountReceiver();
            }
        }
    }

    private void registerRemoveAccountReceiver() {
        // The null check stops a second registration while one receiver is already active.
        if (mRemoveAccountReceiver == null) {
            mRemoveAccountReceiver = new RemoveAccountReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_REMOVE_ACCOUNT);
            AppUtils.getApp().registerReceiver(mRemoveAccountReceiver, filter);
        }
    }

    private void unregisterRemoveAccountReceiver() {
        if (mRemoveAccountReceiver != null) {
            AppUtils.getApp().unregisterReceiver(mRemoveAccountReceiver);
            // Clearing the field lets the next sign-in register a new receiver.
            mRemoveAccountReceiver = null;
        }
    }

    /**
     * Every field except productId comes from orderInfo.getPayment(), which must be non-null;
     * productId comes from productInfo.
     */
    private IapPayRequest createIapPayReq(ProductInfo productInfo, ProductOrderInfo orderInfo) {
        IapPayRequest iapPayRequest = new IapPayRequest();
        iapPayRequest.setProductName(orderInfo.getPayment().getProductName());
        iapPayRequest.setProductDesc(orderInfo.getPayment().getProductDesc());
        iapPayRequest.setAmount(orderInfo.getPayment().getAmount());
        iapPayRequest.setProductId(productInfo.getProductId());
        iapPayRequest.setServiceCatalog(orderInfo.getPayment().getServiceCatalog());
        iapPayRequest.setCurrency(orderInfo.getPayment().getCurrency());
        iapPayRequest.setCountry(orderInfo.getPayment().getCountry());
        iapPayRequest.setSdkChannel(orderInfo.getPayment().getSdkChannel());
        return iapPayRequest;
    }

    private void handlePayResult(ProductOrderInfo productOrderInfo, PurchaseResultInfo result,
        PayResultCallback callback) {
        // A null result is only logged, so the caller's callback is never invoked.
        if (result != null) {
            handleResultCode(productOrderInfo, result, callback);
        } else {
            HwLog.error(TAG, "payment failure: PayResultInfo is null");
        }
    }

    private void handleResultCode(ProductOrderInfo productOrderInfo, PurchaseResultInfo result,
        PayResultCallback callback) {
        int payResultCode = result.getReturnCode();
        HwLog.info(TAG, "handlePayResult: payResultCode = " + payResultCode);
        switch (payResultCode) {
            // 60000 is logged as a user cancellation, and no callback follows.
            case 60000:
                HwLog.error(TAG, "payment failure: user cancelled" + result.getErrMsg());
                break;
            case 0:
                String purchaseData = result.getInAppPurchaseData();
                String dataSign = result.getInAppDataSignature();
                String base64PublicKey = PaySignUtil.getPublicKey();
                // Without a public key the signature cannot be checked, so this successful payment
                // ends here without a callback.
                if (base64PublicKey == null) {
                    HwLog.error(TAG, "publicKey is null");
                    break;
                }

                boolean doCheck = PaySignUtil.doNewCheck(purchaseData, dataSign, base64PublicKey);
                // The product id returned to the caller comes from the order's
                // getExtReserved().getPrdId(), not from the ProductInfo used to build the request.
                String productId = productOrderInfo.getPayment().getExtReserved().getPrdId();
                PayHandleResult payHandleResult = new PayHandleResult(purchaseData, productId);
                if (doCheck) {
                    HwLog.info(TAG, "pay successfully and verify sign success");
                    if (callback != null) {
                        callback.onResult(0, payHandleResult);
                    }
                } else {
                    HwLog.info(TAG, "pay successfully, but verify sign failed");
                    // 10: paid, but the signature check failed
                    if (callback != null) {
                        callback.onResult(10, payHandleResult);
                    }
                }
                break;
            default:
                // Other codes are reported with the order's request id, or with an empty string
                // when the payment or its request id is missing; no callback follows.
                Payment payment = productOrderInfo.getPayment();
                if (payment != null && payment.getRequestId() != null) {
                    HiAnalyticsReporter.reportPayException(payResultCode, payment.getRequestId());
                } else {
                    HiAnalyticsReporter.reportPayException(payResultCode, "");
                }
                HwLog.error(TAG, "payment failure, error message:" + result.getErrMsg());
                break;
        }
    }

    private class RemoveAccountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            HwLog.info(TAG, "RemoveAccountReceiver");
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_REMOVE_ACCOUNT.equals(action)) {
                // Clearing the account flips the state to false, which also unregisters this
                // receiver before the repository is cleared.
                setHwAccount(null);
                Repository.getInstance().clear();
            }
        }
    }
}
