/*
 * Holds account, product, banner and purchase state for the UI as LiveData and drives the purchase
 * flow. pay logs in through HmsHelper and then chains callbacks: createPayment asks the Repository
 * for payment info, createProductOrderInfo creates an order, and handleProductOrder either credits
 * a free product directly through addRemain or fetches a pay signature and runs the HMS payment
 * before crediting. Failures surface through mError or a toast Event, and analytics are reported
 * at each step. makeAllOrdersResumed and repairPurchaseOrder call addRemain again for purchases
 * that were paid but not yet credited.
 */
package com.huawei.soundrecorder.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.soundrecorder.SoundRecordApplication;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.CallbackResult;
import com.huawei.soundrecorder.model.CallbackVoid;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.bean.Account;
import com.huawei.soundrecorder.model.bean.BannerList;
import com.huawei.soundrecorder.model.bean.ProductInfo;
import com.huawei.soundrecorder.model.bean.ProductOrderInfo;
import com.huawei.soundrecorder.model.bean.PurchaseInfo;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.model.hms.pay.PaySignUtil;
import com.huawei.soundrecorder.model.remote.connect.bean.PaySignRequestBean;
import com.huawei.soundrecorder.privacy.RemotePrivacyHelper;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.json.JSONException;

public class AccountViewModel extends ViewModel {

    private static final String TAG = "AccountViewModel";

    /**
     * Success code for Repository callbacks; any other value is handled as an error.
     */
    private static final int HTTP_OK = 0;

    /**
     * Success code for HmsHelper login and pay callbacks.
     */
    private static final int HMS_OK = 0;

    // price type of the free product
    private static final int FREE = 1;

    /**
     * Set only by login on success; getAccountUtilUidChange derives its stream from it.
     */
    private final MediatorLiveData<Account> mAccount = new MediatorLiveData();
    private MutableLiveData<String> mError = new MutableLiveData<>();
    /**
     * Each toast is published as a new Event wrapping the message text.
     */
    private MutableLiveData<Event<String>> mToastEvent = new MutableLiveData<>();
    private MediatorLiveData<BannerList> mBanner = new MediatorLiveData<>();
    private MediatorLiveData<BannerList> mAdvertise = new MediatorLiveData<>();
    /**
     * Products grouped by price type, filled by loadProducts. obtain and getProductsByType read
     * the Repository's own product LiveData instead.
     */
    private MutableLiveData<Map<Integer, List<ProductInfo>>> mProducts = new MutableLiveData<>();
    /**
     * Set to true when a child account tries to pay, so the UI can show its dialog.
     */
    private MutableLiveData<Boolean> mIsShowDialog = new MutableLiveData<>();
    /**
     * Passed to getProductList, createPaymentInfo and the Repository's addRemain, and used to
     * reload products after a free claim. It is overwritten by loadProducts and obtain.
     */
    private String mTargetGroup = "default";
    /**
     * Stored by obtain for the private pay overload; checkAccountAge only tests it for null.
     */
    private Context mContext;

    public LiveData<Boolean> isLogin() {
        return HmsHelper.getInstance().isLogin();
    }

    public LiveData<String> getError() {
        return mError;
    }

    public LiveData<Account> getAccount() {
        return mAccount;
    }

    public LiveData<BannerList> getBanner() {
        return mBanner;
    }

    public LiveData<BannerList> getAdvertisement() {
        return mAdvertise;
    }

    public LiveData<Boolean> showChildDialog() {
        return mIsShowDialog;
    }

    /**
     * Emits only when the uid differs from that of the last emitted account, so repeated updates
     * for the same user are dropped. The data starts with a null value, so the first account with
     * a non-null uid passes, while a null account or null uid is skipped at first.
     */
    public LiveData<Account> getAccountUtilUidChange() {
        final MediatorLiveData<Account> data = new MediatorLiveData<>();
        data.addSource(this.mAccount, account -> {
            Account a = data.getValue();
            String oldUid = a != null ? a.getUid() : null;
            String newUid = account != null ? account.getUid() : null;

            if (!Objects.equals(oldUid, newUid)) {
                data.setValue(account);
            }
        });
        return data;
    }

    public MutableLiveData<Boolean> getSupportSpeechData() {
        return SoundRecordApplication.getSupportSpeechData();
    }

    public LiveData<Long> getRemainTime() {
        return Repository.getInstance().getRemainTime();
    }

    public LiveData<String> getRemainMature() {
        return  Repository.getInstance().getRemainMature();
    }

    public LiveData<Map<Integer, List<ProductInfo>>> getProducts() {
        return mProducts;
    }

    public LiveData<Event<String>> getToastEvent() {
        return mToastEvent;
    }

    /**
     * Reads the Repository's product map rather than mProducts. It returns an empty list when the
     * map or that price type is missing.
     */
    public List<ProductInfo> getProductsByType(int priceType) {
        HwLog.info(TAG, "loadProducts");
        return Optional.ofNullable(Repository.getInstance().getProducts().getValue())
            .map(map -> map.get(priceType))
            .orElse(Collections.emptyList());
    }

    public void login() {
        HwLog.info(TAG, "login");
        HmsHelper.getInstance().login(true,
            (error, account) -> {
                if (error == HMS_OK && account != null) {
                    mAccount.setValue(account);
                } else {
                    mError.setValue("login. error: " + error);
                }
            });
    }

    /**
     * An error goes to mError and leaves mProducts unchanged, and a null product list publishes an
     * empty map. For example, products with price types 1, 1 and 2 become {1: [a, b], 2: [c]}.
     */
    public void loadProducts(String targetGrp) {
        HwLog.info(TAG, "loadProducts");
        this.mTargetGroup = targetGrp;
        Repository.getInstance().getProductList((error, productList) -> {
            if (error != HTTP_OK) {
                mError.setValue("getProductList. error: " + error);
            } else {
                List<ProductInfo> products = productList.getProducts();
                if (products == null) {
                    mProducts.setValue(Collections.emptyMap());
                    return;
                }
                mProducts.setValue(products.stream()
                    .collect(Collectors.groupingBy(ProductInfo::getPriceType)));
            }
        }, targetGrp);
    }

    /**
     * In ZX regions nothing is requested, and mBanner keeps its current value.
     */
    public void loadBanner(int positionId) {
        HwLog.info(TAG, "loadBanner");
        if (CopyRightHelper.isZxRegions()) {
            HwLog.error(TAG, "is ZX region");
            return;
        }
        Repository.getInstance().getBanner(positionId, (error, banners) -> {
            if (error != HTTP_OK) {
                mError.setValue("loadBanner. error: " + error);
            } else {
                mBanner.setValue(banners);
            }
        });
    }

    public void loadAdvert() {
        HwLog.info(TAG, "loadBanner");
        if (CopyRightHelper.isZxRegions()) {
            HwLog.error(TAG, "is ZX region");
            return;
        }
        // Follows the same flow as loadBanner but publishes into mAdvertise.
        Repository.getInstance().getAdvert((error, banners) -> {
            if (error != HTTP_OK) {
                mError.setValue("loadBanner. error: " + error);
            } else {
                mAdvertise.setValue(banners);
            }
        });
    }

    public void loadRemainTime(String orderId) {
        HwLog.info(TAG, "loadRemainTime");
        HiAnalyticsReporter.reportStartLoadRemain(orderId);
        // The remain list from the callback is only logged; nothing here is set from it.
        Repository.getInstance().getRemain((error, remainList) -> {
            if (error == HTTP_OK && remainList != null) {
                HwLog.info(TAG, "remainList = " + remainList);
                HiAnalyticsReporter.reportLoadRemainSuccess(orderId);
            } else {
                mError.setValue("loadRemainTime. error: " + error);
                HiAnalyticsReporter.reportLoadRemainFail(orderId, error);
            }
        });
    }

    /**
     * Takes the first product of the FREE price type from the Repository's map and starts pay with
     * isNewBuy false; if there is no free product, nothing happens. The context is stored first
     * because the private pay overload reads it.
     */
    public void obtain(String selectedGroup, Context context) {
        this.mTargetGroup = selectedGroup;
        this.mContext = context;
        Optional.ofNullable(Repository.getInstance().getProducts().getValue())
            .map(map -> map.get(FREE))
            .filter(list -> !list.isEmpty())
            .map(list -> list.get(0))
            .ifPresent(this::pay);
    }

    private void pay(ProductInfo productInfo) {
        pay(productInfo, false, mContext);
    }

    /**
     * Logs in with HMS first. On success, checkAccountAge may stop the flow; otherwise payment
     * info is created. A failed login only sets mError and shows no toast.
     */
    public void pay(ProductInfo productInfo, boolean isNewBuy, Context context) {
        if (productInfo == null) {
            HwLog.error(TAG, "pay: productInfo is null");
            return;
        }

        HwLog.info(TAG, "pay: productId: " + productInfo.getProductId());

        // Reported as an attempt before login. The same report is sent again with true after a
        // successful HMS payment.
        HiAnalyticsReporter.reportBuyProduct(productInfo, isNewBuy, false);

        HmsHelper.getInstance().login(true,
            (error, account) -> {
                if (error == HMS_OK && account != null) {
                    // A null context or a child account ends the purchase here.
                    if (checkAccountAge(account, context)) return;
                    createPayment(productInfo, isNewBuy, account);
                } else {
                    mError.setValue("login. error: " + error);
                }
            });
    }

    private void createPayment(ProductInfo productInfo, boolean isNewBuy, Account account) {
        if (productInfo == null) {
            HwLog.error(TAG, "pay: productInfo is null");
            return;
        }
        // mTargetGroup is read when this call runs, so it holds the value from the latest
        // loadProducts or obtain call.
        Repository.getInstance().createPaymentInfo(
            account,
            productInfo.getProductId(),
            mTargetGroup,
            getProductInfoCallbackResult(isNewBuy, account)
        );
    }

    private CallbackResult<ProductInfo> getProductInfoCallbackResult(boolean isNewBuy, Account account) {
        return (error, payProductInfo) -> {
            // From here on the flow uses the product returned by the server, not the one the user
            // picked.
            if (error == HTTP_OK && payProductInfo != null) {
                HwLog.info(TAG, "createPaymentInfo success: productId: " + payProductInfo.getProductId());
                HiAnalyticsReporter.reportStartCreateOrder();
                createProductOrderInfo(isNewBuy, account, payProductInfo);
            } else {
                HwLog.error(TAG, "createPaymentInfo: error: " + error);
                // payProductInfo may be null here, which selects the paid-product failure text.
                sendFailedToast(payProductInfo);
            }
        };
    }

    private void createProductOrderInfo(boolean isNewBuy, Account account, ProductInfo payProductInfo) {
        if (account == null || payProductInfo == null) {
            HwLog.error(TAG, "account == null or payProductInfo == null");
            return;
        }
        Repository.getInstance().createProductOrder(account, payProductInfo, payProductInfo.getProductName(),
            getProductOrderInfoCallbackResult(isNewBuy, payProductInfo));
    }

    private CallbackResult<ProductOrderInfo> getProductOrderInfoCallbackResult(boolean isNewBuy, ProductInfo payProductInfo) {
        return (error, orderInfo) -> {
            if (error == HTTP_OK && orderInfo != null) {
                HiAnalyticsReporter.reportCreateOrderSuccess(orderInfo.getPayment().getRequestId());
                handleProductOrder(payProductInfo, orderInfo, isNewBuy);
            } else {
                HwLog.error(TAG, "createProductOrder: error: " + error);
                HiAnalyticsReporter.reportCreateOrderFail(orderInfo, error);
                sendFailedToast(payProductInfo);
            }
        };
    }

    /**
     * Returns true when the purchase must stop: either the context is missing, or the age range is
     * "2", which also raises the child dialog.
     */
    private boolean checkAccountAge(Account account, Context context) {
        if (context == null){
            HwLog.warn(TAG,"checkAccountAge context is null");
            return true;
        }
        String ageRange = account.getAgeRange();
        // "2" marks a child account
        if(ageRange!=null && ageRange.equals("2")){
            mIsShowDialog.setValue(true);
            return true;
        }
        return false;
    }

    private void handleProductOrder(ProductInfo payProductInfo, ProductOrderInfo orderInfo, boolean isNewBuy) {
        if (payProductInfo == null || orderInfo == null) {
            HwLog.error(TAG, "payProductInfo == null or orderInfo == null");
            return;
        }

        // Free products are credited at once, with the order's request id as the order id and an
        // empty purchase token. loadProducts runs immediately and again after a successful credit,
        // so the product list is reloaded twice when the credit succeeds.
        if (payProductInfo.isPriceZero()) {
            HwLog.info(TAG, "handleProductOrder: add remain for free product.");
            addRemain(orderInfo.getPayment().getRequestId(), payProductInfo.getProductId(), "",
                () -> loadProducts(mTargetGroup)
            );
            loadProducts(mTargetGroup);
        } else {
            // Paid products need a pay signature from the server before HmsHelper.pay runs. A
            // failure at either step only shows the failure toast.
            PaySignRequestBean paySignRequestBean = new PaySignRequestBean(orderInfo);
            Repository.getInstance().inqueryPaySign(paySignRequestBean,
                (code, result) -> {
                    if (code == HTTP_OK && result != null) {
                        HiAnalyticsReporter.reportStartPay();
                        HmsHelper.getInstance().pay(payProductInfo, orderInfo,
                            (errorCode, payInfo) -> {
                                if (errorCode == HMS_OK && payInfo != null) {
                                    HiAnalyticsReporter.reportBuyProduct(payProductInfo, isNewBuy, true);
                                    HiAnalyticsReporter.reportPaySuccess(payInfo.getOrderId());
                                    // Credits the order with the HMS order id and purchase token;
                                    // no reload callback is passed.
                                    addRemain(payInfo.getOrderId(), payInfo.getProductId(),
                                        payInfo.getPurchaseToken(), null);
                                } else {
                                    sendFailedToast(payProductInfo);
                                    HiAnalyticsReporter.reportPayFail(payInfo, errorCode);
                                }
                            });
                    } else {
                        sendFailedToast(payProductInfo);
                    }
                });
        }
    }

    private void sendToastMessage(String msg) {
        mToastEvent.setValue(new Event<>(msg));
    }

    /**
     * Picks the claim failure text for free products and the purchase failure text otherwise,
     * including when productInfo is null.
     */
    private void sendFailedToast(ProductInfo productInfo) {
        if (productInfo != null && productInfo.isPriceZero()) {
            sendToastMessage(AppUtils.getApp().getString(R.string.claiming_failed));
        } else {
            sendToastMessage(AppUtils.getApp().getString(R.string.buy_product_fail));
        }
    }

    /**
     * Returns silently when the order id or product id is empty. On success it reloads the remain
     * time, runs the optional callback and shows the claim success toast. A failure is only logged
     * and reported, with no toast.
     */
    public void addRemain(String orderId, String productId, String purchaseToken, CallbackVoid callback) {
        HwLog.info(TAG, "addRemain: orderId = " + orderId + "; productId = " + productId);
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(productId)){
            return;
        }
        // reporting event
        HiAnalyticsReporter.reportStartAddRemain(orderId);
        Repository.getInstance().addRemain(orderId, productId, purchaseToken, error -> {
            if (error == HTTP_OK) {
                HwLog.info(TAG, "add remain success, orderId: " + orderId + " productId: " + productId);
                HiAnalyticsReporter.reportAddRemainSuccess(orderId);
                loadRemainTime(orderId);
                if (callback != null) {
                    callback.onResult();
                }
                sendToastMessage(AppUtils.getApp().getString(R.string.claiming_succeeded));
            } else {
                HwLog.error(TAG, "add remain failed, error code\uff1a" + error);
                HiAnalyticsReporter.reportAddRemainFail(orderId, error);
            }
        }, mTargetGroup);
    }

    /**
     * Each purchase that is bought but not resumed gets its own addRemain call with an empty
     * token, so each success shows its own toast.
     */
    public void makeAllOrdersResumed() {
        HwLog.info(TAG, "makeAllOrdersResumed: ");
        Repository.getInstance().getPurchases(
            (error, purchases) -> {
                if (error == HTTP_OK && purchases != null) {
                    purchases.getPurchases().stream()
                        .filter(PurchaseInfo::isBoughtButNotResumed)
                        .forEach(purchase -> addRemain(
                            purchase.getOrderId(),
                            purchase.getProductId(),
                            "",
                            null));
                } else {
                    HwLog.error(TAG, "makeAllOrdersResumed getPurchases. error: " + error);
                }
            });
    }

    /**
     * The callback receives true only for a non-null response whose error code is HTTP_OK; a null
     * callback is skipped.
     */
    public void agreePrivacy(Account account, Consumer<Boolean> callback) {
        RemotePrivacyHelper.agree(account, response -> {
            HwLog.info(TAG, "agree: result = " + (response != null ? response.getErrorCode() : "null"));
            if (callback != null) {
                callback.accept(response != null && response.getErrorCode() == HTTP_OK);
            }
        });
    }

    public void repairPurchaseOrder() {
        HmsHelper.getInstance().repairPurChaseOrder((resultInfo, ownedPurchasesResult) -> {
            if (ownedPurchasesResult == null || ownedPurchasesResult.getInAppPurchaseDataList() == null) {
                return;
            }
            int purchaseListSize = ownedPurchasesResult.getInAppPurchaseDataList().size();
            HiAnalyticsReporter.reportStartRepairOrders(purchaseListSize);
            // Purchase data and signatures are read at the same index i, so the signature list
            // must be at least as long as the data list.
            for (int i = 0; i < purchaseListSize; i++) {
                String inAppPurchaseData = ownedPurchasesResult.getInAppPurchaseDataList().get(i);
                String inAppDataSignature = ownedPurchasesResult.getInAppSignature().get(i);
                repairSingleOrder(inAppPurchaseData, inAppDataSignature);
            }
        });
    }

    /**
     * An owned purchase is credited only if its signature verifies against the public key.
     * Purchase data that fails to parse as JSON is logged and skipped.
     */
    private void repairSingleOrder(String inAppPurchaseData, String inAppDataSignature) {
        String publicKey = PaySignUtil.getPublicKey();
        if (publicKey == null) {
            HwLog.error(TAG, "publicKey is null");
            return;
        }
        boolean doCheck = PaySignUtil.doNewCheck(inAppPurchaseData, inAppDataSignature, publicKey);
        if (doCheck) {
            HwLog.info(TAG, "repair purchase order successfully and verify OK");
            try {
                InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                addRemain(inAppPurchaseDataBean.getOrderID(), inAppPurchaseDataBean.getProductId(),
                    inAppPurchaseDataBean.getPurchaseToken(), null);
            } catch (JSONException e) {
                HwLog.info(TAG, "repairSingleOrder JSONException");
            }
        } else {
            HwLog.info(TAG, "repair purchase order success, but verify sign failed");
        }
    }
}
