/*
 * Stand-in for the HMS Ads JavaScript bridge (com.huawei.hms.ads.jsb.PPSJsBridge), which is not on
 * Maven. There is no ad service here: the bridge only keeps the web view and offers the page no
 * ad commands.
 */
package com.huawei.hms.ads.jsb;

import android.webkit.WebView;

public class PPSJsBridge {
    private final WebView mWebView;

    public PPSJsBridge(WebView webView) {
        mWebView = webView;
    }
}
