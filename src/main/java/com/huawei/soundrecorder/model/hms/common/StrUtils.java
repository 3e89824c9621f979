/*
 * Describes an object for logs by class name and hex hash code only; for example, a hash of 255
 * gives the class name followed by @ff.
 */
package com.huawei.soundrecorder.model.hms.common;

/**
 * 日志中对象的描述
 */
public final class StrUtils {
    private StrUtils() {
    }

    /**
     * 对象描述：类名和哈希值，不输出对象内容
     *
     * @param object 对象
     * @return 描述
     */
    public static String objDesc(Object object) {
        return object == null ? "null" : object.getClass().getName() + '@' + Integer.toHexString(object.hashCode());
    }
}
