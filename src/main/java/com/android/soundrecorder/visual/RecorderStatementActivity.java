/*
 * Shows either the personal-information statement or the user agreement in a WebView, chosen by
 * the boolean extra "is_private" of the launching intent. With no connection it shows a no-network
 * layout whose button opens network settings, and mNetworkObserver loads the page later once
 * NetworkState reports a connection. Both onCreate and the observer go through mStatementLoaded,
 * so the page is requested at most once per activity instance. WebChromeClient progress flows
 * through updateUi and doAnimate into an animated progress bar that hides itself at 100. A local
 * broadcast with the state-change action closes the activity, and onDestroy removes the observer
 * and the receiver.
 */
package com.android.soundrecorder.visual;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.common.NetWorkConnectHelper;
import com.huawei.soundrecorder.privacy.RemotePrivacyHelper;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.UiUtils;
import com.huawei.soundrecorder.viewmodel.NetworkState;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import huawei.android.widget.HwToolbar;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecorderStatementActivity extends FragmentActivity
                                       implements ScreenUtils.CutoutLayoutListener {
    private static final String TAG = "RecorderStatementActivity";
    private LinearLayout mLinearLayoutContent;
    private ProgressBar mProgressBar;
    private boolean isFromPersonalInfo;
    private WebView mStatementWebView;
    private HwPrivacyJs mJsObj;
    private HwToolbar mHwToolbar;
    private LocalBroadcastManager mLocalBroadcastManager = null;
    private HwColumnSystem mHwColumnSystem;
    private ValueAnimator mAnimator;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Becomes true the first time a page load is started; both compareAndSet calls test it, so a
     * later reconnect does not reload the page.
     */
    private AtomicBoolean mStatementLoaded = new AtomicBoolean(false);
    private Button mConfigNetworkBtn;
    private ViewGroup mNoNetworkLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HwLog.info(TAG, "onCreate: ");

        setContentView(R.layout.activity_recorder_statement);
        ScreenUtils.setCutoutLayoutMode(getWindow(), this);
        // Assigns mHwToolbar, which the ink-screen branch and the network branch below both use,
        // so it has to run first.
        initActionBar();
        // Must run before the network branch reads isFromPersonalInfo to pick the URL.
        setIsFromPersonalInfo();
        mLinearLayoutContent = findViewById(R.id.ll_content);
        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.setViewBackgroundWhite(mLinearLayoutContent);
            InkDeviceUtils.setViewBackgroundWhite(mHwToolbar);
        }
        mProgressBar = findViewById(R.id.progress_bar);
        mStatementWebView = findViewById(R.id.statement_webview);
        mConfigNetworkBtn = findViewById(R.id.configure_network_btn);
        mNoNetworkLayout = findViewById(R.id.no_network_layout);
        // Fully transparent, so the layout behind the WebView shows through until the page draws.
        mStatementWebView.setBackgroundColor(0x00000000);
        HwPrivacyJs.initSafeWebviewSettings(mStatementWebView);

        mJsObj = new HwPrivacyJs(this);
        if (AppUtils.isFromOobe()) {
            // Returning true consumes every long press, so the WebView never runs its own
            // long-press handling.
            mStatementWebView.setOnLongClickListener(v -> true);
        }
        // Page script reaches mJsObj under the name "agrattr", so the page must use exactly that
        // name.
        mStatementWebView.addJavascriptInterface(mJsObj, "agrattr");

        setWebChromeClient();

        // Offline: nothing is loaded and mStatementLoaded stays false, which lets mNetworkObserver
        // load the page once a connection appears.
        if (!NetworkState.isConnected()) {
            mHwToolbar.setTitle(R.string.page_not_available);
            mNoNetworkLayout.setVisibility(View.VISIBLE);
            mConfigNetworkBtn.setOnClickListener((v) -> {
                NetWorkConnectHelper.configNetworkBySettings(this);
            });
        } else {
            // Flips the flag from false to true; if it was already true the load is skipped and
            // only a debug line is logged.
            if (mStatementLoaded.compareAndSet(false, true)) {
                mHwToolbar.setTitle("");
                mNoNetworkLayout.setVisibility(View.INVISIBLE);
                if (isFromPersonalInfo) {
                    mStatementWebView.loadUrl(RemotePrivacyHelper.buildPersonalInfoUri());
                } else {
                    mStatementWebView.loadUrl(RemotePrivacyHelper.buildAgreementUri());
                }
            } else {
                HwLog.debug(TAG, "onCreate: do nothing");
            }
        }

        mHwColumnSystem = new HwColumnSystem(this);
        registerReceiver();
        // Bound to this activity's lifecycle; LiveData can deliver its current value when the
        // activity becomes active, which is why handleUrl also checks mStatementLoaded.
        NetworkState.getInstance().observe(this, mNetworkObserver);
    }

    /**
     * Defaults to the agreement page (false) when there is no intent or the extra is absent.
     */
    private void setIsFromPersonalInfo() {
        Intent intent = getIntent();
        if (intent == null) {
            isFromPersonalInfo = false;
            return;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        isFromPersonalInfo = safeIntent.getBooleanExtra("is_private", false);
    }

    private void setWebChromeClient() {
        mStatementWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only values in 0..100 reach updateUi, so animation targets stay within that
                // range.
                if (newProgress >= 0 && newProgress <= 100) {  //网页加载后，根据进度动态更新进度条
                    updateUi(newProgress);
                }
            }
        });
    }

    /**
     * Posts to the UI thread: at 100 the WebView is made visible, below 100 the progress bar is
     * shown, and in both cases the bar animates toward the new value. The bar is not hidden here;
     * the animator's end listener does that.
     */
    private void updateUi(int newProgress) {
        runOnUiThread(() -> {
            if (newProgress == 100) {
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

    /**
     * Reuses one animator: each call retargets it from the bar's current value to newProgress over
     * 600 ms and starts it again, e.g. a bar at 30 with progress 80 animates 30 to 80, and a new
     * report mid-animation starts from wherever the bar has reached.
     */
    private void doAnimate(int newProgress) {
        if (mAnimator == null) {
            createAnimator();
        }
        mAnimator.setDuration(600);
        mAnimator.setIntValues(mProgressBar.getProgress(), newProgress);
        mAnimator.start();
    }

    /**
     * Built once on first use. The update listener copies each Integer frame into the bar; the end
     * listener hides the bar only when it has reached 100, so intermediate animations leave it
     * visible.
     */
    private void createAnimator() {
        mAnimator = new ValueAnimator();
        mAnimator.addUpdateListener(animation -> {
            Object animatedValue = animation.getAnimatedValue();
            if (animatedValue instanceof Integer) {
                mProgressBar.setProgress((int) animatedValue);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (android.R.id.home == item.getItemId()) {
            HwLog.debug(TAG, "onOptionsItemSelected: navigation up");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cutout offsets pad only the toolbar, while displaySafeInsets below pads only the WebView.
     */
    @Override
    public void setCutout(int left, int right) {
        ScreenUtils.setViewsCutout(left, right, mHwToolbar);
    }

    @Override
    public void displaySafeInsets(int infoLeft, int infoRight) {
        ScreenUtils.setViewsCutout(infoLeft, infoRight, mStatementWebView);
    }

    /**
     * Registered here and unregistered in onDestroy through the same LocalBroadcastManager, so
     * mLocalBroadcastManager is non-null by then.
     */
    private void registerReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.soundrecorder.local.statechange");
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    /**
     * Finishes the activity on the app-local state-change action; a null intent or any other
     * action is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("com.android.soundrecorder.local.statechange".equals(intent.getAction())) {
                HwLog.info(TAG, "onReceive: locale changed.");
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any runnables or messages still queued on mUiHandler so none run after
        // destruction.
        mUiHandler.removeCallbacksAndMessages(null);
        NetworkState.getInstance().removeObserver(mNetworkObserver);
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Reapplies orientation rules and recomputes the column layout for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityUtils.applyOrientation(this);
        mHwColumnSystem.updateConfigation(this);
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        UiUtils.initActionBar(this, mHwToolbar, "");
        getWindow().setNavigationBarColor(getColor(R.color.emui_color_subbg));
    }

    /**
     * The delivered state value is ignored and NetworkState.isConnected() is rechecked instead. A
     * disconnect changes nothing here, so the page already shown stays and the offline layout does
     * not return.
     */
    private Observer<Integer> mNetworkObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer networkState) {
            if (NetworkState.isConnected()) {
                mHwToolbar.setTitle("");
                mNoNetworkLayout.setVisibility(View.INVISIBLE);
                Optional.ofNullable(mStatementWebView).ifPresent((wv) -> {
                    handleUrl(wv);
                });
            }
        }

        private void handleUrl(WebView wv) {
            // Same once-only guard and URL choice as in onCreate.
            if (mStatementLoaded.compareAndSet(false, true)) {
                if (isFromPersonalInfo) {
                    wv.loadUrl(RemotePrivacyHelper.buildPersonalInfoUri());
                } else {
                    wv.loadUrl(RemotePrivacyHelper.buildAgreementUri());
                }
            }
        }
    };


}
