/*
 * Turns each order, product, banner, activity and consent call into one HTTP request and hands the
 * parsed reply to the caller's callback. Every method follows the same sequence: create a request
 * bean, log its requestId, copy fields from the Account and arguments into it, then configure a
 * NetStringRequest.Builder and call send last. The endpoint comes from NetConstant and the
 * response bean passed to send decides how the reply is parsed. Methods differ mainly in
 * authentication: authorization(accessToken), the Basic headers built by getProductOrderHeaders,
 * or none for public lookups. They also differ in encoding: a JSON body, URL parameters or params.
 */
package com.huawei.soundrecorder.model.remote

import android.text.TextUtils
import android.util.Base64

import com.android.soundrecorder.util.AppUtils
import com.android.soundrecorder.util.HwLog
import com.huawei.soundrecorder.model.CallbackCode
import com.huawei.soundrecorder.model.CallbackResult
import com.huawei.soundrecorder.model.bean.Account
import com.huawei.soundrecorder.model.bean.ActivityChangeInfo
import com.huawei.soundrecorder.model.bean.AddRemainRequestBean
import com.huawei.soundrecorder.model.bean.BannerList
import com.huawei.soundrecorder.model.bean.ConfirmInfo
import com.huawei.soundrecorder.model.bean.ConsumedOrderInfo
import com.huawei.soundrecorder.model.bean.ConsumedOrderList
import com.huawei.soundrecorder.model.bean.ProductInfo
import com.huawei.soundrecorder.model.bean.ProductList
import com.huawei.soundrecorder.model.bean.ProductOrderInfo
import com.huawei.soundrecorder.model.bean.PurchaseList
import com.huawei.soundrecorder.model.bean.RechargeList
import com.huawei.soundrecorder.model.bean.RemainList
import com.huawei.soundrecorder.model.bean.UpdateTaskResult
import com.huawei.soundrecorder.model.remote.connect.NetStringRequest
import com.huawei.soundrecorder.model.remote.connect.bean.ActivityChangeResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.BannerResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.BaseRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.CodeResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.ConfirmResultResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.ConfirmResultUpdateBean
import com.huawei.soundrecorder.model.remote.connect.bean.OrderCreateRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.OrderCreateResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.OrderDetailRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.OrderDetailResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.OrderListRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.OrderListResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.OrderUpdateRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.PaySignRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.PaymentCreateRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.PaymentCreateResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.ProductDetailRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.ProductDetailResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.ProductListRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.ProductListResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.ProductOrderCreateRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.ProductOrderCreateResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.PurchasesHistoryRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.PurchasesResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.RechargeHistoryRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.RechargeHistoryResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.RemainAddRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.RemainListRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.RemainListResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.StringResponseBean
import com.huawei.soundrecorder.model.remote.connect.bean.UpdateTaskRequestBean
import com.huawei.soundrecorder.model.remote.connect.bean.UpdateTaskResponseBean

import java.nio.charset.StandardCharsets
import java.util.Date

/**
 * Keeps no instance state. Each method builds its own request bean and builder, so one call never
 * sees another call's fields, and calls can be made in any order.
 */
class NetDataSource : OrderDataSource, ProductDataSource {
    companion object {
        /**
         * Log tag shared by every HwLog line in this class. Each line also carries the bean's
         * requestId, so a log line can be matched to its request.
         */
        private const val TAG = "NetDataSource"
    }

    /**
     * Creates a consumed order for the signed-in user. It posts uid, order name, device id and an
     * adjusted consumed count as JSON, and the reply is parsed by OrderCreateResponseBean into the
     * callback.
     */
    override fun createConsumedOrder(
        account: Account,
        orderName: String,
        consumed: Long,
        result: CallbackResult<ConsumedOrderInfo>?
    ) {
        val orderCreateRequest = OrderCreateRequestBean()
        HwLog.info(TAG, "createConsumedOrder requestId: ${orderCreateRequest.requestId}")
        orderCreateRequest.uid = account.uid
        orderCreateRequest.orderName = orderName
        orderCreateRequest.udid = AppUtils.fetchDeviceID()
        // Sends consumed + 1 when consumed is at least 1, and 1 otherwise. For example, 5 becomes
        // 6, while 0 or -3 both become 1, so the server never receives a value below 1.
        orderCreateRequest.consumed = if (consumed >= 1L) 1L + consumed else 1L
        // The builder tag is "createOrder", not the method name, so it will not match the method
        // name when requests are looked up by tag.
        NetStringRequest.Builder(NetConstant.ORDER_CREATE_URL)
            .authorization(account.accessToken)
            .postJson(orderCreateRequest.toJsonString())
            .setTag("createOrder")
            .send(OrderCreateResponseBean(), result)
    }

    /**
     * Posts orderId, taskId, uid and device id to the UPDATE_TASK_V2 endpoint, and
     * UpdateTaskResponseBean turns the reply into an UpdateTaskResult.
     */
    override fun upadteTask(
        account: Account,
        orderId: String,
        taskId: String,
        result: CallbackResult<UpdateTaskResult>?) {
        val updateTaskRequest = UpdateTaskRequestBean()
        HwLog.info(TAG, "upadteTask requestId: ${updateTaskRequest.requestId}")
        updateTaskRequest.orderId = orderId
        updateTaskRequest.udid = AppUtils.fetchDeviceID()
        updateTaskRequest.uid = account.uid
        updateTaskRequest.taskId = taskId
        NetStringRequest.Builder(NetConstant.UPDATE_TASK_V2)
            .authorization(account.accessToken)
            .postJson(updateTaskRequest.toJsonString()).setTag("upadteTask")
            .send(UpdateTaskResponseBean(), result)
    }

    /**
     * Fetches one page of the user's consumed orders. continuationToken may be null and is copied
     * unchanged into the bean, so what null means (for example the first page) is left to the
     * bean's serialisation and the server.
     */
    override fun getOrderList(
        account: Account,
        continuationToken: String?,
        result: CallbackResult<ConsumedOrderList>?) {
        val orderListCreateRequest = OrderListRequestBean()
        HwLog.info(TAG, "getOrderList requestId: ${orderListCreateRequest.requestId}")
        orderListCreateRequest.uid = account.uid
        orderListCreateRequest.continuationToken = continuationToken
        NetStringRequest.Builder(NetConstant.ORDER_LIST_URL)
            .authorization(account.accessToken)
            .postJson(orderListCreateRequest.toJsonString()).setTag("getOrderList")
            .send(OrderListResponseBean(), result)
    }

    /**
     * Looks up a single order by orderId for this uid. The reply goes through
     * OrderDetailResponseBean to the same ConsumedOrderInfo type that createConsumedOrder returns.
     */
    override fun getOrderDetail(
        account: Account,
        orderId: String,
        result: CallbackResult<ConsumedOrderInfo>?) {
        val orderDetailRequestBean = OrderDetailRequestBean()
        HwLog.info(TAG, "getOrderDetail requestId: ${orderDetailRequestBean.requestId}")
        orderDetailRequestBean.uid = account.uid
        orderDetailRequestBean.orderId = orderId
        NetStringRequest.Builder(NetConstant.ORDER_DETAIL_URL)
            .authorization(account.accessToken)
            .postJson(orderDetailRequestBean.toJsonString()).setTag("getOrderDetail")
            .send(OrderDetailResponseBean(), result)
    }

    /**
     * Reports the outcome through a CallbackCode rather than a CallbackResult, because
     * CodeResponseBean yields only a status code and no data object.
     */
    override fun updateOrderStatus(
        account: Account,
        orderId: String,
        orderStatus: Int,
        translateCode: Int,
        code: CallbackCode?) {
        val orderUpdateRequestBean = OrderUpdateRequestBean()
        HwLog.info(TAG, "updateOrderStatus requestId: ${orderUpdateRequestBean.requestId}")
        // translateCode is logged on its own line, apart from the requestId, so its value appears
        // in the logs even though the bean holds it too.
        HwLog.info(TAG, "translateCode: $translateCode")
        orderUpdateRequestBean.uid = account.uid
        orderUpdateRequestBean.orderId = orderId
        orderUpdateRequestBean.orderStatus = orderStatus
        orderUpdateRequestBean.translateCode = translateCode
        NetStringRequest.Builder(NetConstant.ORDER_UPDATE_URL)
            .authorization(account.accessToken)
            .postJson(orderUpdateRequestBean.toJsonString())
            .setTag("updateOrderStatus")
            .send(CodeResponseBean(), code)
    }

    /**
     * Queries remaining balance for the account's uid. It uses the Java-style getRequestId and
     * setUid accessors on RemainListRequestBean, which have the same effect as the property syntax
     * used elsewhere.
     */
    override fun getRemain(account: Account, result: CallbackResult<RemainList>?) {
        val listRequest: RemainListRequestBean = RemainListRequestBean()
        HwLog.info(TAG, "getRemain requestId: " + listRequest.getRequestId())
        listRequest.setUid(account.uid)
        NetStringRequest.Builder(NetConstant.REMAINING_DETAIL_URL)
            .authorization(account.accessToken)
            .postJson(listRequest.toJsonString()).setTag("getRemain")
            .send(RemainListResponseBean(), result)
    }

    /**
     * Every input, including the account token and the CallbackCode-style callback, comes from the
     * single AddRemainRequestBean, so the caller must fill account, orderId, productId and
     * targetGroup before calling.
     */
    override fun addRemain(requestBean: AddRemainRequestBean) {
        val addRequest: RemainAddRequestBean = RemainAddRequestBean()
        HwLog.info(TAG, "addRemain requestId: " + addRequest.getRequestId())
        addRequest.setUid(requestBean.account.uid)
        addRequest.setOrderId(requestBean.orderId)
        addRequest.setUdid(AppUtils.fetchDeviceID())
        addRequest.setProductId(requestBean.productId)
        addRequest.setTargetGroup(requestBean.targetGroup)
        // TextUtils.isEmpty is true for both null and "", so in those cases setPurchaseToken is
        // skipped and the field keeps whatever default RemainAddRequestBean gives it.
        if (!TextUtils.isEmpty(requestBean.purchaseToken)) {
            addRequest.setPurchaseToken(requestBean.purchaseToken)
        }
        NetStringRequest.Builder(NetConstant.REMAINING_ADD_URL)
            .authorization(requestBean.account.accessToken)
            .postJson(addRequest.toJsonString())
            .setTag("addRemain")
            .send(CodeResponseBean(), requestBean.callback)
    }

    /**
     * Pages through recharge history the same way getOrderList pages orders, passing a nullable
     * continuationToken straight through.
     */
    override fun getRechargeHistory(
        account: Account,
        continuationToken: String?,
        result: CallbackResult<RechargeList>?
    ) {
        val listRequest = RechargeHistoryRequestBean()
        HwLog.info(TAG, "getRechargeHistory requestId: ${listRequest.requestId}")
        listRequest.uid = account.uid
        listRequest.continuationToken = continuationToken
        NetStringRequest.Builder(NetConstant.RECHARGE_LIST_URL)
            .authorization(account.accessToken)
            .postJson(listRequest.toJsonString()).setTag("getRechargeHistory")
            .send(RechargeHistoryResponseBean(), result)
    }

    /**
     * Asks the server to prepare payment data for one product and target group. The reply is
     * parsed as a ProductInfo.
     */
    override fun createPaymentInfo(
        account: Account,
        productId: String,
        targetGroup: String,
        result: CallbackResult<ProductInfo>?
    ) {
        val paymentCreateRequest = PaymentCreateRequestBean()
        // productId is logged in clear before the request is sent, next to the requestId logged on
        // the following line.
        HwLog.info(TAG, "createPaymentInfo productId = $productId")
        HwLog.info(TAG, "createPaymentInfo requestId: ${paymentCreateRequest.requestId}")
        paymentCreateRequest.uid = account.uid
        paymentCreateRequest.productId = productId
        paymentCreateRequest.targetGroup = targetGroup
        NetStringRequest.Builder(NetConstant.CREATE_PAYMENT_URL)
            .authorization(account.accessToken)
            .postJson(paymentCreateRequest.toJsonString())
            .setTag("createPaymentInfo")
            .send(PaymentCreateResponseBean(), result)
    }

    /**
     * Authenticated product listing for one user and target group. Unlike the order list,
     * continuationToken is non-null here, so callers must pass a string even for the first page.
     */
    override fun getUserProductList(
        account: Account,
        continuationToken: String,
        targetGroup: String,
        result: CallbackResult<ProductList>?
    ) {
        val productListRequest = ProductListRequestBean()
        HwLog.info(TAG, "getUserProductList requestId: ${productListRequest.requestId}")
        productListRequest.uid = account.uid
        productListRequest.continuationToken = continuationToken
        productListRequest.targetGroup = targetGroup
        NetStringRequest.Builder(NetConstant.PRODUCT_USER_LIST_URL)
            .authorization(account.accessToken)
            .postJson(productListRequest.toJsonString())
            .setTag("getUserProductList")
            .send(ProductListResponseBean(), result)
    }

    /**
     * Public product catalogue. It sends no authorization and no uid, and puts the bean's fields
     * into URL parameters via toMapParams instead of a JSON body.
     */
    override fun getProductList(
        continuationToken: String,
        result: CallbackResult<ProductList>?) {
        val productListRequest = ProductListRequestBean()
        HwLog.info(TAG, "getProductList requestId: ${productListRequest.requestId}")
        productListRequest.continuationToken = continuationToken
        NetStringRequest.Builder(NetConstant.PRODUCT_LIST_URL)
            .urlParams(productListRequest.toMapParams())
            .setTag("getProductList")
            .send(ProductListResponseBean(), result)
    }

    /**
     * Fetches banners of the given numeric type. The type is converted to its decimal string (3
     * becomes "3") because the bean field is a String, and it travels as a URL parameter together
     * with device id and uid.
     */
    override fun getBanner(type: Int, uid: String, result: CallbackResult<BannerList>?) {
        val productDetailRequest = ProductDetailRequestBean()
        productDetailRequest.udid = AppUtils.fetchDeviceID()
        productDetailRequest.uid = uid
        productDetailRequest.type = type.toString()
        HwLog.info(TAG, "getBanner requestId: ${productDetailRequest.requestId}")
        NetStringRequest.Builder(NetConstant.PRODUCT_BANNER_URL)
            .urlParams(productDetailRequest.toMapParams())
            .setTag("getBanner")
            .send(BannerResponseBean(), result)
    }

    /**
     * Same endpoint, tag and log text as getBanner, with type fixed to "1". getAdvert(uid, cb)
     * therefore sends the same parameters as getBanner(1, uid, cb).
     */
    override fun getAdvert(uid: String, result: CallbackResult<BannerList>?) {
        val productDetailRequest = ProductDetailRequestBean()
        productDetailRequest.udid = AppUtils.fetchDeviceID()
        productDetailRequest.uid = uid
        productDetailRequest.type = "1"
        HwLog.info(TAG, "getBanner requestId: ${productDetailRequest.requestId}")
        NetStringRequest.Builder(NetConstant.PRODUCT_BANNER_URL)
            .urlParams(productDetailRequest.toMapParams())
            .setTag("getBanner")
            .send(BannerResponseBean(), result)
    }

    /**
     * Sends a ProductDetailRequestBean with no fields set by this method, so only the bean's own
     * defaults such as requestId reach the server, as URL parameters and without authorization.
     */
    override fun getActivityInfo( result: CallbackResult<ActivityChangeInfo>?
    ) {
        val productDetailRequest = ProductDetailRequestBean()
        HwLog.info(TAG, "getActivityInfo requestId: ${productDetailRequest.requestId}")
        NetStringRequest.Builder(NetConstant.ACTIVITY_CHANGE_URL)
            .urlParams(productDetailRequest.toMapParams())
            .setTag("getActivityInfo")
            .send(ActivityChangeResponseBean(), result)
    }

    /**
     * Authenticated counterpart of getActivityInfo. No uid is set on the bean, so the user is
     * identified only by the access token, and the empty bean is posted as JSON.
     */
    override fun getPersonalActivityInfo(
        account: Account,
        result: CallbackResult<ActivityChangeInfo>?
    ) {
       val productDetailRequest = ProductDetailRequestBean()
        HwLog.info(TAG, "getPersonalActivityInfo requestId: ${productDetailRequest.requestId}")
        NetStringRequest.Builder(NetConstant.PERSONAL_ACTIVITY_CHANGE_URL)
            .authorization(account.accessToken)
            .postJson(productDetailRequest.toJsonString())
            .setTag("getPersonalActivityInfo")
            .send(ActivityChangeResponseBean(), result)
    }

    /**
     * Combines authorization with params(toMapParams()) instead of postJson or urlParams. The
     * actual encoding of the map is decided inside NetStringRequest.
     */
    override fun getProductInfo(
        account: Account,
        productId: String,
        result: CallbackResult<ProductInfo>?) {
        val productDetailRequest = ProductDetailRequestBean()
        HwLog.info(TAG, "getProductInfo requestId: ${productDetailRequest.requestId}")
        productDetailRequest.uid = account.uid
        productDetailRequest.productId = productId
        NetStringRequest.Builder(NetConstant.PRODUCT_DETAIL_URL)
            .authorization(account.accessToken)
            .params(productDetailRequest.toMapParams())
            .setTag("getProductInfo")
            .send(ProductDetailResponseBean(), result)
    }

    // 创建产品订单，获取product order info
    override fun createProductOrder(
        account: Account,
        productInfo: ProductInfo,
        developerPayload: String?,
        result: CallbackResult<ProductOrderInfo>?
    ) {
        // Copies the product's id into sku and its name, price, currency code and country code
        // into the order bean. The developerPayload value, which may be null, is passed through
        // unchanged.
        val productOrderCreateRequest = ProductOrderCreateRequestBean()
        HwLog.info(TAG, "createProductOrder requestId: ${productOrderCreateRequest.requestId}")
        productOrderCreateRequest.sku = productInfo.productId
        productOrderCreateRequest.productName = productInfo.productName
        productOrderCreateRequest.price = productInfo.price
        productOrderCreateRequest.currency = productInfo.productPrice.currencyCode
        productOrderCreateRequest.country = productInfo.productPrice.countryCode
        productOrderCreateRequest.developerPayload = developerPayload
        // accessToken!! throws a NullPointerException before any request is built when the account
        // has no token. The callback is then never invoked, so callers must check the token first.
        NetStringRequest.Builder(NetConstant.PRODUCT_ORDER_CREATE_URL)
            .headers(getProductOrderHeaders(account.accessToken!!))
            .postJson(productOrderCreateRequest.toJsonString())
            .setTag("createProductOrder")
            .send(ProductOrderCreateResponseBean(), result)
    }

    /**
     * Pages through purchase history. No uid is set, so the user is identified only by the Basic
     * header from getProductOrderHeaders, and the callback here is non-null.
     */
    override fun getPurchases(
        account: Account,
        continuationToken: String?,
        callback: CallbackResult<PurchaseList>
    ) {
        val purchasesHistoryRequest = PurchasesHistoryRequestBean()
        HwLog.info(TAG, "getPurchases requestId: ${purchasesHistoryRequest.requestId}")
        purchasesHistoryRequest.continuationToken = continuationToken
        NetStringRequest.Builder(NetConstant.PURCHASES_URL)
            .headers(getProductOrderHeaders(account.accessToken!!))
            .postJson(purchasesHistoryRequest.toJsonString())
            .setTag("getPurchases")
            .send(PurchasesResponseBean(), callback)
    }

    /**
     * The caller supplies a fully built PaySignRequestBean, so this method adds only the bearer
     * authorization and logs no requestId. The reply is delivered as a raw String through
     * StringResponseBean.
     */
    override fun inqueryPaySign(
        account: Account,
        paySignRequest: PaySignRequestBean,
        callback: CallbackResult<String>
    ) {
        HwLog.info(TAG, "inqueryPaySign")
        NetStringRequest.Builder(NetConstant.QUERY_PAY_SIGN_URL)
            .authorization(account.accessToken)
            .postJson(paySignRequest.toJsonString())
            .setTag("inqueryPaySign")
            .send(StringResponseBean(), callback)
    }

    /**
     * Builds the headers used by the product order and purchase endpoints instead of the
     * authorization() helper. It returns a new map on every call.
     */
    private fun getProductOrderHeaders(accessToken: String): Map<String, String> {
        val headerMap = HashMap<String, String>()
        // The token is prefixed with "AT:", encoded as UTF-8 and Base64-encoded with NO_WRAP so
        // the header has no line breaks. For example, token "abc" gives "AT:abc", which becomes
        // "QVQ6YWJj" and is sent as "Basic QVQ6YWJj".
        val base64Token = Base64.encodeToString(("AT:$accessToken").toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP)
        headerMap["Authorization"] = "Basic $base64Token"
        // The noise value is the String hashCode of the package name joined with
        // Date().toString(). Date's text changes every second, so the value usually differs
        // between calls, and because hashCode is an Int it can be negative, such as "-1234567".
        headerMap["HW-IAP-NOISE"] = (AppUtils.getPackageName() + Date()).hashCode().toString()
        return headerMap
    }
    /**
     * Reads the user's stored consent state, sending only the uid inside a plain BaseRequestBean.
     * ConfirmResultResponseBean turns the reply into a ConfirmInfo.
     */
    override fun getConfirmResult(account: Account, result: CallbackResult<ConfirmInfo>?) {
        val confirmResultRequest = BaseRequestBean()
        HwLog.info(TAG, "getConfirmResult requestId: ${confirmResultRequest.requestId}")
        confirmResultRequest.uid = account.uid
        NetStringRequest.Builder(NetConstant.QUERY_CONFIRM_RESULT_URL)
            .authorization(account.accessToken)
            .postJson(confirmResultRequest.toJsonString())
            .setTag("getConfirmResult")
            .send(ConfirmResultResponseBean(), result)
    }

    /**
     * Writes consent back. Agreement version, statement version, agree type and last confirm
     * timestamp are copied from confirmInfo, so whatever getConfirmResult returned can be sent
     * back after being changed.
     */
    override fun updateConfirmResult(account: Account, confirmInfo: ConfirmInfo, code: CallbackCode?) {
        val confirmResultUpdateRequestStatement = ConfirmResultUpdateBean()
        HwLog.info(TAG, "updateConfirmResult requestId: ${confirmResultUpdateRequestStatement.requestId}")
        confirmResultUpdateRequestStatement.uid = account.uid
        confirmResultUpdateRequestStatement.agreementVersion = confirmInfo.agreementVersion
        confirmResultUpdateRequestStatement.statementVersion = confirmInfo.statementVersion
        confirmResultUpdateRequestStatement.agreeType = confirmInfo.agreeType
        confirmResultUpdateRequestStatement.lastConfirmTimestamp = confirmInfo.lastConfirmTimestamp
        NetStringRequest.Builder(NetConstant.UPDATE_CONFIRM_RESULT_URL)
            .authorization(account.accessToken)
            .postJson(confirmResultUpdateRequestStatement.toJsonString())
            .setTag("updateConfirmResult")
            .send(CodeResponseBean(), code)
    }
}
