/*
 * Shows a remote privacy-change statement, built by RemotePrivacyHelper.buildChangeUri, in a
 * WebView with an HwPrivacyJs bridge named "agrattr". The page is loaded at most once:
 * mStatementLoaded is claimed either in onCreate when online or by the network observer when
 * connectivity returns. While offline, a no-network layout offers a button to network settings.
 * Load progress drives an animated progress bar, cutout callbacks pad the toolbar and WebView, and
 * configuration changes reapply orientation and column layout.
 */
package com.huawei.soundrecorder.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.visual.HwPrivacyJs;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.common.NetWorkConnectHelper;
import com.huawei.soundrecorder.privacy.RemotePrivacyHelper;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.UiUtils;
import com.huawei.soundrecorder.viewmodel.NetworkState;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import huawei.android.widget.HwToolbar;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChangeDetailActivity extends FragmentActivity implements ScreenUtils.CutoutLayoutListener {

    private static final String TAG = "ChangeDetailActivity";
    /**
     * Duration in milliseconds of each progress bar animation.
     */
    private static final long PORCESS_ANIMATORR_TIME = 600;

    private WebView mStatementWebView;
    private ProgressBar mProgressBar;
    private HwColumnSystem mHwColumnSystem;
    private HwToolbar mHwToolbar;

    private Button mConfigNetworkBtn;
    private ViewGroup mNoNetworkLayout;
    private ValueAnimator mAnimator;
    private HwPrivacyJs mJsObj;
    /**
     * Bound to the main looper; onDestroy clears its queue.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * The first compareAndSet(false, true) wins, so onCreate and the observer never both load the
     * page.
     */
    private AtomicBoolean mStatementLoaded = new AtomicBoolean(false);
    private Observer<Integer> mNetworkObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            // Every connected change clears the error UI, but the page loads only for the caller
            // that claims the flag.
            if (NetworkState.isConnected()) {
                mHwToolbar.setTitle("");
                mNoNetworkLayout.setVisibility(View.INVISIBLE);
                // Skips the load when the WebView field is null.
                Optional.ofNullable(mStatementWebView).ifPresent(view -> {
                    if (mStatementLoaded.compareAndSet(false, true)) {
                        view.loadUrl(RemotePrivacyHelper.buildChangeUri());
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, "onCreate: ");
        setContentView(R.layout.activity_change_detail);
        // Registers this activity for the setCutout and displaySafeInsets callbacks.
        ScreenUtils.setCutoutLayoutMode(getWindow(), this);
        initActionBar();
        mProgressBar = findViewById(R.id.progress_bar);
        mStatementWebView = findViewById(R.id.statement_webview);
        mConfigNetworkBtn = findViewById(R.id.configure_network_btn);
        mNoNetworkLayout = findViewById(R.id.no_network_layout);
        mStatementWebView.setBackgroundColor(Color.TRANSPARENT);

        // Safe settings are applied before the bridge is added and before any load.
        HwPrivacyJs.initSafeWebviewSettings(mStatementWebView);
        mJsObj = new HwPrivacyJs(this);
        if (AppUtils.isFromOobe()) {
            //屏蔽长按外链的弹窗
            mStatementWebView.setOnLongClickListener(v -> true);
        }
        mStatementWebView.addJavascriptInterface(mJsObj, "agrattr");
        setWebChromeClient();
        if (!NetworkState.isConnected()) {
            mHwToolbar.setTitle(R.string.page_not_available);
            mNoNetworkLayout.setVisibility(View.VISIBLE);
            mConfigNetworkBtn.setOnClickListener(v -> {
                NetWorkConnectHelper.configNetworkBySettings(this);
            });
        } else if (mStatementLoaded.compareAndSet(false, true)) {
            mHwToolbar.setTitle("");
            mNoNetworkLayout.setVisibility(View.INVISIBLE);
            mStatementWebView.loadUrl(RemotePrivacyHelper.buildChangeUri());
        } else {
            HwLog.debug(TAG, "onCreate: do nothing");
        }
        // Kept so onConfigurationChanged can refresh the column layout.
        mHwColumnSystem = new HwColumnSystem(this);
        // Removed again in onDestroy.
        NetworkState.getInstance().observe(this, mNetworkObserver);
    }

    private void setWebChromeClient() {
        mStatementWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Progress outside 0..100 is dropped.
                if (newProgress < 0 || newProgress > 100) {
                    return;
                }
                runOnUiThread(() -> {
                    if (newProgress == 100) {
                        // Visibility is changed only when it differs, to avoid redundant view
                        // updates.
                        if (mStatementWebView.getVisibility() != View.VISIBLE) {
                            mStatementWebView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mProgressBar.getVisibility() != View.VISIBLE) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                    doAnimate(newProgress);
                });
            }
        });
    }

    /**
     * Reuses one lazily built animator: each call animates from the current bar value to
     * newProgress over 600 ms, e.g. 40 to 100, and hides the bar once an animation ends at 100 or
     * more.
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
        if (item.getItemId() == android.R.id.home) {
            HwLog.debug(TAG, "onOptionsItemSelected: navigation up");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setCutout(int leftWidth, int rightWidth) {
        ScreenUtils.setViewsCutout(leftWidth, rightWidth, mHwToolbar);
    }

    @Override
    public void displaySafeInsets(int leftInset, int rightInset) {
        //处理正文区域水平方向的边距
        ScreenUtils.setViewsCutout(leftInset, rightInset, mStatementWebView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending main-thread callbacks so none runs after the activity is destroyed.
        mUiHandler.removeCallbacksAndMessages(null);
        NetworkState.getInstance().removeObserver(mNetworkObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is reapplied before the column system recalculates for the new
        // configuration.
        ActivityUtils.applyOrientation(this);
        mHwColumnSystem.updateConfigation(this);
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        UiUtils.initActionBar(this, mHwToolbar, "");
        // The navigation bar takes the subbackground colour resource.
        getWindow().setNavigationBarColor(getColor(R.color.emui_color_subbg));
    }
}
