/*
 * Handles "pps.download.start". It resolves the content with true as the extra argument, checks it
 * with the inherited Code(adContentData), and either starts the download through V(context,
 * str).Code inside a Runnable or replies with an error code.
 */
package com.huawei.hms.ads;

import android.content.Context;

import com.huawei.openalliance.ad.inter.data.AdContentData;
import com.huawei.openalliance.ad.inter.data.v;
import com.huawei.openalliance.ad.ipc.RemoteCallResultCallback;

/**
 * Handler to start downloading.
 */
public class aw extends al {

    public aw() {
        super("pps.download.start");
    }

    @Override
    public void execute(final Context context, final String str, final RemoteCallResultCallback<String> remoteCallResultCallback) {
        Code(context, str, true, new y() {

            @Override
            public void Code(AdContentData adContentData) {
                RemoteCallResultCallback remoteCallResultCallback2;
                String str2;
                int i;
                if (adContentData != null) {
                    final v vVar = new v(adContentData);
                    // When the check passes, the reply with code 1000 and the integer from
                    // Code(context, vVar) is sent from inside the Runnable. The return skips the
                    // shared error reply below.
                    if (aw.this.Code(adContentData)) {
                        lx.Code(new Runnable() {

                            @Override
                            public void run() {
                                ac.Code(remoteCallResultCallback, aw.this.Code, 1000, Integer.valueOf(aw.this.V(context, str).Code(context, vVar)), true);
                            }
                        });
                        return;
                    }
                    // Content exists but the check refused it, so the reply uses code 3004.
                    remoteCallResultCallback2 = remoteCallResultCallback;
                    str2 = aw.this.Code;
                    i = 3004;
                } else {
                    // No content was resolved, so the reply uses code 3002.
                    remoteCallResultCallback2 = remoteCallResultCallback;
                    str2 = aw.this.Code;
                    i = 3002;
                }
                // A single error reply with null data serves both failure paths.
                ac.Code(remoteCallResultCallback2, str2, i, null, true);
            }
        });
    }
}
