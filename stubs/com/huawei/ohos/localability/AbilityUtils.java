/*
 * Stand-in for com.huawei.ohos.localability.AbilityUtils, which connects an Android app to an
 * ability (service) of the HarmonyOS runtime. There is no such runtime here: only the card host's
 * RefreshCardsService (its stand-in in this folder) can be connected; like a bind, the connection
 * is told once, on the main thread, until it is disconnected. Any other ability is not found.
 */
package com.huawei.ohos.localability;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import com.huawei.ohos.soundrecorder.service.RefreshCardsService;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AbilityUtils {
    private static final Set<ServiceConnection> CONNECTED = ConcurrentHashMap.newKeySet();

    public static boolean connectAbility(Context context, Intent intent, ServiceConnection connection) {
        ComponentName component = intent.getComponent();
        if (component == null || !RefreshCardsService.class.getName().equals(component.getClassName())) {
            return false;
        }
        if (CONNECTED.add(connection)) {
            new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(component, RefreshCardsService.HOST));
        }
        return true;
    }

    public static void disconnectAbility(Context context, ServiceConnection connection) {
        CONNECTED.remove(connection);
    }
}
