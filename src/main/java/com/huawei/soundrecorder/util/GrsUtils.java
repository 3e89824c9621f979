/*
 * Rewrites known service URLs to addresses returned by the GrsApi routing SDK. getGrsUrl matches
 * the input against five prefixes read from string resources, each tied to a service name and a
 * key. It then initialises the SDK for country CN through initSdk and replaces the prefix with the
 * looked-up address. No network, an empty or unknown URL, or an empty lookup result returns the
 * input unchanged. Both methods are synchronized on the single instance, so lookups run one at a
 * time.
 */
package com.huawei.soundrecorder.util;

import android.text.TextUtils;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.viewmodel.NetworkState;

public class GrsUtils {
    private static final String TAG = "GrsUtils";
    /**
     * These are read from resources when the class loads, so the application from AppUtils must
     * already be available at that point.
     */
    private static final String OLD_URL_HI_ANALYTICS = AppUtils.getString(R.string.hianalytics_url);
    private static final String OLD_URL_BASE_CLOUD_URL = AppUtils.getString(R.string.base_cloud_url);
    private static final String OLD_URL_BASE_HMS_ORDER = AppUtils.getString(R.string.base_hms_order_url);
    private static final String OLD_URL_PRIVACY = AppUtils.getString(R.string.hw_privacy_url);
    private static final String OLD_URL_SIGN_PRIVACY = AppUtils.getString(R.string.sign_privacy_url);
    private volatile String mLastInitCountry;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GrsUtils sGrsProvider = null;

    private GrsUtils() {
    }

    public static GrsUtils getInstance() {
        if (sGrsProvider == null) {
            synchronized (GrsUtils.class) {
                if (sGrsProvider == null) {
                    sGrsProvider = new GrsUtils();
                }
            }
        }
        return sGrsProvider;
    }

    private synchronized void initSdk() {
        // CN is the only country ever stored, so the SDK is initialised once per instance and
        // later calls return here.
        if ("CN".equalsIgnoreCase(mLastInitCountry)) {
            HwLog.error(TAG, "no need to init sdk because of the same country!");
            return;
        }
        GrsBaseInfo info = new GrsBaseInfo();
        info.setAppName("HwSoundRecorder");
        info.setSerCountry("CN");
        info.setCountrySource("APP");
        GrsApi.grsSdkInit(AppUtils.getApp(), info);
        mLastInitCountry = "CN";
    }

    public synchronized String getGrsUrl(String url) {
        if (!NetworkState.isConnected()) {
            HwLog.error(TAG, "getGrsUrl fail: no network!");
            return url;
        }
        String oldUrl;
        String serviceName;
        String grsKey;
        if (TextUtils.isEmpty(url)) {
            HwLog.error(TAG, "getGrsUrl fail: empty url!");
            return url;
        } else if (url.startsWith(OLD_URL_HI_ANALYTICS)) {
            oldUrl = OLD_URL_HI_ANALYTICS;
            serviceName = "com.huawei.cloud.hianalytics";
            grsKey = "ROOT";
        } else if (url.startsWith(OLD_URL_BASE_CLOUD_URL)) {
            oldUrl = OLD_URL_BASE_CLOUD_URL;
            serviceName = "com.huawei.cloud.HwSoundRecorder";
            grsKey = "BaseCloudUrl";
        } else if (url.startsWith(OLD_URL_BASE_HMS_ORDER)) {
            oldUrl = OLD_URL_BASE_HMS_ORDER;
            serviceName = "com.huawei.cloud.HwSoundRecorder";
            grsKey = "BaseHmsOrderUrl";
        } else if (url.startsWith(OLD_URL_PRIVACY)) {
            oldUrl = OLD_URL_PRIVACY;
            serviceName = "com.huawei.cloud.agreementservice";
            grsKey = "OFFICALSITE";
        } else if (url.startsWith(OLD_URL_SIGN_PRIVACY)) {
            oldUrl = OLD_URL_SIGN_PRIVACY;
            serviceName = "com.huawei.cloud.agreementservice";
            grsKey = "ROOT";
        } else {
            HwLog.error(TAG, "getGrsUrl fail: other url!");
            return url;
        }
        initSdk();
        String grsUrl = GrsApi.synGetGrsUrl(serviceName, grsKey);
        if (!TextUtils.isEmpty(grsUrl)) {
            // String.replace swaps every occurrence of oldUrl, not only the leading one. For
            // example, prefix P and url P/v1/list with lookup result G give G/v1/list.
            return url.replace(oldUrl, grsUrl);
        }
        return url;
    }
}
