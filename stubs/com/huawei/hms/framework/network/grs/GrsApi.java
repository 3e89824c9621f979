/*
 * Stand-in for the HMS network SDK class com.huawei.hms.framework.network.grs.GrsApi (GRS: the
 * route service that gives the server address of each service). No route server is asked here:
 * the address comes from Java system properties that the test or launcher sets, e.g.
 *   -Dgrs.base.url=http://127.0.0.1:8080                       (every service and key)
 *   -Dgrs.url.com.huawei.cloud.HwSoundRecorder.BaseCloudUrl=... (one service and key)
 * The per-key property wins. Unset gives "", which callers read as "no address" (no fixed
 * address is built in).
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;

public class GrsApi {
    /** Keeps nothing; returns 0 (ready). */
    public static int grsSdkInit(Context context, GrsBaseInfo info) {
        return 0;
    }

    public static String synGetGrsUrl(String serviceName, String key) {
        return System.getProperty("grs.url." + serviceName + "." + key, System.getProperty("grs.base.url", ""));
    }
}
