package com.huawei.hiai.asr.batchrecognize.util;

import android.content.Context;

import com.huawei.hiai.asr.batchrecognize.log.Log;

/**
 * Token refresh for OEM builds (ak/sk authentication). This build has no OEM token service, so a
 * refresh request is refused and the caller keeps its error.
 */
public final class AuthManager {
    private static final String TAG = "AuthManager";

    private static final AuthManager INSTANCE = new AuthManager();

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param context context
     */
    public void requestAuthToken(Context context) {
        Log.w(TAG, "requestAuthToken: no token service");
    }
}
