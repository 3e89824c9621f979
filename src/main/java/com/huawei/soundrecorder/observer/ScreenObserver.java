/*
 * Runs caller-supplied callbacks when the screen turns on or off. Builder collects a context, an
 * owner and up to two Runnables, and observe() creates a ScreenObserver and adds its lifecycle
 * observer to the owner. Registration happens in the lifecycle observer's callbacks, not in the
 * constructor. Because registerReceiver is called without a handler, the listeners run on the main
 * thread.
 */
package com.huawei.soundrecorder.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.android.soundrecorder.util.HwLog;

/**
 * Calls the given listeners on screen on and screen off for one owner's lifetime. The system
 * receiver is registered when the owner is created and unregistered when it is destroyed.
 */
public final class ScreenObserver {
    private static final String TAG = "ScreenObserver";

    private final Context mContext;
    private final Runnable mOnScreenOnListener;
    private final Runnable mOnScreenOffListener;

    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action maps to no listener, so nothing runs.
            String action = intent == null ? null : intent.getAction();
            // Either listener may be null when only one was set on the Builder; the null check
            // below covers that case.
            Runnable listener = Intent.ACTION_SCREEN_ON.equals(action) ? mOnScreenOnListener
                    : Intent.ACTION_SCREEN_OFF.equals(action) ? mOnScreenOffListener : null;
            if (listener != null) {
                listener.run();
            }
        }
    };

    private final DefaultLifecycleObserver mLifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onCreate(LifecycleOwner owner) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // If observe() is called after the owner is already created, addObserver still
            // dispatches onCreate as the observer catches up, so the receiver is registered then.
            mContext.registerReceiver(mScreenReceiver, filter);
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            // Dropping the observer stops the owner's lifecycle from referencing this instance
            // after destroy.
            owner.getLifecycle().removeObserver(this);
            mContext.unregisterReceiver(mScreenReceiver);
        }
    };

    private ScreenObserver(Builder builder) {
        // The application context keeps the registration from holding the owner's context.
        mContext = builder.mContext.getApplicationContext();
        mOnScreenOnListener = builder.mOnScreenOnListener;
        mOnScreenOffListener = builder.mOnScreenOffListener;
    }

    public static Builder create(Context context, LifecycleOwner lifecycleOwner) {
        return new Builder(context, lifecycleOwner);
    }

    public static class Builder {
        private final Context mContext;
        private final LifecycleOwner mLifecycleOwner;
        private Runnable mOnScreenOnListener;
        private Runnable mOnScreenOffListener;

        private Builder(Context context, LifecycleOwner lifecycleOwner) {
            mContext = context;
            mLifecycleOwner = lifecycleOwner;
        }

        public Builder setOnScreenOnListener(Runnable onScreenOnListener) {
            mOnScreenOnListener = onScreenOnListener;
            return this;
        }

        public Builder setOnScreenOffListener(Runnable onScreenOffListener) {
            mOnScreenOffListener = onScreenOffListener;
            return this;
        }

        /**
         * Ignored for a destroyed owner or when no listener is set. Each call adds one receiver.
         */
        public void observe() {
            // A destroyed owner dispatches no events to new observers, so nothing would be
            // registered anyway. With both listeners null, every broadcast would be ignored.
            if (mLifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED
                    || (mOnScreenOnListener == null && mOnScreenOffListener == null)) {
                HwLog.warn(TAG, "observe: ignore.");
                return;
            }
            // Each call builds a new ScreenObserver with its own receiver, so calling observe
            // twice makes each listener run twice per broadcast.
            mLifecycleOwner.getLifecycle().addObserver(new ScreenObserver(this).mLifecycleObserver);
        }
    }
}
