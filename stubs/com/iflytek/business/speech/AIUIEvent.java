/*
 * Stand-in for com.iflytek.business.speech.AIUIEvent of the iFlytek speech client SDK (not in the
 * tree): an event of the AIUI agent (types in AIUIConstant.EVENT_*).
 */
package com.iflytek.business.speech;

import android.os.Bundle;

public class AIUIEvent {
    public int eventType;
    public int arg1;
    public int arg2;
    public Bundle bundle;

    public AIUIEvent() {
    }

    public AIUIEvent(int eventType, int arg1, int arg2, Bundle bundle) {
        this.eventType = eventType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.bundle = bundle;
    }
}
