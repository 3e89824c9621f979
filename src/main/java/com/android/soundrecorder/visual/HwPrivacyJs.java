package com.android.soundrecorder.visual;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.util.ActivityUtils;

import java.util.Locale;

public class HwPrivacyJs {
    private static final String TAG = "HwPrivacyJs";
    // Describe the display mode of the web side
    /**
     * Light-mode
     */
    private static final String WHITE_MODE = "white";
    /**
     * Dark-mode
     */
    private static final String BLACK_MODE = "black";

    // Intent of startActivity, Open the DataPrivacyCenter
    private final Intent mPrivacyCenterIntent = new Intent()
            .setClassName("com.huawei.systemmanager", "com.huawei.dataprivacycenter.MainActivity");
    private Context mContext;

    public HwPrivacyJs(Context context) {
        mContext = context;
    }

    /**
     * Whether the web side should display its extra content, only on SDK versions above 28
     */
    @JavascriptInterface
    public boolean needDisplay() {
        // API 28 is Android 9, so pages see true from Android 10 on.
        return Build.VERSION.SDK_INT > 28;
    }

    /**
     * Open the DataPrivacyCenter by system Intent
     */
    @JavascriptInterface
    public void agreementCheckMore() {
        // A null context makes this a no-op. A missing target activity is logged rather than
        // propagated back to the page.
        if (mContext == null) {
            HwLog.error(TAG, "agreementCheckMore context is null");
            return;
        }
        try {
            ActivityUtils.startActivity(mContext, mPrivacyCenterIntent);
        } catch (ActivityNotFoundException e) {
            HwLog.error(TAG, "agreementCheckMore error");
        }
    }

    /**
     * Get the device brand information by (android.os.Build.BRAND)
     *
     * @return the string value of (android.os.Build.BRAND)
     */
    @JavascriptInterface
    public String getClientType() {
        String result = Build.BRAND;
        HwLog.info(TAG, "getClientType : " + result);
        // An empty or null brand gives an empty string. Otherwise it is lower-cased with the
        // default locale.
        return TextUtils.isEmpty(result) ? "" : result.toLowerCase(Locale.getDefault());
    }

    /**
     * Get the display mode such as (black or white)
     *
     * @return white or black
     */
    @JavascriptInterface
    public String getBackgroundMode() {
        // Falls back to white with no context, no UiModeManager, or any failure. Only
        // MODE_NIGHT_YES gives black, so MODE_NIGHT_AUTO also reads as white.
        if (mContext == null) {
            return WHITE_MODE;
        }
        String mode = WHITE_MODE;
        UiModeManager mUiModeManager = mContext.getSystemService(UiModeManager.class);
        if (mUiModeManager != null) {
            try {
                int nightModeValue = mUiModeManager.getNightMode();
                if (nightModeValue == UiModeManager.MODE_NIGHT_YES) {
                    mode = BLACK_MODE;
                }
            } catch (IllegalArgumentException ex) {
                HwLog.error(TAG, "getNightMode failed : IllegalArgumentException");
            } catch (Exception ex) {
                HwLog.error(TAG, "getNightMode failed : " + ex.getClass().getSimpleName());
            }
        }
        return mode;
    }

    /**
     * get safe webview settings.
     *
     * @param webView webView
     */
    public static void initSafeWebviewSettings(WebView webView) {
        // A null WebView is ignored.
        if (webView == null) {
            return;
        }
        // Drops these bridge names in case the WebView has registered them. Removing a name that
        // is not present has no effect.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        WebSettings webSettings = webView.getSettings();
        webSettings.setBlockNetworkLoads(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptEnabled(true);
        // No HTTP cache is used, so every load goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  // JS open new window
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(false);

        webSettings.setBuiltInZoomControls(false);   // hide webview zoom control
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);     // allow to access file
        webSettings.setAllowContentAccess(false);
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false); // true has risk. can cross domain of file
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDisplayZoomControls(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setNeedInitialFocus(true);
        // HTTPS pages will not load HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    /**
     * Whether url has the scheme, host and port of pageUrl. Links that leave the page's own site
     * are not loaded into a WebView that carries the app's bridge.
     *
     * @param pageUrl the page shown now
     * @param url the link it follows
     * @return true for the same site
     */
    public static boolean isSameOrigin(String pageUrl, String url) {
        if (pageUrl == null || url == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri link = Uri.parse(url);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(link.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(link.getHost())
                && page.getPort() == link.getPort();
    }
}
