/*
 * Shows a web page in a WebView and lets the page's script read the account token, user id, device
 * and app details through a JavaScript bridge. The page address comes from the launching intent
 * and goes through GrsUtils. It is loaded once a token is known, either from the intent or from an
 * Account delivered by AccountViewModel after login. Without network, a no-network panel with a
 * settings button appears, and mNetworkObserver retries the load or the login when the connection
 * returns, until a page has finished loading. The two WebView clients drive an animated progress
 * bar, keep same-origin links in the WebView and send all other links outside.
 */
package com.huawei.soundrecorder.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.visual.HwPrivacyJs;
import com.huawei.hms.ads.jsb.PPSJsBridge;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.common.NetWorkConnectHelper;
import com.huawei.soundrecorder.model.bean.Account;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.GrsUtils;
import com.huawei.soundrecorder.util.GsonUtil;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;
import com.huawei.soundrecorder.util.IntentUtils;
import com.huawei.soundrecorder.util.UiUtils;
import com.huawei.soundrecorder.viewmodel.AccountViewModel;
import com.huawei.soundrecorder.viewmodel.NetworkState;
import com.huawei.soundrecorder.viewmodel.PrivacyViewModel;

import huawei.android.widget.HwToolbar;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Incentive page
 */
public class IncentiveActivity extends FragmentActivity {

    private static final String TAG = "IncentiveActivity";

    /**
     * Value of the Intent.EXTRA_COMPONENT_NAME extra, or empty when absent; loadUrl passes it
     * through GrsUtils.getGrsUrl, and while it is empty no page loads.
     */
    private String mUrl;
    /**
     * Set when any page finishes loading and never cleared; from then on, network changes no
     * longer trigger a reload or login.
     */
    private boolean mIsLoad = false;
    private ProgressBar mProgressBar;
    private ValueAnimator mAnimator;
    private WebView mWebView;
    private PrivacyViewModel mPrivacyViewModel;
    private ViewGroup mNoNetworkLayout;
    private Button mConfigNetworkBtn;
    private HwToolbar mHwToolbar;
    private AccountViewModel mViewModel;
    private ProgressBar mListProgress;
    /**
     * Starts from the key_account_token extra and is replaced by each Account's access token. The
     * bridge returns it to the page, and whether it is empty decides if a reconnect loads the page
     * or logs in first.
     */
    private String mAccountToken;
    private String mUid;
    /**
     * Ignores the emitted value and asks NetworkState directly. While offline, or once a page has
     * loaded, it does nothing. Otherwise it clears the no-network title and panel and either loads
     * the page, when a token is known, or asks the view model to log in.
     */
    private Observer<Integer> mNetworkObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            if (!NetworkState.isConnected() || mIsLoad) {
                return;
            }
            mHwToolbar.setTitle("");
            mNoNetworkLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mAccountToken)) {
                loadUrl();
            } else {
                mViewModel.login();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, "onCreate: ");
        setContentView(R.layout.activity_incentive);
        // Both extras fall back to empty strings, so later code tests for emptiness rather than
        // null.
        mUrl = IntentUtils.getExtraString(getIntent(), Intent.EXTRA_COMPONENT_NAME).orElse("");
        mAccountToken = IntentUtils.getExtraString(getIntent(), "key_account_token").orElse("");
        // initActionBar and initView must run before determineNetworkConnect, which uses the
        // toolbar, no-network panel and button they look up.
        initActionBar();
        mPrivacyViewModel = new ViewModelProvider(this).get(PrivacyViewModel.class);
        initView();
        mViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
        // Each non-null Account goes to loadPage. Login is requested here even when the intent
        // already carried a token.
        mViewModel.getAccount().observe(this, this::loadPage);
        mViewModel.login();
        if (mWebView != null) {
            new PPSJsBridge(mWebView);
            HiAd.getInstance(mWebView.getContext()).initLog(true, 3);
            mWebView.setVerticalScrollBarEnabled(false);
        }
        determineNetworkConnect();
        // The first connectivity check ran just above; later network state changes go through
        // mNetworkObserver.
        mPrivacyViewModel.getNetworkState().observe(this, mNetworkObserver);
    }

    /**
     * A null Account is ignored and the spinner stays. Otherwise the uid and token are stored
     * before loadUrl, so the bridge can return them as soon as the page asks.
     */
    private void loadPage(Account account) {
        if (account != null) {
            mUid = account.getUid();
            mAccountToken = account.getAccessToken();
            loadUrl();
            mListProgress.setVisibility(View.GONE);
        }
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        UiUtils.initActionBar(this, mHwToolbar, "");
        ActivityUtils.setHwToolBarBackground(mHwToolbar, this);
    }

    private void initView() {
        mProgressBar = findViewById(R.id.progress_bar);
        mConfigNetworkBtn = findViewById(R.id.configure_network_btn);
        mNoNetworkLayout = findViewById(R.id.no_network_layout);
        mListProgress = findViewById(R.id.list_progress);
        mWebView = findViewById(R.id.statement_webview);
        // Colour 0 is fully transparent, so the layout behind shows through where the page draws
        // nothing.
        mWebView.setBackgroundColor(0);
        HwPrivacyJs.initSafeWebviewSettings(mWebView);
        // File access is switched off after the shared WebView settings are applied.
        mWebView.getSettings().setAllowFileAccess(false);
        // The page reaches H5Interface as window.h5_android.
        mWebView.addJavascriptInterface(new H5Interface(), "h5_android");
        mListProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Installs new WebView and Chrome clients on every call, then loads the resolved address. With
     * a null WebView or an empty mUrl nothing loads, and setClient returns early on a null
     * WebView.
     */
    private void loadUrl() {
        setClient();
        if (mWebView != null && !TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(GrsUtils.getInstance().getGrsUrl(mUrl));
        }
    }

    /**
     * Offline, the toolbar shows the page-not-available title and the no-network panel opens, with
     * its button leading to network settings. Online with an empty mUrl nothing loads. With a
     * token the page loads now; without one, login is requested again.
     */
    private void determineNetworkConnect() {
        if (!NetworkState.isConnected()) {
            mHwToolbar.setTitle(R.string.page_not_available);
            mNoNetworkLayout.setVisibility(View.VISIBLE);
            mConfigNetworkBtn.setOnClickListener(v -> NetWorkConnectHelper.configNetworkBySettings(this));
        } else {
            if (TextUtils.isEmpty(mUrl)) {
                HwLog.info(TAG, "determineNetworkConnect: mUrl is null");
                return;
            }
            if (!TextUtils.isEmpty(mAccountToken)) {
                loadUrl();
            } else {
                mViewModel.login();
            }
        }
    }

    private void setClient() {
        if (mWebView == null) {
            return;
        }
        mWebView.setWebViewClient(new WebViewClient() {
            /**
             * 页面加载完成时候hide掉进度条
             *
             * @param view view
             * @param url url
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Marks a page as loaded, so mNetworkObserver stops reacting to network changes.
                mIsLoad = true;
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Only the opened site's pages load here, where the bridge hands out the account
             * token; a link elsewhere opens outside the app.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (HwPrivacyJs.isSameOrigin(view.getUrl(), url)) {
                    return false;
                }
                // The BROWSABLE category limits the target to activities that accept links from a
                // browser; returning true stops the WebView from loading the URL itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                ActivityUtils.startActivity(IncentiveActivity.this, intent);
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Values outside 0 to 100 are dropped before any UI work.
                if (progress < 0 || progress > 100) {
                    return;
                }

                // Posted to the UI thread. At 100 the WebView is made visible, below 100 the bar
                // is shown, and in both cases the bar animates toward the new value.
                runOnUiThread(() -> {
                    if (progress == 100) {
                        mWebView.setVisibility(View.VISIBLE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    doAnimate(progress);
                });
            }
        });
    }

    /**
     * One ValueAnimator is created on first use and reused. Each call restarts it from the bar's
     * current value to the new one over 600 ms. Example: with the bar at 30 and new progress 80,
     * the bar steps from 30 to 80, and a call arriving mid-run starts again from wherever the bar
     * has reached. When a run ends at 100 or more, the bar is hidden but keeps its layout space.
     */
    private void doAnimate(int progress) {
        if (mAnimator == null) {
            mAnimator = new ValueAnimator();
            mAnimator.addUpdateListener(animation -> {
                Object value = animation.getAnimatedValue();
                // Integer values from setIntValues pass; anything else is skipped.
                if (!(value instanceof Integer)) {
                    return;
                }
                mProgressBar.setProgress((Integer) value);
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    int currentProgress = mProgressBar.getProgress();
                    if (currentProgress >= 100) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        mAnimator.setDuration(600);
        mAnimator.setIntValues(mProgressBar.getProgress(), progress);
        mAnimator.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the home arrow as handled here.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first and leaves the activity only when there is none.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The clients are detached before destroy, and the field is nulled so the null checks in
        // loadUrl, setClient and onBackPressed treat the WebView as gone.
        if (mWebView == null) {
            return;
        }
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.destroy();
        mWebView = null;
    }


    /**
     * JS Interface
     */
    public class H5Interface {
        /**
         * Type 0 returns a Basic value: "AT:" plus the token, as UTF-8 bytes Base64-encoded
         * without line breaks, after "Basic ". Example: token abc becomes AT:abc, which encodes to
         * QVQ6YWJj, giving Basic QVQ6YWJj. Type 1 returns "Bearer " plus the token, and any other
         * type returns the bare token. The token is whatever mAccountToken holds at the call,
         * which may be empty.
         */
        @JavascriptInterface
        public String getAccountToken(int tokenType) {
            if (tokenType == 0) {
                String userAndPass = "AT:" + mAccountToken;
                byte[] bytes = userAndPass.getBytes(StandardCharsets.UTF_8);
                return "Basic " + Base64.encodeToString(bytes, Base64.NO_WRAP);
            } else if (tokenType == 1) {
                return "Bearer " + mAccountToken;
            }
            return mAccountToken;
        }

        /**
         * Bridge methods run on the WebView's JavaScript thread rather than the UI thread; this
         * one lets the page close the activity.
         */
        @JavascriptInterface
        public void finishH5() {
            IncentiveActivity.this.finish();
        }

        @JavascriptInterface
        public String getUdid() {
            return AppUtils.fetchDeviceID();
        }

        /**
         * Null until an Account has arrived through loadPage.
         */
        @JavascriptInterface
        public String getUid() {
            return mUid;
        }

        /**
         * The number is only forwarded to analytics as a string; nothing goes back to the page.
         */
        @JavascriptInterface
        public void getDownloadApps(int data) {
            HiAnalyticsReporter.reportRecognizeIncentive(String.valueOf(data));
        }

        /**
         * Returns a JSON object string with the keys appId, emuiVer, model and packageName, built
         * by GsonUtil.
         */
        @JavascriptInterface
        public String getAppInfo() {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("appId", AppUtils.getAppId());
            hashMap.put("emuiVer", AppUtils.getEmuiVersion());
            hashMap.put("model", Build.MODEL);
            hashMap.put("packageName", AppUtils.getPackageName());
            return GsonUtil.gsonString(hashMap);
        }

        /**
         * Types 0 and 1 each pick a deep-link string resource, and any other type returns without
         * launching. The string is parsed as an intent URI, and a parse failure is only logged.
         */
        @JavascriptInterface
        public void startDeepLinkActivity(int type) {
            try {
                String deepLink = "";
                if (type == 0) {
                    deepLink = AppUtils.getString(R.string.incentive_activity_deeplink);
                } else if (type == 1) {
                    deepLink = AppUtils.getString(R.string.recordList_activity_deeplink);
                } else {
                    return;
                }
                Intent intent = Intent.parseUri(deepLink, Intent.URI_INTENT_SCHEME);
                ActivityUtils.startActivity(IncentiveActivity.this, intent);
            } catch (URISyntaxException e) {
                HwLog.error(TAG, "startAccountActivity IOException");
            }
        }

        /**
         * Reports whether the app is in night mode.
         */
        @JavascriptInterface
        public boolean getShowType() {
            return AppUtils.isNightMode(IncentiveActivity.this);
        }

        /**
         * Returns the font scale AdaptAgingUtils reports for this activity.
         */
        @JavascriptInterface
        public float getFontScale() {
            return AdaptAgingUtils.getFontScale(IncentiveActivity.this);
        }
    }
}
