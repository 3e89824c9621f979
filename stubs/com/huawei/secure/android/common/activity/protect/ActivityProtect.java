/*
 * Stand-in for the security SDK class
 * com.huawei.secure.android.common.activity.protect.ActivityProtect. It tells the handler of
 * every uncaught exception and then passes it on to the handler installed before, so crashes
 * still end the process as usual; it does not swallow exceptions of activity callbacks.
 */
package com.huawei.secure.android.common.activity.protect;

import android.content.Context;

public class ActivityProtect {
    public static void init(Context context, ExceptionHandler handler) {
        if (handler == null) {
            return;
        }
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            handler.onUncaughtExceptionHappened(thread, throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
