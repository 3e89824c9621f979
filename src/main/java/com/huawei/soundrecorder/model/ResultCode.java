/*
 * Integer result codes passed through the callbacks, with general codes at the top and nested
 * groups for login and payment failures and for recognition errors. Repository compares against
 * SUCCESS (0) and returns INVALID (-1) when the confirm query is skipped. Most Hms codes lie
 * between -1000 and -1007 or equal -2000, so they stay clear of the general codes, though
 * CHECK_PAY_RESULT_FAIL is a positive 10.
 */
package com.huawei.soundrecorder.model;

public final class ResultCode {
    /** 成功，主要是指通用接口的返回结果 */
    public static final int SUCCESS = 0;
    /** 无效值 */
    public static final int INVALID = -1;
    /** 任务完成 */
    public static final int FINISH = 1;
    public static final int JSON_PARSE_ERROR = 5001;

    public static final class Hms {
        /** 初始化失败 */
        public static final int HMSAGENT_NO_INIT = -1000;
        /** 没有绑定任何 activity 使用返回结果 */
        public static final int NO_ACTIVITY_FOR_USE = -1001;
        /** 返回结果为 null**/
        public static final int RESULT_IS_NULL = -1002;
        /** status 为 null **/
        public static final int STATUS_IS_NULL = -1003;
        /** 启动 activity 出错 **/
        public static final int START_ACTIVITY_ERROR = -1004;
        /** onActivityResult 出错 **/
        public static final int ON_ACTIVITY_RESULT_ERROR = -1005;
        /** 重复请求 **/
        public static final int REQUEST_REPEATED = -1006;
        /** 请求连接超时 **/
        public static final int APICLIENT_TIMEOUT = -1007;

        /** 校验支付结果失败 */
        public static final int CHECK_PAY_RESULT_FAIL = 10;
        /** 其它错误 */
        public static final int PAY_RESULT_OTHERS = -2000;
    }

    /**
     * The values 101 and 18 differ from every general code and every Hms code, so a receiver can
     * tell them apart from SUCCESS, INVALID, FINISH and JSON_PARSE_ERROR.
     */
    public static final class Recognize {
        public static final int ERROR_ASR_101 = 101;
        public static final int ERROR_ASR_JSON_PARSE = 18;
    }
}
