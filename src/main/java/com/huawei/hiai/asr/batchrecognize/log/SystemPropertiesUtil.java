/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String, String)
 * and derives two flags from them: whether the debug switch is on and whether the device reports a
 * beta user type. Log's static initializer turns on verbose and debug output only when both flags
 * are true. getStringProp returns the supplied default when the key is empty, when the result is
 * empty or not a String, and when any of the caught reflection exceptions occurs.
 */
package com.huawei.hiai.asr.batchrecognize.log;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 获取系统属性的工具类
 *
 */
public class SystemPropertiesUtil {
    private static final String TAG = "SystemPropertiesUtil";

    // SystemProperties类的显示名称
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";

    // 方法get的原型为get(String key, String value)
    private static final String METHOD_GET = "get";

    // 用户类型的属性名
    private static final String PROPERTY_USER_TYPE = "ro.logsystem.usertype";

    // DEBUG开关的属性名
    private static final String PROPERTY_DEBUG_ON = "persist.sys.huawei.debug.on";

    // DEBUG开关打开标志
    private static final String DEBUG_ON = "1";

    // DEBUG开关关闭标志
    private static final String DEBUG_OFF = "0";

    // 中国公测版本号
    private static final String CHINA_BETA = "3";

    // 海外公测版本号
    private static final String OVERSEA_BETA = "5";

    // 中国商用版本号
    private static final String CHINA_RELEASE = "1";

    /**
     * 构造函数
     */
    private SystemPropertiesUtil() {
        /* do nothing, prevent being initiated by calling static method */
    }

    /**
     * 判断DEBUG是否打开
     *
     * @return 判断DEBUG是否打开，true - 打开，false - 关闭
     */
    public static boolean isDebugOn() {
        // The default is the off flag, so an unset property reads as disabled.
        String debugOnFlag = getStringProp(PROPERTY_DEBUG_ON, DEBUG_OFF);
        Log.i(TAG, "debugOnFlag is:" + debugOnFlag);
        // Only the exact string 1 turns debug on; any other value returns false.
        return DEBUG_ON.equals(debugOnFlag);
    }

    /**
     * 判断是否是公测版本
     *
     * @return 判断是否是公测版本，true - 是公测版本，false - 否
     */
    public static boolean isBetaType() {
        // 默认为商用版本
        String logUserType = getStringProp(PROPERTY_USER_TYPE, CHINA_RELEASE);
        Log.i(TAG, "logUserType is:" + logUserType);

        // Any other value counts as non-beta, including the commercial default used when the
        // property is unset.
        return CHINA_BETA.equals(logUserType) || OVERSEA_BETA.equals(logUserType);
    }

    /**
     * 通过反射获取指定String类型的属性
     *
     * @param key 属性名
     * @param def 默认值，当属性值无法通过反射获取时，返回对应的默认值
     * @return 返回根据属性名key获取的属性
     */
    public static String getStringProp(String key, String def) {
        // An empty key returns def without attempting reflection.
        if (TextUtils.isEmpty(key)) {
            return def;
        }
        try {
            // 通过反射获取SystemProperties的Java Class
            Class<?> systemProperties = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);

            // 获取get方法，方法的传入参数格式为：get(String key, String value)
            Method method = systemProperties.getMethod(METHOD_GET, new Class[] {String.class, String.class});

            // 通过反射执行get(key, value)方法，方法的参数格式为String (key, value)
            Object systemObject = method.invoke(systemProperties, key, def);

            // The result is used only if it is a String; null or any other type falls back to def.
            String value;
            if (systemObject instanceof String) {
                value = (String) systemObject;
            } else {
                value = def;
            }
            // An empty property value is treated like a missing one and falls through to return
            // def.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (ClassNotFoundException e) {
            // Each reflection failure is logged by its type only, without the exception, and
            // execution continues to return def.
            Log.e(TAG, "getStringProp ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getStringProp NoSuchMethodException");
        } catch (SecurityException e) {
            Log.e(TAG, "getStringProp SecurityException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getStringProp IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getStringProp IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "getStringProp InvocationTargetException");
        }
        return def;
    }
}
