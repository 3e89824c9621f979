package com.android.soundrecorder.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Watch app: device checks.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * The watch screens run only on a Huawei watch.
     */
    public static boolean isSupportedDevice() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)
                && AppUtils.getApp().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }

    /**
     * Disables this app for the user, so it leaves the launcher of an unsupported device.
     */
    public static void disableApplication(Application application) {
        try {
            application.getPackageManager().setApplicationEnabledSetting(application.getPackageName(),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        } catch (SecurityException | IllegalArgumentException e) {
            AppLog.error("DeviceUtils", "disableApplication failed");
        }
    }
}
