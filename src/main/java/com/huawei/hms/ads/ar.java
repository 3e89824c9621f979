/*
 * Handles the "pps.download.pause" command. The payload is resolved to ad content through the
 * inherited Code(context, str, y) callback, and the pause goes to the object returned by
 * V(context, str).
 */
package com.huawei.hms.ads;

import android.content.Context;

import com.huawei.openalliance.ad.inter.data.AdContentData;
import com.huawei.openalliance.ad.inter.data.v;
import com.huawei.openalliance.ad.ipc.RemoteCallResultCallback;

/**
 * Handler to pause downloading.
 */
public class ar extends al {

    public ar() {
        super("pps.download.pause");
    }

    @Override
    public void execute(final Context context, final String str, final RemoteCallResultCallback<String> remoteCallResultCallback) {
        Code(context, str, new y() {

            @Override
            public void Code(AdContentData adContentData) {
                if (adContentData != null) {
                    ar.this.V(context, str).I(context, new v(adContentData));
                    ar.this.V(remoteCallResultCallback, true);
                    return;
                }
                ac.Code(remoteCallResultCallback, ar.this.Code, 3002, null, true);
            }
        });
    }
}
