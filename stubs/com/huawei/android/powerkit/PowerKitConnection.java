/*
 * Stand-in for com.huawei.android.powerkit.PowerKitConnection, the callback of the vendor
 * PowerKit service connection (see HuaweiPowerKit).
 */
package com.huawei.android.powerkit;

public interface PowerKitConnection {
    void onServiceConnected();

    void onServiceDisconnected();
}
