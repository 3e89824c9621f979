/*
 * Answers "pps.download.progress" with an integer taken from C(context, v) on
 * a_2.Code(context).Code(), sent with code 1000 together with the integer.
 */
package com.huawei.hms.ads;

import android.content.Context;

import com.huawei.hms.ads.jsb.a_2;
import com.huawei.openalliance.ad.inter.data.AdContentData;
import com.huawei.openalliance.ad.inter.data.v;
import com.huawei.openalliance.ad.ipc.RemoteCallResultCallback;

/**
 * Handler to query download progress.
 */
public class as extends al {

    public as() {
        super("pps.download.progress");
    }

    @Override
    public void execute(final Context context, final String str, final RemoteCallResultCallback<String> remoteCallResultCallback) {
        Code(context, str, new y() {

            @Override
            public void Code(AdContentData adContentData) {
                // Defaults to 0, so a payload that resolves to no content still gets code 1000
                // with progress 0 rather than an error code.
                int i = 0;
                if (adContentData != null) {
                    i = a_2.Code(context).Code().C(context, new v(adContentData));
                }
                ac.Code(remoteCallResultCallback, as.this.Code, 1000, Integer.valueOf(i), true);
            }
        });
    }
}
