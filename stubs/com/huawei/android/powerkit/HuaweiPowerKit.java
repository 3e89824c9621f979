/*
 * Stand-in for com.huawei.android.powerkit.HuaweiPowerKit, the client of the vendor power
 * manager that grants background resource leases (CPU, speech...). There is no such service
 * here: this in-process kit connects at once (callback posted to the main looper) and keeps the
 * leases itself, per package and resource type, until unapplied or timed out.
 */
package com.huawei.android.powerkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HuaweiPowerKit {
    private static HuaweiPowerKit sInstance;

    /** "package/type" -> end of the lease (elapsed realtime, ms). */
    private final Map<String, Long> mLeases = new ConcurrentHashMap<>();

    public static synchronized HuaweiPowerKit getInstance(Context context, PowerKitConnection connection) {
        if (sInstance == null) {
            sInstance = new HuaweiPowerKit();
        }
        if (connection != null) {
            new Handler(Looper.getMainLooper()).post(connection::onServiceConnected);
        }
        return sInstance;
    }

    public String getPowerKitVersion() throws RemoteException {
        return "local-1.0";
    }

    /** Grants (or renews) the lease for timeout ms. */
    public boolean applyForResourceUse(String pkg, int resourceType, long timeout, String reason)
            throws RemoteException {
        mLeases.put(pkg + "/" + resourceType, SystemClock.elapsedRealtime() + timeout);
        return true;
    }

    /** True when a lease that had not yet timed out was given back. */
    public boolean unapplyForResourceUse(String pkg, int resourceType) throws RemoteException {
        Long end = mLeases.remove(pkg + "/" + resourceType);
        return end != null && end > SystemClock.elapsedRealtime();
    }
}
