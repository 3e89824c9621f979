package com.huawei.soundrecorder.testing;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.huawei.soundrecorder.viewmodel.NetworkState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;

/**
 * Puts the device online (a validated Wi-Fi network, what NetworkState counts as connected) or offline (no active
 * network). Registered network callbacks hear of the change, and so does NetworkState: it is a singleton that screens
 * of earlier tests may still observe, so its registration may have gone with Robolectric's reset of the manager.
 */
public final class Connectivity {
    private Connectivity() {
    }

    public static void online() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setDefaultNetworkActive(true);
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
        try {
            Field field = NetworkState.class.getDeclaredField("mNetworkCallback");
            field.setAccessible(true);
            ConnectivityManager.NetworkCallback callback =
                    (ConnectivityManager.NetworkCallback) field.get(NetworkState.getInstance());
            if (!shadowOf(manager).getNetworkCallbacks().contains(callback)) {
                callback.onCapabilitiesChanged(network, capabilities);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void offline() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setDefaultNetworkActive(false);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
