/*
 * Stand-in for com.iflytek.business.speech.AIUIMessage of the iFlytek speech client SDK (not in
 * the tree): a command to the AIUI agent (types in AIUIConstant.CMD_*).
 */
package com.iflytek.business.speech;

import android.os.Bundle;

public class AIUIMessage {
    public int msgType;
    public int arg1;
    public int arg2;
    public Bundle bundle;

    public AIUIMessage() {
    }

    public AIUIMessage(int msgType, int arg1, int arg2, Bundle bundle) {
        this.msgType = msgType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.bundle = bundle;
    }
}
