/*
 * Runs a listener when the account-removal broadcast arrives, tied to a lifecycle. The receiver is
 * registered on the application context in onCreate, with a permission the sender must hold, and
 * unregistered in onDestroy. The listener can be set or replaced at any time and is read on each
 * broadcast; with a null listener the broadcast is only logged.
 */
package com.huawei.soundrecorder.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;

import java.util.Objects;

/**
 * Logout helper class.
 */
public class LogoutHelper implements DefaultLifecycleObserver {
    private Runnable mOnLogoutListener;
    private BroadcastReceiver mAccountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (Objects.equals(intent.getAction(), "com.huawei.hwid.ACTION_REMOVE_ACCOUNT")) {
                HwLog.info("LogoutHelper", "onReceive: account logged out.");
                if (mOnLogoutListener != null) {
                    mOnLogoutListener.run();
                }
            }
        }
    };

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Registration is on the application context, so only the matching unregister in onDestroy
        // ends it. Without that call, the receiver and its listener stay registered.
        AppUtils.getApp().registerReceiver(mAccountReceiver,
                new IntentFilter("com.huawei.hwid.ACTION_REMOVE_ACCOUNT"),
                "com.huawei.android.permission.INNER_RECEIVER", null);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this observer must see onCreate before onDestroy.
        AppUtils.getApp().unregisterReceiver(mAccountReceiver);
    }

    public void setOnLogoutListener(Runnable runnable) {
        mOnLogoutListener = runnable;
    }
}
