/*
 * Static wrappers for storage, connectivity and user queries that take the system service as a
 * parameter and return a fallback instead of failing: an empty array, null, false, or the caller's
 * own user. Only the volume path below R is read by reflection; every other call is public API.
 */
package com.android.soundrecorder.util;

import android.app.ActivityManager;
import android.net.ConnectivityManager;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * 系统隐藏接口的封装，尽量以公开接口实现。
 */
public final class HideInterfaceUtils {
    private static final String TAG = "HideInterfaceUtils";

    /**
     * 每个用户的uid区间大小
     */
    private static final int PER_USER_RANGE = 100000;

    private HideInterfaceUtils() {
    }

    /**
     * 当前用户可见的存储卷列表。
     */
    public static StorageVolume[] storageManagerGetVolumeList(StorageManager storageManager) {
        // A null manager yields an empty array, so callers can iterate over the result without a
        // null check.
        if (storageManager == null) {
            return new StorageVolume[0];
        }
        return storageManager.getStorageVolumes().toArray(new StorageVolume[0]);
    }

    /**
     * 存储卷的根路径，未挂载时为null。
     */
    public static String storageVolumeGetPath(StorageVolume volume) {
        // From R the public getDirectory is used; a volume without a directory, such as an
        // unmounted one, gives null.
        if (AppUtils.isAtLeastR()) {
            File directory = volume.getDirectory();
            return directory == null ? null : directory.getPath();
        }
        // Q没有公开接口
        try {
            // A reflection failure is logged and returned as null, the same result as an unmounted
            // volume.
            return (String) StorageVolume.class.getMethod("getPath").invoke(volume);
        } catch (ReflectiveOperationException e) {
            HwLog.error(TAG, "storageVolumeGetPath failed");
            return null;
        }
    }

    /**
     * 设备是否支持该类型网络（如 ConnectivityManager.TYPE_MOBILE）；不支持的类型取不到网络信息。
     */
    public static boolean connectivityManagerIsNetworkSupported(ConnectivityManager manager, int networkType) {
        // A null manager counts as unsupported.
        return manager != null && manager.getNetworkInfo(networkType) != null;
    }

    /**
     * 当前前台用户id；无权查询时取本进程所属用户。
     */
    public static int activityManagerGetCurrentUser() {
        try {
            return ActivityManager.getCurrentUser();
        } catch (SecurityException e) {
            HwLog.warn(TAG, "getCurrentUser not permitted");
            // Dividing the uid by the per-user range gives the user id; for example, uid 1010123
            // gives user 10.
            return Process.myUid() / PER_USER_RANGE;
        }
    }
}
