package com.huawei.soundrecorder.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.android.soundrecorder.RecordController;
import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.SoundRecorderInner;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecordFragmentUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.common.NetWorkConnectHelper;
import com.huawei.soundrecorder.model.bean.BannerInfo;
import com.huawei.soundrecorder.model.bean.BannerList;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.DeepLinkUtil;
import com.huawei.soundrecorder.viewmodel.AccountViewModel;
import com.huawei.soundrecorder.viewmodel.NetworkState;
import com.huawei.soundrecorder.viewmodel.RecordListViewModel;

import huawei.android.widget.HwToolbar;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class ProxyDeepLinkActivity extends FragmentActivity implements ScreenUtils.CutoutLayoutListener {
    private static final String TAG = "ProxyStartActivity";
    private static final String SAVE_DIALOG_KEY = "save_privacy_dialog";
    /**
     * Request code checked in onActivityResult; a matching result reruns openTranslatePage if a
     * network is present.
     */
    private static final int REQUEST_RECORD_LIST_LOGIN = 10;
    private static final String DEFAULT_ITEM = "default";
    private static final String RECORDLIST = "RecordList";
    private static final String SOUNDERRECORDER = "SounderRecorder";
    private static final String ACCOUNT = "Account";
    private static final String PRODUCT = "Product";
    private static final String BANNER = "Banner";
    private RecordListViewModel mRecordListViewModel;
    private AccountViewModel mViewModel;
    private String mDeepLinkDestination;
    private String mDeepLinkTargetGroup;
    private String mDeepLinkFrom;
    private String mDeepLinkTitle;
    private AlertDialog mCopyrightDialog;
    private AlertDialog mNetWorkDialog;
    private HwToolbar mHwToolbar;
    /**
     * Latest banner list delivered by loadBanner; getBannerUrl scans it by title.
     */
    private List<BannerInfo> mBannerList;
    /**
     * bannerUrl and bannerType hold the last match found by getBannerUrl and are kept between
     * calls, so a lookup that matches nothing returns the previous values.
     */
    private String bannerUrl;
    private String bannerType;
    /**
     * Set once the user picks the settings button of the no-network dialog, so the dismiss
     * listener keeps the activity open instead of finishing it.
     */
    private boolean mIsSetNetWork;
    private boolean mIsPendingAgreed;
    /**
     * Filled by the silent login in openBanner, with an empty string when that login fails;
     * startComponent forwards whatever value it holds when it runs.
     */
    private String mUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mDeepLinkDestination = DeepLinkUtil.getDeepLinkDestination(intent);
        mDeepLinkTargetGroup = DeepLinkUtil.getDeepLinkTargetGroup(intent);
        mDeepLinkFrom = DeepLinkUtil.getDeepLinkFrom(intent);
        mDeepLinkTitle = DeepLinkUtil.getDeepLinkTitle(intent);

        // With no destination there is nothing to route to, so the proxy closes without showing
        // anything.
        if (TextUtils.isEmpty(mDeepLinkDestination)) {
            ActivityUtils.finishActivity(this);
            return;
        }

        // The translate check runs first, so a destination accepted by isOpenTranslate is routed
        // there even if it also equals RecordList or SounderRecorder ignoring case.
        if (DeepLinkUtil.isOpenTranslate(mDeepLinkDestination)) {
            judgeCopyRight();
        } else if (RECORDLIST.equalsIgnoreCase(mDeepLinkDestination)) {
            openRecordList();
        } else if (SOUNDERRECORDER.equalsIgnoreCase(mDeepLinkDestination)) {
            openSoundRecord();
        } else {
            ActivityUtils.finishActivity(this);
        }
    }

    private void judgeCopyRight() {
        if (!DeepLinkUtil.isSupportTranslate()) {
            ActivityUtils.finishActivity(this);
            return;
        }

        // Both view models are created before any page opens, because openIncentive,
        // startIncentive and startComponent read login state from mViewModel.
        mRecordListViewModel = new ViewModelProvider(this).get(RecordListViewModel.class);
        mViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);

        if (!CopyRightHelper.getInstance().isShowCopyright() && NetworkState.isConnected()) {
            openTranslatePage(mDeepLinkDestination, false);
        } else {
            // The theme is applied before setContentView so the inflated layout uses it.
            setTheme(R.style.Theme_NoTitle);
            setContentView(R.layout.activity_proxy_deep_link);

            initActionBar();

            if (CopyRightHelper.getInstance().isShowCopyright()) {
                mCopyrightDialog = CopyRightHelper.getInstance().createCopyrightDialog(this,
                    isSelect -> onCopyrightDialogClicked(isSelect != null && isSelect));
            } else {
                mNetWorkDialog = NetWorkConnectHelper.createNoNetworkDialog(this,
                    R.string.speech_need_network_tip, this::setNetWork, this::cancel);
                // Closing the dialog any way other than through its settings button finishes the
                // activity.
                mNetWorkDialog.setOnDismissListener(l -> {
                    if (!mIsSetNetWork) {
                        ActivityUtils.finishActivity(this);
                    }
                });
            }
        }
    }

    /**
     * Copies the toolbar colour to the status bar when the background is a plain ColorDrawable and
     * titles the bar for Account or Product destinations, leaving it blank otherwise.
     */
    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        setActionBar(mHwToolbar);
        Drawable drawable = mHwToolbar.getBackground();
        if (drawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) drawable).getColor();
            getWindow().setStatusBarColor(color);
        } else {
            HwLog.error(TAG, "mHwToolbar.getBackground == null");
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (ACCOUNT.equalsIgnoreCase(mDeepLinkDestination)) {
                actionBar.setTitle(R.string.account_center);
            } else if (PRODUCT.equalsIgnoreCase(mDeepLinkDestination)) {
                actionBar.setTitle(R.string.product_preferential);
            } else {
                actionBar.setTitle("");
            }
        }
        getWindow().setNavigationBarColor(getColor(R.color.emui_color_subbg));
    }

    /**
     * A null selection from the dialog is turned into false at the call site, so it is handled as
     * a rejection.
     */
    private void onCopyrightDialogClicked(boolean isSelect) {
        if (!isSelect) {
            HwLog.warn(TAG, "onCopyrightDialogClicked reject privacy");
            ActivityUtils.finishActivity(this);
        } else {
            // isConnected shows the no-network dialog by itself when offline, so nothing opens
            // here until the user returns from settings.
            if (isConnected()) {
                mIsPendingAgreed = true;
                openTranslatePage(mDeepLinkDestination, true);
            }
        }
    }

    @Override
    public void setCutout(int orientation, int densityDpi) {
        ScreenUtils.setViewsCutout(orientation, densityDpi, mHwToolbar);
    }

    @Override
    public void displaySafeInsets(int orientation, int densityDpi) {
        ScreenUtils.setViewsCutout(orientation, densityDpi, mHwToolbar);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCopyrightDialog != null) {
            outState.putBoolean(SAVE_DIALOG_KEY, mCopyrightDialog.isShowing());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean(SAVE_DIALOG_KEY, false)) {
            tryDismiss(mCopyrightDialog);
            mCopyrightDialog = CopyRightHelper.getInstance().createCopyrightDialog(this,
                isSelect -> onCopyrightDialogClicked(isSelect != null && isSelect));
        }
    }

    private void tryDismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed so no dialog window outlives the activity.
        tryDismiss(mCopyrightDialog);
        tryDismiss(mNetWorkDialog);
    }

    private void openRecordList() {
        Intent intent = new Intent(this, RecordListActivity.class);
        intent.putExtra("from", mDeepLinkFrom);
        ActivityUtils.startActivity(this, intent);
        ActivityUtils.finishActivity(this);
    }

    private void openSoundRecord() {
        // States 1 and 2 of RecordController count as recording, which opens SoundRecorderInner
        // with the source; any other state goes through RecordFragmentUtils. Both branches finish
        // the proxy.
        if (isRecording()) {
            Intent intent = new Intent(this, SoundRecorderInner.class);
            intent.putExtra("from", mDeepLinkFrom);
            ActivityUtils.startActivity(this, intent);
            ActivityUtils.finishActivity(this);
        } else {
            RecordFragmentUtils.gotoRecordUi(this);
            ActivityUtils.finishActivity(this);
        }
    }

    private void openIncentive() {
        // The URL template from resources is filled with app id, EMUI version, device model and
        // package name; Locale.ROOT keeps the formatting independent of the user's locale.
        String content = AppUtils.getString(R.string.incentive_activity_url);
        String incentiveUrl = String.format(Locale.ROOT, content, AppUtils.getAppId(),
            AppUtils.getEmuiVersion(), Build.MODEL, AppUtils.getPackageName());
        // A login LiveData that has not yet emitted counts as logged out.
        Boolean isLogin = Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false);
        if (!isLogin) {
            // Interactive login; IncentiveActivity is started from the callback only when it
            // returns code 0 with an account.
            HmsHelper.getInstance().login(true, (retCode, account) -> {
                if (retCode != 0 || account == null) {
                    HwLog.info(TAG, "login failed");
                } else {
                    Intent intent = new Intent(this, IncentiveActivity.class);
                    intent.putExtra("android.intent.extra.COMPONENT_NAME", incentiveUrl);
                    ActivityUtils.startActivity(this, intent);
                }
            });
        } else {
            Intent intent = new Intent(this, IncentiveActivity.class);
            intent.putExtra("android.intent.extra.COMPONENT_NAME", incentiveUrl);
            ActivityUtils.startActivity(this, intent);
        }
        // Finishing is requested right after the login request, without waiting for its callback.
        ActivityUtils.finishActivity(this);
    }

    /**
     * Common entry for translate destinations; isOpen ends up as is_pending_signed for product and
     * account pages. Any path other than Product, Account or Banner (ignoring case) opens the
     * incentive page.
     */
    private void openTranslatePage(String path, boolean isOpen) {
        if (mRecordListViewModel == null) {
            mRecordListViewModel = new ViewModelProvider(this).get(RecordListViewModel.class);
        }
        mRecordListViewModel.loadActivityChangeInfo(true);
        if (PRODUCT.equalsIgnoreCase(path)) {
            openProduct(isOpen);
        } else if (ACCOUNT.equalsIgnoreCase(path)) {
            openAccount(isOpen);
        } else if (BANNER.equalsIgnoreCase(path)) {
            initBanner();
        } else {
            openIncentive();
        }
    }

    /**
     * The observer is registered before the load is requested; the result arrives in loadBanner,
     * which continues the flow.
     */
    private void initBanner() {
        if (mViewModel == null) {
            mViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
        }
        mViewModel.getBanner().observe(this, this::loadBanner);
        mViewModel.loadBanner(0);
    }

    private void loadBanner(BannerList bannerInfoList) {
        // A null or empty list leaves the activity open and waiting, since only openBanner
        // finishes it on this path.
        if (bannerInfoList == null) {
            return;
        }
        mBannerList = bannerInfoList.getBannerList();
        if (mBannerList != null && !mBannerList.isEmpty()) {
            openBanner();
        }
    }

    /**
     * Looks up the banner matching the deep-link title, starts a silent login to fill mUid, and
     * dispatches on the banner type straight after issuing that request rather than from its
     * callback. The activity is finished whether or not a URL was found.
     */
    private void openBanner() {
        HwLog.warn(TAG, "openBanner");
        String inCentiveUrl = getBannerUrl(mDeepLinkTitle);
        if (!TextUtils.isEmpty(inCentiveUrl)) {
            HmsHelper.getInstance().login(false, (retCode, account) -> {
                if (retCode != 0 || account == null) {
                    mUid = "";
                } else {
                    mUid = account.getUid();
                }
            });
            decideBannerType(inCentiveUrl);
        } else {
            HwLog.error(TAG, "banner.incentiveUrl == null");
        }
        ActivityUtils.finishActivity(this);
    }

    private void decideBannerType(String incentiveUrl) {
        // Only the exact type "incentive" goes to startIncentive; any other value, including null,
        // goes to startComponent.
        if ("incentive".equals(bannerType)) {
            startIncentive(incentiveUrl);
        } else {
            startComponent(incentiveUrl);
        }
    }

    /**
     * Like openIncentive, but finishes here only when login fails, since openBanner already
     * requests finishing.
     */
    private void startIncentive(String incentiveUrl) {
        Boolean isLogin = Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false);
        if (!isLogin) {
            HmsHelper.getInstance().login(true, (retCode, account) -> {
                if (retCode != 0 || account == null) {
                    HwLog.info(TAG, "login failed");
                    ActivityUtils.finishActivity(this);
                } else {
                    Intent intent = new Intent(this, IncentiveActivity.class);
                    intent.putExtra("android.intent.extra.COMPONENT_NAME", incentiveUrl);
                    ActivityUtils.startActivity(this, intent);
                }
            });
        } else {
            Intent intent = new Intent(this, IncentiveActivity.class);
            intent.putExtra("android.intent.extra.COMPONENT_NAME", incentiveUrl);
            ActivityUtils.startActivity(this, intent);
        }
    }

    /**
     * Picks the target by substring: a value containing "http" opens BannerDetailActivity with the
     * URL and uid; one containing "ProductListActivity" opens the product list; anything else is
     * used as a class name inside this package and needs a login first.
     */
    private void startComponent(String incentiveUrl) {
        if (incentiveUrl.contains("http")) {
            Intent intent = new Intent(this, BannerDetailActivity.class);
            intent.putExtra("android.intent.extra.COMPONENT_NAME", incentiveUrl);
            intent.putExtra("key_account_uid", mUid);
            ActivityUtils.startActivity(this, intent);
        } else if (incentiveUrl.contains("ProductListActivity")) {
            ProductListActivity.start(this, 2, false, DEFAULT_ITEM);
        } else {
            Boolean isLogin = Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false);
            if (!isLogin) {
                HmsHelper.getInstance().login(true, (retCode, account) -> {
                    if (retCode != 0 || account == null) {
                        HwLog.info(TAG, "login failed");
                        ActivityUtils.finishActivity(this);
                    } else {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(getPackageName(), incentiveUrl));
                        ActivityUtils.startActivity(this, intent);
                    }
                });
            } else {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(getPackageName(), incentiveUrl));
                ActivityUtils.startActivity(this, intent);
            }
        }
    }

    /**
     * Scans every banner without stopping early, so with titles A, B, A and title A the third
     * entry's URL and type win. A null title never matches, and no match returns the earlier
     * bannerUrl, which starts out null.
     */
    private String getBannerUrl(String title) {
        if (mBannerList == null || mBannerList.isEmpty()) {
            return bannerUrl;
        }

        int size = mBannerList.size();
        for (int i = 0; i < size; i++) {
            BannerInfo info = mBannerList.get(i);
            String infoTitle = info.getTitle();
            if (infoTitle != null && infoTitle.equals(title)) {
                bannerUrl = info.getRedirectUrl();
                bannerType = info.getTitleLevel2();
            }
        }

        return bannerUrl;
    }

    /**
     * Opens the product list with price type 2, marked as deep-linked, and passes the target group
     * and pending-signed flag.
     */
    private void openProduct(boolean isOpen) {
        HwLog.warn(TAG, "openProduct");
        Intent intent = new Intent(this, ProductListActivity.class);
        intent.putExtra("price_type", 2);
        intent.putExtra("is_pending_signed", isOpen);
        intent.putExtra("OpenByDeepLink", true);
        intent.putExtra("targetGroup", mDeepLinkTargetGroup);
        ActivityUtils.startActivity(this, intent);
        ActivityUtils.finishActivity(this);
    }

    private void openAccount(boolean isOpen) {
        HwLog.warn(TAG, "openAccount");
        Intent intent = new Intent(this, AccountActivity.class);
        intent.putExtra("is_pending_signed", isOpen);
        intent.putExtra("OpenByDeepLink", true);
        intent.putExtra("targetGroup", mDeepLinkTargetGroup);
        intent.putExtra("from",  mDeepLinkFrom);
        ActivityUtils.startActivity(this, intent);
        ActivityUtils.finishActivity(this);
    }

    private boolean isRecording() {
        int state = RecordController.getInstance().currentState();
        return state == 1 || state == 2;
    }

    /**
     * Besides returning the network state, builds a fresh no-network dialog when offline,
     * replacing any earlier one in mNetWorkDialog.
     */
    private boolean isConnected() {
        boolean isConnected = NetworkState.isConnected();
        if (!isConnected) {
            mNetWorkDialog = NetWorkConnectHelper.createNoNetworkDialog(this,
                    R.string.speech_need_network_tip, this::setNetWork, this::cancel);
            mNetWorkDialog.setOnDismissListener(l -> {
                if (!mIsSetNetWork) {
                    ActivityUtils.finishActivity(this);
                }
            });
        }
        return isConnected;
    }

    private void setNetWork(DialogInterface dialog, int which) {
        // The flag is set before settings open so the dialog's dismiss listener keeps the activity
        // alive for the return trip.
        mIsSetNetWork = true;
        NetWorkConnectHelper.configNetworkBySettings(this);
    }

    private void cancel(DialogInterface dialogInterface, int which) {
        ActivityUtils.finishActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD_LIST_LOGIN) {
            if (NetworkState.isConnected()) {
                // Reuses mIsPendingAgreed so a page reopened after the user agreed still receives
                // is_pending_signed as true.
                openTranslatePage(mDeepLinkDestination, mIsPendingAgreed);
            } else {
                ActivityUtils.finishActivity(this);
            }
        }
    }
}
