/*
 * Stand-in for the EMUI SDK class com.huawei.android.app.HiViewEx (the HiView statistics
 * channel). Events are accepted and dropped: nothing is sent anywhere.
 */
package com.huawei.android.app;

public class HiViewEx {
    /** An event whose payload is the given JSON text. */
    public static HiEventEx byJson(int eventId, String json) {
        HiEventEx event = new HiEventEx(eventId);
        event.mPayload = json;
        return event;
    }

    /** Accepts the event; returns 0 (done). */
    public static int report(HiEventEx event) {
        return 0;
    }
}
