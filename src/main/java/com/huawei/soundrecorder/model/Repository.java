/*
 * Central access point for the app's account-bound network calls and for the locally stored speech
 * recognition requests, built as one lazily created instance. Most network methods first ask
 * HmsHelper to log in. On a non-SUCCESS code or a null account they report that code to the
 * caller's callback, with a null result where the callback takes one. Otherwise they hand the
 * account to NetDataSource, which answers through the same callback. Three calls take the account
 * from the caller and skip login, while the banner, advert and activity queries fall back to
 * requests without an account instead of failing. getRemain and getProductList also publish
 * results into LiveData fields that observers read and that clear resets, while the database
 * methods forward to DatabaseDataSource and keep each file's speech flag in
 * NormalRecorderDatabaseHelper in step with request state.
 */
package com.huawei.soundrecorder.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.Constant;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.TimeUtils;
import com.huawei.soundrecorder.model.bean.Account;
import com.huawei.soundrecorder.model.bean.ActivityChangeInfo;
import com.huawei.soundrecorder.model.bean.AddRemainRequestBean;
import com.huawei.soundrecorder.model.bean.BannerList;
import com.huawei.soundrecorder.model.bean.ConfirmInfo;
import com.huawei.soundrecorder.model.bean.ConsumedOrderInfo;
import com.huawei.soundrecorder.model.bean.ConsumedOrderList;
import com.huawei.soundrecorder.model.bean.ProductInfo;
import com.huawei.soundrecorder.model.bean.ProductList;
import com.huawei.soundrecorder.model.bean.ProductOrderInfo;
import com.huawei.soundrecorder.model.bean.PurchaseList;
import com.huawei.soundrecorder.model.bean.RechargeList;
import com.huawei.soundrecorder.model.bean.RecognizeRequest;
import com.huawei.soundrecorder.model.bean.RemainList;
import com.huawei.soundrecorder.model.bean.RemainQuotaInfo;
import com.huawei.soundrecorder.model.bean.SpeechText;
import com.huawei.soundrecorder.model.bean.UpdateTaskResult;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.model.local.DatabaseDataSource;
import com.huawei.soundrecorder.model.remote.NetDataSource;
import com.huawei.soundrecorder.model.remote.connect.bean.PaySignRequestBean;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class Repository {
    private static final String TAG = "Repository";

    /**
     * Page token meaning the first page; both product list paths pass it, so this class only ever
     * requests the first page of products.
     */
    private static final String FIRST_CONTINUATION_TOKEN = "0";

    /**
     * Total remaining time taken from remainList.getTotal; a successful getRemain updates it and
     * clear sets it to null.
     */
    private final MutableLiveData<Long> mRemainTime = new MutableLiveData<>();
    /**
     * Formatted sum of the quota that falls inside the 30-day window; it holds "0" when nothing
     * qualifies and is written only when the new text differs.
     */
    private final MutableLiveData<String> mRemainMature = new MutableLiveData<>();
    /**
     * Products grouped by price type and replaced as a whole on each successful product load; an
     * empty map means the server sent no product list.
     */
    private MutableLiveData<Map<Integer, List<ProductInfo>>> mProducts = new MutableLiveData<>();

    private NetDataSource mNetDataSource;
    private DatabaseDataSource mDatabaseDataSource;

    /**
     * The constructor is private, so instances come only from SingletonHolder, and both data
     * sources live as long as the singleton.
     */
    private Repository() {
        mNetDataSource = new NetDataSource();
        mDatabaseDataSource = new DatabaseDataSource();
    }

    public static Repository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 创建已售订单
     * @param productId 商品 id
     * @param duration 语音转写时长
     * @param result 接口调用结果回调
     */
    public void createConsumedOrder(String productId, long duration,
                                    CallbackResult<ConsumedOrderInfo> result) {
        HwLog.info(TAG, "createOrder");
        HiAnalyticsReporter.reportTimeSufficient();
        // This login passes true, whereas the read-only queries pass false; on any non-SUCCESS
        // code or a null account the caller gets that code with a null result, and no order
        // request is sent.
        HmsHelper.getInstance().login(true, (resultCode, account) -> {
            if (resultCode != ResultCode.SUCCESS || account == null) {
                if (result != null) {
                    result.onResult(resultCode, null);
                }
                return;
            }
            mNetDataSource.createConsumedOrder(account, productId, duration, result);
        });
    }

    /**
     * 更新语音转写任务
     * @param taskId 任务 id
     * @param result 接口调用结果回调
     */
    public void updateTask(String taskId, String taskData, CallbackResult<UpdateTaskResult> result) {
        HwLog.info(TAG, "createOrder");
        HmsHelper.getInstance().login(true, (resultCode, account) -> {
            if (resultCode != ResultCode.SUCCESS || account == null) {
                if (result != null) {
                    result.onResult(resultCode, null);
                }
                return;
            }
            mNetDataSource.upadteTask(account, taskId, taskData, result);
        });
    }

    /**
     * 分页获取消费记录列表
     * 分页调用时，需要自己传入继续分页标记
     * @param continuationToken 继续分页标记
     * @param result 接口调用结果回调
     */
    public void getOrderList(String continuationToken, CallbackResult<ConsumedOrderList> result) {
        HwLog.info(TAG, "getOrderList");
        // The caller owns paging: the continuationToken it supplies is passed through unchanged,
        // and this class keeps no paging state.
        HmsHelper.getInstance().login(false, (resultCode, account) -> {
            if (resultCode != ResultCode.SUCCESS || account == null) {
                if (result != null) {
                    result.onResult(resultCode, null);
                }
                return;
            }
            mNetDataSource.getOrderList(account, continuationToken, result);
        });
    }

    /**
     * 获取消费记录详情
     * @param orderId 订单 id
     * @param result 调用接口结果回调
     */
    public void getOrderDetail(String orderId, CallbackResult<ConsumedOrderInfo> result) {
        HwLog.info(TAG, "getOrderDetail");
        HmsHelper.getInstance().login(false, (resultCode, account) -> {
            if (resultCode != ResultCode.SUCCESS || account == null) {
                if (result != null) {
                    result.onResult(resultCode, null);
                }
                return;
            }
            mNetDataSource.getOrderDetail(account, orderId, result);
        });
    }

    /**
     * 更新订单状态
     * @param orderId 订单 id
     * @param oldState 修改前的状态
     * @param newState 修改后的状态
     * @param result 调用接口结果回调
     */
    public void updateOrderStatus(String orderId, int oldState, int newState, CallbackCode result) {
        HwLog.info(TAG, "updateOrderStatus");
        HmsHelper.getInstance().login(false, (resultCode, account) -> {
            if (resultCode != ResultCode.SUCCESS || account == null) {
                if (result != null) {
                    result.onResult(resultCode);
                }
                return;
            }
            mNetDataSource.updateOrderStatus(account, orderId, oldState, newState, result);
        });
    }

    /**
     * 查询剩余时长，会刷新剩余时长LiveData
     * @param result 调用接口结果回调
     */
    public void getRemain(CallbackResult<RemainList> result) {
        HwLog.info(TAG, "getRemain");
        HmsHelper.getInstance().login(false, (resultCode, account) -> {
            if (resultCode != ResultCode.SUCCESS || account == null) {
                if (result != null) {
                    result.onResult(resultCode, null);
                }
                return;
            }
            // LiveData is touched only on SUCCESS with a non-null list, but the caller's callback
            // still receives every code and list, failures included.
            mNetDataSource.getRemain(account, (code, remainList) -> {
                if (code == ResultCode.SUCCESS && remainList != null) {
                    HwLog.info(TAG, "remainList = " + remainList);
                    // LiveData.setValue must run on the main thread, so this path depends on
                    // NetDataSource delivering its callback there.
                    mRemainTime.setValue(remainList.getTotal());
                    // 计算一个月内到期的剩余时间,并秒转毫秒、转成几小时几分钟的时间
                    long remain = remainList.getRemains().stream()
                            .filter(this::isQuotaEffective)
                            .mapToLong(RemainQuotaInfo::getRemained)
                            .sum();
                    String countTime = "0";
                    // A sum of zero or less skips formatting and publishes "0".
                    if (remain > 0) {
                        countTime = TimeUtils.formatCountTime(TimeUnit.SECONDS.toMillis(remain));
                    }
                    // LiveData.setValue notifies observers even when the value is equal, so the
                    // comparison avoids repeat notifications; after clear the stored null always
                    // differs, so the next success writes.
                    if (!countTime.equals(mRemainMature.getValue())) {
                        mRemainMature.setValue(countTime);
                    }
                }
                if (result != null) {
                    result.onResult(code, remainList);
                }
            });
        });
    }

    /**
     * quota是否有效
     * @param remainQuotaInfo remain
     * @return boolean
     */
    private boolean isQuotaEffective(RemainQuotaInfo remainQuotaInfo) {
        // A quota counts when it is non-null, has expire status 0, and expires less than 30 days
        // after now; with now at T, an expiry at T plus 10 days passes and one at T plus 40 days
        // does not, and a past expiry gives a negative difference and also passes this check.
        return remainQuotaInfo != null
                && remainQuotaInfo.getExpireStatus() == 0
                && remainQuotaInfo.getExpireTime() - System.currentTimeMillis() < Constant.Unit.MILLIS_PER_30_DAYS;
    }

    /**
     * 增加剩余时长
     *
     * @param orderId 订单 id
     * @param productId 商品 id
     * @param purchaseToken 华为支付后返回的支付信息
     * @param result 结果回调
     */
    public void addRemain(String orderId, String productId, String purchaseToken,
                          CallbackCode result, String targetGroup) {
        HwLog.info(TAG, "addRemain");
        HmsHelper.getInstance().login(false, (resultCode, account) -> {
            if (resultCode != ResultCode.SUCCESS || account == null) {
                if (result != null) {
                    result.onResult(resultCode);
                }
                return;
            }
            // The callback travels inside the request bean rather than as a separate argument, so
            // NetDataSource reports completion through it; targetGroup is copied as given.
            AddRemainRequestBean requestBean = new AddRemainRequestBean();
            requestBean.setAccount(account);
            requestBean.setOrderId(orderId);
            requestBean.setProductId(productId);
            requestBean.setPurchaseToken(purchaseToken);
            requestBean.setTargetGroup(targetGroup);
            requestBean.setCallback(result);
            mNetDataSource.addRemain(requestBean);
        });
    }

    /**
     * Paged the same way as getOrderList: the caller's token is forwarded as is.
     */
    public void getRechargeHistory(String continueToken, CallbackResult<RechargeList> result) {
        HwLog.info(TAG, "getRechargeHistory");
        HmsHelper.getInstance().login(false, (resultCode, account) -> {
            if (resultCode != ResultCode.SUCCESS || account == null) {
                if (result != null) {
                    result.onResult(resultCode, null);
                }
                return;
            }
            mNetDataSource.getRechargeHistory(account, continueToken, result);
        });
    }

    /**
     * No login step here; the caller must supply an Account it already holds.
     */
    public void createPaymentInfo(Account account, String productId,
                                  String period, CallbackResult<ProductInfo> result) {
        HwLog.info(TAG, "createPaymentInfo");
        mNetDataSource.createPaymentInfo(account, productId, period, result);
    }

    /**
     * 获取用户可用商品列表
     * @param result 接口调用结果回调
     * @param productType 商品类型
     */
    public void getUserProductList(CallbackResult<ProductList> result, String productType) {
        HwLog.info(TAG, "getUserProductList");
        HmsHelper.getInstance().login(false, (resultCode, account) -> {
            // The test is inverted compared with the other methods, but the outcome matches:
            // success fetches the first page of the user's products, and any failure reports the
            // login code with a null list; unlike getProductList, mProducts is not updated.
            if (resultCode == ResultCode.SUCCESS && account != null) {
                mNetDataSource.getUserProductList(account, FIRST_CONTINUATION_TOKEN, productType, result);
                return;
            }
            if (result != null) {
                result.onResult(resultCode, null);
            }
        });
    }

    /**
     * 获取商品列表
     * @param result 接口调用结果回调
     * @param productType 商品类型
     */
    public void getProductList(CallbackResult<ProductList> result, String productType) {
        HwLog.info(TAG, "getProductList: ");
        // Reads the cached login state instead of calling login, so nothing is requested from the
        // user; a null LiveData value counts as logged out.
        boolean isLogin = Optional.ofNullable(HmsHelper.getInstance().isLogin().getValue()).orElse(false);
        Account account = HmsHelper.getInstance().getAccount();
        if (isLogin && account != null) {
            HiAnalyticsReporter.reportStartLoadProduct();
            // The logged-in branch asks for the user's own product list and reports the start,
            // success or failure to analytics.
            mNetDataSource.getUserProductList(account, FIRST_CONTINUATION_TOKEN, productType,
                    (resultCode, productList) -> {
                        if (resultCode == ResultCode.SUCCESS) {
                            HiAnalyticsReporter.reportLoadProductSuccess();
                            // Grouping the products refreshes mProducts before the caller's
                            // callback runs, so observers and the caller see the same load.
                            handleProducts(productList.getProducts());
                        } else {
                            HiAnalyticsReporter.reportProductListFail(resultCode);
                        }
                        if (result != null) {
                            result.onResult(resultCode, productList);
                        }
                    });
        } else {
            // The logged-out branch fetches the general product list with no analytics; a failure
            // leaves mProducts unchanged.
            mNetDataSource.getProductList(FIRST_CONTINUATION_TOKEN, (resultCode, productList) -> {
                if (resultCode == ResultCode.SUCCESS) {
                    handleProducts(productList.getProducts());
                }
                if (result != null) {
                    result.onResult(resultCode, productList);
                }
            });
        }
    }

    /**
     * Example: products with price types 1, 1 and 2 become {1=[first, second], 2=[third]}; a null
     * list publishes an empty map, so observers can tell "loaded, nothing" from the null left by
     * clear.
     */
    private void handleProducts(List<ProductInfo> products) {
        if (products == null) {
            mProducts.setValue(Collections.emptyMap());
            return;
        }
        mProducts.setValue(products.stream().collect(Collectors.groupingBy(ProductInfo::getPriceType)));
    }

    /**
     * 获取广告
     *
     * @param type 获取的广告类型
     * @param result 调用接口结果回调
     */
    public void getBanner(int type, CallbackResult<BannerList> result) {
        HwLog.info(TAG, "getBanner: ");
        // A login failure does not fail the call: the banner is still fetched with an empty uid,
        // and with the account's uid otherwise.
        HmsHelper.getInstance().login(false, (resultCode, account) -> {
            if (resultCode != ResultCode.SUCCESS || account == null) {
                mNetDataSource.getBanner(type, "", result);
                return;
            }
            mNetDataSource.getBanner(type, account.getUid(), result);
        });
    }

    public void getAdvert(CallbackResult<BannerList> result) {
        HwLog.info(TAG, "getBanner: ");
        // Same fallback as getBanner: an empty uid when there is no account.
        HmsHelper.getInstance().login(false, (resultCode, account) -> {
            if (resultCode != ResultCode.SUCCESS || account == null) {
                mNetDataSource.getAdvert("", result);
                return;
            }
            mNetDataSource.getAdvert(account.getUid(), result);
        });
    }

    public void getActivityInfo(CallbackResult<ActivityChangeInfo> result) {
        HwLog.info(TAG, "getActivityInfo: ");
        // Without an account the general activity info is requested; with one, the personal
        // variant is requested.
        HmsHelper.getInstance().login(false, (resultCode, account) -> {
            if (resultCode != ResultCode.SUCCESS || account == null) {
                mNetDataSource.getActivityInfo(result);
                return;
            }
            mNetDataSource.getPersonalActivityInfo(account, result);
        });
    }

    /**
     * 获取商品信息
     * @param account 登录信息
     * @param productId 商品 id
     * @param result 接口调用结果回调
     */
    public void getProductInfo(Account account, String productId, CallbackResult<ProductInfo> result) {
        // No login step; the account comes from the caller and is forwarded unchanged.
        HwLog.info(TAG, "getProductInfo");
        mNetDataSource.getProductInfo(account, productId, result);
    }

    /**
     * 创建商品订单
     * @param account 登录信息
     * @param product 商品
     * @param paymentType 支付类型
     * @param result 接口调用结果回调
     */
    public void createProductOrder(Account account, ProductInfo product, String paymentType,
                                   CallbackResult<ProductOrderInfo> result) {
        // No login step; the caller supplies the account, product and payment type.
        HwLog.info(TAG, "createProductOrder: ");
        mNetDataSource.createProductOrder(account, product, paymentType, result);
    }

    /**
     * 查询商品购买记录
     * @param result 接口调用结果回调
     */
    public void getPurchases(CallbackResult<PurchaseList> result) {
        HwLog.info(TAG, "getPurchases");
        HmsHelper.getInstance().login(false, (resultCode, account) -> {
            if (resultCode != ResultCode.SUCCESS || account == null) {
                if (result != null) {
                    result.onResult(resultCode, null);
                }
                return;
            }
            mNetDataSource.getPurchases(account, null, result);
        });
    }

    public void inqueryPaySign(PaySignRequestBean request, CallbackResult<String> result) {
        HwLog.info(TAG, "inqueryPaySign");
        // The request bean is forwarded together with the logged-in account; a login failure
        // returns the code with a null string.
        HmsHelper.getInstance().login(false, (resultCode, account) -> {
            if (resultCode != ResultCode.SUCCESS || account == null) {
                if (result != null) {
                    result.onResult(resultCode, null);
                }
                return;
            }
            mNetDataSource.inqueryPaySign(account, request, result);
        });
    }

    /**
     * Sets all three LiveData values to null, which notifies observers; like the other setValue
     * calls, it must run on the main thread.
     */
    public void clear() {
        mRemainTime.setValue(null);
        mRemainMature.setValue(null);
        mProducts.setValue(null);
    }

    /**
     * 写入语音转写请求至数据库
     *
     * @param request 语音转写请求
     */
    public void replaceRecognizeRequest(RecognizeRequest request) {
        // A null request is logged and ignored, with no database change.
        if (request == null) {
            HwLog.error(TAG, "replaceRecognizeRequest request is null");
            return;
        }
        // The delete by file path runs before the insert, so the freshly inserted row is not hit
        // by a delete for the same path.
        mDatabaseDataSource.deleteRecognizeRequest(request.getFilePath());
        mDatabaseDataSource.insertRecognizeRequest(request);
        // Resets the file's speech flag to 0, the same value updateRecognizeRequestState writes
        // for state 0.
        NormalRecorderDatabaseHelper.getInstance().updateSpeechFlag(request.getFilePath(), 0L);
    }

    /**
     * 根据不同的状态来更新文件语音转写状态
     *
     * @param request 语音转写请求
     */
    public void updateRecognizeRequestState(RecognizeRequest request) {
        if (request == null) {
            HwLog.error(TAG, "updateRecognizeRequestState request is null");
            return;
        }
        // 请求状态映射为文件的语音转写标记，其余状态记为 -2
        long state = -2L;
        switch (request.getState()) {
            case 0:
                state = 0L;
                break;
            case 1:
            case 2:
                state = 1L;
                break;
            case 3:
                state = 2L;
                break;
            default:
                break;
        }
        // The file flag is written before the request row, and the transfer is reported to
        // analytics on every call, whatever the state.
        NormalRecorderDatabaseHelper.getInstance().updateSpeechFlag(request.getFilePath(), state);
        mDatabaseDataSource.updateRecognizeRequestState(request);
        HiAnalyticsReporter.reportRecognizeTransfer();
    }

    /**
     * 更新语音转写请求对应的音频文件的 uri
     *
     * @param request 语音转写
     */
    public void updateRecognizeRequestFileUri(RecognizeRequest request) {
        // There is no null check here, unlike replaceRecognizeRequest and
        // updateRecognizeRequestState; the request is passed straight through.
        mDatabaseDataSource.updateRecognizeRequestFileUri(request);
    }

    /**
     * 更新语音转写请求的创建时间
     *
     * @param request 语音转写
     */
    public void updateRecognizeRequestCreateTime(RecognizeRequest request) {
        mDatabaseDataSource.updateRecognizeRequestCreateTime(request);
    }

    /**
     * 加载语音转写请求
     *
     * @return 查询到的语音转写请求
     */
    public List<RecognizeRequest> loadAllRecognizeRequest() {
        return mDatabaseDataSource.loadAllRecognizeRequest();
    }

    /**
     * 获取文件对应的语音转写请求
     *
     * @param filePath 录音文件路径
     * @return 语音转写请求
     */
    public RecognizeRequest loadRecognizeRequest(String filePath) {
        return mDatabaseDataSource.loadRecognizeRequest(filePath);
    }

    public FileInfo getFileByConsumedOrderId(String consumedOrderId) {
        // Two-step lookup: first the file path stored for the consumed order, then the FileInfo
        // for that path.
        String filePath = mDatabaseDataSource.queryFilePathByOrder(consumedOrderId);
        return FileUtils.findFileInfoByPath(filePath);
    }

    public List<SpeechText> loadSpeechText(String filePath) {
        return mDatabaseDataSource.loadSpeechText(filePath);
    }

    /**
     * Exposed as read-only LiveData so only this class can set values; the same holds for the two
     * getters below.
     */
    public LiveData<Long> getRemainTime() {
        return mRemainTime;
    }

    public LiveData<String> getRemainMature() {
        return mRemainMature;
    }

    public LiveData<Map<Integer, List<ProductInfo>>> getProducts() {
        return mProducts;
    }

    /**
     * 更新确认结果
     *
     * @param info    勾选确认时保存确认结果
     * @param result  更新结果
     */
    public void updateConfirmResult(ConfirmInfo info, CallbackCode result) {
        HwLog.info(TAG, "updateConfirmResult");
        HmsHelper.getInstance().login(false, (code, account) -> {
            if (code == ResultCode.SUCCESS && account != null) {
                // The server update runs only with an account; otherwise the caller gets the login
                // code alone.
                mNetDataSource.updateConfirmResult(account, info, result);
            } else if (result != null) {
                result.onResult(code);
            }
        });
    }

    /**
     * 获取初始勾选确认结果
     *
     * @param result  获取结果
     */
    public void getConfirmResult(CallbackResult<ConfirmInfo> result) {
        // When isShowCopyright is true, this answers INVALID with a null result at once, without
        // logging in or contacting the server.
        if (CopyRightHelper.getInstance().isShowCopyright()) {
            if (result != null) {
                result.onResult(ResultCode.INVALID, null);
            }
            return;
        }
        HmsHelper.getInstance().login(false, (code, account) -> {
            if (code == ResultCode.SUCCESS && account != null) {
                mNetDataSource.getConfirmResult(account, result);
            } else if (result != null) {
                result.onResult(code, null);
            }
        });

    }

    public Map<Integer, String> loadAllUnEncSpeechText() {
        return mDatabaseDataSource.loadAllUnEncSpeechText();
    }

    /**
     * Holder idiom: the JVM initializes this class once, on the first getInstance call, so the
     * single Repository is built lazily without explicit locking.
     */
    private static class SingletonHolder {
        private static final Repository INSTANCE = new Repository();
    }
}
