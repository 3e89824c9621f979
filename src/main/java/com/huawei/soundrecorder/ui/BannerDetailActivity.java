/*
 * Shows a remote banner page in a WebView and gives the page's script a bridge named "h5_android".
 * Through it the page can read the account uid, device id, app version, night mode and font scale,
 * save or share base64 images, and open the account or incentive deep links. onCreate reads the
 * page key and uid from the intent, builds the toolbar and WebView, then either shows the
 * no-network layout or loads the page. A network observer loads the page later, once the device is
 * connected and no page has finished loading. Load progress drives an animated progress bar, and
 * Back steps through WebView history before it leaves the activity.
 */
package com.huawei.soundrecorder.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.visual.HwPrivacyJs;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.common.NetWorkConnectHelper;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.GrsUtils;
import com.huawei.soundrecorder.util.IntentUtils;
import com.huawei.soundrecorder.util.UiUtils;
import com.huawei.soundrecorder.viewmodel.NetworkState;
import com.huawei.soundrecorder.viewmodel.PrivacyViewModel;

import huawei.android.widget.HwToolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Optional;

public class BannerDetailActivity extends FragmentActivity {
    private static final String TAG = "BannerDetailActivity";

    /**
     * Sent with the saved file's Uri once savePic has written the image.
     */
    private static final String SAVE_SUCCESS_BROADCAST = "android.intent.action.MEDIA_SCANNER_SCAN_FILE";
    /**
     * Used only as the share chooser's title in sharePic, not as a folder name.
     */
    private static final String DIR = "Pictures";
    /**
     * Compared with the login callback's result code: 0 together with a non-null account counts as
     * a completed login.
     */
    private static final int BACK_NAVIGATION = 0;
    private static final String SHARE_PIC_TYPE = "image/*";
    /**
     * Duration in milliseconds of each progress bar animation started by doAnimate.
     */
    private static final long PORCESS_ANIMATORR_TIME = 600;

    /**
     * A key rather than a final address: loadUrl resolves it through GrsUtils. An empty value
     * means no page is ever loaded.
     */
    private String mUrl;
    private HwToolbar mHwToolbar;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mUid;
    private ValueAnimator mAnimator;
    private Button mConfigNetworkBtn;
    private ViewGroup mNoNetworkLayout;
    /**
     * Set only in onPageFinished; after that, network changes no longer trigger a load.
     */
    private Boolean mIsLoad = false;
    private PrivacyViewModel mPrivacyViewModel;
    private Observer<Integer> mNetworkObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            // Runs on every network state change, so loadUrl can be called again on each change
            // that arrives before the first page finishes.
            if (NetworkState.isConnected() && !mIsLoad) {
                mHwToolbar.setTitle("");
                mNoNetworkLayout.setVisibility(View.GONE);
                loadUrl();
            }
        }
    };

    /**
     * Registered as "h5_android" in initView; only the annotated methods below can be called from
     * page script.
     */
    public class H5Interface {
        @JavascriptInterface
        public String getUid() {
            // Empty string when the intent carried no "key_account_uid" extra.
            return mUid;
        }

        @JavascriptInterface
        public String getUdid() {
            return AppUtils.fetchDeviceID();
        }

        @JavascriptInterface
        public String getAppVer() {
            return AppUtils.getVersionName();
        }

        /**
         * Expects a data-URL style string such as "data:image/png;base64,AAAA": the text after the
         * first comma is decoded and written to DCIM/soundrecorder/<name>.<type>. Returns true
         * only when the bytes were written.
         */
        @JavascriptInterface
        public Boolean savePic(String picBase64, String type, String name) {
            OutputStream outputStream = null;
            String fileName;
            String filePath;
            String suffix;
            try {
                filePath = Environment.getExternalStorageDirectory() + File.separator
                        + Environment.DIRECTORY_DCIM + File.separator
                        + "soundrecorder" + File.separator;
                // A string with no comma has no payload part and is rejected.
                if (!TextUtils.isEmpty(picBase64) && picBase64.contains(",")) {
                    String[] splitStrings = picBase64.split(",");
                    // A trailing comma alone fails here: "abc,".split(",") drops the empty tail
                    // and yields one element.
                    if (splitStrings.length > 1) {
                        File destDir = new File(filePath);
                        if (!destDir.exists()) {
                            // A failed mkdirs is not checked; the FileOutputStream below then
                            // throws IOException and the method returns false.
                            if (destDir.mkdirs()) {
                                HwLog.info(TAG, "destDir mkdirs true");
                            }
                        }
                        // Defaults: suffix "png" and a name made from the current time in
                        // milliseconds, e.g. "1700000000000.png".
                        if (TextUtils.isEmpty(type)) {
                            suffix = "png";
                        } else {
                            suffix = type;
                        }
                        if (TextUtils.isEmpty(name)) {
                            fileName = String.valueOf(System.currentTimeMillis());
                        } else {
                            fileName = name;
                        }
                        File file = new File(filePath, fileName + "." + suffix);
                        // A name such as "../../x" resolves outside destDir after canonicalisation
                        // and is refused before anything is written.
                        if (!isInsideDir(destDir, file)) {
                            HwLog.info(TAG, "fileName is error");
                            return false;
                        }
                        // Malformed base64 throws IllegalArgumentException, which the catch below
                        // turns into false.
                        byte[] bytes = Base64.decode(splitStrings[1], Base64.DEFAULT);
                        outputStream = new FileOutputStream(file);
                        outputStream.write(bytes);
                        outputStream.flush();
                        // ask the media scanner to index the saved file
                        sendBroadcast(new Intent(SAVE_SUCCESS_BROADCAST, Uri.fromFile(file)));
                        return true;
                    } else {
                        HwLog.info(TAG, "splitStrings length error");
                        return false;
                    }
                } else {
                    HwLog.info(TAG, "picBase64 is error");
                    return false;
                }
            } catch (IOException | IllegalArgumentException e) {
                return false;
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    HwLog.error(TAG, "savePic IOException");
                }
            }
        }

        @JavascriptInterface
        public void sharePic(String picBase64, String type, String name) {
            try {
                if (!TextUtils.isEmpty(picBase64) && picBase64.contains(",")) {
                    String[] splitStrings = picBase64.split(",");
                    if (splitStrings.length > 1) {
                        byte[] bytes = Base64.decode(splitStrings[1], Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // insertImage returns null when the insert fails; Uri.parse then throws
                        // NullPointerException, which the catch below absorbs.
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(),
                                bitmap, null, null);
                        Uri uri = Uri.parse(path);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType(SHARE_PIC_TYPE);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent = Intent.createChooser(intent, DIR);
                        ActivityUtils.startActivity(BannerDetailActivity.this, intent);
                    } else {
                        HwLog.info(TAG, "splitStrings length error");
                    }
                } else {
                    HwLog.info(TAG, "picBase64 is error");
                }
            } catch (IllegalStateException | IllegalArgumentException | NullPointerException e) {
                HwLog.error(TAG, "sharePic IOException");
            }
        }

        @JavascriptInterface
        public void startIncentiveActivity() {
            // The login LiveData may hold no value yet; null is treated as logged out.
            boolean isLogin = Optional.ofNullable(HmsHelper.getInstance().isLogin().getValue()).orElse(false);
            if (isLogin) {
                try {
                    // The deep link is a string resource in intent: URI form, parsed into a full
                    // Intent.
                    Intent intent = Intent.parseUri(AppUtils.getString(
                            R.string.incentive_activity_deeplink), Intent.URI_INTENT_SCHEME);
                    ActivityUtils.startActivity(BannerDetailActivity.this, intent);
                } catch (URISyntaxException e) {
                    HwLog.error(TAG, "startIncentiveActivity IOException");
                }
            } else {
                // Prompts for login first and opens the incentive deep link only from the
                // callback, when the login succeeded.
                HmsHelper.getInstance().login(true, (resultCode, account) -> {
                    if (resultCode == BACK_NAVIGATION && account != null) {
                        try {
                            Intent intent = Intent.parseUri(AppUtils.getString(
                                    R.string.incentive_activity_deeplink), Intent.URI_INTENT_SCHEME);
                            ActivityUtils.startActivity(BannerDetailActivity.this, intent);
                        } catch (URISyntaxException e) {
                            HwLog.error(TAG, "startIncentiveActivity IOException");
                        }
                    } else {
                        HwLog.info(TAG, "cancel login");
                    }
                });
            }
        }

        @JavascriptInterface
        public void startAccountActivity() {
            try {
                Intent intent = Intent.parseUri(AppUtils.getString(R.string.account_activity_deeplink),
                        Intent.URI_INTENT_SCHEME);
                ActivityUtils.startActivity(BannerDetailActivity.this, intent);
            } catch (URISyntaxException e) {
                HwLog.error(TAG, "startAccountActivity IOException");
            }
        }

        @JavascriptInterface
        public boolean getShowType() {
            // Lets the page pick its colour scheme to match the app's night mode.
            return AppUtils.isNightMode(BannerDetailActivity.this);
        }

        @JavascriptInterface
        public float getFontScale() {
            return AdaptAgingUtils.getFontScale(BannerDetailActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, "onCreate: ");
        setContentView(R.layout.activity_banner_detail);
        // The page key travels in the EXTRA_COMPONENT_NAME extra; missing extras become empty
        // strings.
        mUrl = IntentUtils.getExtraString(getIntent(), Intent.EXTRA_COMPONENT_NAME).orElse("");
        mUid = IntentUtils.getExtraString(getIntent(), "key_account_uid").orElse("");
        // initActionBar must run before determineNetworkConnect, which sets the toolbar title.
        initActionBar();
        mPrivacyViewModel = new ViewModelProvider(this).get(PrivacyViewModel.class);
        initView();
        determineNetworkConnect();
        // Registered after the first connectivity check, so pages that start offline are loaded
        // once the network returns.
        mPrivacyViewModel.getNetworkState().observe(this, mNetworkObserver);
    }

    /**
     * Compares canonical paths. The trailing separator keeps a sibling such as
     * ".../soundrecorder2/a.png" from matching the prefix ".../soundrecorder".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        UiUtils.initActionBar(this, mHwToolbar, "");
        mHwToolbar.setColumnEnabled(true);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        ActivityUtils.setHwToolBarBackground(mHwToolbar, this);
    }

    private void initView() {
        mProgressBar = findViewById(R.id.progress_bar);
        mConfigNetworkBtn = findViewById(R.id.configure_network_btn);
        mNoNetworkLayout = findViewById(R.id.no_network_layout);
        mWebView = findViewById(R.id.statement_webview);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // Settings and the bridge are installed here, before any page is loaded.
        HwPrivacyJs.initSafeWebviewSettings(mWebView);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.addJavascriptInterface(new H5Interface(), "h5_android");
    }

    /**
     * The WebView and Chrome clients are installed again on every call, just before the load.
     */
    private void loadUrl() {
        if (TextUtils.isEmpty(mUrl)) {
            HwLog.info(TAG, "loadUrl: mUrl is null");
            return;
        }
        setWebViewClient();
        setWebChromeClient();
        mWebView.loadUrl(GrsUtils.getInstance().getGrsUrl(mUrl));
    }

    private void determineNetworkConnect() {
        // While offline, the observer clears this title and layout once connectivity arrives.
        if (!NetworkState.isConnected()) {
            mHwToolbar.setTitle(R.string.page_not_available);
            mNoNetworkLayout.setVisibility(View.VISIBLE);
            mConfigNetworkBtn.setOnClickListener(v -> {
                NetWorkConnectHelper.configNetworkBySettings(this);
            });
        } else {
            loadUrl();
        }
    }

    private void setWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A web link to another site, or to the same host over another scheme, leaves
                // this WebView and its bridge: it is opened as any other link below.
                if ((url.startsWith("http://") || url.startsWith("https://"))
                        && HwPrivacyJs.isSameOrigin(view.getUrl(), url)) {
                    view.loadUrl(url);
                    return false;
                } else {
                    try {
                        // Other links are parsed as intent URIs. Adding BROWSABLE and clearing the
                        // component and selector means only activities that accept browsable
                        // intents can handle them.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        ActivityUtils.startActivity(BannerDetailActivity.this, intent);
                    } catch (URISyntaxException e) {
                        HwLog.error(TAG, "startAccountActivity IOException");
                    }
                }
                // Returning true keeps the WebView from loading the link itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops mNetworkObserver from loading the page again.
                mIsLoad = true;
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void setWebChromeClient() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Values outside 0..100 are ignored, so the progress bar never animates past its
                // range.
                if (newProgress < 0 || newProgress > 100) {
                    return;
                }
                runOnUiThread(() -> {
                    // At 100 the page is revealed; below it the bar is kept visible while the
                    // animation runs.
                    if (newProgress == 100) {
                        mWebView.setVisibility(View.VISIBLE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    doAnimate(newProgress);
                });
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title is shown only for the issues page; any other page keeps the
                // toolbar title set elsewhere.
                if (mUrl.equals(AppUtils.getString(R.string.issues_url))) {
                    mHwToolbar.setTitle(title);
                }
            }
        });
    }

    /**
     * Builds one animator on first use and reuses it. Each call animates from the bar's current
     * value to newProgress, e.g. 30 to 80 over 600 ms. A call during a running animation restarts
     * it from wherever the bar is.
     */
    private void doAnimate(int newProgress) {
        if (null == mAnimator) {
            mAnimator = new ValueAnimator();
            mAnimator.addUpdateListener(animation -> {
                    Object result = animation.getAnimatedValue();
                    if (result instanceof Integer) {
                        mProgressBar.setProgress((Integer) result);
                    }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The bar is hidden only after an animation that reached 100 ends.
                    if (mProgressBar.getProgress() >= 100) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        mAnimator.setDuration(PORCESS_ANIMATORR_TIME);
        mAnimator.setIntValues(mProgressBar.getProgress(), newProgress);
        mAnimator.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it also walks WebView history.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView == null) {
            return;
        }
        // Clients are detached before destroy, and the field is nulled so onBackPressed's null
        // check holds afterwards.
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.destroy();
        mWebView = null;
    }
}
