/*
 * Finds out by reflection whether the device is in Windows cast mode. It loads a platform class by
 * name and calls that class's static, no-argument isInWindowsCastMode method. A missing class,
 * missing method, failed call or non-Boolean result all give false instead of an exception, and
 * errors are logged.
 */
package com.huawei.soundrecorder.util;

import com.android.soundrecorder.util.HwLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection util class
 *
 */
public class ReflectionUtil {
    /**
     * whether windows cast mode enabled
     *
     * @return true : enabled
     */
    public static boolean isWindowsCastMode() {
        Class windowsCastClass = getClass("com.huawei.android.pc.HwPCManagerEx");
        if (windowsCastClass == null) {
            return false;
        }
        Object result = callStaticMethod("isInWindowsCastMode", null, null, windowsCastClass);
        if (result == null) {
            return false;
        }
        if (result instanceof Boolean) {
            return (boolean) result;
        }
        return false;
    }

    /**
     * A null name returns null without a lookup, and an unknown class is logged and also gives
     * null.
     */
    private static Class getClass(String name) {
        Class ret = null;
        if (name != null) {
            try {
                ret = Class.forName(name);
            } catch (ClassNotFoundException e) {
                HwLog.error("ReflectionUtil", "getClass : ClassNotFoundException");
            }
        }
        return ret;
    }

    private static Object callStaticMethod(String methodName, Class[] parameterClass,
            Object[] parameterValue, Class<?> sourceClass) {
        Object ret = null;
        try {
            // Null parameter types and values select and invoke a method with no arguments. The
            // null receiver works because the method is static. getDeclaredMethod finds only
            // methods declared on that class itself.
            Method method = sourceClass.getDeclaredMethod(methodName, parameterClass);
            ret = method.invoke(null, parameterValue);
        } catch (NoSuchMethodException error) {
            HwLog.error("ReflectionUtil", "there is no " + methodName + "method");
        } catch (IllegalArgumentException e) {
            HwLog.error("ReflectionUtil", "IllegalArgumentException in reflect call " + methodName);
        } catch (IllegalAccessException e) {
            HwLog.error("ReflectionUtil", "IllegalAccessException in reflect call " + methodName);
        } catch (InvocationTargetException e) {
            HwLog.error("ReflectionUtil", "InvocationTargetException in reflect call " + methodName);
        }
        // Stays null after any caught exception, and callers read null as "not available".
        return ret;
    }
}
