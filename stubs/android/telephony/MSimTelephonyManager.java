/*
 * Stand-in for the vendor framework class android.telephony.MSimTelephonyManager (per-slot
 * telephony). The public platform API has one call state for the device, which every slot reports.
 */
package android.telephony;

import android.app.ActivityThread;
import android.app.Application;

public class MSimTelephonyManager {
    private static final MSimTelephonyManager DEFAULT = new MSimTelephonyManager();

    public static MSimTelephonyManager getDefault() {
        return DEFAULT;
    }

    public int getCallState(int slot) {
        Application app = ActivityThread.currentApplication();
        TelephonyManager manager = app == null ? null : app.getSystemService(TelephonyManager.class);
        return manager == null ? TelephonyManager.CALL_STATE_IDLE : manager.getCallState();
    }
}
