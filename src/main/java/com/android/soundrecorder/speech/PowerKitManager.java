/*
 * Leases speech and CPU resources from the PowerKit service for this app and keeps them alive
 * while needed. Every public request or revoke goes through active, which posts it to a
 * main-looper handler; if the service is not connected, tasks wait in mTasks, the first queued
 * task starts connect, and onServiceConnected runs them in order. Each successful request asks for
 * a 30-minute lease and schedules a renew message 2 minutes before it ends, and that message
 * simply calls the request again. The speech request also holds a partial wake lock for the same
 * 30 minutes, released by revokeSpeechResource.
 */
package com.android.soundrecorder.speech;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.android.powerkit.HuaweiPowerKit;
import com.huawei.android.powerkit.PowerKitConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PowerKitManager {

    private static final String TAG = "PowerKitManager";

    /**
     * Lease length asked of the service for each resource, also used as the wake lock timeout.
     */
    private static final long TIME_IN_MS = TimeUnit.MINUTES.toMillis(30);
    /**
     * Renewal fires 2 minutes before the 30-minute lease would expire, so the lease is reapplied
     * while still held.
     */
    private static final long TIME_IN_MS_DELAY = TimeUnit.MINUTES.toMillis(28);

    private static final String PERMISSION_OPTION_SPCHR = "user-recorder:speech";
    private static final String PERMISSION_OPTION_CPU = "user-recorder:cpu";

    private static final int RESOURCE_TYPE_SPCHR = 513;
    private static final int RESOURCE_TYPE_CPU = 1;

    // Handler messages that renew the resources before they time out
    private static final int MSG_RENEW_SPCHR = 101;
    private static final int MSG_RENEW_CPU = 102;

    @SuppressLint("InvalidWakeLockTag")
    private PowerManager.WakeLock mWakeLock;

    private HuaweiPowerKit mPowerKit;

    /**
     * Set and cleared by the connection callbacks; every service call checks it first and falls
     * back to false or a default when it is false.
     */
    private boolean mIsPowerKitConnected;
    /**
     * Tasks posted while disconnected; the first one added to an empty list triggers connect, and
     * onConnect runs and clears them.
     */
    private List<Runnable> mTasks = new ArrayList<>(16);
    private Handler mHandler = new RequestHandler();

    private PowerKitManager() {
    }

    public static PowerKitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Each call creates a new connection callback and asks HuaweiPowerKit for an instance bound to
     * the app context; mPowerKit is assigned here and used by all later service calls.
     */
    private void connect() {
        PowerKitConnection powerKitConnection = new PowerKitConnection() {
            @Override
            public void onServiceConnected() {
                mIsPowerKitConnected = true;
                HwLog.info(TAG, "onServiceConnected: version = " + getPowerKitVersion());
                onConnect();
            }

            @Override
            public void onServiceDisconnected() {
                mIsPowerKitConnected = false;
                HwLog.info(TAG, "onServiceDisconnected: ");
            }
        };
        mPowerKit = HuaweiPowerKit.getInstance(AppUtils.getApp(), powerKitConnection);
    }

    /**
     * Runs queued tasks in the order they were added, then empties the list so a later disconnect
     * starts a fresh queue and a fresh connect.
     */
    private void onConnect() {
        for (Runnable task : mTasks) {
            task.run();
        }
        mTasks.clear();
    }

    private String getPowerKitVersion() {
        // Stays "unknown" when disconnected or when the remote call throws.
        String version = "unknown";
        if (mIsPowerKitConnected) {
            try {
                version = mPowerKit.getPowerKitVersion();
            } catch (RemoteException e) {
                HwLog.error(TAG, "getPowerKitVersion: error");
            }
        }
        return version;
    }

    /**
     * Returns false without calling the service when disconnected, and also when the remote call
     * throws, so callers see every failure as false.
     */
    private boolean applyForResourceUse(int resouceType, long timeout, String optionName) {
        boolean isSuccess = false;
        if (mIsPowerKitConnected) {
            try {
                isSuccess = mPowerKit.applyForResourceUse(AppUtils.getPackageName(),
                    resouceType, timeout, optionName);
            } catch (RemoteException e) {
                HwLog.error(TAG, "applyForResourceUse: error");
            }
        }
        return isSuccess;
    }

    private boolean unapplyForResourceUse(int resouceType) {
        boolean isSuccess = false;
        if (mIsPowerKitConnected) {
            try {
                isSuccess = mPowerKit.unapplyForResourceUse(AppUtils.getPackageName(),
                    resouceType);
            } catch (RemoteException e) {
                HwLog.error(TAG, "unapplyForResourceUse: error");
            }
        }
        return isSuccess;
    }

    /**
     * Posting first puts each task on the main looper in call order. While disconnected only the
     * task that finds the queue empty calls connect; later ones just wait. Example: a request then
     * a revoke while disconnected queue two tasks and start one connect.
     */
    private void active(Runnable runnable) {
        mHandler.post(() -> {
            if (mIsPowerKitConnected) {
                runnable.run();
            } else {
                if (mTasks.isEmpty()) {
                    mTasks.add(runnable);
                    connect();
                } else {
                    mTasks.add(runnable);
                }
            }
        });
    }

    /**
     * apply resource.
     */
    public void requestSpeechResource() {
        active(() -> {
            HwLog.info(TAG, "requestSpeechResource: connected = " + mIsPowerKitConnected);
            boolean isSuccess = applyForResourceUse(RESOURCE_TYPE_SPCHR, TIME_IN_MS,
                    PERMISSION_OPTION_SPCHR);
            HwLog.info(TAG, "requestSpeechResource: isSuccess = " + isSuccess);

            // On failure no wake lock is taken and no renewal is scheduled, so the speech lease
            // lapses until requested again.
            if (!isSuccess) {
                HwLog.warn(TAG, "requestSpeechResource: apply resource failed.");
                return;
            }

            final PowerManager powerManager = AppUtils.getSystemService(PowerManager.class);
            if (powerManager != null) {
                // The wake lock is created once with reference counting off, so repeated acquires
                // from renewals do not stack and a single release frees it.
                if (mWakeLock == null) {
                    mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        PERMISSION_OPTION_SPCHR);
                    mWakeLock.setReferenceCounted(false);
                }
                mWakeLock.acquire(TIME_IN_MS);
            }

            // Removing any pending renew first keeps a single renew scheduled, 28 minutes after
            // the latest successful apply.
            mHandler.removeMessages(MSG_RENEW_SPCHR);
            mHandler.sendEmptyMessageDelayed(MSG_RENEW_SPCHR, TIME_IN_MS_DELAY);
        });
    }

    /**
     * apply cpu resource.
     */
    public void requestCpuResource() {
        active(() -> {
            HwLog.info(TAG, "requestCpuResource: connected = " + mIsPowerKitConnected);
            boolean isSuccess = applyForResourceUse(RESOURCE_TYPE_CPU, TIME_IN_MS,
                    PERMISSION_OPTION_CPU);
            HwLog.info(TAG, "requestCpuResource: isSuccess = " + isSuccess);

            if (!isSuccess) {
                HwLog.warn(TAG, "requestCpuResource: apply resource failed.");
            } else {
                // Same single-renew rule as the speech request; a failed CPU apply leaves any
                // earlier renew message in place.
                mHandler.removeMessages(MSG_RENEW_CPU);
                mHandler.sendEmptyMessageDelayed(MSG_RENEW_CPU, TIME_IN_MS_DELAY);
            }
        });
    }

    /**
     * release cpu resource.
     */
    public void revokeCpuResource() {
        active(() -> {
            HwLog.info(TAG, "revokeCpuResource: connected = " + mIsPowerKitConnected);
            // Revoking CPU also cancels the speech renewal, so a held speech lease is not renewed
            // after this call.
            mHandler.removeMessages(MSG_RENEW_SPCHR);
            mHandler.removeMessages(MSG_RENEW_CPU);
            unapplyForResourceUse(RESOURCE_TYPE_CPU);
        });
    }

    /**
     * release speech resource: stops its renewal, unapplies the lease and releases the wake lock.
     */
    public void revokeSpeechResource() {
        active(() -> {
            HwLog.info(TAG, "revokeSpeechResource: connected = " + mIsPowerKitConnected);
            mHandler.removeMessages(MSG_RENEW_SPCHR);
            unapplyForResourceUse(RESOURCE_TYPE_SPCHR);
            // Skipped when the lock was never created or its 30-minute timeout has already
            // released it.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        });
    }

    /**
     * The single instance is created once, on the first getInstance call, through class
     * initialization of this holder.
     */
    private static class InstanceHolder {
        private static final PowerKitManager INSTANCE = new PowerKitManager();
    }

    /**
     * Static handler bound to the main looper; renew messages reach the singleton through
     * getInstance instead of an outer reference.
     */
    private static class RequestHandler extends Handler {
        private RequestHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RENEW_SPCHR:
                    PowerKitManager.getInstance().requestSpeechResource();
                    break;
                case MSG_RENEW_CPU:
                    PowerKitManager.getInstance().requestCpuResource();
                    break;
                default:
                    break;
            }
        }
    }
}
