/*
 * Builds the endpoint URLs for the app's order, payment, product, activity, balance and recharge
 * requests by appending a path string resource to one of two base URLs. Each base is resolved by
 * passing a resource string to GrsUtils.getGrsUrl, and each endpoint is computed lazily, so
 * nothing is looked up until a URL is first read.
 */
package com.huawei.soundrecorder.model.remote

import com.android.soundrecorder.util.AppUtils
import com.huawei.soundrecorder.R
import com.huawei.soundrecorder.util.GrsUtils

object NetConstant {

    /**
     * This is resolved on the first read of any endpoint built on it, then kept for the life of
     * the process, so later GrsUtils results are not picked up.
     */
    private val BASE_CLOUD_URL: String by lazy { GrsUtils.getInstance().getGrsUrl(AppUtils.getString(R.string.base_cloud_url)) }
    /**
     * Joining is plain concatenation with no separator added, so the base and the path resource
     * must supply exactly one slash between them.
     */
    val ORDER_CREATE_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.order_create_url)}
    val UPDATE_TASK_V2 by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.update_task_v2)}
    val ORDER_LIST_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.order_list_url)}
    val ORDER_DETAIL_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.order_detail_url)}
    val ORDER_UPDATE_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.order_update_url)}
    val CREATE_PAYMENT_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.create_payment_url)}
    val PRODUCT_USER_LIST_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.product_user_list_url)}
    val PRODUCT_BANNER_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.product_banner)}
    val ACTIVITY_CHANGE_URL by lazy {  BASE_CLOUD_URL + AppUtils.getString(R.string.activity_change)}
    val PERSONAL_ACTIVITY_CHANGE_URL by lazy {  BASE_CLOUD_URL + AppUtils.getString(R.string.personal_activity_change)}
    val REMAINING_DETAIL_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.remaining_detail_url)}
    val REMAINING_ADD_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.remaining_add_url)}
    val RECHARGE_LIST_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.recharge_list_url)}
    val QUERY_PAY_SIGN_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.query_pay_sign_url)}
    val PRODUCT_LIST_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.product_list_url)}
    val PRODUCT_DETAIL_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.product_detail_url)}

    /**
     * Only PRODUCT_ORDER_CREATE_URL and PURCHASES_URL are built on this second base.
     */
    private val BASE_HMS_ORDER_URL: String by lazy { GrsUtils.getInstance().getGrsUrl(AppUtils.getString(R.string.base_hms_order_url)) }
    val PRODUCT_ORDER_CREATE_URL by lazy { BASE_HMS_ORDER_URL + AppUtils.getString(R.string.product_order_create_url)}
    val PURCHASES_URL by lazy { BASE_HMS_ORDER_URL + AppUtils.getString(R.string.purchases_url)}
    /**
     * These two confirm-result endpoints sit below the second base but are built on
     * BASE_CLOUD_URL.
     */
    val QUERY_CONFIRM_RESULT_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.query_confirm_result_url)}
    val UPDATE_CONFIRM_RESULT_URL by lazy { BASE_CLOUD_URL + AppUtils.getString(R.string.update_confirm_result_url)}
}
