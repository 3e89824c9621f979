/*
 * Stand-in for the EMUI SDK class com.huawei.android.os.BuildEx: the EMUI API level comes from the
 * system property ro.build.hw_emui_api_level, 0 (no EMUI) when it is not set.
 */
package com.huawei.android.os;

public class BuildEx {
    public static class VERSION {
        public static final int EMUI_SDK_INT = SystemPropertiesEx.getInt("ro.build.hw_emui_api_level", 0);
    }
}
