/*
 * Installs a process-wide handler for uncaught exceptions that keeps the earlier default handler
 * and forwards to it any exception it does not absorb. init has to run before any crash, because
 * it captures the prior handler before putting this object in its place. A crash on a worker
 * thread whose stack frames mention "wearable" is only logged.
 */
package com.huawei.soundrecorder.util

import android.os.Process
import com.android.soundrecorder.util.AppUtils
import com.android.soundrecorder.util.HwLog

object CrashHandler : Thread.UncaughtExceptionHandler {
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    @JvmStatic
    fun init() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * Swallows exceptions thrown on non-main threads whose stack trace mentions "wearable".
     * Other exceptions go to the previous default handler, or kill the process if there is none.
     */
    override fun uncaughtException(thread: Thread, e: Throwable?) {
        if (isGoogleThreadCause(e)) {
            HwLog.warn("CrashHandler", "uncaughtException: caught")
        } else {
            if (mDefaultHandler != null) {
                HwLog.warn("CrashHandler", "uncaughtException: use mDefaultHandler")
                mDefaultHandler?.uncaughtException(thread, e)
            } else {
                HwLog.warn("CrashHandler", "uncaughtException: killProcess")
                Process.killProcess(Process.myPid())
            }
        }
    }

    private fun isGoogleThreadCause(e: Throwable?): Boolean {
        if (AppUtils.isMainThread()) return false
        e?.stackTrace?.forEach {
            // Each frame's text includes its class, method and file names, so a frame from any
            // class or file whose name contains "wearable" matches.
            if (it.toString().contains("wearable")) {
                return true
            }
        }
        return false
    }
}
