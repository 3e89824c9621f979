/*
 * Stand-in for com.huawei.ohos.localability.AbilityUtils, which connects an Android app to an
 * ability (service) of the HarmonyOS runtime. There is no such runtime here: nothing is bound,
 * connectAbility returns false and the connection is never called.
 */
package com.huawei.ohos.localability;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class AbilityUtils {
    public static boolean connectAbility(Context context, Intent intent, ServiceConnection connection) {
        return false;
    }

    public static void disconnectAbility(Context context, ServiceConnection connection) {
    }
}
