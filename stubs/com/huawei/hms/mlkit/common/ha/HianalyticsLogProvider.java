// Stand-in for the ML Kit analytics reporter (com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider).
// Nothing is sent anywhere: events and timers are written to the log.
package com.huawei.hms.mlkit.common.ha;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class HianalyticsLogProvider {
    private static final String TAG = "HianalyticsLogProvider";

    private static final HianalyticsLogProvider INSTANCE = new HianalyticsLogProvider();

    private final Map<String, Long> timers = new HashMap<>();

    private HianalyticsLogProvider() {
    }

    public static HianalyticsLogProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void initTimer(String name) {
        timers.put(name, System.currentTimeMillis());
    }

    public HianalyticsLog logBegin(Context context, Bundle appInfo) {
        return new HianalyticsLog();
    }

    public void logEnd(HianalyticsLog log) {
        Log.d(TAG, log.moduleName + "/" + log.apiName + " " + log.apkVersion + ": "
                + (System.currentTimeMillis() - log.startTime) + " ms");
    }

    public synchronized void reportAndCancelTimer(String name) {
        Long start = timers.remove(name);
        if (start != null) {
            Log.d(TAG, name + " timer: " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
