/*
 * Gives subclasses a delayed notice of network connectivity changes while they are in the
 * foreground. A receiver for the connectivity broadcast is registered in onResume and unregistered
 * in onPause. Each broadcast it gets posts the abstract onConnectionChanged to a handler to run
 * two seconds later.
 */
package com.android.soundrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * FragmentActivity
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    private static final String TAG = "FragmentActivity";
    /**
     * This is 2000 ms, since TimeUnit turns 2 seconds into the milliseconds that postDelayed
     * takes.
     */
    private static final long DELAY = TimeUnit.SECONDS.toMillis(2);
    private ConnectionChangeReceiver mConnectionChangeReceiver;
    private Handler mConnectionChangeHandler;

    /**
     * Receiver to monitor state changes of network connection
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive: ConnectionChangeReceiver");
            if (intent != null) {
                String action = intent.getAction();
                Log.d(TAG, "onReceive: action = " + action);
                // Each broadcast posts its own callback and earlier posts stay queued, so three
                // broadcasts within two seconds lead to three calls of onConnectionChanged.
                mConnectionChangeHandler.postDelayed(BaseFragmentActivity.this::onConnectionChanged
                        , DELAY);
            }
        }
    }

    public BaseFragmentActivity() {
        // The Handler gets no looper argument, so it posts to the looper of the thread that runs
        // this constructor.
        mConnectionChangeHandler = new Handler();
        mConnectionChangeReceiver = new ConnectionChangeReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so broadcasts only arrive between those two
        // lifecycle calls.
        registerConnectionChangeReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionChangeReceiver();
    }

    /**
     * Register connection changes
     */
    private void registerConnectionChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectionChangeReceiver, intentFilter);
    }

    /**
     * Unregister the connection change receiver
     */
    private void unRegisterConnectionChangeReceiver() {
        unregisterReceiver(mConnectionChangeReceiver);
    }

    /**
     * Callback when connection state changes
     */
    public abstract void onConnectionChanged();


}
