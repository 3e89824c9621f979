/*
 * Stand-in for the HMS Ads entry point (com.huawei.openalliance.ad.inter.HiAd), which is not on
 * Maven. There is no ad service here: it only keeps the log settings.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public class HiAd {
    private static final HiAd INSTANCE = new HiAd();

    private boolean mLogEnabled;
    private int mLogLevel;

    public static HiAd getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void initLog(boolean enable, int level) {
        mLogEnabled = enable;
        mLogLevel = level;
    }
}
