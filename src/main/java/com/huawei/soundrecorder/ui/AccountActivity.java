package com.huawei.soundrecorder.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ProguardFlag;
import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.TimeUtils;
import com.huawei.hms.support.api.client.Status;
import com.huawei.secure.android.common.encrypt.hash.SHA;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.banner.BannerPagerAdapter;
import com.huawei.soundrecorder.banner.BannerViewPager;
import com.huawei.soundrecorder.common.NetWorkConnectHelper;
import com.huawei.soundrecorder.compat.ColumnSystemExt;
import com.huawei.soundrecorder.model.bean.Account;
import com.huawei.soundrecorder.model.bean.BannerInfo;
import com.huawei.soundrecorder.model.bean.BannerList;
import com.huawei.soundrecorder.model.bean.Privacy;
import com.huawei.soundrecorder.model.bean.ProductInfo;
import com.huawei.soundrecorder.model.bean.ReportBean;
import com.huawei.soundrecorder.model.hms.common.StrUtils;
import com.huawei.soundrecorder.model.hms.hwid.SignInApi;
import com.huawei.soundrecorder.model.hms.pay.PayApi;
import com.huawei.soundrecorder.model.remote.connect.NetHelper;
import com.huawei.soundrecorder.privacy.PrivacyRepo;
import com.huawei.soundrecorder.privacy.RemotePrivacyHelper;
import com.huawei.soundrecorder.ui.adapter.HorizontalItemDecoration;
import com.huawei.soundrecorder.ui.adapter.HorizontalProductListAdapter;
import com.huawei.soundrecorder.ui.adapter.HorizontalProductListLargeFontAdapter;
import com.huawei.soundrecorder.ui.adapter.OnItemClickProductListener;
import com.huawei.soundrecorder.ui.adapter.ProductListAdapter;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.IntentUtils;
import com.huawei.soundrecorder.util.LogoutHelper;
import com.huawei.soundrecorder.util.PrivacyUtils;
import com.huawei.soundrecorder.util.TalkbackUtils;
import com.huawei.soundrecorder.view.RoundImageView;
import com.huawei.soundrecorder.viewmodel.AccountViewModel;
import com.huawei.soundrecorder.viewmodel.Event;
import com.huawei.soundrecorder.viewmodel.NetworkState;
import com.huawei.soundrecorder.viewmodel.RecordVisualViewModel;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import huawei.android.widget.HwToolbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
* class AccountActivity to show account information
*/
public class AccountActivity extends FragmentActivity implements View.OnClickListener, ScreenUtils.CutoutLayoutListener,
        OnItemClickProductListener<ProductInfo> {

    private static final String TAG = "AccountActivity";

    private HwToolbar mHwToolbar;
    private AlertDialog mCopyrightDialog;
    private RoundImageView mIvAccountPhoto;
    private TextView mTvAccountName;
    private LinearLayout mLlAccountLogin;
    private TextView mTvRemainTime;
    private TextView mTvRemainTimeDescription;
    private LinearLayout mAvailableDurationView;
    private LinearLayout mExpiringSoonView;
    private BannerViewPager mBannerViewPager;
    private TextView mTvPager;
    private TextView mTvRemainMature;
    private TextView mTvRemainMatureDescrip;
    private LinearLayout mAllProductLayout;
    private RelativeLayout mProductObtainContainer;
    private TextView mTvProductObtainName;
    private TextView mTvProductObtainSummary;
    private ImageView mAccountPhotoBg;
    private ImageView mAccountVip;
    private View mLine;
    private RelativeLayout mAccountHeaderContainer;
    private View mScrollView;
    private LinearLayout mContent;
    private TextView mProductDes;
    private TextView mProductAudio;
    private TextView mProductTransfer;

    private AccountViewModel mViewModel;
    private RecordVisualViewModel mVisualViewModel;

    /**
     * Registered as a lifecycle observer in onCreate and removed in onDestroy; its logout listener
     * only clears mIsPendingAgreed.
     */
    private LogoutHelper mAccountLogoutHelper = new LogoutHelper();

    /**
     * Set from the "is_pending_signed" launch extra. While true, handleLocalPrivacyValid records
     * agreement without showing the dialog and then clears it, so it applies once; logout also
     * clears it.
     */
    private boolean mIsPendingAgreed;
    /**
     * Index into mPreferentialProducts of the selected discount, set by onItemClick and read by
     * startPay and showProducts. It is not reset when the list reloads, so both readers check it
     * against the current size.
     */
    private int mPosition = 0;

    private View mMoreView;
    private FrameLayout mPurchaseList;
    private FrameLayout mConsumedList;
    private FrameLayout mIssuesList;
    private LinearLayout mImmediatePay;
    private TextView mPayAmount;
    private TextView mPreferentialAmount;
    /**
     * Turns amounts held in hundredths into two-decimal text, e.g. 1990 / 100.0 gives "19.90"; the
     * "#0" part keeps a leading zero, so 50 gives "0.50".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");
    /**
     * Reset to false at the start of each showProducts and set only when a free-trial product
     * exists; it makes the offer card request the free package.
     */
    private boolean mIsShowFree;
    /**
     * Set only in incentiveProduct, which runs when no free-trial list is present, so at most one
     * of mIsShowFree and this flag is true after a products update.
     */
    private boolean mIsShowIncentive;

    private AlertDialog mNetworkDialog;
    private RecyclerView mRvPreferential;
    private ProductListAdapter mPreferentialProductAdapter;
    /**
     * Copy of the products under key 2, backing the RecyclerView, startPay and the price labels;
     * replaced only when a non-empty list arrives.
     */
    private List<ProductInfo> mPreferentialProducts = new ArrayList<>();
    /**
     * Cleared and refilled each time the preferential list stops scrolling.
     */
    private List<ReportBean> mReportProducts = new ArrayList<>();
    private boolean mIsFromRecognizeActivity;
    private boolean mIsOpenByDeepLink;
    private String mTargetGroup;

    private RelativeLayout mSuspendedRelative;
    private ImageView mAdvertisementImage;
    private ImageView mCloseImage;
    /**
     * Redirect of the first advert entry, used as a format string when the advert image is tapped;
     * stays empty until an advert list arrives.
     */
    private String suspendedUrl = "";
    private List<BannerInfo> mBannerList;
    private List<BannerInfo> mAdvertList;

    /**
     * Placeholder text shown when no remaining or expiring time is known.
     */
    private String remainNull = "--";
    /**
     * Uid passed to web pages; set by showAccountInfo only while logged in, cleared to "" by
     * startComponent when logged out, and null until account info arrives.
     */
    private String mUid;

    /**
     * Kept in a field so onResume can remove and re-add this same instance; a null login value is
     * handled as logged out.
     */
    private final Observer<Boolean> mLoginObserver = isLogin -> {
        HwLog.info(TAG, "isLogin = " + isLogin);
        if(isLogin != null && isLogin) {
            showLogin();
        } else {
            showLogout();
        }
    };
    /**
     * The observers live in fields so onResume can pass the same instances again and
     * showAccountInfo can detach mAccountObserver.
     */
    private final Observer<Account> mAccountObserver = account -> showAccountInfo(account);
    private final Observer<Long> mRemainTimeObserver = time -> showRemainTime(time);
    private final Observer<String> mRemainMatureObserver = mature -> showRemainMature(mature);
    private final Observer<Map<Integer, List<ProductInfo>>> mProductsObserver = products -> showProducts(products);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.applyOrientation(this);
        // 超出设定的适老化字体大小后启用适老化界面
        if (AdaptAgingUtils.getFontScale(this) - 1.3F < 0 && !AdaptAgingUtils.isNeedSuitableForAging(this)) {
            // Example: font scale 1.15 with no aging requirement gives 1.15 − 1.3 < 0, so the
            // standard layout is used; scale 1.3 or higher, or an aging requirement, selects the
            // large-font layout.
            setContentView(R.layout.activity_account);
            HwLog.info(TAG, " onCreate activity_account");
        } else {
            HwLog.info(TAG, " onCreate activity_account_large_font");
            setContentView(R.layout.activity_account_large_font);
        }
        HiAnalyticsReporter.reportShowAccountActivity();
        ScreenUtils.setBezelLessScreenMode(getWindow());
        ScreenUtils.setCutoutLayoutMode(getWindow(), this);
        // initResource must run before initActionBar, the ink-screen block and initListener, which
        // all use the views it binds.
        initResource();
        initActionBar();
        // On ink-screen devices the toolbar, product panels and divider get fixed backgrounds
        // instead of the theme ones.
        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.setViewBackgroundWhite(mHwToolbar);
            InkDeviceUtils.setViewBackgroundResource(mAllProductLayout, R.drawable.hwround_account_top_bg);
            InkDeviceUtils.setViewBackgroundResource(mProductObtainContainer, R.drawable.hwround_account_card_bg);
            InkDeviceUtils.setViewBackgroundBlack(findViewById(R.id.line));
        }
        initListener();
        // Launch extras are read before the view models load anything, since mTargetGroup and the
        // pending-agreement flag feed later calls.
        setIsFromRecognizeActivity();

        // Both view models are scoped to this activity, so they outlive a configuration change
        // while the views are rebuilt.
        mViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
        mVisualViewModel = ViewModelProviders.of(this).get(RecordVisualViewModel.class);
        mViewModel.getError().observe(this, error -> handleError(error));
        mViewModel.showChildDialog().observe(this, this::showChildDialog);
        mViewModel.getAccount().observe(this, mAccountObserver);
        // This separate stream drives the privacy-agreement flow, while getAccount above only
        // drives the header.
        mViewModel.getAccountUtilUidChange().observe(this, account -> onAccountChanged(account));
        mViewModel.getRemainTime().observe(this, mRemainTimeObserver);
        mViewModel.getRemainMature().observe(this, mRemainMatureObserver);
        mViewModel.getProducts().observe(this, mProductsObserver);
        mViewModel.getToastEvent().observe(this, toast -> showToast(toast));
        mViewModel.getSupportSpeechData().observe(this, this::handleLocaleChange);

        // Runs after mViewModel is assigned because initBanner observes and triggers loads on it.
        initBanner();

        mAccountLogoutHelper.setOnLogoutListener(this::onAccountLogout);
        getLifecycle().addObserver(mAccountLogoutHelper);
        new ProguardFlag("").setName("AccountActivity");
        // Cached name and photo appear at once and are replaced when the account observer fires;
        // an empty cached name shows the sign-in prompt instead.
        String accountName = PreferenceUtil.getInstance().getAccountName();
        String accountPhoto = PreferenceUtil.getInstance().getAccountPhoto();
        NetHelper.getInstance().loadImage(this,accountPhoto, mIvAccountPhoto, 0, 0);
        if (!TextUtils.isEmpty(accountName)) {
            mTvAccountName.setText(accountName);
        } else {
            mTvAccountName.setText(AppUtils.getResources().getString(R.string.account_sign));
        }

        // Only runs if the login value is already true at creation; a null value counts as logged
        // out.
        if (Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false)) {
            mViewModel.repairPurchaseOrder();
        }
    }

    private void showChildDialog(Boolean isChild) {
        // Only a true value acts; false does not dismiss a child dialog that is already showing.
        if (isChild) {
            mVisualViewModel.showChildDialog(this, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Observed afresh so each return to the screen reloads the login state, remain time and
        // products once.
        mViewModel.isLogin().removeObserver(mLoginObserver);
        // Removing first gives the observer a fresh registration, so LiveData redelivers the
        // current value and showLogin or showLogout runs on every resume.
        mViewModel.isLogin().observe(this, mLoginObserver);
        // The other observers are normally still attached, and LiveData ignores a repeat
        // registration of the same observer for the same owner; this call matters after
        // showAccountInfo detached mAccountObserver, which it re-attaches.
        mViewModel.getAccount().observe(this, mAccountObserver);
        mViewModel.getRemainTime().observe(this, mRemainTimeObserver);
        mViewModel.getRemainMature().observe(this, mRemainMatureObserver);
        mViewModel.getProducts().observe(this, mProductsObserver);
    }

    /**
     * Reads the launch extras into fields and records the launch channel, then clears any pending
     * payment status.
     */
    private void setIsFromRecognizeActivity() {
        Intent intent = getIntent();
        // Without an intent, only the recognition flag is set; the other flags keep their
        // defaults, from_channel is not written and checkPayStatus is skipped.
        if (intent == null) {
            mIsFromRecognizeActivity = false;
            return;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        mIsFromRecognizeActivity = safeIntent.getBooleanExtra("from_recognize_activity", false);
        mIsPendingAgreed = safeIntent.getBooleanExtra("is_pending_signed", false);
        mIsOpenByDeepLink = safeIntent.getBooleanExtra("OpenByDeepLink", false);
        // Missing extras fall back to the "default" target group and the "desktop" channel;
        // onDestroy writes "desktop" back when the screen closes.
        mTargetGroup = IntentUtils.getExtraString(safeIntent, "targetGroup").orElse("default");
        String fromChannel = IntentUtils.getExtraString(safeIntent, "from").orElse("desktop");
        PreferenceUtil.getInstance().putString("from_channel", fromChannel);
        checkPayStatus();
    }

    private void checkPayStatus() {
        // A leftover wait-pay status is logged and then reset so it is not handled again.
        Status statusForPay = PayApi.INST.getWaitPayStatus();
        if (statusForPay != null) {
            HwLog.info(TAG, "onCreate:statusForPay=" + StrUtils.objDesc(statusForPay));
            PayApi.INST.resetPayStatus();
        }
    }

    private void initResource() {
        mContent = findViewById(R.id.content);
        mScrollView = findViewById(R.id.scroll_view);
        mIvAccountPhoto = findViewById(R.id.account_photo);
        mTvAccountName = findViewById(R.id.account_name);
        mLlAccountLogin = findViewById(R.id.ll_account_login);
        mTvRemainTime = findViewById(R.id.remain_time);
        mTvRemainTimeDescription = findViewById(R.id.remain_time_description);
        mAvailableDurationView = findViewById(R.id.available_duration_view);
        mExpiringSoonView = findViewById(R.id.expiring_soon_view);
        mBannerViewPager = findViewById(R.id.view_pager);
        mTvPager = findViewById(R.id.title_pager);
        mTvRemainMature = findViewById(R.id.remain_mature);
        mTvRemainMatureDescrip = findViewById(R.id.remain_mature_description);
        mAllProductLayout = findViewById(R.id.all_products);
        mProductObtainContainer = findViewById(R.id.product_obtain_container);
        mTvProductObtainName = findViewById(R.id.product_obtain_name);
        mTvProductObtainSummary = findViewById(R.id.product_obtain_summary);
        findViewById(R.id.product_obtain_container).setOnClickListener(this);
        mAccountPhotoBg = findViewById(R.id.iv_account_photo_bg);
        mAccountVip = findViewById(R.id.account_vip);
        mLine = findViewById(R.id.line);
        mAccountHeaderContainer = findViewById(R.id.account_header_layout);
        mProductDes = findViewById(R.id.product_des_text);
        mProductAudio = findViewById(R.id.product_audio_text);
        mProductTransfer = findViewById(R.id.product_transfer_text);
        // The description strings receive fixed values (6, 4 and "95%") through their format
        // placeholders; Locale.ROOT keeps the digits independent of the device locale.
        mProductDes.setText(AppUtils.getApp().getString(R.string.product_des_one, 6));
        mProductAudio.setText(AppUtils.getApp().getString(R.string.product_des_two, 4));
        mProductTransfer.setText(String.format(Locale.ROOT, AppUtils.getString(R.string.product_des_four), "95%"));

        mMoreView = findViewById(R.id.more_layout);
        mRvPreferential = findViewById(R.id.preferential_list);
        // Discounted products scroll horizontally, and HorizontalItemDecoration spaces the items.
        mRvPreferential.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        HorizontalItemDecoration horizontalItemDecoration = new HorizontalItemDecoration();
        mRvPreferential.addItemDecoration(horizontalItemDecoration);

        mPurchaseList = findViewById(R.id.purchase_list);
        mConsumedList = findViewById(R.id.consumed_list);
        mIssuesList = findViewById(R.id.issues_list);
        mImmediatePay = findViewById(R.id.immediate_pay_layout);
        mPayAmount = findViewById(R.id.pay_amount_text);
        mPreferentialAmount = findViewById(R.id.preferential_amount_text);

        mAdvertisementImage = findViewById(R.id.advertisement_image);
        mCloseImage = findViewById(R.id.close_image);
        mSuspendedRelative = findViewById(R.id.suspended_view);
    }

    private void initListener() {
        mLlAccountLogin.setOnClickListener(this);
        mMoreView.setOnClickListener(this);
        mPurchaseList.setOnClickListener(this);
        mConsumedList.setOnClickListener(this);
        mIssuesList.setOnClickListener(this);
        mImmediatePay.setOnClickListener(this);
        mAdvertisementImage.setOnClickListener(this);
        mCloseImage.setOnClickListener(this);

        int preferentialItemBg = getColor(R.color.product_item_preferential_bg);

        // When large-font adaptation is required, the large-font adapter is used and the purchase
        // and consumed rows get extra padding; otherwise the regular horizontal adapter is used.
        if(AdaptAgingUtils.isNeedSuitableForAging(this)) {
            mPreferentialProductAdapter = new HorizontalProductListLargeFontAdapter(preferentialItemBg, this);
            AdaptAgingUtils.setViewDynamicPaddingForAging(this, mPurchaseList);
            AdaptAgingUtils.setViewDynamicPaddingForAging(this, mConsumedList);
        } else {
            mPreferentialProductAdapter = new HorizontalProductListAdapter(preferentialItemBg, this);
        }


        mRvPreferential.setAdapter(mPreferentialProductAdapter);
        mRvPreferential.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (null == mPreferentialProducts) {
                    return;
                }
                if (null == recyclerView) {
                    return;
                }
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // The report list is cleared before AppUtils.calculateItemVisiblePercent receives
                // it along with the current preferential list.
                mReportProducts.clear();
                if (mRvPreferential.getLayoutManager() instanceof LinearLayoutManager) {
                    AppUtils.calculateItemVisiblePercent(recyclerView,
                            (LinearLayoutManager) mRvPreferential.getLayoutManager(),
                            mPreferentialProducts,
                            mReportProducts,
                            true);
                }
            }
        });
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        setActionBar(mHwToolbar);
        // The status bar takes the toolbar colour only when the background is a plain
        // ColorDrawable; any other drawable just logs an error and leaves the status bar as it is.
        Drawable background = mHwToolbar.getBackground();
        if (background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
            getWindow().setStatusBarColor(color);
        } else {
            HwLog.error(TAG, "mHwToolbar.getBackground == null");
        }
        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.account_center);
        }
        getWindow().setNavigationBarColor(getColor(R.color.emui_color_subbg));
    }

    /**
     * When PreferenceUtil.isChinaArea() is false, the pager is hidden and neither banners nor
     * adverts are observed or loaded.
     */
    private void initBanner() {
        if (!PreferenceUtil.isChinaArea()) {
            mBannerViewPager.setVisibility(View.GONE);
            return;
        }
        mViewModel.getBanner().observe(this, bannerList -> loadBanner(bannerList));
        mViewModel.getAdvertisement().observe(this, bannerList -> loadAdvert(bannerList));
        mViewModel.loadBanner(0);
    }

    /**
     * Only the first advert entry is used: its image fills the floating view and its redirect
     * becomes suspendedUrl; a null or empty list leaves the floating view hidden.
     */
    private void loadAdvert(BannerList bannerList) {
        if (bannerList == null) {
            return;
        }
        mAdvertList = bannerList.getBannerList();
        if (mAdvertList == null || mAdvertList.isEmpty()) {
            return;
        }
        mSuspendedRelative.setVisibility(View.VISIBLE);
        suspendedUrl = mAdvertList.get(0).getRedirectUrl();
        NetHelper.getInstance().loadImage(this, mAdvertList.get(0).getUrl(),
                mAdvertisementImage,0, 0);
    }

    /**
     * A null or empty banner list leaves the pager unchanged. Otherwise its height is set first,
     * then the pager is configured, and setMultipleItem creates the pages last, after the adapter
     * and listeners are in place.
     */
    private void loadBanner(BannerList bannerList) {
        if (bannerList == null) {
            return;
        }
        mBannerList = bannerList.getBannerList();
        if (mBannerList == null || mBannerList.isEmpty()) {
            return;
        }
        mBannerViewPager.setVisibility(View.VISIBLE);
        // Both calls use the same split-screen decision and item count, so the height and the page
        // offsets agree.
        initBannerHeight(getInitUiMode(),mBannerList.size());
        mBannerViewPager.setLifecycleRegistry(getLifecycle())
                .setOnPageClickListener((pageView, bannerPosition) -> startBannerDetail(pageView, bannerPosition))
                .setAdapter(new BannerPagerAdapter(this))
                .enableScroll(true)
                .setAutoPlay(true)
                .setCanLoop(true)
                .setPageMargin(getResources().getDimensionPixelOffset(R.dimen.emui_dimens_default_start));
        setMultipleItem(getInitUiMode(), mBannerList.size());
    }

    /**
     * Height is derived from page width at a 21:9 ratio. Example with a 1080 px window and a 24 px
     * margin, not split: 1080 − 48 = 1032 wide and 1032 × 9 / 21 = 442 px high. Split with two
     * items on a 2000 px window: 1000 − 36 = 964 wide and 413 high. Split with more items: 1000 −
     * 24 = 976 wide and 418 high.
     */
    private void initBannerHeight(boolean isSplitUI, int itemCount) {
        int screenWindowWidth = ScreenUtils.getWindowWidth();
        int pageMarginStart = (int) getResources().getDimension(R.dimen.emui_dimens_default_start);
        int pageWidth;
        if (isSplitUI && itemCount == 2) {
            pageWidth = (int) (screenWindowWidth * 0.5f - pageMarginStart * 1.5f);
        } else if (!isSplitUI || itemCount <= 2) {
            pageWidth = screenWindowWidth - pageMarginStart * 2;
        } else {
            pageWidth = (int) (screenWindowWidth * 0.5f - pageMarginStart);
        }
        int pageHeight = (int) (pageWidth * 9 / 21d);
        mBannerViewPager.getLayoutParams().height = pageHeight;
    }

    /**
     * Sets how much of the neighbouring pages shows. Example with a 2000 px window and a 24 px
     * margin: split with two items gives offset (2000 + 24) × 0.5 = 1012 with a 24 px gap, and
     * looping, indicator and scrolling are switched off. Split with more items gives offset and
     * gap 500 + 12 = 512. Otherwise both stay at 24.
     */
    private void setMultipleItem(boolean isSplitUI, int itemCount) {
        int pageMarginStart = (int) getResources().getDimension(R.dimen.emui_dimens_default_start);
        int screenWindowWidth = ScreenUtils.getWindowWidth();
        int columnPageOffset = pageMarginStart;
        int itemGap = pageMarginStart;
        boolean isTalkBack = TalkbackUtils.isTalkbackEnabled(this);
        if (isSplitUI && itemCount == 2) {
            mBannerViewPager.setCanLoop(false).setIndicatorVisibility(View.GONE).enableScroll(false);
            columnPageOffset = (int) ((screenWindowWidth + pageMarginStart) * 0.5f);
        } else {
            if (isSplitUI && itemCount > 2) {
                // Start from the second page when TalkBack is enabled
                if (isTalkBack) {
                    mBannerViewPager.setSecondStart(true);
                }
                columnPageOffset = (int) (screenWindowWidth * 0.25f + pageMarginStart * 0.5f);
                itemGap = columnPageOffset;
            }
        }
        mBannerViewPager.setRevealWidth(itemGap, columnPageOffset);
        // With a screen reader on, looping and autoplay are turned off before the pages are
        // created, so the pages stay still while being read.
        if (!TalkbackUtils.isTalkbackEnabled(this)) {
            mBannerViewPager.create(mBannerList);
        } else {
            mBannerViewPager.setCanLoop(false).setAutoPlay(false).create(mBannerList);
        }
    }

    /**
     * Returns true only when the window is at least 600dp wide, the device is not a folded
     * foldable, and the column system reports a split layout.
     */
    private boolean getInitUiMode() {
        // 屏幕宽度小于600dp
        if (ScreenUtils.isSmallerThan600Dp()) {
            return false;
        }
        // 可折叠下不为全屏
        if (ScreenUtils.isFoldableDevice() && !ScreenUtils.isFoldableDeviceFull()) {
            return false;
        }
        return ColumnSystemExt.isSplitToMultiScreen(new HwColumnSystem(this));
    }

    /**
     * Ignores positions outside the banner list and null entries. Analytics are reported before
     * the URL and network checks, so a click is counted even when nothing opens.
     */
    private void startBannerDetail(View view, int position) {
        if (mBannerList == null) {
            return;
        }
        if (position >= mBannerList.size()) {
            return;
        }
        if (position < 0) {
            return;
        }
        BannerInfo item = mBannerList.get(position);
        if (item == null) {
            HwLog.error(TAG, "startBannerDetail : item == null");
            return;
        }

        HiAnalyticsReporter.reportClickBanner(position, item.getTitleLevel1());

        String url = item.getRedirectUrl();
        if (TextUtils.isEmpty(url)) {
            HwLog.error(TAG, "startBannerDetail : Redirect Url == null");
            return;
        }
        if (!NetworkState.isConnected()) {
            NetWorkConnectHelper.createNoNetworkDialog(this, R.string.speech_need_network_tip);
            return;
        }
        // Banners whose second-level title contains "incentive" open the incentive page for
        // logged-in users and ask others to log in; every other banner goes through
        // startComponent.
        if (mBannerList.get(position).getTitleLevel2().contains("incentive")) {
            if (Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false)) {
                HiAnalyticsReporter.reportClickIncentive();
                // The redirect URL works as a format string whose specifiers receive the app id,
                // OS version, device model and package name, in that order.
                String urlFormat = String.format(Locale.ROOT, url, AppUtils.getAppId(),
                        AppUtils.getEmuiVersion(), Build.MODEL, AppUtils.getPackageName());
                Intent intent = new Intent(AccountActivity.this, IncentiveActivity.class);
                intent.putExtra("android.intent.extra.COMPONENT_NAME", urlFormat);
                ActivityUtils.startActivity(this, intent);
            } else {
                mViewModel.login();
            }
        } else {
            startComponent(url, item);
        }
    }

    /**
     * The URL is tested in a fixed order: anything containing "http" opens in the web detail page,
     * then a ProductListActivity reference opens the product list, and anything else is taken as a
     * class name in this package.
     */
    private void startComponent(String url, BannerInfo item) {
        if (url.contains("http")) {
            if (!Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false)) {
                // A logged-out user's uid is blanked so the web page does not receive one from an
                // earlier session.
                mUid = "";
            }
            Intent intent = new Intent(AccountActivity.this, BannerDetailActivity.class);
            intent.putExtra("android.intent.extra.COMPONENT_NAME", url);
            intent.putExtra("key_account_uid", mUid);
            ActivityUtils.startActivity(this, intent);
        } else if (url.contains("ProductListActivity")) {
            ProductListActivity.start(this, 2, mIsFromRecognizeActivity,
                    mTargetGroup);
        } else {
            // Opening an in-app component requires login; otherwise a login is started and nothing
            // opens.
            if (!Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false)) {
                mViewModel.login();
                return;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), url));
            ActivityUtils.startActivity(this, intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is routed through onBackPressed, so it follows the same return-to-list rule as
            // the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. Unless the screen came from a deep link or the
        // recognition screen, the record list is then started with NEW_TASK | CLEAR_TASK, which
        // replaces the whole task.
        super.onBackPressed();
        if (!mIsOpenByDeepLink && !mIsFromRecognizeActivity) {
            Intent intent = new Intent(this, RecordListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityUtils.startActivity(this, intent);
        } else {
            // Only the deep-link flag is cleared here, so a second back press from a deep-linked
            // screen takes the record-list path.
            mIsOpenByDeepLink = false;
        }
    }

    @Override
    public void setCutout(int marginLeft, int marginRight) {
        // Cutout margins go to the toolbar and scroll view, while safe insets below go to the
        // content container.
        ScreenUtils.setViewsCutout(marginLeft, marginRight, mHwToolbar, mScrollView);
    }

    @Override
    public void displaySafeInsets(int marginLeft, int marginRight) {
        ScreenUtils.setViewsCutout(marginLeft, marginRight, mContent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_account_login:
                goToAccountCenter();
                break;
            case R.id.product_obtain_container:
                starIncentiveActivity();
                break;
            case R.id.purchase_list:
                startPurchaseListActivity();
                break;
            case R.id.consumed_list:
                startConsumedListActivity();
                break;
            case R.id.immediate_pay_layout:
                startPay();
                break;
            case R.id.more_layout:
                // Opens the full product list, passing 3 along with the recognition flag and
                // target group.
                ProductListActivity.start(this, 3, mIsFromRecognizeActivity, mTargetGroup);
                break;
            case R.id.issues_list:
                HiAnalyticsReporter.reportClickIssues();
                HwLog.info(TAG, "issues_list");
                startIssuesPage();
                break;
            case R.id.advertisement_image:
                HwLog.info(TAG, "advertisement_image");
                // The advert needs a logged-in user; its URL from loadAdvert is filled with the
                // same four values as the banner URLs.
                if (Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false)) {
                    HiAnalyticsReporter.reportEnterSuspended(0);
                    String urlFormat = String.format(Locale.ROOT, suspendedUrl, AppUtils.getAppId(),
                            AppUtils.getEmuiVersion(), Build.MODEL, AppUtils.getPackageName());
                    Intent intent = new Intent(AccountActivity.this, IncentiveActivity.class);
                    intent.putExtra("android.intent.extra.COMPONENT_NAME", urlFormat);
                    ActivityUtils.startActivity(this, intent);
                } else {
                    mViewModel.login();
                }
                break;
            case R.id.close_image:
                HiAnalyticsReporter.reportEnterSuspended(1);
                // Closing hides only the image and the close button; the container set visible in
                // loadAdvert stays visible.
                mAdvertisementImage.setVisibility(View.GONE);
                mCloseImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Needs a network connection, then opens the issues URL in the web detail page with the
     * current mUid.
     */
    private void startIssuesPage(){
        if (!NetworkState.isConnected()) {
            NetWorkConnectHelper.createNoNetworkDialog(this, R.string.speech_need_network_tip);
            return;
        }
        HiAnalyticsReporter.reportClickIncentive();
        String url = AppUtils.getString(R.string.issues_url);
        Intent intent = new Intent(AccountActivity.this, BannerDetailActivity.class);
        intent.putExtra("android.intent.extra.COMPONENT_NAME", url);
        intent.putExtra("key_account_uid", mUid);
        ActivityUtils.startActivity(this, intent);
    }

    /**
     * With mIsShowFree set, the free package is requested before the login check, so that request
     * goes out even for a logged-out user. The incentive page opens only after login, and only if
     * mIsShowIncentive is set.
     */
    private void starIncentiveActivity() {
        if (!NetworkState.isConnected()) {
            mNetworkDialog = NetWorkConnectHelper.createNoNetworkDialog(this, R.string.speech_need_network_tip);
            return;
        }
        HwLog.info(TAG, "product_obtain");
        HiAnalyticsReporter.reportGetFreeTime();
        if (mIsShowFree) {
            HiAnalyticsReporter.reportClickFree();
            mViewModel.obtain(mTargetGroup, this);
        }
        if (!Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false)) {
            mViewModel.login();
            return;
        }
        if (mIsShowIncentive) {
            HiAnalyticsReporter.reportClickIncentive();
            String url = AppUtils.getString(R.string.incentive_activity_url);
            String urlFormat = String.format(Locale.ROOT, url, AppUtils.getAppId(),
                    AppUtils.getEmuiVersion(), Build.MODEL, AppUtils.getPackageName());
            Intent intent = new Intent(AccountActivity.this, IncentiveActivity.class);
            intent.putExtra("android.intent.extra.COMPONENT_NAME", urlFormat);
            ActivityUtils.startActivity(this, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void startPay() {
        if (!NetworkState.isConnected()) {
            mNetworkDialog = NetWorkConnectHelper.createNoNetworkDialog(this, R.string.speech_need_network_tip);
            return;
        }
        // Stops when the stored index is past the end: with 3 products, position 3 gives 3 − 1 <
        // 3, so no payment starts; an empty list also stops.
        if (mPreferentialProducts.size() - 1 < mPosition || mPreferentialProducts.isEmpty()) {
            HwLog.info(TAG, "mPreferentialProducts is null");
            return;
        }

        ProductInfo data = mPreferentialProducts.get(mPosition);
        if (data == null) {
            return;
        }
        // Analytics get the product's name, id and list position before the view model starts
        // payment.
        HiAnalyticsReporter.reportAccountProduct(data.getProductName(), data.getProductId(),
                mPosition);
        mViewModel.pay(data, mIsFromRecognizeActivity, this);
    }

    @Override
    protected void onDestroy() {
        HwLog.info(TAG, "onDestroy");
        super.onDestroy();
        // Resets the launch channel to the same "desktop" default used when the extra is missing,
        // so later screens do not see this screen's channel.
        PreferenceUtil.getInstance().putString("from_channel", "desktop");
        getLifecycle().removeObserver(mAccountLogoutHelper);
        tryDismiss(mNetworkDialog);
        tryDismiss(mCopyrightDialog);
        // The login status and child dialog kept in shared objects are reset, and open dialogs are
        // dismissed so they do not outlive the window.
        SignInApi.INST.resetLoginStatus();
        mVisualViewModel.dismissChildDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 旋转屏幕后可以保存之前Dialog的状态，然后在onRestoreInstaceState中重新显示
        if (mCopyrightDialog != null) {
            // Saved only when the dialog has been created; onRestoreInstanceState reads a missing
            // key as false.
            outState.putBoolean("save_privacy_dialog", mCopyrightDialog.isShowing());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        boolean isShowingPrivacyDialog =
                savedInstanceState.getBoolean("save_privacy_dialog", false);
        // 旋转屏幕后保存的Privacy Dialog需要重新创建显示。
        if (isShowingPrivacyDialog) {
            // Any old dialog instance is dismissed before a new one is built for the recreated
            // activity, with the same click handling as in handleLocalPrivacyValid.
            tryDismiss(mCopyrightDialog);
            mCopyrightDialog = CopyRightHelper.getInstance().createCopyrightDialog(this,
                    isAgree -> onCopyrightDialogClicked(isAgree != null && isAgree));
        }
    }

    @Override
    public void onItemClick(ProductInfo data, int position) {
        mPosition = position;
        mPreferentialProductAdapter.setmPosition(position);
        mPreferentialProductAdapter.notifyDataSetChanged();
        long price = data.getProductPrice().getPrice();
        long originalPrice = data.getProductPrice().getOriginalPrice();
        String sumPrice = mDecimalFormat.format(price * 1.0 / 100.0);
        String savedPrice = mDecimalFormat.format((originalPrice - price) * 1.0 / 100.0);
        mPayAmount.setText(String.format(Locale.ROOT, AppUtils.getString(R.string.immediate_payment), sumPrice));
        mPreferentialAmount.setText(String.format(Locale.ROOT, AppUtils.getString(R.string.reduced), savedPrice));
    }

    /**
     * Runs each time the login observer sees true, including on every resume. It calls login and
     * reloads remaining time, products, banners and adverts.
     */
    private void showLogin() {
        HwLog.info(TAG, "showLogin");
        mViewModel.login();
        mViewModel.loadRemainTime("");
        mViewModel.loadProducts(mTargetGroup);
        mViewModel.loadBanner(0);
        mViewModel.loadAdvert();
    }

    /**
     * Reloads the offers that do not need an account, resets the photo, and clears the cached name
     * and photo so the next onCreate shows the sign-in prompt.
     */
    private void showLogout() {
        HwLog.info(TAG, "showLogout");
        mViewModel.loadBanner(0);
        mViewModel.loadProducts(mTargetGroup);
        mViewModel.loadAdvert();
        mIvAccountPhoto.setImageResource(R.drawable.ic_icon_normal);
        mTvRemainMatureDescrip.setTextColor(getColor(R.color.emui_color_warning));
        PreferenceUtil.getInstance().saveAccountName("");
        PreferenceUtil.getInstance().saveAccountPhoto("");
    }

    /**
     * Ignores null accounts and any update that arrives while logged out. Otherwise it stores the
     * uid, caches the display name and photo, and refreshes the header.
     */
    private void showAccountInfo(Account account) {
        if (account == null) {
            HwLog.warn(TAG, "showAccountInfo: account is null.");
            return;
        }
        if (!Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false)) {
            HwLog.info(TAG, "showAccountInfo showLogout");
            return;
        }
        mUid = account.getUid();
        PreferenceUtil.getInstance().saveAccountName(account.getDisplayName());
        PreferenceUtil.getInstance().saveAccountPhoto(account.getPhotoUrl());
        NetHelper.getInstance().loadImage(this, account.getPhotoUrl(), mIvAccountPhoto,0, 0);
        mTvAccountName.setText(account.getDisplayName());
        String ageRange = account.getAgeRange();
        // An age range of "2" detaches this observer and shows the child dialog, so later account
        // updates no longer refresh the header until onResume re-attaches it.
        if (ageRange != null && ageRange.equals("2")) {
            mViewModel.getAccount().removeObserver(mAccountObserver);
            mVisualViewModel.showChildDialog(this, true);
        }
    }

    /**
     * Looks up the local privacy record by the SHA-256 hash of the uid. A valid record is handled
     * directly; otherwise the agreement is fetched remotely first.
     */
    private void onAccountChanged(Account account) {
        if (account == null) {
            HwLog.warn(TAG, "onAccountChanged: account is null.");
            return;
        }
        Privacy privacy = PrivacyRepo.getPrivacy(SHA.sha256Encrypt(account.getUid())).orElse(null);

        if (PrivacyUtils.isValidate(privacy)) {
            handleLocalPrivacyValid(account, privacy);
        } else {
            handleLocalPrivacyInvalid(account);
        }
    }

    // 本地查询记录为有效
    private void handleLocalPrivacyValid(Account account, Privacy privacy) {
        if (mIsPendingAgreed || PrivacyUtils.getStatus(privacy) == 1) {
            mIsPendingAgreed = false;
            setAgreed(account, privacy);
        } else {
            String userIdPrivacyDialog = CopyRightHelper.getInstance().getRelatedUserId();
            CopyRightHelper.getInstance().attachPrivacy(privacy);
            tryDismiss(mCopyrightDialog);
            if (!TextUtils.isEmpty(userIdPrivacyDialog)) {
                mCopyrightDialog = CopyRightHelper.getInstance().createCopyrightDialog(this,
                        isAgree -> onCopyrightDialogClicked(isAgree != null && isAgree));
            } else {
                mIsPendingAgreed = false;
                setAgreed(account, privacy);
            }
        }
    }

    /**
     * The remote result is turned into a record, saved locally, and then handled like a valid
     * local record, so the dialog decision runs once the callback arrives.
     */
    private void handleLocalPrivacyInvalid(Account account) {
        HwLog.info(TAG, "handleLocalPrivacyInvalid: privacy is invalid");
        RemotePrivacyHelper.queryAgreement(account, privacy -> {
            Privacy tempPrivacy = RemotePrivacyHelper.createPrivacy(account, privacy);
            PrivacyRepo.savePrivacy(tempPrivacy);
            handleLocalPrivacyValid(account, tempPrivacy);
        });
    }

    private void onCopyrightDialogClicked(boolean isAgreed) {
        HwLog.info(TAG, "onCopyrightDialogClicked: " + isAgreed);
        // On agree, the current account and the record stored under the helper's related user id
        // must both be present before agreement is recorded; declining closes the screen.
        if (isAgreed) {
            Account account = Optional.ofNullable(mViewModel.getAccount())
                    .map(LiveData::getValue).orElse(null);
            Privacy privacy = PrivacyRepo.getPrivacy(CopyRightHelper.getInstance().getRelatedUserId()).orElse(null);
            // 检查二者是否为null
            if (account != null && privacy != null) {
                setAgreed(account, privacy);
            }
        } else {
            // 不同意则退出当前页面
            ActivityUtils.finishActivity(this);
        }
    }

    private void setAgreed(Account account, Privacy privacy) {
        if (!CopyRightHelper.getInstance().getAgreeState()) {
            return;
        }
        PrivacyUtils.setAgreed(privacy);
        PrivacyRepo.savePrivacy(privacy);
        CopyRightHelper.getInstance().attachPrivacy(privacy);
        CopyRightHelper.getInstance().setPendingPush(true);
        // Only a confirmed success clears the pending push and agree state and refreshes the local
        // record from the server; on failure the pending flag stays set.
        mViewModel.agreePrivacy(account, isSuccess -> {
            if (isSuccess != null && isSuccess) {
                CopyRightHelper.getInstance().setPendingPush(false);
                CopyRightHelper.getInstance().setAgreeState(false);
                RemotePrivacyHelper.queryAgreement(account, privacy1 -> {
                    Privacy tempPrivacy = RemotePrivacyHelper.createPrivacy(account, privacy1);
                    PrivacyRepo.savePrivacy(tempPrivacy);
                });
            }
        });
    }

    private void onAccountLogout() {
        mIsPendingAgreed = false;
    }

    /**
     * The value is in seconds and is turned into milliseconds for formatting, e.g. 3600 gives
     * 3,600,000 ms. null means no data and shows the placeholder and signed-out styling; zero
     * shows the formatted count with the plain, non-VIP styling.
     */
    private void showRemainTime(Long remainTime) {
        HwLog.info(TAG, "showRemainTime. remainTime = " + remainTime);
        long remainTimeMs = remainTime == null ? 0 : TimeUnit.SECONDS.toMillis(remainTime);
        String countTime = TimeUtils.formatCountTime(remainTimeMs);
        mTvRemainTime.setText(countTime);
        mAvailableDurationView.setContentDescription(countTime + AppUtils.getString(R.string.remain_time));
        // The expiring-time label is resized to match the time label, since both sit side by side.
        setRemainMatureTextSizeSameWithRemainTime();
        if (remainTime != null) {
            mAccountPhotoBg.setImageResource(R.drawable.ic_account_photo_bg);
            mAccountHeaderContainer.setBackgroundResource(R.drawable.ic_header_account_vip);
            mAccountVip.setVisibility(View.VISIBLE);
            mTvAccountName.setTextColor(getColor(R.color.whiteForInk));
            mTvRemainTime.setTextColor(getColor(R.color.whiteForInk));
            mTvRemainMature.setTextColor(getColor(R.color.whiteForInk));
            mTvRemainTimeDescription.setTextColor(getColor(R.color.whiteForInk));
            mLine.setBackgroundResource(R.color.whiteForInk);
            // Zero time overrides the white VIP styling applied just above, so the header looks
            // like the no-time state while still showing a value.
            if (remainTimeMs == 0) {
                mAccountPhotoBg.setImageResource(R.drawable.ic_avatar);
                if(AppUtils.isNightMode(this)) {
                    mAccountHeaderContainer.setBackgroundResource(R.drawable.ic_header_account);
                } else {
                    mAccountHeaderContainer.setBackgroundResource(R.drawable.ic_account_bg_white);
                }
                mAccountVip.setVisibility(View.GONE);
                mTvAccountName.setTextColor(getColor(R.color.discount_name_click));
                mTvRemainTime.setTextColor(getColor(R.color.discount_name_click));
                mTvRemainTimeDescription.setTextColor(getColor(R.color.discount_name_click));
                mTvRemainMature.setTextColor(getColor(R.color.discount_name_click));
                mTvRemainMatureDescrip.setTextColor(getColor(R.color.discount_name_click));
            }
        } else {
            mAccountPhotoBg.setImageResource(0);
            if(AppUtils.isNightMode(this)) {
                mAccountHeaderContainer.setBackgroundResource(R.drawable.ic_header_account);
            } else {
                mAccountHeaderContainer.setBackgroundResource(R.drawable.ic_account_bg_white);
            }
            mAccountVip.setVisibility(View.GONE);
            mTvAccountName.setText(AppUtils.getResources().getString(R.string.account_sign));
            mTvAccountName.setTextColor(getColor(R.color.discount_name_click));
            mTvRemainTime.setTextColor(getColor(R.color.discount_name_click));
            mTvRemainMature.setTextColor(getColor(R.color.discount_name_click));
            mTvRemainTime.setText(remainNull);
            mTvRemainMature.setText(remainNull);
            mTvRemainTimeDescription.setTextColor(getColor(R.color.discount_name_click));
            mLine.setBackgroundResource(R.color.discount_name_click);
        }
    }

    /**
     * The warning colour is the default. A value starting with "0" switches the description colour
     * based on the remaining-time text, which showRemainTime must already have set.
     */
    private void showRemainMature(String remainMature) {
        HwLog.info(TAG, "showRemainMature. remainMature = " + remainMature);
        if (TextUtils.isEmpty(remainMature)) {
            mTvRemainMature.setText(remainNull);
            mTvRemainMatureDescrip.setTextColor(getColor(R.color.emui_color_warning));
        } else {
            mTvRemainMature.setText(remainMature);
            mTvRemainMatureDescrip.setTextColor(getColor(R.color.emui_color_warning));
            mExpiringSoonView.setContentDescription(remainMature + AppUtils.getString(R.string.expiration_soon));
            if (remainMature.startsWith("0")) {
                String remainTime = mTvRemainTime.getText().toString();
                // With no remaining time, or one starting with "0", the text is drawn in the plain
                // colour; otherwise it is white to match the VIP header.
                if (TextUtils.isEmpty(remainTime) || remainTime.startsWith("0")) {
                    mTvRemainMatureDescrip.setTextColor(getColor(R.color.discount_name_click));
                } else {
                    mTvRemainMatureDescrip.setTextColor(getColor(R.color.whiteForInk));
                }
            } else {
                mTvRemainMatureDescrip.setTextColor(getColor(R.color.emui_color_warning));
            }
        }
    }

    private void handleNoProduct() {
        mAllProductLayout.setVisibility(View.GONE);
        mTvPager.setVisibility(View.GONE);
        mProductObtainContainer.setVisibility(View.GONE);
        mRvPreferential.setVisibility(View.GONE);
        mMoreView.setVisibility(View.GONE);
        mImmediatePay.setVisibility(View.GONE);
    }

    /**
     * A null map hides every product section. Key 1 holds free-trial products, key 2 the
     * discounted list, and key 4 is read by incentiveProduct only when key 1 is missing or empty.
     */
    private void showProducts(Map<Integer, List<ProductInfo>> products) {
        if (products == null) {
            handleNoProduct();
            return;
        }
        mIsShowFree = false;
        mIsShowIncentive = false;
        // 查证当前用户是否处于新手免费试用时间包, 如果没有试用包,就查询激励包
        List<ProductInfo> freeInfos = products.get(1);
        if (freeInfos != null && !freeInfos.isEmpty()) {
            ProductInfo freeInfo = freeInfos.get(0);
            // Only the first free-trial entry is shown. If that entry is null, the card keeps its
            // previous visibility and both offer flags stay false.
            if (freeInfo != null) {
                mIsShowFree = true;
                mProductObtainContainer.setVisibility(View.VISIBLE);
                mTvProductObtainName.setText(AppUtils.getString(R.string.newcomer_welfare));
                mTvProductObtainSummary.setText(freeInfo.getProductName());
            }
        } else {
            mIsShowFree = false;
            mProductObtainContainer.setVisibility(View.GONE);
            incentiveProduct(products);
        }

        // 查询当前用户是否存在优惠包商品
        List<ProductInfo> preferentialInfos = products.get(2);
        if (preferentialInfos != null && !preferentialInfos.isEmpty()) {
            mPreferentialProducts.clear();
            mPreferentialProducts.addAll(preferentialInfos);
            mPreferentialProductAdapter.setData(preferentialInfos);
            mRvPreferential.setVisibility(View.VISIBLE);
            mAllProductLayout.setVisibility(View.VISIBLE);
            mTvPager.setVisibility(View.VISIBLE);
            mMoreView.setVisibility(View.VISIBLE);
            mImmediatePay.setVisibility(View.VISIBLE);
            // The price labels follow the retained selection while it is still in range; an
            // out-of-range index leaves the previous label text.
            if (mPosition >= 0 && mPosition < mPreferentialProducts.size()) {
                long price = mPreferentialProducts.get(mPosition).getProductPrice().getPrice();
                long originalPrice = mPreferentialProducts.get(mPosition).getProductPrice().getOriginalPrice();
                String sumPrice = mDecimalFormat.format(price * 1.0 / 100.0);
                String saveAmount = mDecimalFormat.format((originalPrice - price) * 1.0 / 100.0);
                mPayAmount.setText(String.format(Locale.ROOT, AppUtils.getString(R.string.immediate_payment), sumPrice));
                mPreferentialAmount.setText(String.format(Locale.ROOT, AppUtils.getString(R.string.reduced), saveAmount));
            }
        } else {
            mRvPreferential.setVisibility(View.GONE);
            mMoreView.setVisibility(View.GONE);
            mImmediatePay.setVisibility(View.GONE);
            mTvPager.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the first entry under key 4 as the offer card and sets mIsShowIncentive; a missing or
     * empty list hides the card.
     */
    private void incentiveProduct(Map<Integer, List<ProductInfo>> products) {
        List<ProductInfo> novicesActivity = products.get(4);
        if (novicesActivity != null && !novicesActivity.isEmpty()) {
            ProductInfo novicesActivityInfo = novicesActivity.get(0);
            if (novicesActivityInfo != null) {
                mIsShowIncentive = true;
                mProductObtainContainer.setVisibility(View.VISIBLE);
                mTvProductObtainName.setText(AppUtils.getString(R.string.newcomer_welfare));
                mTvProductObtainSummary.setText(novicesActivityInfo.getProductName());
            }
        } else {
            mIsShowIncentive = false;
            mProductObtainContainer.setVisibility(View.GONE);
        }
    }

    private void showToast(Event<String> toast) {
        // A null event or null content shows nothing.
        Optional.ofNullable(toast).map(Event::getContent)
                .ifPresent(string -> Toast.makeText(this, string, Toast.LENGTH_SHORT).show());
    }

    private void handleError(String error) {
        HwLog.error(TAG, "error: " + error);
    }

    private void goToAccountCenter() {
        HwLog.info(TAG, "goToAccountCenter");
        // A logged-in user gets the account centre through a view intent limited to one package,
        // so no other app receives it; logged-out users are asked to log in.
        if (Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false)) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("hwid://com.huawei.hwid/AccountCenter"));
            intent.setPackage("com.huawei.hwid");
            ActivityUtils.startActivity(this, intent);
        } else {
            mViewModel.login();
        }
    }

    private void startPurchaseListActivity() {
        HwLog.info(TAG, "purchase_list");
        // The click is reported before the network and login checks, so it is counted even when
        // nothing opens; startConsumedListActivity follows the same order.
        HiAnalyticsReporter.reportClickPurchase();
        if (!NetworkState.isConnected()) {
            mNetworkDialog = NetWorkConnectHelper.createNoNetworkDialog(this, R.string.speech_need_network_tip);
            return;
        }
        if (!Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false)) {
            mViewModel.login();
            return;
        }
        Intent intent = new Intent(AccountActivity.this, PurchaseListActivity.class);
        ActivityUtils.startActivity(this, intent);
    }

    private void startConsumedListActivity() {
        HwLog.info(TAG, "consumed_list");
        HiAnalyticsReporter.reportClickConsumed();
        if (!NetworkState.isConnected()) {
            mNetworkDialog = NetWorkConnectHelper.createNoNetworkDialog(this, R.string.speech_need_network_tip);
            return;
        }
        if (!Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false)) {
            mViewModel.login();
            return;
        }
        Intent intent = new Intent(AccountActivity.this, ConsumedListActivity.class);
        ActivityUtils.startActivity(this, intent);
    }

    private void handleLocaleChange(boolean isSupport) {
        HwLog.info(TAG, "isSupportSpeech:" + isSupport);
        // 当前系统支持语音识别则不用finish
        if (!isSupport && !isFinishing()) {
            finish();
        }
    }

    private void tryDismiss(Dialog dialog) {
        // Safe to call with null or a dialog that is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Text size can change with the configuration, so the two time labels are matched again.
        setRemainMatureTextSizeSameWithRemainTime();
    }

    /**
     * 设置remainMature文本框字体大小同remainTime文本框相同
     */
    private void setRemainMatureTextSizeSameWithRemainTime() {
        if (mTvRemainTime != null && mTvRemainMature != null) {
            mTvRemainMature.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTvRemainTime.getTextSize());
        }
    }

}
