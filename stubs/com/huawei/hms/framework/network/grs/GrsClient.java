/*
 * Stand-in for the HMS network SDK class com.huawei.hms.framework.network.grs.GrsClient: the same
 * lookup as GrsApi (addresses from the system properties described there).
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;

public class GrsClient {
    public GrsClient(Context context, GrsBaseInfo info) {
    }

    public String synGetGrsUrl(String serviceName, String key) {
        return GrsApi.synGetGrsUrl(serviceName, key);
    }

    /** Nothing is cached, so there is nothing to expire. */
    public void forceExpire() {
    }
}
