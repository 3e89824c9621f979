/*
 * Reads the earpiece-availability system property once, on first use, and caches it, treating an
 * unset property as true.
 */
package com.huawei.soundrecorder.util

import com.huawei.android.os.SystemPropertiesEx

object DeviceUtil {
    private val earpieceAvailable: Boolean by lazy {
        SystemPropertiesEx.getBoolean("ro.huawei.earpiece_available", true)
    }

    @JvmStatic
    fun isEarpieceAvailable(): Boolean {
        return earpieceAvailable
    }
}
