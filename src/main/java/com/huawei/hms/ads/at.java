/*
 * Answers "pps.download.status" with the string form of a j status obtained from B(context, v) on
 * a_2.Code(context).Code(). It replies with code 1000 whether or not content was found.
 */
package com.huawei.hms.ads;

import android.content.Context;

import com.huawei.hms.ads.jsb.a_2;
import com.huawei.openalliance.ad.download.app.j;
import com.huawei.openalliance.ad.inter.data.AdContentData;
import com.huawei.openalliance.ad.inter.data.v;
import com.huawei.openalliance.ad.ipc.RemoteCallResultCallback;

/**
 * Handler to query download status.
 */
public class at extends al {

    public at() {
        super("pps.download.status");
    }

    /**
     * Keeps "null" out of the reply: a null status from B is sent as j.DOWNLOAD.toString()
     * instead.
     */
    private String Code(j status) {
        return status == null ? j.DOWNLOAD.toString() : status.toString();
    }

    @Override
    public void execute(final Context context, final String str, final RemoteCallResultCallback<String> remoteCallResultCallback) {
        Code(context, str, new y() {

            @Override
            public void Code(AdContentData adContentData) {
                // Starts as DOWNLOAD so that null content produces the same reply as an absent
                // status.
                j status = j.DOWNLOAD;
                if (adContentData != null) {
                    status = a_2.Code(context).Code().B(context, new v(adContentData));
                }
                ac.Code(remoteCallResultCallback, at.this.Code, 1000, at.this.Code(status), true);
            }
        });
    }
}
