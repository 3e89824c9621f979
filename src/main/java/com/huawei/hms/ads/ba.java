/*
 * Handles "pps.event.close". It parses the payload into an AdEventReport, resolves the ad content,
 * and passes both to js.Code with zeros and the report's f() value.
 */
package com.huawei.hms.ads;

import android.content.Context;

import com.huawei.openalliance.ad.beans.inner.AdEventReport;
import com.huawei.openalliance.ad.inter.data.AdContentData;
import com.huawei.openalliance.ad.ipc.RemoteCallResultCallback;

import org.json.JSONException;

/**
 * Handler to report an ad close event.
 */
public class ba extends ay {

    private static final String Z = "JsbReportCloseEvent";

    public ba() {
        super("pps.event.close");
    }

    @Override
    public void execute(final Context context, final String str, final RemoteCallResultCallback<String> remoteCallResultCallback) throws JSONException {
        fj.Code(Z, Z);
        // The same payload string is parsed twice, here and in Code below. If parsing yields null,
        // the last argument to js.Code is null instead of f().
        final AdEventReport adEventReport = la.Code(str, AdEventReport.class);
        Code(context, str, new y() {
            @Override
            public void Code(AdContentData adContentData) {
                // Null content sends no reply at all, unlike the play handlers, which reply every
                // time.
                if (adContentData != null) {
                    js.Code(context, adContentData, 0, 0, adEventReport != null ? adEventReport.f() : null);
                    ba.this.V(remoteCallResultCallback, true);
                }
            }
        });
    }
}
