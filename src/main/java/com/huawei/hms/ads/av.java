/*
 * Handles "pps.download.resume": the resolved content is wrapped in v and handed to V(context,
 * str).V inside a Runnable passed to lx.Code.
 */
package com.huawei.hms.ads;

import android.content.Context;

import com.huawei.openalliance.ad.inter.data.AdContentData;
import com.huawei.openalliance.ad.inter.data.v;
import com.huawei.openalliance.ad.ipc.RemoteCallResultCallback;

/**
 * Handler to resume downloading.
 */
public class av extends al {

    public av() {
        super("pps.download.resume");
    }

    @Override
    public void execute(final Context context, final String str, final RemoteCallResultCallback<String> remoteCallResultCallback) {
        Code(context, str, new y() {

            @Override
            public void Code(AdContentData adContentData) {
                // A one-element array lets the anonymous Runnable write the result, and it stays
                // -1 when content is null.
                final int[] iArr = {-1};
                if (adContentData != null) {
                    final v vVar = new v(adContentData);
                    // The reply below reads iArr[0] as soon as lx.Code returns, so it carries V's
                    // result only if the Runnable has run by then; otherwise "-1" is sent.
                    lx.Code(new Runnable() {

                        @Override
                        public void run() {
                            iArr[0] = av.this.V(context, str).V(context, vVar);
                        }
                    });
                }
                // The result is sent as a String, so -1 becomes "-1", unlike the Integer sent by
                // the progress handler.
                ac.Code(remoteCallResultCallback, av.this.Code, 1000, Integer.toString(iArr[0]), true);
            }
        });
    }
}
