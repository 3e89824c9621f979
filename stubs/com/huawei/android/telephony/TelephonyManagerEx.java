/*
 * Stand-in for the EMUI SDK class com.huawei.android.telephony.TelephonyManagerEx: multi-SIM is
 * more than one active modem as the platform reports it.
 */
package com.huawei.android.telephony;

import android.telephony.TelephonyManager;

public class TelephonyManagerEx {
    public static boolean isMultiSimEnabled(TelephonyManager manager) {
        return manager != null && manager.getPhoneCount() > 1;
    }
}
