/*
 * Relays system locale changes to per-screen listeners in two stages. init registers an
 * application-level receiver for ACTION_LOCALE_CHANGED. That receiver runs an optional custom
 * action and then sends a local broadcast with a private action string. Builder.observe creates an
 * instance bound to a lifecycle owner, whose lifecycle observer registers a receiver for that
 * local action on create and unregisters it on destroy. Screens therefore receive changes only
 * after init has been called.
 */
package com.huawei.soundrecorder.observer;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.util.HwLog;

import java.util.Objects;

public final class LocaleObserver {
    private static final String TAG = "LocaleObserver";

    private final Context mContext;
    private final LifecycleOwner mLifecycleOwner;
    private Runnable mOnLocaleChangeListener;

    private final BroadcastReceiver mLocaleReceiver;

    /**
     * Runs its listener only when the intent's action equals the one it was built with. A null
     * context or intent, or any other action, is logged and dropped. The system and local
     * receivers share this class.
     */
    private static class ActionReceiver extends BroadcastReceiver {
        private final String mAction;
        private final Runnable mListener;

        private ActionReceiver(String action, Runnable listener) {
            mAction = action;
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                HwLog.warn(TAG, "onReceive: invalid arguments");
                return;
            }

            String action = intent.getAction();

            if (Objects.equals(mAction, action)) {
                if (mListener != null) {
                    mListener.run();
                }
            } else {
                HwLog.warn(TAG, "unknown action " + action);
            }
        }
    }

    private LocaleObserver(Context context, LifecycleOwner lifecycleOwner) {
        mContext = context.getApplicationContext();
        mLifecycleOwner = lifecycleOwner;
        // This action must match both the filter used in onCreate and the intent sent by init, or
        // the broadcast either never arrives or is logged as unknown.
        mLocaleReceiver = new ActionReceiver(
                "com.android.soundrecorder.local.statechange", () -> onLocaleChanged());
    }

    private void onLocaleChanged() {
        if (mOnLocaleChangeListener != null) {
            mOnLocaleChangeListener.run();
        }
    }

    private final DefaultLifecycleObserver mLifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onCreate(LifecycleOwner owner) {
            // This check matches the one in onDestroy, so unregistering happens only when
            // registering did; the builder sets the listener before startObserving.
            if (mOnLocaleChangeListener == null) {
                return;
            }
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mLocaleReceiver,
                    new IntentFilter("com.android.soundrecorder.local.statechange"));
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            // Removes itself first, so the owner drops this observer even when no receiver was
            // registered.
            owner.getLifecycle().removeObserver(this);
            if (mOnLocaleChangeListener == null) {
                return;
            }
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLocaleReceiver);
        }
    };

    private void startObserving() {
        // If the owner is already past CREATED, androidx replays onCreate during addObserver, so
        // the receiver is registered immediately.
        mLifecycleOwner.getLifecycle().addObserver(mLifecycleObserver);
    }

    public static void init(Application application, Runnable customRun) {
        // The custom action runs synchronously first, and LocalBroadcastManager then queues the
        // local broadcast, so application-level work precedes every per-screen listener.
        Runnable broadcast = () -> {
            if (customRun != null) {
                customRun.run();
            }
            LocalBroadcastManager.getInstance(application).sendBroadcast(
                    new Intent("com.android.soundrecorder.local.statechange"));
        };

        // Each call registers another receiver, so calling init twice makes each locale change run
        // customRun and send the local broadcast twice.
        application.registerReceiver(
                new ActionReceiver(Intent.ACTION_LOCALE_CHANGED, broadcast),
                new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    public static Builder create(Context context, LifecycleOwner lifecycleOwner) {
        return new Builder(context, lifecycleOwner);
    }

    public static class Builder {
        private final Context mContext;
        private final LifecycleOwner mLifecycleOwner;
        private Runnable mOnLocaleChangeListener;

        private Builder(Context context, LifecycleOwner lifecycleOwner) {
            mContext = context;
            mLifecycleOwner = lifecycleOwner;
        }

        public Builder setOnLocaleChangeListener(Runnable onLocaleChangeListener) {
            mOnLocaleChangeListener = onLocaleChangeListener;
            return this;
        }

        public void observe() {
            // Skips owners that are already destroyed, because a destroyed owner never dispatches
            // onCreate to a newly added observer.
            if (mLifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                HwLog.warn(TAG, "observe: ignore.");
                return;
            }

            if (mOnLocaleChangeListener == null) {
                HwLog.warn(TAG, "observe: nothing to listen.");
                return;
            }

            // A new instance and a new receiver are created on every observe call, so observing
            // twice with the same owner delivers each change to both listeners.
            LocaleObserver localeObserver = new LocaleObserver(mContext, mLifecycleOwner);
            localeObserver.mOnLocaleChangeListener = mOnLocaleChangeListener;
            localeObserver.startObserving();
        }
    }
}
