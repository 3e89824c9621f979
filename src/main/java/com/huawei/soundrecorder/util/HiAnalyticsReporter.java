package com.huawei.soundrecorder.util;

import android.text.TextUtils;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.voicetext.util.EncryptUtil;
import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.bean.FileStateBean;
import com.huawei.soundrecorder.model.bean.PayHandleResult;
import com.huawei.soundrecorder.model.bean.ProductInfo;
import com.huawei.soundrecorder.model.bean.ProductOrderInfo;
import com.huawei.soundrecorder.model.bean.RecognizeRequest;
import com.huawei.soundrecorder.model.bean.ReportBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class HiAnalyticsReporter {
    private static final String TAG = "HiAnalyticsReporter";
    /**
     * Shared analytics handle, assigned by initHiAnalytics. reportEvent and reportOperational use
     * it without a null check, so every path that sends an event runs initHiAnalytics first.
     */
    private static HiAnalyticsInstance sInstance;
    /**
     * Becomes true only after sInstance is assigned, so later initHiAnalytics calls return at
     * once. It is read and written only inside tasks passed to AppExecutors.single().
     */
    private static boolean sIsinit = false;
    /**
     * Counts events handed to the SDK. reportEvent increments it once per onStreamEvent call, so
     * reportRecognizeSuccess with a non-null bean adds two.
     */
    private static AtomicInteger sEventCount = new AtomicInteger();
    /**
     * mLanguage and mCountry hold the lowercased default locale parts. reportOperational assigns
     * both before buildCommonData reads them, so they stay null until the first operational report
     * runs.
     */
    private static String mLanguage;
    private static String mCountry;

    /**
     * The one place where events reach the SDK. The type is forwarded unchanged (callers here pass
     * 0 or 1), and the map may be null. It relies on sInstance already existing.
     */
    private static void reportEvent(int type, String event, LinkedHashMap<String, String> map) {
        sInstance.onStreamEvent(type, event, map);
        sEventCount.incrementAndGet();
    }

    // 公共事件上报接口，输入eventid和参数map。
    public static void reportBaseMethod(String eventId, LinkedHashMap<String, String> map) {
        if (isShowCopyright()) {
            return;
        }
        // The remaining steps run later on the executor, so the map reaches the SDK after this
        // method returns. Every caller shown builds a fresh map per call.
        AppExecutors.single().execute(() -> {
            // Checked again inside the task because the LiveData value can change between queueing
            // and running. An event queued just before the flag turned true is still dropped here.
            if (isShowCopyright()) {
                return;
            }
            // Must come before reportEvent, which calls sInstance without checking for null.
            initHiAnalytics();
            // An empty or null eventId is only logged. The SDK is already initialised by this
            // point, so the next valid call reuses it.
            if (TextUtils.isEmpty(eventId)) {
                HwLog.info(TAG, "eventId is null");
                return;
            }
            // A null map is forwarded as null, so the type 1 event carries no parameters.
            if (map == null) {
                reportEvent(1, eventId, null);
            } else {
                reportEvent(1, eventId, map);
            }
        });
    }

    /**
     * Uses the same gate, executor and init sequence as reportBaseMethod, but sends type 0 events.
     * It also pushes the common properties and upid with index 0 to the SDK on every call, so a
     * changed locale, network or account is picked up by the next event.
     */
    public static void reportOperational(String eventId, LinkedHashMap<String, String> map) {
        if (isShowCopyright()) {
            return;
        }
        AppExecutors.single().execute(() -> {
            if (isShowCopyright()) {
                return;
            }
            initHiAnalytics();
            // The locale is read inside the task, at send time rather than at call time.
            // Lowercasing with Locale.ENGLISH keeps the result independent of the device's own
            // case rules; for example, en_US gives language "en" and country "us".
            mLanguage = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
            mCountry = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
            // Must follow the two assignments above, because buildCommonData copies mLanguage and
            // mCountry into the map it returns.
            sInstance.setCommonProp(0, buildCommonData());
            // The stored uid is decrypted here and again inside buildCommonData, so the upid
            // property and the upid entry of the common data come from the same preference value.
            sInstance.setUpid(0,EncryptUtil.getInstance().keystoreDecrypt(
                    PreferenceUtil.getInstance().getEncryptedUid()));
            // This check runs after the common properties and upid were pushed, so an empty
            // eventId still updates them but sends no event.
            if (TextUtils.isEmpty(eventId)) {
                HwLog.info(TAG, "eventId is null");
                return;
            }
            if (map == null) {
                reportEvent(0, eventId, null);
            } else {
                reportEvent(0, eventId, map);
            }
        });
    }

    /**
     * Sends one type 0 event with no parameter map. It skips the common-property refresh that
     * reportOperational performs.
     */
    public static void reportAccountMenuClicked() {
        if (isShowCopyright()) {
            return;
        }
        AppExecutors.single().execute(() -> {
            if (isShowCopyright()) {
                return;
            }
            initHiAnalytics();
            HwLog.info(TAG, "report account menu item clicked");
            reportEvent(0, "recognize_service_menu", null);
        });
    }

    /**
     * Same pattern as reportAccountMenuClicked: a single parameterless type 0 event, here named
     * free_time.
     */
    public static void reportGetFreeTime() {
        if (isShowCopyright()) {
            return;
        }
        AppExecutors.single().execute(() -> {
            if (isShowCopyright()) {
                return;
            }
            initHiAnalytics();
            HwLog.info(TAG, "report get free time");
            reportEvent(0, "free_time", null);
        });
    }

    /**
     * payResultCode is present in every pay_exception event. requestId is added only when
     * non-empty, and then in encrypted form.
     */
    public static void reportPayException(int code, String requestId) {
        if (isShowCopyright()) {
            return;
        }
        AppExecutors.single().execute(() -> {
            if (isShowCopyright()) {
                return;
            }
            initHiAnalytics();
            HwLog.info(TAG, "report pay exception");
            LinkedHashMap<String, String> eventData = new LinkedHashMap<>(2);
            eventData.put("payResultCode", String.valueOf(code));
            // TextUtils.isEmpty treats null and "" alike, so both leave requestId out of the map.
            if (!TextUtils.isEmpty(requestId)) {
                eventData.put("requestId", AppUtils.getEncryptId(requestId));
            }
            reportEvent(0, "pay_exception", eventData);
        });
    }

    /**
     * Sends up to two events, both named recognize_success. The type 0 event carries the duration.
     * The type 1 event, sent only for a non-null bean, carries the encrypted order id.
     */
    public static void reportRecognizeSuccess(RecognizeRequest bean, long duration) {
        if (isShowCopyright()) {
            return;
        }
        AppExecutors.single().execute(() -> {
            if (isShowCopyright()) {
                return;
            }
            initHiAnalytics();
            HwLog.info(TAG, "report recognize success");
            // Long.toString gives the plain decimal form with no unit change; for example, 90500
            // becomes "90500".
            String durationStr = Long.toString(duration);
            LinkedHashMap<String, String> para = new LinkedHashMap<>(1);
            para.put("file_duration", durationStr);
            reportEvent(0, "recognize_success", para);

            // A null bean skips only this second event. The type 0 event above has already been
            // handed to the SDK.
            if (bean != null) {
                LinkedHashMap<String, String> eventData = new LinkedHashMap<>(3);
                eventData.put("order_number",
                        AppUtils.getEncryptId(bean.getOrderId()));
                reportEvent(1, "recognize_success", eventData);
            }
        });
    }

    /**
     * Both events are always sent. The type 1 map always holds recognize_error_code. order_number
     * and task_id are added only for a non-null bean, encrypted like every other id.
     */
    public static void reportRecognizeFail(RecognizeRequest bean, int code) {
        if (isShowCopyright()) {
            return;
        }
        // This log is written on the caller's thread after the first gate, so it appears even if
        // the task later drops the event at the second gate.
        HwLog.info(TAG, "report recognize fail");
        AppExecutors.single().execute(() -> {
            if (isShowCopyright()) {
                return;
            }
            initHiAnalytics();
            // The type 0 event has no parameters. The error code and ids go only into the type 1
            // event below.
            reportEvent(0, "recognize_fail", null);

            LinkedHashMap<String, String> eventData = new LinkedHashMap<>(3);
            if (bean != null) {
                eventData.put("order_number", AppUtils.getEncryptId(bean.getOrderId()));
                eventData.put("task_id", AppUtils.getEncryptId(bean.getTaskId()));
            }
            // Put after the optional ids, so in the LinkedHashMap's iteration order the error code
            // comes last whether or not a bean was given.
            eventData.put("recognize_error_code", String.valueOf(code));
            reportEvent(1, "recognize_fail", eventData);
        });
    }

    public static void reportTimeSufficient() {
        if (isShowCopyright()) {
            return;
        }
        AppExecutors.single().execute(() -> {
            if (isShowCopyright()) {
                return;
            }
            initHiAnalytics();
            HwLog.info(TAG, "report recognize time is sufficient");
            // Paired with reportTimeInsufficient below. Each sends its own parameterless type 0
            // event, so the choice of method alone decides the event name.
            reportEvent(0, "recognize_time_sufficient", null);
        });
    }

    public static void reportTimeInsufficient() {
        if (isShowCopyright()) {
            return;
        }
        AppExecutors.single().execute(() -> {
            if (isShowCopyright()) {
                return;
            }
            initHiAnalytics();
            HwLog.info(TAG, "report recognize time is insufficient");
            reportEvent(0, "recognize_time_insufficient", null);
        });
    }

    public static void reportRecognizeClicked() {
        if (isShowCopyright()) {
            return;
        }
        AppExecutors.single().execute(() -> {
            if (isShowCopyright()) {
                return;
            }
            initHiAnalytics();
            HwLog.info(TAG, "report start recognize button clicked");
            reportEvent(0, "recognize_button_clicked", null);
        });
    }

    public static void reportRecordToBuy() {
        if (isShowCopyright()) {
            return;
        }
        AppExecutors.single().execute(() -> {
            if (isShowCopyright()) {
                return;
            }
            initHiAnalytics();
            HwLog.info(TAG, "report to buy recognize time from recognize activity");
            reportEvent(0, "recorder_activity_to_buy", null);
        });
    }

    /**
     * productInfo is dereferenced inside the task, so the product name is read when the task runs,
     * not when this method is called.
     */
    public static void reportBuyProduct(ProductInfo productInfo, boolean fromRecognize, boolean successFlag) {
        if (isShowCopyright()) {
            return;
        }
        AppExecutors.single().execute(() -> {
            if (isShowCopyright()) {
                return;
            }
            initHiAnalytics();
            HwLog.info(TAG, "report buy product event");
            LinkedHashMap<String, String> map = new LinkedHashMap<>(3);
            map.put("product_name", productInfo.getProductName());
            // Both flags become the literal strings "true" or "false". For example, fromRecognize
            // true and successFlag false give from_recognize_activity=true and pay_success=false.
            if (fromRecognize) {
                map.put("from_recognize_activity", "true");
            } else {
                map.put("from_recognize_activity", "false");
            }
            if (successFlag) {
                map.put("pay_success", "true");
            } else {
                map.put("pay_success", "false");
            }
            reportEvent(0, "buy_recognize_time", map);
        });
    }

    /**
     * Builds the SDK instance once. Both configs use the same collection URL, looked up through
     * GrsUtils from the hianalytics_url string resource. The one passed to setOperConf also
     * enables UDID and supplies AppUtils.fetchDeviceID(). The one passed to setMaintConf enables
     * only UUID.
     */
    private static void initHiAnalytics() {
        if (sIsinit) {
            return;
        }
        HiAnalyticsConfig operConf = new HiAnalyticsConfig.Builder()
                .setCollectURL(GrsUtils.getInstance()
                        .getGrsUrl(AppUtils.getString(R.string.hianalytics_url))).setEnableUUID(true)
                .setEnableUDID(true)
                .setUdid(AppUtils.fetchDeviceID())
                .build();
        HiAnalyticsConfig maintConf = new HiAnalyticsConfig.Builder()
                .setCollectURL(GrsUtils.getInstance()
                        .getGrsUrl(AppUtils.getString(R.string.hianalytics_url))).setEnableUUID(true)
                .build();
        // The instance is bound to the application from AppUtils.getApp() and created under the
        // tag event_tag. sIsinit is set only after create returns, so an exception while building
        // leaves the flag false and the next task tries again.
        sInstance = new HiAnalyticsInstance.Builder(AppUtils.getApp()).setOperConf(operConf)
                .setMaintConf(maintConf)
                .create("event_tag");
        sIsinit = true;
    }

    /**
     * Builds the map passed to setCommonProp: entry channel, region, language, network label and
     * decrypted upid. The channel comes from the from_channel preference, with desktop as the
     * default. The LinkedHashMap keeps that insertion order.
     */
    private static LinkedHashMap<String, String> buildCommonData() {
        LinkedHashMap<String, String> comData = new LinkedHashMap<>();
        String from = PreferenceUtil.getInstance().getString("from_channel", "desktop");
        // The raw int from NetworkUtil is turned into a label by getNetState; for example, 4
        // becomes "4G".
        int netState = NetworkUtil.getNetworkState(AppUtils.getApp());
        String upid = EncryptUtil.getInstance().keystoreDecrypt(PreferenceUtil.getInstance().getEncryptedUid());
        comData.put("from", from);
        comData.put("deviceregion", mCountry);
        comData.put("devicelanguage", mLanguage);
        comData.put("network", getNetState(netState));
        comData.put("upid", upid);
        return comData;
    }

    /**
     * Maps the numeric state to a label. 1 and 7 both give WiFi, 0 gives no_network, and 2 through
     * 5 give 2G through 5G. Any other value, such as 6 or -1, gives Unknown. The raw value is
     * logged first, so an Unknown label can be traced back to its number.
     */
    private static String getNetState(int netState) {
        String state;
        HwLog.info(TAG, "netState: " + netState);
        switch (netState) {
            case 2:
                state = "2G";
                break;
            case 1:
            case 7:
                state = "WiFi";
                break;
            case 3:
                state = "3G";
                break;
            case 4:
                state = "4G";
                break;
            case 5:
                state = "5G";
                break;
            case 0:
                state = "no_network";
                break;
            default:
                state = "Unknown";
        }
        return state;
    }

    /**
     * Reads the current LiveData value without observing it. A null value, as before any value is
     * set, counts as true, so reporting stays off until false is set.
     */
    private static boolean isShowCopyright() {
        Boolean value = CopyRightHelper.getInstance().isShowCopyrightLiveData().getValue();
        if (value == null) {
            HwLog.info(TAG, "isAgreed is null");
            return true;
        }
        return value;
    }

    // 开始创建订单
    public static void reportStartCreateOrder() {
        // The order, payment and transcription helpers from here to reportNonFatalError go through
        // reportBaseMethod, so they send type 1 events without the common-property refresh. Their
        // log lines run on the caller's thread even when the gate later drops the event.
        HwLog.info(TAG, "report start create order");
        reportBaseMethod("start_create_order", null);
    }

    // 创建订单成功
    public static void reportCreateOrderSuccess(String requestId) {
        HwLog.info(TAG, "report create order success");
        LinkedHashMap<String, String> para = new LinkedHashMap<>(1);
        // The request id is encrypted before it goes into the map, so the event carries only the
        // getEncryptId result.
        para.put("requestId", AppUtils.getEncryptId(requestId));
        reportBaseMethod("create_order_success", para);
    }

    // 创建订单失败
    public static void reportCreateOrderFail(ProductOrderInfo orderInfo, int result) {
        HwLog.info(TAG, "report create order fail");
        LinkedHashMap<String, String> para = new LinkedHashMap<>(2);
        // requestId comes from the payment sub-object and is added only when both orderInfo and
        // its payment are non-null. errorCode is added in every case; for example, a null
        // orderInfo with result 3 sends just errorCode=3.
        if (null != orderInfo && orderInfo.getPayment() != null) {
            para.put("requestId", AppUtils.getEncryptId(orderInfo.getPayment().getRequestId()));
        }
        para.put("errorCode", String.valueOf(result));
        reportBaseMethod("create_order_fail", para);
    }


    // 开始发起支付
    public static void reportStartPay() {
        HwLog.info(TAG, "report start pay");
        reportBaseMethod("start_pay", null);
    }

    // 支付成功
    public static void reportPaySuccess(String orderId) {
        HwLog.info(TAG, "report pay success");
        LinkedHashMap<String, String> para = new LinkedHashMap<>(1);
        para.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("pay_success", para);
    }

    // 支付失败
    public static void reportPayFail(PayHandleResult handleResult, int result) {
        HwLog.info(TAG, "report pay fail");
        LinkedHashMap<String, String> para = new LinkedHashMap<>(2);
        // With a null handleResult the event carries only errorCode. Otherwise orderId comes first
        // in the map.
        if (handleResult != null) {
            para.put("orderId", AppUtils.getEncryptId(handleResult.getOrderId()));
        }
        para.put("errorCode", String.valueOf(result));
        reportBaseMethod("pay_fail", para);
    }


    // 发起补单
    public static void reportStartAddRemain(String orderId) {
        // Starts the add-remain group. The success and fail variants below use the same orderId
        // key, and only the fail variant adds errorCode.
        HwLog.info(TAG, "report start add remain");
        LinkedHashMap<String, String> para = new LinkedHashMap<>(1);
        para.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("start_add_remain", para);
    }

    // 补单成功
    public static void reportAddRemainSuccess(String orderId) {
        HwLog.info(TAG, "report add remain success");
        LinkedHashMap<String, String> para = new LinkedHashMap<>(1);
        para.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("add_remain_success", para);
    }

    // 补单失败
    public static void reportAddRemainFail(String orderId, int result) {
        HwLog.info(TAG, "report add remain fail");
        LinkedHashMap<String, String> para = new LinkedHashMap<>(2);
        para.put("orderId", AppUtils.getEncryptId(orderId));
        para.put("errorCode", String.valueOf(result));
        reportBaseMethod("add_remain_fail", para);
    }

    // 查询购买剩余时间
    public static void reportStartLoadRemain(String orderId) {
        HwLog.info(TAG, "report start load remain");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(2);
        // start_query_remain, query_remain_success and query_remain_fail each carry the encrypted
        // orderId under the same key. Only the fail event adds errorCode.
        map.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("start_query_remain", map);
    }

    // 查询购买剩余时间成功
    public static void reportLoadRemainSuccess(String orderId) {
        HwLog.info(TAG, "report start load remain");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(2);
        map.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("query_remain_success", map);
    }

    // 查询购买剩余时间失败
    public static void reportLoadRemainFail(String orderId, int result) {
        HwLog.info(TAG, "report load remain fail");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(2);
        map.put("orderId", AppUtils.getEncryptId(orderId));
        map.put("errorCode", String.valueOf(result));
        reportBaseMethod("query_remain_fail", map);
    }

    // 登录失败
    public static void reportLoginFail(int result) {
        HwLog.info(TAG, "report login fail");

        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        // Login failure sends only the numeric result as errorCode; for example, -5 becomes "-5".
        map.put("errorCode", String.valueOf(result));
        reportBaseMethod("login_fail", map);
    }

    // 充值记录开始查询
    public static void reportStartQueryPurchase() {
        HwLog.info(TAG, "report query purchase");
        // Purchase-history and consumption-history queries each have start, success and fail
        // events. Only the fail events carry a parameter, the errorCode.
        reportBaseMethod("start_query_purchase_history", null);
    }

    // 成功查询到充值记录
    public static void reportQueryPurchaseSuccess() {
        HwLog.info(TAG, "report query purchase success");
        reportBaseMethod("query_purchase_history_success", null);
    }

    // 查询充值记录失败
    public static void reportQueryPurchaseFail(int result) {
        HwLog.info(TAG, "report recharge history fail");

        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        map.put("errorCode", String.valueOf(result));
        reportBaseMethod("query_purchase_history_fail", map);
    }

    // 查询消费记录
    public static void reportStartConsumed() {
        HwLog.info(TAG, "report start query translate");
        // The consumed-record queries are reported under event ids containing translate_history,
        // not consumed.
        reportBaseMethod("start_query_translate_history", null);
    }

    // 查询到消费记录
    public static void reportQueryConsumedSuccess() {
        HwLog.info(TAG, "report query translate success");
        reportBaseMethod("query_translate_history_success", null);
    }

    // 查询消费记录失败
    public static void reportQueryConsumedFail(int result) {
        HwLog.info(TAG, "report query translate fail");

        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        map.put("errorCode", String.valueOf(result));
        reportBaseMethod("query_translate_history_fail", map);
    }

    // 查询可购买套餐列表
    public static void reportStartLoadProduct() {
        HwLog.info(TAG, "report start load product");
        // Product-list queries: the fail event id is query_package_fail, without the _list part
        // used by the start and success ids.
        reportBaseMethod("start_query_package_list", null);
    }

    // 成功查询到可购买套餐
    public static void reportLoadProductSuccess() {
        HwLog.info(TAG, "report start load product");
        reportBaseMethod("query_package_list_success", null);
    }

    // 查询可购买套餐失败
    public static void reportProductListFail(int result) {
        HwLog.info(TAG, "report product list fail");

        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        map.put("errorCode", String.valueOf(result));
        reportBaseMethod("query_package_fail", map);
    }

    // 开始启动转写步骤
    public static void reportTranslateInit() {
        HwLog.info(TAG, "report translate init");
        // Marks the start of the transcription steps. Unlike the step events that follow, it
        // carries no orderId.
        reportBaseMethod("translate_init", null);
    }

    // 开始音频转码
    public static void reportTranscoding(String orderId) {
        HwLog.info(TAG, "report translate ing");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        // Each step event from here through reportTranslateDestroy carries only the encrypted
        // orderId. The event ids are translate_transcoding, translate_split, translate_task_id,
        // translate_upload_file, translate_started, translate_upload_file_end, translate_end,
        // translate_get_result, translate_cancel and translate_destory.
        map.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("translate_transcoding", map);
    }

    // 开始音频分割
    public static void reportTranslateSplit(String orderId) {
        HwLog.info(TAG, "report translate split");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        map.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("translate_split", map);
    }

    // 开始获取taskId
    public static void reportTranslateTaskId(String orderId) {
        HwLog.info(TAG, "report translate task id");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        map.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("translate_task_id", map);
    }

    // 开始上传文件
    public static void reportTranslateUpload(String orderId) {
        HwLog.info(TAG, "report translate upload");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        map.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("translate_upload_file", map);
    }

    // 开启转写
    public static void reportTranslateStarted(String orderId) {
        HwLog.info(TAG, "report translate started");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        map.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("translate_started", map);
    }

    // 结束上传文件
    public static void reportTranslateUploadEnd(String orderId) {
        HwLog.info(TAG, "report translate upload end");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        map.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("translate_upload_file_end", map);
    }

    // 结束转写
    public static void reportTranslateEnd(String orderId) {
        HwLog.info(TAG, "report translate end");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        map.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("translate_end", map);
    }

    // 获取转写结果
    public static void reportTranslateGetResult(String orderId) {
        HwLog.info(TAG, "report translate get result");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        map.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("translate_get_result", map);
    }

    // 取消转写
    public static void reportTranslateCancel(String orderId) {
        HwLog.info(TAG, "report translate cancel");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        map.put("orderId", AppUtils.getEncryptId(orderId));
        reportBaseMethod("translate_cancel", map);
    }

    // 销毁转写
    public static void reportTranslateDestroy(String orderId) {
        HwLog.info(TAG, "report translate destroy");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        map.put("orderId", AppUtils.getEncryptId(orderId));
        // The event id is sent exactly as spelled here, so any lookup of these events by name must
        // use the same string.
        reportBaseMethod("translate_destory", map);
    }

    // 调用创建消费订单接口
    public static void reportStartCreateConsumedOrder(long duration) {
        HwLog.info(TAG, "report start create consumed order" + duration);
        LinkedHashMap<String, String> para = new LinkedHashMap<>(1);
        // All three consumed-order events carry duration as a decimal string. The success event
        // adds the encrypted orderId, and the fail event adds errorCode and has no id.
        para.put("duration", String.valueOf(duration));
        reportBaseMethod("start_create_consumed_order", para);
    }

    // 创建消费订单成功
    public static void reportConsumedOrderSuccess(String orderId, long duration) {
        HwLog.info(TAG, "report consumed order success" + duration);
        LinkedHashMap<String, String> para = new LinkedHashMap<>(2);
        para.put("orderId", AppUtils.getEncryptId(orderId));
        para.put("duration", String.valueOf(duration));
        reportBaseMethod("create_consumed_order_success", para);
    }

    // 创建消费订单失败
    public static void reportConsumedOrderFail(int errorCode, long duration) {
        HwLog.info(TAG, "report consumed order fail" + duration);
        LinkedHashMap<String, String> para = new LinkedHashMap<>(2);
        para.put("errorCode", String.valueOf(errorCode));
        para.put("duration", String.valueOf(duration));
        reportBaseMethod("create_consumed_order_fail", para);
    }

    // 启动修改订单状态
    public static void reportUpdateOrderStatus(String orderId, int state, int errorCode) {
        HwLog.info(TAG, "start update order status");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(3);
        // The start and fail events both carry orderId, state and errorCode. The success event
        // omits errorCode. All ints are sent as decimal strings.
        map.put("orderId", AppUtils.getEncryptId(orderId));
        map.put("state", String.valueOf(state));
        map.put("errorCode", String.valueOf(errorCode));
        reportBaseMethod("start_update_order_state", map);
    }

    // 修改订单状态成功
    public static void reportUpdateOrderStatusSuccess(String orderId, int state) {
        HwLog.info(TAG, "update order status success");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(2);
        map.put("orderId", AppUtils.getEncryptId(orderId));
        map.put("state", String.valueOf(state));
        reportBaseMethod("update_order_state_success", map);
    }

    // 修改订单状态失败
    public static void reportUpdateOrderStatusFail(String orderId, int state, int errorCode) {
        HwLog.info(TAG, "update order status fail :" + errorCode);
        LinkedHashMap<String, String> map = new LinkedHashMap<>(3);
        map.put("orderId", AppUtils.getEncryptId(orderId));
        map.put("state", String.valueOf(state));
        map.put("errorCode", String.valueOf(errorCode));
        reportBaseMethod("update_order_state_fail", map);
    }

    // 启动修复订单步骤
    public static void reportStartRepairOrders(int size) {
        HwLog.info(TAG, "report start to repair orders");
        LinkedHashMap<String, String> map = new LinkedHashMap<>(1);
        // size is sent as its decimal string; for example, 3 becomes "3".
        map.put("size", String.valueOf(size));
        reportBaseMethod("start_repair_orders", map);
    }

    // 过程出现非致命错误
    public static void reportNonFatalError(String orderId, int errorCode) {
        HwLog.info(TAG, "report translate non fatal error :" + errorCode);
        LinkedHashMap<String, String> para = new LinkedHashMap<>(1);
        // The map is created with capacity one but receives orderId and errorCode. LinkedHashMap
        // grows as needed, so both entries are sent.
        para.put("orderId", AppUtils.getEncryptId(orderId));
        para.put("errorCode", String.valueOf(errorCode));
        reportBaseMethod("non_fatal_error", para);
    }


    public static void reportClickTranslate(int module) {
        HwLog.info(TAG, "report  click translate :" + module);
        // Picks one of four fixed parameter sets, each sent as action_module_function. 1 gives
        // page_home with record_file_action, 2 gives page_home with bottom_action_bar, 3 gives
        // page_play_records with bottom_action_bar, and 4 gives the start button on
        // page_transfer_function. Any other code, such as 0 or 5, is only logged and sends
        // nothing.
        switch (module) {
            case 1:
                LinkedHashMap<String, String> eventDataFour = new LinkedHashMap<>();
                eventDataFour.put("page_name", "page_home");
                eventDataFour.put("action_type", "click");
                eventDataFour.put("action_id", "transfer_text");
                eventDataFour.put("module_type", "record_file_action");
                reportOperational("action_module_function", eventDataFour);
                break;
            case 2:
                LinkedHashMap<String, String> eventData = new LinkedHashMap<>();
                eventData.put("page_name", "page_home");
                eventData.put("action_type", "click");
                eventData.put("action_id", "transfer_text");
                eventData.put("module_type", "bottom_action_bar");
                reportOperational("action_module_function", eventData);
                break;
            case 3:
                LinkedHashMap<String, String> eventDataThree = new LinkedHashMap<>();
                eventDataThree.put("page_name", "page_play_records");
                eventDataThree.put("action_type", "click");
                eventDataThree.put("action_id", "transfer_text");
                eventDataThree.put("module_type", "bottom_action_bar");
                reportOperational("action_module_function", eventDataThree);
                break;
            case 4:
                LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
                eventDataTwo.put("page_name", "page_transfer_function");
                eventDataTwo.put("action_type", "click");
                eventDataTwo.put("action_id", "start");
                eventDataTwo.put("module_type", "bottom_button");
                reportOperational("action_module_function", eventDataTwo);
                break;
            default:
                HwLog.info(TAG, "reportClickTranslate default");
        }
    }

    public static void reportStartTranslate(int pageType, int sufficientType) {
        // Sends the same fields as module 4 of reportClickTranslate, plus record_type and
        // sufficient_duration taken straight from the two ints. For example, pageType 1 and
        // sufficientType 0 give "1" and "0".
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_transfer_function");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "start");
        eventDataTwo.put("module_type", "bottom_button");
        eventDataTwo.put("record_type", String.valueOf(pageType));
        eventDataTwo.put("sufficient_duration", String.valueOf(sufficientType));
        reportOperational("action_module_function", eventDataTwo);
    }

    public static void reportClickAccount() {
        // From here to the end, each helper builds its map on the caller's thread and passes it to
        // reportOperational. Each event therefore also refreshes the locale, network and upid
        // common properties when it is sent.
        HwLog.info(TAG, "report click account");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_home");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "transfer_text_service");
        eventDataTwo.put("module_type", "top_action_bar");
        reportOperational("action_module_function", eventDataTwo);
    }

    public static void reportClickBanner(int pos, String text) {
        HwLog.info(TAG, "report click banner");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        // pos becomes its decimal string. text is put unchanged, and a null text is stored as a
        // null value because LinkedHashMap accepts nulls.
        String posValue = String.valueOf(pos);
        eventDataTwo.put("page_name", "page_setting_transfer_service");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "knowledge_banner");
        eventDataTwo.put("module_type", "user_activities");
        eventDataTwo.put("pos", posValue);
        eventDataTwo.put("text", text);
        reportOperational("action_module_function", eventDataTwo);
    }

    public static void reportClickIncentive() {
        HwLog.info(TAG, "report click incentive");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_setting_transfer_service");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "download_to_get_free_service");
        eventDataTwo.put("module_type", "user_activities");
        reportOperational("action_module_function", eventDataTwo);
    }

    public static void reportClickFree() {
        HwLog.info(TAG, "report click free");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_setting_transfer_service");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "obtain_free_service_30min");
        eventDataTwo.put("module_type", "user_activities");
        reportOperational("action_module_function", eventDataTwo);
    }

    public static void reportShowMoreProduct() {
        HwLog.info(TAG, "report show more product");
        // Page views use the event id action_page_view with only page_name and action_type show.
        // No action_id or module_type is added.
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_setting_transfer_service_package_details");
        eventDataTwo.put("action_type", "show");
        reportOperational("action_page_view", eventDataTwo);
    }

    public static void reportClickProduct(String text, int pos) {
        HwLog.info(TAG, "report click product: " + pos);
        // Unlike most click events this one has no module_type. text and pos identify the chosen
        // package.
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_setting_transfer_service_package_details");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "transfer_packages");
        eventDataTwo.put("text", text);
        eventDataTwo.put("pos", String.valueOf(pos));
        reportOperational("action_module_function", eventDataTwo);
    }

    public static void reportShowProduct(String content) {
        HwLog.info(TAG, "report show product.");
        // content goes unchanged into content_list. reportTranslateState and the other view
        // helpers instead build that value here by serialising a list with GsonUtil.
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_transfer_text_service");
        eventDataTwo.put("action_type", "show");
        eventDataTwo.put("content_list", content);
        reportOperational("action_module_view", eventDataTwo);
    }

    public static void reportTranslateState(int state) {
        HwLog.info(TAG, "report translate state：" + state);
        // Builds a one-element ReportBean list with module type transfer_status and serialises it
        // into content_list. State 0 gives content_returned, 1 gives transfer_wait, and any other
        // value, such as 2 or -1, gives transfer_fail.
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_play_records");
        eventDataTwo.put("action_type", "show");
        List<ReportBean> cartList = new ArrayList<>();
        ReportBean reportBean = new ReportBean();
        reportBean.setModuleType("transfer_status");
        if (state == 0) {
            reportBean.setContentId("content_returned");
        } else if (state == 1) {
            reportBean.setContentId("transfer_wait");
        } else {
            reportBean.setContentId("transfer_fail");
        }
        cartList.add(reportBean);

        eventDataTwo.put("content_list", GsonUtil.gsonString(cartList));
        reportOperational("action_module_view", eventDataTwo);
    }

    public static void reportRecognizeMessage(String duration, String finishTime, String availableDuration) {
        HwLog.info(TAG, "report recognize message");
        // Sends three transfer_info ReportBean entries in fixed order: record_duration,
        // finish_time and usable_duration. Each has "0", "1" or "2" as its third constructor
        // argument and the matching caller string as its last. The list is serialised into
        // content_list.
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();

        eventDataTwo.put("page_name", "page_transfer_function");
        eventDataTwo.put("action_type", "show");

        List<ReportBean> list = new ArrayList<>();
        list.add(new ReportBean("transfer_info",
                "record_duration", "0", duration));
        list.add(new ReportBean("transfer_info",
                "finish_time", "1", finishTime));
        list.add(new ReportBean("transfer_info",
                "usable_duration", "2", availableDuration));
        eventDataTwo.put("content_list", GsonUtil.gsonString(list));
        reportOperational("action_module_view", eventDataTwo);
    }

    public static void reportClickShare() {
        HwLog.info(TAG, "report click Share");
        // The share button click is an action_module_function event. The choices made in the share
        // popup are reported by the four action_module_popup helpers below.
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_home");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "share");
        eventDataTwo.put("module_type", "bottom_action_bar");
        reportOperational("action_module_function", eventDataTwo);

    }

    public static void reportClickShareText() {
        HwLog.info(TAG, "report click Share text");
        // The four share-popup helpers differ only in action_id: share_to_text, share_records,
        // export_as_doc or cancel. All four use content_id records_share on page_home.
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_home");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "share_to_text");
        eventDataTwo.put("content_id", "records_share");
        reportOperational("action_module_popup", eventDataTwo);
    }

    public static void reportClickShareRecord() {
        HwLog.info(TAG, "report click Share text");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_home");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "share_records");
        eventDataTwo.put("content_id", "records_share");
        reportOperational("action_module_popup", eventDataTwo);
    }

    public static void reportClickShareWord() {
        HwLog.info(TAG, "report click Share word ");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_home");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "export_as_doc");
        eventDataTwo.put("content_id", "records_share");
        reportOperational("action_module_popup", eventDataTwo);
    }

    public static void reportClickShareCancel() {
        HwLog.info(TAG, "report click Share text");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_home");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "cancel");
        eventDataTwo.put("content_id", "records_share");
        reportOperational("action_module_popup", eventDataTwo);
    }

    public static void reportClickHintFlow() {
        HwLog.info(TAG, "report click hint flow ");
        // The traffic_remind popup has two action ids, next here and cancel in
        // reportClickHintCancel, both on page_transfer_function.
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_transfer_function");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "next");
        eventDataTwo.put("content_id", "traffic_remind");
        reportOperational("action_module_popup", eventDataTwo);
    }

    public static void reportClickHintCancel() {
        HwLog.info(TAG, "report click hint flow ");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_transfer_function");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "cancel");
        eventDataTwo.put("content_id", "traffic_remind");
        reportOperational("action_module_popup", eventDataTwo);
    }

    public static void reportClickCopyTranslate() {
        HwLog.info(TAG, "report click copy ");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_play_records");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "copy_text");
        eventDataTwo.put("module_type", "bottom_action_bar");
        reportOperational("action_module_function", eventDataTwo);
    }

    public static void reportClickCharge() {
        HwLog.info(TAG, "report click charge ");
        // The purchase_remind popup pairs purchase here with cancel in reportClickCancel. The two
        // maps differ only in action_id.
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_transfer_function");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "purchase");
        eventDataTwo.put("content_id", "purchase_remind");
        reportOperational("action_module_popup", eventDataTwo);
    }

    public static void reportClickCancel() {
        HwLog.info(TAG, "report click charge ");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_transfer_function");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "cancel");
        eventDataTwo.put("content_id", "purchase_remind");
        reportOperational("action_module_popup", eventDataTwo);
    }

    public static void reportShowAccountActivity() {
        HwLog.info(TAG, "report Show AccountActivity ");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_setting_transfer_service");
        eventDataTwo.put("action_type", "show");
        reportOperational("action_page_view", eventDataTwo);
    }

    public static void reportRecognizeIncentive(String size) {
        HwLog.info(TAG, "report recognize Incentive");
        // size is a caller string placed in a single FileStateBean under user_activities and
        // download_apps. That list is serialised into content_list and sent as
        // action_module_statistics.
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_setting_transfer_service_download_apps");
        eventDataTwo.put("action_type", "show");

        List<FileStateBean> list = new ArrayList<>();
        list.add(new FileStateBean("user_activities",
                "download_apps", size));
        eventDataTwo.put("content_list", GsonUtil.gsonString(list));
        reportOperational("action_module_statistics", eventDataTwo);
    }

    public static void reportClickPurchase() {
        HwLog.info(TAG, "report click More Product ");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_setting_transfer_service");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "purchase_records");
        eventDataTwo.put("module_type", "records_info");
        reportOperational("action_module_function", eventDataTwo);
    }

    public static void reportClickConsumed() {
        HwLog.info(TAG, "report click More Product ");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_setting_transfer_service");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "transfer_records");
        eventDataTwo.put("module_type", "records_info");
        reportOperational("action_module_function", eventDataTwo);
    }

    public static void reportRecognizeTransfer() {
        HwLog.info(TAG, "report recognize Transfer");
        // Counts the cached files on the caller's thread, even if the gate later drops the event.
        // Each file goes into exactly one counter, so the two add up to the list size. For
        // example, flags 2, 0, -2 and 1 give finished 2 and unfinished 2, and an empty list gives
        // 0 and 0.
        List<FileInfo> fileList = FileListCache.getInstance().getAllFileInfoList();
        int size = fileList.size();
        int hasFinishedItem = 0;
        int unfinishedItem = 0;
        for (int i = 0; i < size; i++) {
            long flag = fileList.get(i).getSpeechFlag();
            // speech flags -2 and 2 count as finished
            if (flag == -2L
                    || flag == 2L) {
                hasFinishedItem++;
            } else {
                unfinishedItem++;
            }
        }
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_home");
        eventDataTwo.put("action_type", "show");

        List<FileStateBean> list = new ArrayList<>();
        list.add(new FileStateBean("user_activities",
                "finished_files", String.valueOf(hasFinishedItem)));
        list.add(new FileStateBean("user_activities",
                "unfinished_files", String.valueOf(unfinishedItem)));
        // Both counts go out as decimal strings inside the serialised FileStateBean list, finished
        // before unfinished.
        eventDataTwo.put("content_list", GsonUtil.gsonString(list));
        reportOperational("action_module_statistics", eventDataTwo);
    }

    public static void reportShowShareDialog() {
        HwLog.info(TAG, "report show share dialog");
        // The three popup-view helpers here each send one ReportBean with module type popup. Only
        // the page name and the content id differ: records_share, traffic_remind or
        // purchase_remind.
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_home");
        eventDataTwo.put("action_type", "show");

        List<ReportBean> cartList = new ArrayList<>();
        ReportBean reportBean = new ReportBean();
        reportBean.setModuleType("popup");
        reportBean.setContentId("records_share");
        cartList.add(reportBean);

        eventDataTwo.put("content_list", GsonUtil.gsonString(cartList));
        reportOperational("action_module_view", eventDataTwo);
    }


    public static void reportDurationInsufficient() {
        HwLog.info(TAG, "report duration insufficient");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_transfer_function");
        eventDataTwo.put("action_type", "show");

        List<ReportBean> cartList = new ArrayList<>();
        ReportBean reportBean = new ReportBean();
        reportBean.setModuleType("popup");
        reportBean.setContentId("traffic_remind");
        cartList.add(reportBean);

        eventDataTwo.put("content_list", GsonUtil.gsonString(cartList));
        reportOperational("action_module_view", eventDataTwo);
    }

    public static void reportShowNotWifiDialog() {
        HwLog.info(TAG, "report show not wifi dialog");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_transfer_function");
        eventDataTwo.put("action_type", "show");

        List<ReportBean> cartList = new ArrayList<>();
        ReportBean reportBean = new ReportBean();
        reportBean.setModuleType("popup");
        reportBean.setContentId("purchase_remind");
        cartList.add(reportBean);

        eventDataTwo.put("content_list", GsonUtil.gsonString(cartList));
        reportOperational("action_module_view", eventDataTwo);
    }

    public static void reportProductMessage(String info) {
        HwLog.info(TAG, "report product message");
        // A null info is logged and dropped before any map is built. An empty string still
        // produces an event.
        if (info == null) {
            return;
        }
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_transfer_function");
        eventDataTwo.put("action_type", "show");
        eventDataTwo.put("content_list", info);
        reportOperational("action_module_view", eventDataTwo);
    }

    public static void reportRecognizeProduct(String text, String content, int pos) {
        HwLog.info(TAG, "report recognize product: " + pos);
        // A null text or a null content drops the event after logging. Any int pos is accepted and
        // sent as its decimal string.
        if (text == null || content == null) {
            return;
        }
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_transfer_function");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "replenish_transfer_packages");
        eventDataTwo.put("content_id", content);
        eventDataTwo.put("pos", String.valueOf(pos));
        eventDataTwo.put("text", text);
        reportOperational("action_module_function", eventDataTwo);
    }

    public static void reportAccountProduct(String text, String content, int pos) {
        HwLog.info(TAG, "report account product: " + pos);
        // Same checks and fields as reportRecognizeProduct, but on page_setting_transfer_service
        // with action_id pay_now.
        if (text == null || content == null) {
            return;
        }
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_setting_transfer_service");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "pay_now");
        eventDataTwo.put("content_id", content);
        eventDataTwo.put("pos", String.valueOf(pos));
        eventDataTwo.put("text", text);
        reportOperational("action_module_function", eventDataTwo);
    }

    public static void reportClickIssues() {
        HwLog.info(TAG, "report click issues");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_setting_transfer_service");
        eventDataTwo.put("action_type", "click");
        eventDataTwo.put("action_id", "frequently_asked_question");
        eventDataTwo.put("module_type", "records_info");
        reportOperational("action_module_function", eventDataTwo);
    }

    public static void reportEnterSuspended(int state) {
        HwLog.info(TAG, "report enter suspended");
        LinkedHashMap<String, String> eventDataTwo = new LinkedHashMap<>();
        eventDataTwo.put("page_name", "page_setting_transfer_service");
        eventDataTwo.put("action_type", "click");
        // State 0 reports action_id enter. Every other value, such as 1 or -1, reports closed.
        if (state == 0) {
            eventDataTwo.put("action_id", "enter");
        } else {
            eventDataTwo.put("action_id", "closed");
        }
        eventDataTwo.put("module_type", "event_floating_window");
        reportOperational("action_module_function", eventDataTwo);
    }
}
