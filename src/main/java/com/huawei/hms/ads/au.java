/*
 * Handles "pps.listener.appstatus.register" by passing S() and u() of the resolved ad content to
 * a_2.Code(context).Code.
 */
package com.huawei.hms.ads;

import android.content.Context;

import com.huawei.hms.ads.jsb.a_2;
import com.huawei.openalliance.ad.inter.data.AdContentData;
import com.huawei.openalliance.ad.ipc.RemoteCallResultCallback;

/**
 * Handler to register an app status listener.
 */
public class au extends ac {

    private static final String Z = "JsbRegisterAppStatusProxy";

    public au() {
        super("pps.listener.appstatus.register");
    }

    @Override
    public void execute(final Context context, final String str, final RemoteCallResultCallback<String> remoteCallResultCallback) {
        Code(context, str, false, new y() {

            @Override
            public void Code(AdContentData adContentData) {
                // This callback sends no reply on either path, and null content is ignored without
                // effect.
                if (adContentData != null) {
                    a_2.Code(context).Code(adContentData.S(), adContentData.u());
                }
            }
        });
    }
}
