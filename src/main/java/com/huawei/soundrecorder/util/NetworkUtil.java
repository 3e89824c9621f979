/*
 * Maps the active network to the analytics network codes. getNetworkState checks the active
 * network's capabilities for WiFi first, then for cellular. Only for cellular does it ask
 * TelephonyManager for the data network type, which getMobileState sorts into a generation.
 */
package com.huawei.soundrecorder.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.android.soundrecorder.util.HwLog;

/**
 * Network type of the active connection, as the codes used by the analytics reports.
 */
public class NetworkUtil {
    /**
     * Returned for a transport other than WiFi or cellular, for an unmapped radio type, or when
     * permission is missing.
     */
    private static final int NETWORK_UNKNOWN = -1;

    private static final int NETWORK_NONE = 0;

    private static final int NETWORK_WIFI = 1;

    private static final int NETWORK_2G = 2;

    private static final int NETWORK_3G = 3;

    private static final int NETWORK_4G = 4;

    private static final int NETWORK_5G = 5;

    private static final String TAG = "NetworkUtil";

    private NetworkUtil() {
    }

    /**
     * 0 no network, 1 WiFi, 2/3/4/5 the mobile generation, -1 any other or unreadable type.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        // A missing ConnectivityManager, no active network or missing capabilities all end as
        // NETWORK_NONE.
        NetworkCapabilities capabilities = connectivityManager == null ? null
                : connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (capabilities == null) {
            return NETWORK_NONE;
        }
        // WiFi is tested first, so a network with both WiFi and cellular transports reports 1.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NETWORK_WIFI;
        }
        // Other transports, such as Ethernet or Bluetooth, give -1 rather than 0.
        if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NETWORK_UNKNOWN;
        }
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        try {
            // getDataNetworkType needs phone-state permission; without it a SecurityException is
            // thrown, and the result falls back to -1.
            return telephonyManager == null ? NETWORK_UNKNOWN : getMobileState(telephonyManager.getDataNetworkType());
        } catch (SecurityException e) {
            HwLog.error(TAG, "getNetworkState. no permission to read the network type");
            return NETWORK_UNKNOWN;
        }
    }

    private static int getMobileState(int networkType) {
        // Groups radio types by generation: NETWORK_TYPE_HSPAP returns 3, NETWORK_TYPE_NR returns
        // 5, and IWLAN counts with LTE as 4. Any unlisted type, including NETWORK_TYPE_UNKNOWN,
        // returns -1.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            default:
                return NETWORK_UNKNOWN;
        }
    }
}
