package com.huawei.hms.mlsdk.aft.net;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.soundrecorder.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the AFT SDK, read from system properties when asked (nothing is built in):
 * mlsdk.aft.hosts (server base urls, comma separated, tried in order), mlsdk.aft.appid and
 * mlsdk.aft.apikey (the app's credentials for the service). Unset credentials make every request
 * fail with "-1" before anything is sent.
 */
public final class AftEnvironment {
    private static AftEnvironment instance;

    private final Bundle appSetting = new Bundle();

    private AftEnvironment() {
    }

    public static synchronized AftEnvironment getInstance() {
        if (instance == null) {
            instance = new AftEnvironment();
        }
        return instance;
    }

    public Context getContext() {
        return AppUtils.getApp();
    }

    public Config getConfig() {
        return new Config(System.getProperty("mlsdk.aft.hosts", ""));
    }

    /**
     * @return appId, apiKey and packageName
     */
    public synchronized Bundle getAppSetting() {
        Context context = getContext();
        appSetting.putString("appId", System.getProperty("mlsdk.aft.appid", ""));
        appSetting.putString("apiKey", System.getProperty("mlsdk.aft.apikey", ""));
        appSetting.putString("packageName", context == null ? "" : context.getPackageName());
        return appSetting;
    }

    /**
     * @return the app identity reported with analytics (same as getAppSetting)
     */
    public Bundle getAnalyticsInfo() {
        return getAppSetting();
    }

    /**
     * Server settings.
     */
    public static final class Config {
        private final List<String> hostUrls = new ArrayList<>();

        Config(String hosts) {
            for (String host : hosts.split(",")) {
                if (!TextUtils.isEmpty(host.trim())) {
                    hostUrls.add(host.trim());
                }
            }
        }

        public List<String> getHostUrls() {
            return hostUrls;
        }
    }
}
