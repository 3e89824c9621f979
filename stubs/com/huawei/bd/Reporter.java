/*
 * Stand-in for com.huawei.bd.Reporter (the older big-data statistics channel). Events are
 * accepted and dropped: nothing is sent.
 */
package com.huawei.bd;

import android.content.Context;

public class Reporter {
    public static boolean e(Context context, int eventId, String eventMsg) {
        return true;
    }
}
