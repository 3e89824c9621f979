/*
 * Handles "pps.listener.appstatus.unregister" by passing S() of the resolved content to
 * a_2.Code(context).Code.
 */
package com.huawei.hms.ads;

import android.content.Context;

import com.huawei.hms.ads.jsb.a_2;
import com.huawei.openalliance.ad.inter.data.AdContentData;
import com.huawei.openalliance.ad.ipc.RemoteCallResultCallback;

/**
 * Handler to unregister the app status listener.
 */
public class ax extends ac {

    private static final String Z = "JsbUnregisterAppStatusProxy";

    public ax() {
        super("pps.listener.appstatus.unregister");
    }

    @Override
    public void execute(final Context context, final String str, final RemoteCallResultCallback<String> remoteCallResultCallback) {
        Code(context, str, false, new y() {

            @Override
            public void Code(AdContentData adContentData) {
                // Requires both content and a non-null u(), even though only S() is passed on;
                // content whose u() is null is skipped with no reply.
                if (!(adContentData == null || adContentData.u() == null)) {
                    a_2.Code(context).Code(adContentData.S());
                }
            }
        });
    }
}
