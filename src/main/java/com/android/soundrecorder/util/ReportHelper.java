package com.android.soundrecorder.util;

import android.content.Context;

import com.huawei.bd.Reporter;

/**
 * Watch app: usage events (1 screen shown, 3 list page, 6 opened by the reporter key).
 */
public final class ReportHelper {
    private ReportHelper() {
    }

    public static void report(Context context, int eventId) {
        AppLog.info("ReportHelper", "report " + eventId);
        Reporter.e(context, eventId, "");
    }
}
