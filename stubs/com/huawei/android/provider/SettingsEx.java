/*
 * Stand-in for the EMUI SDK class com.huawei.android.provider.SettingsEx: per-user reads go to
 * the platform settings of this process's user.
 */
package com.huawei.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsEx {
    public static final class Secure {
        public static int getIntForUser(ContentResolver resolver, String name, int def, int userId) {
            return Settings.Secure.getInt(resolver, name, def);
        }
    }
}
