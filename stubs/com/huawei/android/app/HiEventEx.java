/*
 * Stand-in for the EMUI SDK class com.huawei.android.app.HiEventEx, one HiView statistics event.
 * It only holds its id, payload and the app it came from; HiViewEx sends nothing.
 */
package com.huawei.android.app;

import android.content.Context;

public class HiEventEx {
    final int mEventId;
    String mPayload;
    String mPackageName;

    public HiEventEx(int eventId) {
        mEventId = eventId;
    }

    /** Attaches the reporting app's package name. */
    public HiEventEx putAppInfo(Context context) {
        mPackageName = context == null ? null : context.getPackageName();
        return this;
    }
}
