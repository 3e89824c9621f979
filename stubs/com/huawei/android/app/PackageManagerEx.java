/*
 * Stand-in for the EMUI SDK class com.huawei.android.app.PackageManagerEx: vendor features are
 * looked up as ordinary system features of the running application's PackageManager.
 */
package com.huawei.android.app;

import android.app.ActivityThread;
import android.app.Application;

public class PackageManagerEx {
    public static boolean hasHwSystemFeature(String name) {
        Application app = ActivityThread.currentApplication();
        return app != null && name != null && app.getPackageManager().hasSystemFeature(name);
    }
}
