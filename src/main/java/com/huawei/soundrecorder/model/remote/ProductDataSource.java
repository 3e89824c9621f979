/*
 * Declares the remote product operations: banners and adverts, product lists and details, product
 * orders, payment signing and payment info, purchases and activity information. Every method
 * returns void and delivers its data through a CallbackResult typed to that data.
 */
package com.huawei.soundrecorder.model.remote;

import com.huawei.soundrecorder.model.CallbackResult;
import com.huawei.soundrecorder.model.bean.Account;
import com.huawei.soundrecorder.model.bean.ActivityChangeInfo;
import com.huawei.soundrecorder.model.bean.BannerList;
import com.huawei.soundrecorder.model.bean.ProductInfo;
import com.huawei.soundrecorder.model.bean.ProductList;
import com.huawei.soundrecorder.model.bean.ProductOrderInfo;
import com.huawei.soundrecorder.model.bean.PurchaseList;
import com.huawei.soundrecorder.model.remote.connect.bean.PaySignRequestBean;

public interface ProductDataSource {

    /**
     * Banner, advert and plain product list lookups take no Account, while user product lists,
     * orders, payment and purchase calls do.
     */
    void getBanner(int onlineLanguage, String language, CallbackResult<BannerList> callback);

    void getAdvert(String advertInfo, CallbackResult<BannerList> callback);

    void getProductList(String conditionParams, CallbackResult<ProductList> callback);

    void getUserProductList(Account account, String conditionParams, String key, CallbackResult<ProductList> callback);

    void getProductInfo(Account account, String skuId, CallbackResult<ProductInfo> callback);

    void createProductOrder(Account account, ProductInfo productId, String conditionParams, CallbackResult<ProductOrderInfo> callback);

    /**
     * The pay sign arrives as a plain String result.
     */
    void inqueryPaySign(Account account, PaySignRequestBean requestBean, CallbackResult<String> callback);

    void createPaymentInfo(Account account, String skuId, String payProductType, CallbackResult<ProductInfo> callback);

    void getPurchases(Account account, String conditionParams, CallbackResult<PurchaseList> callback);

    /**
     * getActivityInfo needs no account, while getPersonalActivityInfo takes one.
     */
    void getActivityInfo(CallbackResult<ActivityChangeInfo> callback);

    void getPersonalActivityInfo(Account account, CallbackResult<ActivityChangeInfo> callback);
}
