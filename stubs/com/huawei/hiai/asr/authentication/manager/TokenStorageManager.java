// Stand-in for the HiAI ASR authentication SDK's token store (com.huawei.hiai.asr.authentication.manager).
// Only the OEM ak/sk path would keep tokens in it; that path is off in this app, so init has nothing to load.
package com.huawei.hiai.asr.authentication.manager;

import android.content.Context;

public final class TokenStorageManager {
    private static final TokenStorageManager INSTANCE = new TokenStorageManager();

    private TokenStorageManager() {
    }

    public static TokenStorageManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
