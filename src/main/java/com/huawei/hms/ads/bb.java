/*
 * Reports a "playEnd" event for the command "pps.event.show". It parses the payload into an
 * AdEventReport, resolves the ad content, and forwards four numeric report fields to js.Code.
 */
package com.huawei.hms.ads;

import android.content.Context;

import com.huawei.openalliance.ad.beans.inner.AdEventReport;
import com.huawei.openalliance.ad.inter.data.AdContentData;
import com.huawei.openalliance.ad.ipc.RemoteCallResultCallback;

import org.json.JSONException;

/**
 * Handler to report a play end event.
 */
public class bb extends ay {

    private static final String Z = "JsbReportPlayEndEvent";

    public bb() {
        super("pps.event.show");
    }

    @Override
    public void execute(final Context context, final String str, final RemoteCallResultCallback<String> remoteCallResultCallback) throws JSONException {
        fj.Code(Z, "start");
        final AdEventReport adEventReport = la.Code(str, AdEventReport.class);
        Code(context, str, new y() {

            @Override
            public void Code(AdContentData adContentData) {
                // Each nullable field D, L, a and b falls back to 0; for example, a null D() is
                // sent as 0L. The content is passed even when it is null, and no event is sent
                // when the report failed to parse.
                if (adEventReport != null) {
                    js.Code(context, adContentData, "playEnd", Long.valueOf(adEventReport.D() == null ? 0 : adEventReport.D().longValue()), Long.valueOf(adEventReport.L() == null ? 0 : adEventReport.L().longValue()), Integer.valueOf(adEventReport.a() == null ? 0 : adEventReport.a().intValue()), Integer.valueOf(adEventReport.b() == null ? 0 : adEventReport.b().intValue()));
                }
                // Success is replied whether or not the report parsed or content was found.
                bb.this.V(remoteCallResultCallback, true);
            }
        });
    }
}
