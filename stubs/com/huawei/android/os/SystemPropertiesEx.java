/*
 * Stand-in for the EMUI SDK class com.huawei.android.os.SystemPropertiesEx: reads the platform's
 * android.os.SystemProperties by reflection; where that is missing or fails, the default comes
 * back.
 */
package com.huawei.android.os;

import java.lang.reflect.Method;

public class SystemPropertiesEx {
    private static String read(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value instanceof String ? (String) value : "";
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }

    /** Never null: an unset key gives "". */
    public static String get(String key) {
        return read(key);
    }

    public static String get(String key, String def) {
        String value = read(key);
        return value.isEmpty() ? def : value;
    }

    public static int getInt(String key, int def) {
        try {
            return Integer.parseInt(read(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** "1", "y", "yes", "on", "true" read as true; "0", "n", "no", "off", "false" as false. */
    public static boolean getBoolean(String key, boolean def) {
        switch (read(key).trim().toLowerCase(java.util.Locale.ROOT)) {
            case "1": case "y": case "yes": case "on": case "true":
                return true;
            case "0": case "n": case "no": case "off": case "false":
                return false;
            default:
                return def;
        }
    }
}
