/*
 * Singleton LiveData that carries the telephony call state. The listener is attached to the
 * telephony service only while there are active observers. Each call-state change is published as
 * its integer state, and no value exists before the first callback.
 */
package com.huawei.soundrecorder.viewmodel;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LiveData;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;

/**
 * update current phone state.
 */
public class PhoneStateLiveData extends LiveData<Integer> {

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            HwLog.info("PhoneStateLiveData", "phoneState = " + state);
            // The incoming number is ignored; only the state code reaches observers.
            setValue(state);
        }
    };

    public static PhoneStateLiveData getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PhoneStateLiveData() {
    }

    private static class SingletonHolder {
        private static final PhoneStateLiveData INSTANCE = new PhoneStateLiveData();
    }

    @Override
    protected void onActive() {
        TelephonyManager telephonyManager = AppUtils.getSystemService(TelephonyManager.class);
        if (telephonyManager != null) {
            // Subscribes only to call-state events; if there is no telephony service, no listener
            // is attached and no value is ever set.
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onInactive() {
        TelephonyManager telephonyManager = AppUtils.getSystemService(TelephonyManager.class);
        if (telephonyManager != null) {
            // LISTEN_NONE detaches the listener, which pairs with the subscription in onActive.
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
}
