package com.android.soundrecorder.visual;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.huawei.secure.android.common.encrypt.hash.SHA;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.common.NetWorkConnectHelper;
import com.huawei.soundrecorder.model.bean.Privacy;
import com.huawei.soundrecorder.privacy.PrivacyRepo;
import com.huawei.soundrecorder.privacy.RemotePrivacyHelper;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.IntentUtils;
import com.huawei.soundrecorder.util.LogoutHelper;
import com.huawei.soundrecorder.util.PrivacyUtils;
import com.huawei.soundrecorder.util.UiUtils;
import com.huawei.soundrecorder.util.ViewKt;
import com.huawei.soundrecorder.viewmodel.NetworkState;
import com.huawei.soundrecorder.viewmodel.PrivacyViewModel;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import huawei.android.widget.HwToolbar;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the cutout listener so setCutout and displaySafeInsets receive the left and right
 * insets from ScreenUtils and pad the toolbar and WebView.
 */
public class RecorderPrivacyActivity extends FragmentActivity implements ScreenUtils.CutoutLayoutListener {
    private static final String TAG = "RecorderPrivacyActivity";

    private HwPrivacyJs mJsObj;
    private Button mUnregisterButton;
    private HwToolbar mHwToolbar;
    private Button mConfigNetworkBtn;
    private ViewGroup mNoNetworkLayout;
    private WebView mStatementWebView;
    private ValueAnimator mAnimator;
    private ViewGroup mUnregisterButtonContainer;
    private HwColumnSystem mHwColumnSystem;

    // Whether to load local html file
    private boolean mIsLoadLocalHtml;

    private ProgressBar mProgressBar;
    private LocalBroadcastManager mLocalBroadcastManager = null;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private LinearLayout mLinearLayoutContent;

    /**
     * Whichever of determineNetworkConnect or mNetworkObserver first flips this from false to true
     * calls loadUrl, so the remote statement is requested once even if both run after the network
     * connects.
     */
    private AtomicBoolean mPrivacyLoaded = new AtomicBoolean(false);

    private PrivacyViewModel mPrivacyViewModel;

    private LogoutHelper mAccountLogoutHelper = new LogoutHelper();

    private WebViewClient webViewClient;

    /**
     * The start_from_inside extra tells onCreate that the page was opened from within the app, so
     * it uses the remote statement unless the device is in OOBE.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RecorderPrivacyActivity.class);
        intent.putExtra("start_from_inside", true);
        ActivityUtils.startActivity(activity, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, "onCreate: ");
        ActivityUtils.applyOrientation(this);
        setContentView(R.layout.activity_recorder_privacy);
        ScreenUtils.setCutoutLayoutMode(getWindow(), this);
        initActionBar();
        initViews();

        mHwColumnSystem = new HwColumnSystem(this);
        mPrivacyViewModel = new ViewModelProvider(this).get(PrivacyViewModel.class);
        mJsObj = new HwPrivacyJs(this);
        // The bridge is registered as agrattr in every mode, while the checkMore name is added
        // only in the non-OOBE branches below.
        mStatementWebView.addJavascriptInterface(mJsObj, "agrattr");
        boolean isStartFromInside = IntentUtils.getExtraBoolean(getIntent(), "start_from_inside", false);
        boolean fromOobe = AppUtils.isFromOobe();
        final boolean mNeedLoadLocalHtml = fromOobe
                || (!isStartFromInside && CopyRightHelper.getInstance().isShowCopyright());
        mIsLoadLocalHtml = mNeedLoadLocalHtml;
        if (mNeedLoadLocalHtml) {
            mStatementWebView.setVisibility(View.VISIBLE);
            if (fromOobe) {
                // Only in OOBE is the custom client installed, which rewrites links once the page
                // finishes; the navigation bar is also hidden for the whole session.
                webViewClient = new SounderWebViewClient();
                mStatementWebView.setWebViewClient(webViewClient);
                hideNavigationForever();
            } else {
                mStatementWebView.addJavascriptInterface(mJsObj, "checkMore");
                int marginBottom = (int) (AppUtils.getDimension(R.dimen.emui_dimens_default_end));
                ViewKt.setMarginBottom(mStatementWebView, marginBottom);
            }
            mStatementWebView.loadUrl(CopyRightHelper.getInstance().getAssetPath(this, "PrivacyStatement.htm"));
        } else {
            // Kept invisible but laid out until updateUi sees progress 100, so the progress bar
            // shows instead of a half-loaded page.
            mStatementWebView.setVisibility(View.INVISIBLE);
            // setAllowFileAccess is used to disable currently file:///android_asset/ URL from accessing the file system
            mStatementWebView.getSettings().setAllowFileAccess(false);
            mStatementWebView.addJavascriptInterface(mJsObj, "checkMore");
            // When offline this only shows the no-network layout, and the later load is left to
            // mNetworkObserver.
            determineNetworkConnect();
        }

        if (CopyRightHelper.getInstance().isShowCopyright() || fromOobe) {
            mUnregisterButtonContainer.setVisibility(View.GONE);
            int dimension = ViewKt.getDimension(this, 33620173,
                    R.dimen.emui_dimens_default_bottom_fixed);
            ViewKt.setMarginBottom(mConfigNetworkBtn, dimension);
        } else {
            mUnregisterButtonContainer.setVisibility(View.VISIBLE);
        }

        // The logout helper observes the lifecycle and finishes this activity on account logout;
        // onDestroy removes it again.
        mAccountLogoutHelper.setOnLogoutListener(this::finish);
        getLifecycle().addObserver(mAccountLogoutHelper);
        registerReceiver();
        // LiveData passes its current value to a new observer once the activity is active, so a
        // connection that already exists still reaches mNetworkObserver.
        mPrivacyViewModel.getNetworkState().observe(this, mNetworkObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityUtils.applyOrientation(this);
        mHwColumnSystem.updateConfigation(this);
    }

    private void initViews() {
        mUnregisterButtonContainer = findViewById(R.id.unregister_service_frame);
        mUnregisterButton = this.findViewById(R.id.unregister_service);
        mLinearLayoutContent = findViewById(R.id.ll_content);
        if (mUnregisterButton != null) {
            mUnregisterButton.setOnClickListener(v -> showLogoutDialog());
        }
        mProgressBar = findViewById(R.id.progress_bar);
        mConfigNetworkBtn = findViewById(R.id.configure_network_btn);
        mNoNetworkLayout = findViewById(R.id.no_network_layout);
        mStatementWebView = findViewById(R.id.statement_webview);
        mStatementWebView.setBackgroundColor(0);
        // Applies the shared WebView settings before any JavaScript interface is added or URL is
        // loaded.
        HwPrivacyJs.initSafeWebviewSettings(mStatementWebView);
        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.setViewBackgroundWhite(mLinearLayoutContent);
            InkDeviceUtils.setViewBackgroundWhite(mHwToolbar);
            InkDeviceUtils.setViewBackgroundResource(mUnregisterButton,
                    R.drawable.account_button_ink_bg);
            InkDeviceUtils.makeTextInSubLayoutBlack(mUnregisterButtonContainer);
        }
    }

    private void determineNetworkConnect() {
        // Offline: the toolbar shows the page-not-available title and the button opens the network
        // settings; nothing loads here.
        if (!NetworkState.isConnected()) {
            mHwToolbar.setTitle(R.string.page_not_available);
            mNoNetworkLayout.setVisibility(View.VISIBLE);
            mConfigNetworkBtn.setOnClickListener(v -> {
                NetWorkConnectHelper.configNetworkBySettings(RecorderPrivacyActivity.this);
            });
        } else {
            // compareAndSet makes this load happen only if the observer has not already started
            // it.
            if (mPrivacyLoaded.compareAndSet(false, true)) {
                loadUrl();
            } else {
                HwLog.debug(TAG, "onCreate: do nothing");
            }
        }
    }

    private void setWebChromeClient() {
        mStatementWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Only values from 0 to 100 reach the progress bar and its animation.
                if (progress >= 0 && progress <= 100) {
                    RecorderPrivacyActivity.this.updateUi(progress);
                }
            }
        });
    }

    /**
     * Posts to the UI thread. At 100 it reveals the WebView, below 100 it makes the progress bar
     * visible, and in every case it animates the bar to the new value.
     */
    private void updateUi(int progress) {
        runOnUiThread(() -> {
            if (progress == 100) {
                if (mStatementWebView.getVisibility() != View.VISIBLE) {
                    mStatementWebView.setVisibility(View.VISIBLE);
                }
            } else if (mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            doAnimate(progress);
        });
    }

    /**
     * One animator is reused: each call restarts it from the bar's current value to the new
     * progress over 600 ms; for example, a bar at 30 with progress 70 animates through 30 to 70.
     */
    private void doAnimate(int progress) {
        if (mAnimator == null) {
            makeAnimator();
        }
        mAnimator.setDuration(600);
        mAnimator.setIntValues(mProgressBar.getProgress(), progress);
        mAnimator.start();
    }

    private void makeAnimator() {
        mAnimator = new ValueAnimator();
        mAnimator.addUpdateListener(animation -> {
            Object value = animation.getAnimatedValue();
            if (value instanceof Integer) {
                mProgressBar.setProgress((int) value);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The bar is hidden only after an animation ends at 100 or more, so intermediate
                // steps leave it visible.
                if (mProgressBar.getProgress() >= 100) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void loadUrl() {
        setWebChromeClient();
        // The chrome client is set before loading so progress for this request reaches updateUi.
        mStatementWebView.loadUrl(RemotePrivacyHelper.buildStatementUri());
    }

    private void hideNavigationForever() {
        View view = getWindow().getDecorView();
        // Adds the flags to the existing ones; immersive-sticky keeps the navigation bar hidden
        // after a swipe briefly reveals it.
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Used only in OOBE mode. After a page finishes it re-enables network images, and for the
     * local page it runs JavaScript that replaces each link with a span of the link text followed
     * by its href in parentheses, with a leading space on ug and en_us paths and the first link in
     * bold.
     */
    private class SounderWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view == null) {
                return;
            }
            mStatementWebView.getSettings().setBlockNetworkImage(false);
            if (mIsLoadLocalHtml) {
                //Disable click link and long click, Load js to replace <a> tag
                String jsStr1 = "javascript:function convertLink() {" +
                        "var isUG = window.location.href.indexOf(\"/ug/\") > -1 ? true : false; " +
                        "var isEN = window.location.href.indexOf(\"/en_us/\") > -1 ? true : false;" +
                        "var eleAList = document.getElementsByTagName(\"a\");" +
                        "for (var i = 0; i < eleAList.length; i++) {" +
                        "var eleA;" +
                        "var nodeLeft;" +
                        "var nodeRight;" +
                        "var nodeUrl;" +
                        "var eleAchildNode;" +
                        "eleAchildNode = document.createTextNode(eleAList[i].innerText);" +
                        "nodeLeft = (isUG||isEN)?document.createTextNode(\" (\"):document.createTextNode(\"(\");" +
                        "nodeUrl = document.createTextNode((eleAList[i].getAttribute(\"href\")));" +
                        "nodeRight = document.createTextNode(\")\");" +
                        "eleA = document.createElement('span');" +
                        "eleA.appendChild(eleAchildNode);" +
                        "eleA.appendChild(nodeLeft);" +
                        "eleA.appendChild(nodeLeft);" +
                        "eleA.appendChild(nodeUrl);" +
                        "eleA.appendChild(nodeRight);" +
                        "eleA.setAttribute('style', \"color:#000;word-break:break-all;\");" +
                        "if (i == 0) {" +
                        "eleA.setAttribute('style', \"font-weight:bold;word-break:break-all;\");" +
                        "}" +
                        "eleAList[i].parentElement.replaceChild(eleA, eleAList[i]);" +
                        "};" +
                        "if (eleAList.length > 0) {" +
                        "convertLink();" +
                        "}}";
                // The first javascript: URL only defines convertLink; the next load calls it, so
                // the definition must be sent first.
                mStatementWebView.loadUrl(jsStr1);

                // start replace <a> tag
                mStatementWebView.loadUrl("javascript:convertLink()");
                // Returning true consumes long presses, so no text selection or context menu opens
                // on the statement.
                mStatementWebView.setOnLongClickListener(v -> {
                    return true;
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes the toolbar home button through onBackPressed, so it steps back through
            // WebView history before leaving.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setCutout(int left, int right) {
        ScreenUtils.setViewsCutout(left, right, mHwToolbar, mStatementWebView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any callbacks still queued on the main-thread handler so none run after
        // destruction.
        mUiHandler.removeCallbacksAndMessages(null);
        getLifecycle().removeObserver(mAccountLogoutHelper);
        // Dismisses the dialog so its window is not left attached to a destroyed activity.
        dismissDialogs();
        // Pairs with registerReceiver in onCreate; the manager is set there, so this relies on
        // onCreate having run.
        mLocalBroadcastManager.unregisterReceiver(mLocaleChangeReceiver);
    }

    @Override
    public void onBackPressed() {
        if (mStatementWebView != null && mStatementWebView.canGoBack()) {
            mStatementWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void dismissDialogs() {
        if (mDisagreeDialog != null) {
            mDisagreeDialog.dismiss();
        }
    }

    /**
     * A local broadcast with the state-change action closes this page.
     */
    private BroadcastReceiver mLocaleChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) { return; }
            if ("com.android.soundrecorder.local.statechange".equals(intent.getAction())) {
                ActivityUtils.finishActivity(RecorderPrivacyActivity.this);
            }
        }
    };

    @Override
    public void displaySafeInsets(int left, int right) {
        ScreenUtils.setViewsCutout(left, right, mStatementWebView);
    }

    private void registerReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(RecorderPrivacyActivity.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.soundrecorder.local.statechange");
        mLocalBroadcastManager.registerReceiver(mLocaleChangeReceiver, intentFilter);
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        UiUtils.initActionBar(this, mHwToolbar, "");
        getWindow().setNavigationBarColor(getColor(R.color.emui_color_subbg));
    }

    private void showLogoutDialog() {
        // Withdrawal needs the network, so offline it only shows a toast.
        if (!NetworkState.isConnected()) {
            ToastUtils.showShort(this, R.string.network_not_connected);
            return;
        }
        // The dialog is built once and reused; it is not shown again while it is already visible.
        if (mDisagreeDialog == null) {
            createDisagreeDialog();
        }
        if (!mDisagreeDialog.isShowing()) {
            mDisagreeDialog.show();
        }
        // AlertDialog creates its buttons when first shown, so the positive button is looked up
        // after show and colored as an error action.
        Button positiveBtn = mDisagreeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveBtn.setTextColor(getColor(R.color.color_error));
    }

    private AlertDialog mDisagreeDialog;

    private void createDisagreeDialog() {
        mDisagreeDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.stop_tts_service_msg)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.stop_tts_service_positive, (dialog, which) -> {
                    dialog.dismiss();
                    handleDisagreeLogic();
                })
                .create();
    }

    /**
     * Clears the local agreement first. With no related user id it just finishes. Otherwise it
     * detaches the privacy link, logs in, stores a disagreed Privacy under the hashed uid and
     * sends the disagreement. The activity finishes on every path, including a failed login.
     */
    private void handleDisagreeLogic() {
        CopyRightHelper.getInstance().setAgreed(false);
        if (TextUtils.isEmpty(CopyRightHelper.getInstance().getRelatedUserId())) {
            ActivityUtils.finishActivity(this);
            return;
        }
        CopyRightHelper.getInstance().detachPrivacy();
        mPrivacyViewModel.login(true, (code, account) -> {
            if (code != 0 || account == null) {
                HwLog.info(TAG, "showLogoutDialog: login failed");
                ActivityUtils.finishActivity(this);
                return;
            }
            // The record key is the SHA-256 of the account uid; an existing record is updated,
            // otherwise a new one is created.
            String hashUid = SHA.sha256Encrypt(account.getUid());
            Privacy tmp = PrivacyRepo.getPrivacy(hashUid).orElse(new Privacy(hashUid));
            PrivacyUtils.setDisagreed(tmp);
            PrivacyRepo.savePrivacy(tmp);
            // Marked pending before the server call and cleared only on a true result, so a failed
            // or null result leaves the push pending.
            CopyRightHelper.getInstance().setPendingPush(true);
            mPrivacyViewModel.disagree(account, success -> {
                if (success != null && success) {
                    CopyRightHelper.getInstance().setPendingPush(false);
                }
                ActivityUtils.finishActivity(this);
            });
        });
    }

    /**
     * Acts only when connected: clears the no-network title and layout, and in remote mode starts
     * the single load if determineNetworkConnect has not already done so.
     */
    private Observer<Integer> mNetworkObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer networkState) {
            if (NetworkState.isConnected()) {
                mHwToolbar.setTitle("");
                mNoNetworkLayout.setVisibility(View.GONE);
                if (!mIsLoadLocalHtml && mPrivacyLoaded.compareAndSet(false, true)) {
                    loadUrl();
                }
            }
        }
    };
}
