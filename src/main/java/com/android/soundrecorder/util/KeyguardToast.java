/*
 * Builds a Toast from the application context of whatever context is passed, whether an activity
 * or a service.
 */
package com.android.soundrecorder.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 锁屏界面上使用的Toast：用应用上下文创建，不依附于可能被锁屏遮挡的界面窗口。
 *
 */
public class KeyguardToast {
    private KeyguardToast() {
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context.getApplicationContext(), resId, duration);
    }
}
