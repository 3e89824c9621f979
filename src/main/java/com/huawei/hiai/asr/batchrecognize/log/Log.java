package com.huawei.hiai.asr.batchrecognize.log;

/**
 * 日志类
 *
 */
public class Log {
    private static final String TAG_PREFIX = "BatchRecognize_";

    private static final int INVALID_METHOD_RETURN_VALUE = -1;

    /**
     * VERBOSE和DEBUG的日志控制开关
     */
    private static boolean sIsDLogCanPrint = false;
    /**
     * Both switches stay false unless the static block below turns them on.
     */
    private static boolean sIsVLogCanPrint = false;

    static {
        // Verbose and debug output need both the debug property on and a beta user type. The
        // properties are read once at class load, so later changes take effect only after a
        // process restart. SystemPropertiesUtil logs through i() and e() while this class is still
        // initialising. That works because those methods use only the constant prefix, so keep
        // them free of state set here.
        if (SystemPropertiesUtil.isDebugOn() && SystemPropertiesUtil.isBetaType()) {
            sIsDLogCanPrint = true;
            sIsVLogCanPrint = true;
        }
    }

    /**
     * 构造函数
     */
    protected Log() {
        /* do nothing, prevent being initiated by subclass */
    }

    /**
     * 打印VERBOSE日志
     *
     * @param tag 调用应用模块
     * @param msg 日志信息
     * @return 返回调用系统接口的返回值，无接口调用时返回-1
     */
    public static int v(String tag, String msg) {
        if (sIsVLogCanPrint) {
            // Every tag gets a prefix, so "ApiClient" becomes "BatchRecognize_ApiClient".
            return android.util.Log.v(TAG_PREFIX + tag, msg);
        } else {
            // -1 means the message was dropped because the switch is off.
            return INVALID_METHOD_RETURN_VALUE;
        }
    }

    /**
     * 打印VERBOSE日志
     *
     * @param tag 调用应用模块
     * @param msg 日志信息
     * @param tr 对象异常信息
     * @return 返回调用系统接口的返回值，无接口调用时返回-1
     */
    public static int v(String tag, String msg, Throwable tr) {
        if (sIsVLogCanPrint) {
            return android.util.Log.v(TAG_PREFIX + tag, msg, tr);
        } else {
            return INVALID_METHOD_RETURN_VALUE;
        }
    }

    /**
     * 打印DEBUG日志
     *
     * @param tag 调用应用模块
     * @param msg 日志信息
     * @return 返回调用系统接口的返回值，无接口调用时返回-1
     */
    public static int d(String tag, String msg) {
        if (sIsDLogCanPrint) {
            return android.util.Log.d(TAG_PREFIX + tag, msg);
        } else {
            return INVALID_METHOD_RETURN_VALUE;
        }
    }

    /**
     * 打印DEBUG日志
     *
     * @param tag 调用应用模块
     * @param msg 日志信息
     * @param tr 对象异常信息
     * @return 返回调用系统接口的返回值，无接口调用时返回-1
     */
    public static int d(String tag, String msg, Throwable tr) {
        if (sIsDLogCanPrint) {
            return android.util.Log.d(TAG_PREFIX + tag, msg, tr);
        } else {
            return INVALID_METHOD_RETURN_VALUE;
        }
    }

    /**
     * 打印INFO日志
     *
     * @param tag 调用应用模块
     * @param msg 日志信息
     * @return 返回调用系统接口的返回值，无接口调用时返回-1
     */
    public static int i(String tag, String msg) {
        // Info and higher levels are always printed, whatever the switches say.
        return android.util.Log.i(TAG_PREFIX + tag, msg);
    }

    /**
     * 打印INFO日志
     *
     * @param tag 调用应用模块
     * @param msg 日志信息
     * @param tr 对象异常信息
     * @return 返回调用系统接口的返回值，无接口调用时返回-1
     */
    public static int i(String tag, String msg, Throwable tr) {
        return android.util.Log.i(TAG_PREFIX + tag, msg, tr);
    }

    /**
     * 打印WARNING日志
     *
     * @param tag 调用应用模块
     * @param msg 日志信息
     * @return 返回调用系统接口的返回值，无接口调用时返回-1
     */
    public static int w(String tag, String msg) {
        return android.util.Log.w(TAG_PREFIX + tag, msg);
    }

    /**
     * 打印WARNING日志
     *
     * @param tag 调用应用模块
     * @param msg 日志信息
     * @param tr 对象的异常信息
     * @return 返回调用系统接口的返回值，无接口调用时返回-1
     */
    public static int w(String tag, String msg, Throwable tr) {
        return android.util.Log.w(TAG_PREFIX + tag, msg, tr);
    }

    /**
     * 打印WARNING日志
     *
     * @param tag 调用应用模块
     * @param tr  对象的异常信息
     * @return 返回调用系统接口的返回值，无接口调用时返回-1
     */
    public static int w(String tag, Throwable tr) {
        return android.util.Log.w(TAG_PREFIX + tag, tr);
    }

    /**
     * 打印ERROR日志
     *
     * @param tag 调用应用模块
     * @param msg 日志信息
     * @return 返回调用系统接口的返回值，无接口调用时返回-1
     */
    public static int e(String tag, String msg) {
        return android.util.Log.e(TAG_PREFIX + tag, msg);
    }

    /**
     * 打印ERROR日志
     *
     * @param tag 调用应用模块
     * @param msg 日志信息
     * @param tr 对象异常信息
     * @return 返回调用系统接口的返回值，无接口调用时返回-1
     */
    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(TAG_PREFIX + tag, msg, tr);
    }
}
