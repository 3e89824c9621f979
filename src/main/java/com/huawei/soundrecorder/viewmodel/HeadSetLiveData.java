/*
 * Publishes whether a headset is present, as a process-wide LiveData<Boolean>. While there are
 * active observers, a broadcast receiver handles wired plug, Bluetooth headset, Bluetooth adapter
 * and A2DP broadcasts. Each Bluetooth handler caches the reported profile state and reports
 * whether the broadcast ended in a settled state. Only then does the receiver publish a value:
 * true if the last wired state is plugged in, or if both cached Bluetooth states are connected. On
 * activation the value is first reset from the adapter's live profile states, and then the
 * receiver is registered.
 */
package com.huawei.soundrecorder.viewmodel;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LiveData;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.util.IntentUtils;

public class HeadSetLiveData extends LiveData<Boolean> {

    /**
     * Runs for every action in the filter built in onActive, and combines the wired flag with the
     * cached Bluetooth states into a single published value.
     */
    private final BroadcastReceiver mHeadSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent carries no action or extras, so nothing is read or published.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            // headSetIn keeps the last wired plug state for Bluetooth actions, which add the
            // cached profile states.
            boolean headSetIn = mIsWiredHeadSetIn;
            // Remains false for intermediate states such as connecting or disconnecting and for
            // unknown actions, so those broadcasts do not republish the value.
            boolean needUpdate = false;

            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                HwLog.info("HeadSetLiveData", "onReceive: headset plug");
                // A missing extra defaults to 0 and counts as unplugged; only the value 1 counts
                // as plugged in.
                int state = IntentUtils.getExtraInt(intent, "state", 0);
                HwLog.info("HeadSetLiveData", "ACTION_HEADSET_PLUG. EXTRA_STATE = " + state);
                headSetIn = state == 1;
                // Stored so that later Bluetooth broadcasts, which do not carry a wired state,
                // still include the last plug state.
                mIsWiredHeadSetIn = headSetIn;
                needUpdate = true;
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                HwLog.info("HeadSetLiveData", "onReceive: connection state changed");
                needUpdate = handleBluetoothHeadset(intent);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                HwLog.info("HeadSetLiveData", "onReceive: bluetooth state changed");
                needUpdate = handleBluetoothAdapter(intent);
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                HwLog.info("HeadSetLiveData", "onReceive: bluetooth connection state changed");
                needUpdate = handleBluetoothA2dp(intent);
            } else {
                HwLog.debug("HeadSetLiveData", "other action, do nothing.");
            }

            if (needUpdate) {
                // Example: wired unplugged, with headset and A2DP both STATE_CONNECTED, gives
                // true; with only the headset connected it gives false unless a wired headset is
                // in.
                mIsHeadSetIn = headSetIn || isBlueToothHeadsetActualConnected();
                setValue(mIsHeadSetIn);
            }
        }
    };

    /**
     * Cached Bluetooth headset profile state, written by handleBluetoothHeadset and by
     * isBlueToothHeadsetConnected.
     */
    private int mHeadsetState;
    /**
     * Cached A2DP profile state, written by handleBluetoothA2dp and by
     * isBlueToothHeadsetConnected.
     */
    private int mA2dpState;
    /**
     * Last value published by the receiver, and what isHeadSetIn returns.
     */
    private boolean mIsHeadSetIn;
    /**
     * Last wired plug state, updated only by ACTION_HEADSET_PLUG broadcasts.
     */
    private boolean mIsWiredHeadSetIn;

    private void refreshHeadSetState() {
        // Reads live adapter states, seeds the cached fields from them and ignores the wired headset.
        // mIsHeadSetIn is left unchanged here.
        setValue(isBlueToothHeadsetConnected());
    }

    /**
     * The holder class creates the single instance on first use; JVM class initialization makes
     * that creation happen once.
     */
    public static HeadSetLiveData getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final HeadSetLiveData INSTANCE = new HeadSetLiveData();
    }

    public boolean isHeadSetIn() {
        return mIsHeadSetIn;
    }

    @Override
    protected void onActive() {
        // Refreshing before registering gives new observers a current value right away, without
        // waiting for a broadcast.
        refreshHeadSetState();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        AppUtils.getApp().registerReceiver(mHeadSetReceiver, intentFilter);
    }

    @Override
    protected void onInactive() {
        // Pairs with the registration in onActive, so the receiver is attached only while
        // observers are active.
        AppUtils.getApp().unregisterReceiver(mHeadSetReceiver);
    }


    private boolean handleBluetoothHeadset(Intent intent) {
        // The previous state is only logged. A missing extra defaults to -1, which matches neither
        // settled state, so no update follows and the cached state becomes not connected.
        int prevState = IntentUtils
                .getExtraInt(intent, BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
        int state = IntentUtils.getExtraInt(intent, BluetoothProfile.EXTRA_STATE, -1);
        mHeadsetState = state;
        HwLog.info("HeadSetLiveData",
                "BluetoothHeadset. prevState = " + prevState + ", state = " + state);
        return state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED;
    }

    private boolean handleBluetoothAdapter(Intent intent) {
        // Missing extras default to STATE_OFF, so such a broadcast counts as settled. This handler
        // leaves the cached profile states untouched, so an adapter on or off change republishes
        // using the states already cached.
        int prevState = IntentUtils.getExtraInt(intent, BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
        int state = IntentUtils.getExtraInt(intent, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        HwLog.info("HeadSetLiveData", "BluetoothAdapter. EXTRA_PREVIOUS_STATE = "
                + prevState + ", EXTRA_STATE = " + state);
        return (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF);
    }

    private boolean handleBluetoothA2dp(Intent intent) {
        int prevState = IntentUtils
                .getExtraInt(intent, BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
        int state = IntentUtils.getExtraInt(intent, BluetoothProfile.EXTRA_STATE, -1);
        // Cached even when the state is intermediate, so a later settled broadcast from another
        // profile sees it.
        mA2dpState = state;
        HwLog.info("HeadSetLiveData", "BluetoothA2dp. EXTRA_PREVIOUS_STATE = "
                + prevState + ", EXTRA_STATE = " + state);
        return state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Queries the adapter directly and seeds both caches with what it finds. It returns true only
     * when both profiles are connected; with no adapter it returns false and the caches keep their
     * values.
     */
    private boolean isBlueToothHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        int headsetState = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int a2dpState = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
        mHeadsetState = headsetState;
        mA2dpState = a2dpState;
        HwLog.info("HeadSetLiveData", "isBlueToothHeadsetConnected. headsetState = "
                + headsetState + ", a2dpState = " + a2dpState);
        return headsetState == BluetoothProfile.STATE_CONNECTED
                && a2dpState == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Uses only the cached states. Both start at 0, which is STATE_DISCONNECTED, until they are
     * seeded from the adapter on activation or a matching broadcast arrives.
     */
    private boolean isBlueToothHeadsetActualConnected() {
        HwLog.info("HeadSetLiveData", "isBlueToothHeadsetConnected. headsetState = "
                + mHeadsetState + ", a2dpState = " + mA2dpState);
        return mHeadsetState == BluetoothProfile.STATE_CONNECTED
                && mA2dpState == BluetoothProfile.STATE_CONNECTED;
    }
}
