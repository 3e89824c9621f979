/*
 * Copies identity fields and the access token out of a signed-in AuthAccount and tracks when it
 * was last refreshed. isValid is true while under one minute has passed since construction or the
 * latest refreshLastTimeStamp call, and each check logs both timestamps.
 */
package com.huawei.soundrecorder.model.bean

import com.android.soundrecorder.util.HwLog
import com.huawei.hms.support.account.result.AuthAccount
import java.util.concurrent.TimeUnit

class Account(signInHuaweiId: AuthAccount) {

    val uid: String? = signInHuaweiId.uid
    val displayName: String? = signInHuaweiId.displayName
    val photoUrl: String? = signInHuaweiId.avatarUriString
    val accessToken: String? = signInHuaweiId.accessToken
    val ageRange: String? = signInHuaweiId.ageRange

    private var mLastTimeStamp: Long = System.currentTimeMillis()
    val isValid: Boolean get() = isInvalid(INTERNAL_TIME)

    fun refreshLastTimeStamp() {
        this.mLastTimeStamp = System.currentTimeMillis()
    }

    /**
     * 检查距上次刷新是否仍在有效时长内
     *
     * @param curTokenTimeStamp 设置的有效时长，这里是1分钟：INTERNAL_TIME
     * @return true = 仍在有效时长内
     */
    private fun isInvalid(curTokenTimeStamp: Long): Boolean {
        val currentTimeStamp = System.currentTimeMillis()
        HwLog.info(TAG, "currentTimeStamp = $currentTimeStamp, mLastTimeStamp = $mLastTimeStamp")
        // The comparison is strict: refreshed at 1000 ms and checked at 61000 ms, the difference
        // of 60000 is not below 60000, so the result is false.
        return currentTimeStamp - this.mLastTimeStamp < curTokenTimeStamp
    }

    companion object {
        private const val TAG = "Account"
        private val INTERNAL_TIME = TimeUnit.MINUTES.toMillis(1)
    }
}
