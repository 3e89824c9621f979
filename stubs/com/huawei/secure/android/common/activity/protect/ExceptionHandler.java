/*
 * Stand-in for the security SDK class
 * com.huawei.secure.android.common.activity.protect.ExceptionHandler, told by ActivityProtect
 * about exceptions.
 */
package com.huawei.secure.android.common.activity.protect;

public abstract class ExceptionHandler {
    /** An exception no code caught, about to end the thread. */
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /** An exception caught on the app's behalf (not raised by this stand-in). */
    protected abstract void onBandageExceptionHappened(Throwable throwable);
}
