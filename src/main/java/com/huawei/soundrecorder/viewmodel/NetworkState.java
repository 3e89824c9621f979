/*
 * Publishes the type of the current validated network as a process-wide LiveData<Integer>. The
 * constructor seeds the value from the active network. While there are active observers, a network
 * callback reposts every availability or capability change to the main thread and republishes the
 * freshly read type. A loss is rechecked after three seconds and publishes -1 only if no validated
 * Wi-Fi or cellular network is active by then. The static helpers query the connectivity service
 * directly and do not depend on the published value.
 */
package com.huawei.soundrecorder.viewmodel;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.lifecycle.LiveData;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.util.AppExecutors;

import java.util.Optional;

public class NetworkState extends LiveData<Integer> {

    // Network request for LiveData. NetworkCallback based on this object
    private static final NetworkRequest NETWORK_REQUEST = new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build();
    /**
     * Receives events for networks that match NETWORK_REQUEST, meaning any cellular or Wi-Fi
     * network with internet capability.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onLost(Network network) {
            super.onLost(network);
            HwLog.info("NetworkState", "NetWork onLost");
            // The delay lets a replacement network, for example Wi-Fi dropping while cellular
            // takes over, become active before the type is read again, so observers do not see a
            // brief disconnect.
            AppExecutors.mainHandler().postDelayed(() -> {
                int currentState = getNetWorkType();
                HwLog.info("NetworkState", "NetWork onLost, current state = " + currentState);
                // If the recheck finds Wi-Fi (1) or cellular (0), the value is left as it was;
                // onAvailable or onCapabilitiesChanged posts the new type. When none is found,
                // getNetWorkType gives -2, and -1 is written instead.
                if (currentState != NetworkCapabilities.TRANSPORT_CELLULAR
                        && currentState != NetworkCapabilities.TRANSPORT_WIFI) {
                    setValue(-1);
                }
            }, 3000);
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            HwLog.info("NetworkState", "NetWork onAvailable");
            updateConnectState();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            HwLog.info("NetworkState", "NetWork onCapabilitiesChanged");
            updateConnectState();
        }

        private void updateConnectState() {
            // LiveData.setValue must run on the main thread, so the read and the write are posted
            // there from the callback thread.
            AppExecutors.mainHandler().post(() -> {
                Integer lastState = getValue();
                int currentState = getNetWorkType();
                HwLog.info("NetworkState",
                        "setConnectionState: last state = " + lastState + ", current state = " + currentState);
                setValue(currentState);
            });
        }

    };

    /**
     * Seeding here means the first observer sees a state before any callback arrives.
     */
    private NetworkState() {
        setValue(getNetWorkType());
    }

    public static NetworkState getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected void onActive() {
        // A missing connectivity service means no callback is registered, so the value stays at
        // whatever the constructor set.
        Optional.ofNullable(AppUtils.getSystemService(ConnectivityManager.class))
                .ifPresent(connectivityManager ->
                        connectivityManager.registerNetworkCallback(NETWORK_REQUEST, mNetworkCallback));
    }

    @Override
    protected void onInactive() {
        Optional.ofNullable(AppUtils.getSystemService(ConnectivityManager.class))
                .ifPresent(connectivityManager ->
                        connectivityManager.unregisterNetworkCallback(mNetworkCallback));
    }

    private static class SingletonHolder {
        private static final NetworkState INSTANCE = new NetworkState();
    }

    /**
     * Reports whether the active network is validated, whatever its transport.
     */
    public static boolean isConnected() {
        final ConnectivityManager connectivityManager = AppUtils.getSystemService(ConnectivityManager.class);
        if (connectivityManager == null) {
            HwLog.warn("NetworkState", "NO ConnectivityManager");
            return false;
        }
        final Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            HwLog.warn("NetworkState", "NO active network");
            return false;
        }
        final NetworkCapabilities capabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork);
        if (capabilities == null) {
            HwLog.warn("NetworkState", "NO network capabilities");
            return false;
        }
        boolean result = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (result) {
            HwLog.info("NetworkState", "Network Connected");
        } else {
            HwLog.error("NetworkState", "Network NOT Connected");
        }
        return result;
    }

    /**
     * Check whether WIFI is connected
     *
     * @return true wifi connected ,false not connected.
     */
    public static boolean isWlan() {
        return getNetWorkType() == NetworkCapabilities.TRANSPORT_WIFI;
    }

    /**
     * @return -2: no validated network, 0: mobile network, 1: wifi network
     */
    private static int getNetWorkType() {
        ConnectivityManager connectivityManager = AppUtils.getSystemService(ConnectivityManager.class);
        if (connectivityManager == null) {
            return -2;
        }
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return -2;
        }
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (networkCapabilities == null) {
            return -2;
        }
        // A network that is up but not validated counts as none.
        if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return -2;
        }
        // Wi-Fi is checked first, so a network reporting both transports is treated as Wi-Fi.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkCapabilities.TRANSPORT_WIFI;
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkCapabilities.TRANSPORT_CELLULAR;
        }
        return -2;
    }

    /**
     * Only -1, which onLost writes, counts as disconnected here; every other value returns true.
     */
    public static boolean isConnected(int networkState) {
        return networkState != -1;
    }
}
