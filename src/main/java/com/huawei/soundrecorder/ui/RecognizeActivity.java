/*
 * Screen for submitting one recorded audio file to speech-to-text conversion. It shows the file's
 * name, duration and estimated processing time, the account's remaining time, seven selectable
 * domains, purchasable products and an optional banner. Almost all state arrives from
 * RecognizeViewModel LiveData observed in initViewModel, and the observer callbacks update views.
 * User clicks go through onClick to clickDomain, startRecognize or the banner handlers, and
 * product purchases go through AccountViewModel. The screen closes itself on a local finish
 * broadcast, lost login, missing file info, unsupported speech, or when
 * PreferenceUtil.isChinaArea() is false on resume.
 */
package com.huawei.soundrecorder.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.TimeUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.common.NetWorkConnectHelper;
import com.huawei.soundrecorder.model.bean.BannerInfo;
import com.huawei.soundrecorder.model.bean.BannerList;
import com.huawei.soundrecorder.model.bean.ProductInfo;
import com.huawei.soundrecorder.model.bean.ReportBean;
import com.huawei.soundrecorder.model.remote.connect.NetHelper;
import com.huawei.soundrecorder.ui.adapter.HorizontalItemDecoration;
import com.huawei.soundrecorder.ui.adapter.HorizontalRecognizeAdapter;
import com.huawei.soundrecorder.ui.adapter.HorizontalRecognizeLargeFontAdapter;
import com.huawei.soundrecorder.ui.adapter.OnItemClickProductListener;
import com.huawei.soundrecorder.ui.adapter.RecognizeProductAdapter;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.IntentUtils;
import com.huawei.soundrecorder.viewmodel.AccountViewModel;
import com.huawei.soundrecorder.viewmodel.Event;
import com.huawei.soundrecorder.viewmodel.NetworkState;
import com.huawei.soundrecorder.viewmodel.RecognizeViewModel;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * One onClick serves the domain tiles, the start button, the banner close icon and the banner
 * image. CutoutLayoutListener lets ScreenUtils pad the root layout for display cutouts. Product
 * card taps from the adapter arrive in onItemClick.
 */
public class RecognizeActivity extends FragmentActivity implements View.OnClickListener,
        ScreenUtils.CutoutLayoutListener, OnItemClickProductListener<ProductInfo> {
    private static final String TAG = "RecognizeActivity";

    private TextView mTvFileName;
    private TextView mTvProfessionalField;
    private TextView mTvFileDuration;
    private TextView mTvRemainTime;
    private TextView mTvRemainTimeDescription;
    private HwButton mBnRecognizeStart;
    private ProgressBar mPbRemainTimeLoading;
    private ProgressBar mPbRecognizeStarting;
    private AlertDialog mNetworkDialog;
    private AlertDialog mShowRecognizeDialog;
    private View mRecognizeLayout;
    private TextView mEstimateTime;
    private HwAdvancedCardView mCardViewName;
    private HwAdvancedCardView mCardViewTime;
    private ImageView mSuspendedImage;
    private RelativeLayout mSuspendedView;
    /**
     * Rebuilt by AppUtils.calculateItemVisiblePercent each time the product list stops scrolling;
     * it is cleared first, so it only reflects the latest idle position.
     */
    private List<ReportBean> mProductsList = new ArrayList<>();
    /**
     * mAudioDuration and mSubmitTime are filled in updateFileInfoText, and mAvailableDuration in
     * showRemainTime. All three are analytics payloads and stay empty strings until those
     * callbacks run.
     */
    private String mAudioDuration = "";
    private String mSubmitTime = "";
    private String mAvailableDuration = "";
    /**
     * Cleared on the first showRemainTime call so that callback sends its analytics report only
     * once per activity instance.
     */
    private boolean isFirstShow = true;
    /**
     * Redirect address of the first banner. intoIncentiveActivity uses it as a String.format
     * pattern, so it stays empty until loadBanner receives a non-empty list.
     */
    private String suspendedUrl = "";
    /**
     * Set to true only when the observed file came from a call and never reset.
     * showRecognizeStarting uses it to choose between the "open_call_record" and
     * "open_normal_record" broadcast actions.
     */
    private boolean isCall = false;

    private RecognizeViewModel mRecognizeViewModel;

    /**
     * The seven domain tiles each have a layout, a top check icon, a center icon and a bottom
     * label. onClick maps them in declaration order to domain types 0 to 6.
     */
    private RelativeLayout mDomainUniversalLayout;
    private RelativeLayout mDomainJudicatureLayout;
    private RelativeLayout mDomainFinanceLayout;
    private RelativeLayout mDomainTechnologyLayout;
    private RelativeLayout mDomainMedicalLayout;
    private RelativeLayout mDomainEmotionLayout;
    private RelativeLayout mDomainNewsLayout;
    private ImageView mTopUniversal;
    private ImageView mTopJudicial;
    private ImageView mTopFinance;
    private ImageView mTopTechnology;
    private ImageView mTopMedical;
    private ImageView mTopEmotion;
    private ImageView mTopNews;
    private ImageView mCenterUniversal;
    private ImageView mCenterJudicial;
    private ImageView mCenterFinance;
    private ImageView mCenterTechnology;
    private ImageView mCenterMedical;
    private ImageView mCenterEmotion;
    private ImageView mCenterNews;
    private TextView mBottomUniversal;
    private TextView mBottomJudicial;
    private TextView mBottomFinance;
    private TextView mBottomTechnology;
    private TextView mBottomMedical;
    private TextView mBottomEmotion;
    private TextView mBottomNews;
    private RecyclerView mProductList;
    private RecognizeProductAdapter mRecognizeProductAdapter;
    /**
     * The product list stored under key 2 of the products map. It may be null and is shared by the
     * adapter and the scroll listener.
     */
    private List<ProductInfo> mPreferentialProducts;
    private LinearLayout mRecognizeDes;
    private TextView mProductDes;
    private TextView mProductAudio;
    private TextView mProductTransfer;
    private ImageView mIvClose;
    /**
     * AccountViewModel, used for the login check and order repair in onCreate and for payment in
     * onItemClick.
     */
    private AccountViewModel mViewModel;
    private LinearLayout mLayoutFileName;
    private LinearLayout mLayoutDuration;
    private LinearLayout mLayoutEstimate;
    private LinearLayout mLayoutRemainTime;
    private HwToolbar mHwToolbar;
    private ImageView mIvRecognizeLineTop;
    private ImageView mIvRecognizeLineCenter;
    private ImageView mIvRecognizeLineBottom;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy. Only the
     * "finish_recognize_activity" action closes the screen, and a null intent is ignored.
     */
    private final BroadcastReceiver mFinishRecognizeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("finish_recognize_activity".equals(action)) {
                ActivityUtils.finishActivity(RecognizeActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, "RecognizeActivity onCreate");

        // Both layouts are inflated against the same lookups in initResource, so each must contain
        // every view id used below.
        if (AdaptAgingUtils.isNeedSuitableForAging(this)) {
            setContentView(R.layout.activity_recognize_large_font);
        } else {
            setContentView(R.layout.activity_recognize);
        }

        // Passes this activity as the CutoutLayoutListener, which routes cutout sizes to setCutout
        // and displaySafeInsets.
        ScreenUtils.setCutoutLayoutMode(getWindow(), this);

        // The order matters. initResource fills the view fields that initData and initActionBar
        // use. initViewModel comes last, so observers that deliver a value immediately already
        // find their views.
        initResource();
        initData();
        initActionBar();
        initViewModel();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_recognize_activity");
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishRecognizeReceiver, intentFilter);

        // The login LiveData may not hold a value yet. Optional turns null into false, so
        // repairPurchaseOrder only runs when login is already known to be true. mViewModel was
        // assigned by initViewModel just above.
        if (mViewModel != null && Optional.ofNullable(mViewModel.isLogin().getValue()).orElse(false)) {
            mViewModel.repairPurchaseOrder();
        }
        AppUtils.queryPrivateVersion();
    }

    private void initViewModel() {
        // Both ViewModels come from ViewModelProviders.of(this), so they are scoped to this
        // activity and survive configuration changes.
        mRecognizeViewModel = ViewModelProviders.of(this).get(RecognizeViewModel.class);
        mViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);

        // A null FileInfo closes the screen. startRecognize and showRecognizeStarting later read
        // the same LiveData through getValue().
        mRecognizeViewModel.getFileInfo(getIntent()).observe(this, fileInfo -> {
            if (fileInfo == null) {
                finish();
            } else {
                updateFileInfoText(fileInfo);
                if (fileInfo.isFileFromCall()) {
                    isCall = true;
                }
            }
        });

        // A true login value triggers loadRemainTime, whose result returns through the remain-time
        // observers below. False or null closes the screen.
        mRecognizeViewModel.isLogin().observe(this, isLogin -> {
            HwLog.info(TAG, "isLogin = " + isLogin);
            if (null != isLogin && isLogin) {
                mRecognizeViewModel.loadRemainTime();
            } else {
                ActivityUtils.finishActivity(this);
            }
        });

        // Errors and plain messages share showMessage, which only logs them.
        mRecognizeViewModel.getError().observe(this, this::showMessage);
        mRecognizeViewModel.getRemainTime().observe(this, this::showRemainTime);
        mRecognizeViewModel.getRemainTimeLoading().observe(this, this::showRemainTimeState);
        mRecognizeViewModel.isRemainTimeEnough().observe(this, this::showRemainTimeEnough);
        mRecognizeViewModel.getMessage().observe(this, this::showMessage);
        mRecognizeViewModel.getDialogLivedata().observe(this, this::processDialogEvent);
        // A null domain name is skipped. Otherwise the label and its accessibility description
        // both update, for example when setDomainType runs in clickDomain.
        mRecognizeViewModel.getCurrentDomainName().observe(this, domainName -> {
            if (domainName == null) {
                return;
            }
            mTvProfessionalField.setText(domainName);
            mTvProfessionalField.setContentDescription(getString(R.string.selected_field, domainName));
        });
        mRecognizeViewModel.getRecognizeEvent().observe(this, this::showRecognize);
        mRecognizeViewModel.getRecognizeStarting().observe(this, this::showRecognizeStarting);
        mRecognizeViewModel.getSupportSpeechData().observe(this, this::handleLocaleChange);
        mRecognizeViewModel.getProducts().observe(this, this::showProducts);
        mRecognizeViewModel.getBanner().observe(this, this::loadBanner);
        // The getBanner observer is registered on the line above before this request, so the
        // result reaches loadBanner.
        mRecognizeViewModel.loadBanner(1);

        //Universal language for default
        mRecognizeViewModel.setDomainType(0);
    }

    /**
     * Caches every view used later. The start button gets its click listener here, while the other
     * listeners are attached in initData.
     */
    private void initResource() {
        mTvFileName = findViewById(R.id.file_name);
        mIvRecognizeLineTop = findViewById(R.id.recognize_line_top);
        mIvRecognizeLineCenter = findViewById(R.id.recognize_line_center);
        mIvRecognizeLineBottom = findViewById(R.id.recognize_line_bottom);
        mLayoutFileName = findViewById(R.id.file_name_container);
        mLayoutDuration = findViewById(R.id.file_duration_container);
        mLayoutEstimate = findViewById(R.id.estimate_container);
        mLayoutRemainTime = findViewById(R.id.remain_time_container);
        mTvProfessionalField = findViewById(R.id.domain);
        mTvFileDuration = findViewById(R.id.file_duration);
        mTvRemainTime = findViewById(R.id.remain_time);
        mTvRemainTimeDescription = findViewById(R.id.remain_time_description);
        mPbRemainTimeLoading = findViewById(R.id.remain_time_loading);
        mPbRecognizeStarting = findViewById(R.id.recognize_starting);
        mBnRecognizeStart = findViewById(R.id.recognize_start);
        mBnRecognizeStart.setOnClickListener(this);
        mRecognizeLayout = findViewById(R.id.recognize_view);
        mEstimateTime = findViewById(R.id.time_estimate);
        mCardViewName = findViewById(R.id.cardName);
        mCardViewTime = findViewById(R.id.cardTime);
        mSuspendedView = findViewById(R.id.suspended_view);
        mIvClose = findViewById(R.id.iv_close);
        mSuspendedImage = findViewById(R.id.suspended_image);
        mProductDes = findViewById(R.id.product_des_text);
        mProductAudio = findViewById(R.id.product_audio_text);
        mProductTransfer = findViewById(R.id.product_transfer_text);

        initDomainResource();
    }

    /**
     * Looks up the seven domain tiles, with their top, center and bottom parts, plus the product
     * list and its description block.
     */
    private void initDomainResource() {
        mDomainUniversalLayout = findViewById(R.id.domain_universal_layout);
        mDomainJudicatureLayout = findViewById(R.id.domain_judicature_layout);
        mDomainFinanceLayout = findViewById(R.id.domain_finance_layout);
        mDomainTechnologyLayout = findViewById(R.id.domain_technology_layout);
        mDomainMedicalLayout = findViewById(R.id.domain_medical_layout);
        mDomainEmotionLayout = findViewById(R.id.domain_emotion_layout);
        mDomainNewsLayout = findViewById(R.id.domain_news_layout);

        mTopUniversal = findViewById(R.id.iv_top_universal);
        mTopJudicial = findViewById(R.id.iv_top_judicial);
        mTopFinance = findViewById(R.id.iv_top_finance);
        mTopTechnology = findViewById(R.id.iv_top_technology);
        mTopMedical = findViewById(R.id.iv_top_medical);
        mTopEmotion = findViewById(R.id.iv_top_emotion);
        mTopNews = findViewById(R.id.iv_top_news);

        mCenterUniversal = findViewById(R.id.iv_center_universal);
        mCenterJudicial = findViewById(R.id.iv_center_judicial);
        mCenterFinance = findViewById(R.id.iv_center_finance);
        mCenterTechnology = findViewById(R.id.iv_center_technology);
        mCenterMedical = findViewById(R.id.iv_center_medical);
        mCenterEmotion = findViewById(R.id.iv_center_emotion);
        mCenterNews = findViewById(R.id.iv_center_news);

        mBottomUniversal = findViewById(R.id.tv_bottom_universal);
        mBottomJudicial = findViewById(R.id.tv_bottom_judicial);
        mBottomFinance = findViewById(R.id.tv_bottom_finance);
        mBottomTechnology = findViewById(R.id.tv_bottom_technology);
        mBottomMedical = findViewById(R.id.tv_bottom_medical);
        mBottomEmotion = findViewById(R.id.tv_bottom_emotion);
        mBottomNews = findViewById(R.id.tv_bottom_news);

        mProductList = findViewById(R.id.product_list);
        mRecognizeDes = findViewById(R.id.ll_recognize_des);
    }

    /**
     * Wires listeners and fills static texts, then sizes views for large-font mode and builds the
     * horizontal product list. It also marks the universal tile as selected by default.
     */
    private void initData() {
        mCardViewName.setClickAnimationEnable(false);
        mCardViewTime.setClickAnimationEnable(false);

        mDomainUniversalLayout.setOnClickListener(this);
        mDomainJudicatureLayout.setOnClickListener(this);
        mDomainFinanceLayout.setOnClickListener(this);
        mDomainTechnologyLayout.setOnClickListener(this);
        mDomainMedicalLayout.setOnClickListener(this);
        mDomainEmotionLayout.setOnClickListener(this);
        mDomainNewsLayout.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mSuspendedImage.setOnClickListener(this);

        TextView hintLine1 = findViewById(R.id.tv_recognize_hint_line_1);
        TextView hintLine2 = findViewById(R.id.tv_recognize_hint_line_2);
        TextView hintLine3 = findViewById(R.id.tv_recognize_hint_line_3);
        TextView hintLine4 = findViewById(R.id.tv_recognize_hint_line_4);

        // Each hint line receives its own position number (1 to 4) as the format argument of its
        // string resource.
        hintLine1.setText(AppUtils.getApp().getString(R.string.recognize_hint_line_1, 1));

        hintLine2.setText(AppUtils.getApp().getString(R.string.recognize_hint_line_2, 2));

        hintLine3.setText(AppUtils.getApp().getString(R.string.recognize_hint_line_3, 3));

        hintLine4.setText(AppUtils.getApp().getString(R.string.recognize_hint_line_4, 4));

        boolean isNeedSuitableForAging = AdaptAgingUtils.isNeedSuitableForAging(this);
        adaptAging(isNeedSuitableForAging);

        mProductList.setLayoutManager(new LinearLayoutManager(this,
            LinearLayoutManager.HORIZONTAL, false));
        mProductList.addItemDecoration(new HorizontalItemDecoration());
        // The adapter gets the card background color and this activity as its click listener, so
        // taps on a card reach onItemClick. The large-font mode picks the large-font adapter.
        int cardBgColor = getColor(R.color.recognize_product_bg);
        if (AdaptAgingUtils.isNeedSuitableForAging(this)) {
            mRecognizeProductAdapter = new HorizontalRecognizeLargeFontAdapter(cardBgColor, this);
        } else {
            mRecognizeProductAdapter = new HorizontalRecognizeAdapter(cardBgColor, this);
        }
        mProductList.setAdapter(mRecognizeProductAdapter);

        // These three texts are fixed numbers inserted into resource templates. The last one uses
        // Locale.ROOT with a literal "95%" argument.
        mProductDes.setText(AppUtils.getApp().getString(R.string.product_des_one, 6));
        mProductAudio.setText(AppUtils.getApp().getString(R.string.product_des_two, 4));
        mProductTransfer.setText(String.format(Locale.ROOT, AppUtils.getString(R.string.product_des_four), 95 + "%"));

        initListener();
        if (AdaptAgingUtils.isNeedSuitableForAging(this)) {
            // COMPLEX_UNIT_PX sets raw pixels, so these labels are not scaled by screen density or
            // the user's font scale.
            mBottomUniversal.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
            mBottomJudicial.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
            mBottomFinance.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
            mBottomTechnology.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
            mBottomMedical.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
            mBottomEmotion.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
            mBottomNews.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
        }
        // Matches the setDomainType(0) default that initViewModel applies, so the highlighted tile
        // and the view model agree.
        mDomainUniversalLayout.setSelected(true);
    }

    /**
     * When scrolling settles at idle, visibility percentages are recomputed for the products
     * currently on screen. Non-idle states return early, so mid-scroll frames produce nothing. The
     * instanceof check guards the cast, and mPreferentialProducts may still be null before
     * products load.
     */
    private void initListener() {
        mProductList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                mProductsList.clear();
                if (mProductList.getLayoutManager() instanceof LinearLayoutManager) {
                    AppUtils.calculateItemVisiblePercent(recyclerView,
                            (LinearLayoutManager) mProductList.getLayoutManager(), mPreferentialProducts, mProductsList, false);
                }
            }
        });
    }

    /**
     * Installs the toolbar as the action bar with a title and up arrow, and matches the status bar
     * to the toolbar color. It also sets the navigation bar color and, on ink-screen devices,
     * swaps colors and backgrounds to black and white drawables.
     */
    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        setActionBar(mHwToolbar);
        Drawable background = mHwToolbar.getBackground();
        // Only a ColorDrawable exposes one color to copy. Any other background, including null,
        // leaves the status bar unchanged and takes the logging branch.
        if (background instanceof ColorDrawable) {
            // set status bar same with ActionBar
            int colorForStatus = ((ColorDrawable) background).getColor();
            getWindow().setStatusBarColor(colorForStatus);
        } else {
            HwLog.error(TAG, "mHwToolbar.getBackground == null");
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which treats it
            // as back.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.dictation_conversion_switch);
        }
        getWindow().setNavigationBarColor(getColor(R.color.emui_color_subbg));
        // Adapte to Ink Screen
        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.makeTextInSubLayoutBlack(mRecognizeLayout);
            InkDeviceUtils.setViewBackgroundWhite(mRecognizeLayout);
            InkDeviceUtils.setViewBackgroundWhite(mHwToolbar);
            InkDeviceUtils.setViewBackgroundResource(mCardViewName, R.drawable.account_card_view_ink_bg);
            InkDeviceUtils.setViewBackgroundResource(mCardViewTime, R.drawable.account_card_view_ink_bg);
            InkDeviceUtils.setViewBackgroundBlack(mIvRecognizeLineTop);
            InkDeviceUtils.setViewBackgroundBlack(mIvRecognizeLineCenter);
            InkDeviceUtils.setViewBackgroundBlack(mIvRecognizeLineBottom);
            InkDeviceUtils.setViewBackgroundResource(mBnRecognizeStart, R.drawable.account_button_ink_bg);
        }
    }

    /**
     * Observer for getProducts, which showRemainTimeEnough triggers with loadProducts. The chosen
     * list is stored in the field so the scroll listener measures the same list the adapter shows.
     */
    private void showProducts(Map<Integer, List<ProductInfo>> products) {
        // 2 is the key of the preferential products
        mPreferentialProducts = products == null ? null : products.get(2);
        // With no map (cleared at sign-out) or no key 2 in it, the adapter receives null.
        mRecognizeProductAdapter.setData(mPreferentialProducts);
    }

    /**
     * Unregisters the finish receiver and dismisses any dialog still showing, so no dialog window
     * outlives the activity. A dialog that is not showing keeps its reference.
     */
    @Override
    protected void onDestroy() {
        HwLog.info(TAG, "onDestroy");
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishRecognizeReceiver);

        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            mNetworkDialog.dismiss();
            mNetworkDialog = null;
        }

        if (mShowRecognizeDialog != null && mShowRecognizeDialog.isShowing()) {
            mShowRecognizeDialog.dismiss();
            mShowRecognizeDialog = null;
        }
    }

    /**
     * Only reapplies orientation through ActivityUtils; this method does no relayout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ActivityUtils.applyOrientation(this);
    }

    /**
     * Sets the start button width from HwColumnSystem and adjusts padding on the four info rows.
     * Large-font mode uses the maximum column width and dynamic card padding. Otherwise it uses
     * the suggested width and zero vertical padding.
     */
    private void adaptAging(boolean isNeedSuitableForAging) {
        ArrayList<View> cardViews = new ArrayList<>();
        cardViews.add(mLayoutFileName);
        cardViews.add(mLayoutDuration);
        cardViews.add(mLayoutEstimate);
        cardViews.add(mLayoutRemainTime);
        HwColumnSystem hwColumnSystem = new HwColumnSystem(this, 1);

        if (isNeedSuitableForAging) {
            mBnRecognizeStart.setWidth(hwColumnSystem.getMaxColumnWidth());
            // Give the Cards's padding as margin's value
            AdaptAgingUtils.setCardDynamicPaddingForAging(this, cardViews);
        } else {
            mBnRecognizeStart.setWidth(hwColumnSystem.getSuggestWidth());
            AdaptAgingUtils.setViewsPaddingVertical(cardViews, 0);
        }
    }

    /**
     * Rebuilds the field's accessibility description from the label's current text. The area check
     * runs on every resume, so the screen closes as soon as PreferenceUtil.isChinaArea() reports
     * false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mTvProfessionalField != null) {
            mTvProfessionalField.setContentDescription(getString(R.string.selected_field, mTvProfessionalField.getText()));
        }

        if (!PreferenceUtil.isChinaArea()) {
            ActivityUtils.finishActivity(RecognizeActivity.this);
        }
    }

    /**
     * When the screen returns to the foreground and remaining time is now known to be enough, the
     * recharge dialog from showRecognize is dismissed. A null or false value leaves the dialog as
     * it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (mRecognizeViewModel == null) {
            return;
        }
        Boolean isRemainTimeEnough = mRecognizeViewModel.isRemainTimeEnough().getValue();
        if (isRemainTimeEnough == null) {
            return;
        }

        HwLog.info(TAG, "isRemainTimeEnough = " + isRemainTimeEnough);
        if (!isRemainTimeEnough) {
            return;
        }

        if (mShowRecognizeDialog != null && mShowRecognizeDialog.isShowing()) {
            mShowRecognizeDialog.dismiss();
            mShowRecognizeDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is mapped to back, but the call still falls through to super and returns its
        // result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both cutout callbacks pad the same root layout. displaySafeInsets passes its left and right
     * insets in the height and width positions.
     */
    @Override
    public void setCutout(int cutoutHeight, int cutoutWidth) {
        ScreenUtils.setViewsCutout(cutoutHeight, cutoutWidth, mRecognizeLayout);
    }

    @Override
    public void displaySafeInsets(int leftInset, int rightInset) {
        ScreenUtils.setViewsCutout(leftInset, rightInset, mRecognizeLayout);
    }

    /**
     * Each domain branch calls clickDomain before setting its selected center icon. clickDomain
     * resets every center icon to the unselected drawable, so the reverse order would lose the
     * highlight. Domain types run 0 (universal) to 6 (news).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.domain_universal_layout:
                clickDomain(mDomainUniversalLayout, mTopUniversal, mBottomUniversal, 0);
                mCenterUniversal.setBackground(getDrawable(R.drawable.ic_recorder_universal_selected));
                break;
            case R.id.domain_judicature_layout:
                clickDomain(mDomainJudicatureLayout, mTopJudicial, mBottomJudicial, 1);
                mCenterJudicial.setBackgroundResource(R.drawable.ic_recorder_judicial_selected);
                break;
            case R.id.domain_finance_layout:
                clickDomain(mDomainFinanceLayout, mTopFinance, mBottomFinance, 2);
                mCenterFinance.setBackgroundResource(R.drawable.ic_recorder_finance_selected);
                break;
            case R.id.domain_technology_layout:
                clickDomain(mDomainTechnologyLayout, mTopTechnology, mBottomTechnology, 3);
                mCenterTechnology.setBackgroundResource(R.drawable.ic_recorder_technology_selected);
                break;
            case R.id.domain_medical_layout:
                clickDomain(mDomainMedicalLayout, mTopMedical, mBottomMedical, 4);
                mCenterMedical.setBackgroundResource(R.drawable.ic_recorder_medical_selected);
                break;
            case R.id.domain_emotion_layout:
                clickDomain(mDomainEmotionLayout, mTopEmotion, mBottomEmotion, 5);
                mCenterEmotion.setBackgroundResource(R.drawable.ic_recorder_emotion_selected);
                break;
            case R.id.domain_news_layout:
                clickDomain(mDomainNewsLayout, mTopNews, mBottomNews, 6);
                mCenterNews.setBackgroundResource(R.drawable.ic_recorder_news_selected);
                break;
            case R.id.recognize_start:
                startRecognize();
                break;
            case R.id.iv_close:
                // Hides the banner for this activity instance only; nothing records the dismissal.
                mSuspendedView.setVisibility(View.GONE);
                break;
            case R.id.suspended_image:
                intoIncentiveActivity();
                break;
            default:
                HwLog.info(TAG, "default");
                break;
        }
    }

    /**
     * Does nothing until the view model, file info and remaining-time flag all exist. Analytics
     * are sent before the network checks, so a click counts even when offline. Without a
     * connection it shows a no-network dialog. On a non-WLAN connection it asks for confirmation
     * through createMobile. On WLAN it starts recognition directly.
     */
    private void startRecognize() {
        if (mRecognizeViewModel == null) {
            return;
        }
        FileInfo fileInfo = mRecognizeViewModel.getFileInfo(getIntent()).getValue();
        if (fileInfo == null) {
            return;
        }
        Boolean isRemainTimeEnough = mRecognizeViewModel.isRemainTimeEnough().getValue();
        if (isRemainTimeEnough == null) {
            return;
        }
        // The booleans become 0/1 for reporting. For example, a call recording with enough time
        // reports (1, 1), and a normal recording with too little time reports (0, 0).
        int isFileFromCall = fileInfo.isFileFromCall() ? 1 : 0;
        int isRemainTimeSufficient = isRemainTimeEnough ? 1 : 0;
        HiAnalyticsReporter.reportStartTranslate(isFileFromCall, isRemainTimeSufficient);
        HiAnalyticsReporter.reportRecognizeClicked();
        // Sends the strings stored by updateFileInfoText and showRemainTime, which are still empty
        // if those callbacks have not run.
        HiAnalyticsReporter.reportRecognizeMessage(mAudioDuration, mSubmitTime, mAvailableDuration);
        if (!NetworkState.isConnected()) {
            mNetworkDialog = NetWorkConnectHelper.createNoNetworkDialog(this,
                    R.string.network_not_connected);
            return;
        }

        if (!NetworkState.isWlan()) {
            HiAnalyticsReporter.reportShowNotWifiDialog();
            // Recognition after this confirmation goes through processDialogEvent, which calls
            // startRecognize when the dialog LiveData delivers 0.
            mRecognizeViewModel.createMobile(this, R.string.mobile_network_hint_title,
                    R.string.mobile_network_hint_content);
        } else {
            mRecognizeViewModel.startRecognize(this);
        }
    }

    /**
     * Expands the banner redirect pattern with the app id, the getEmuiVersion value, the device
     * model and the package name. The result is passed to IncentiveActivity under the
     * EXTRA_COMPONENT_NAME key.
     */
    private void intoIncentiveActivity() {
        String url = String.format(Locale.ROOT, suspendedUrl, AppUtils.getAppId(), AppUtils.getEmuiVersion(),
            Build.MODEL, AppUtils.getPackageName());
        Intent intent = new Intent(this, IncentiveActivity.class);
        intent.putExtra(Intent.EXTRA_COMPONENT_NAME, url);
        ActivityUtils.startActivity(this, intent);
    }

    /**
     * Resets all seven tiles first and then highlights one. Highlighting first would be
     * overwritten by the reset. All selected flags are cleared before the chosen one is set, so
     * exactly one tile is selected, and only that tile gets the "selected" accessibility delegate.
     */
    private void clickDomain(RelativeLayout relativeLayout, ImageView top,
                             TextView bottom, int domainType) {
        clearAllCheckStatus();
        clearAllSelectStatus();

        relativeLayout.setBackground(getDrawable(R.drawable.shape_button_border_blue));
        top.setBackground(getDrawable(R.drawable.ic_checkbox_on_selected));
        bottom.setTextColor(getColor(R.color.recognize_blue));
        mRecognizeViewModel.setDomainType(domainType);
        mDomainUniversalLayout.setSelected(false);
        mDomainJudicatureLayout.setSelected(false);
        mDomainFinanceLayout.setSelected(false);
        mDomainTechnologyLayout.setSelected(false);
        mDomainMedicalLayout.setSelected(false);
        mDomainEmotionLayout.setSelected(false);
        mDomainNewsLayout.setSelected(false);
        relativeLayout.setSelected(true);
        relativeLayout.setAccessibilityDelegate(AppUtils.selectedAnnounce(true));
    }

    /**
     * Gives every tile the "not selected" accessibility announcement. clickDomain then restores it
     * for the chosen tile.
     */
    private void clearAllSelectStatus() {
        mDomainUniversalLayout.setAccessibilityDelegate(AppUtils.selectedAnnounce(false));
        mDomainJudicatureLayout.setAccessibilityDelegate(AppUtils.selectedAnnounce(false));
        mDomainFinanceLayout.setAccessibilityDelegate(AppUtils.selectedAnnounce(false));
        mDomainTechnologyLayout.setAccessibilityDelegate(AppUtils.selectedAnnounce(false));
        mDomainMedicalLayout.setAccessibilityDelegate(AppUtils.selectedAnnounce(false));
        mDomainEmotionLayout.setAccessibilityDelegate(AppUtils.selectedAnnounce(false));
        mDomainNewsLayout.setAccessibilityDelegate(AppUtils.selectedAnnounce(false));
    }

    /**
     * Restores every tile's border, top check icon, center icon and label color to the unselected
     * look. The callers then re-style the chosen tile.
     */
    private void clearAllCheckStatus() {
        mDomainUniversalLayout.setBackground(getDrawable(R.drawable.shape_button_border_black));
        mTopUniversal.setBackground(getDrawable(R.drawable.ic_checkbox_on));
        mCenterUniversal.setBackground(getDrawable(R.drawable.ic_recorder_universal));
        mBottomUniversal.setTextColor(getColor(R.color.recognize_domain_bg));

        mDomainJudicatureLayout.setBackgroundResource(R.drawable.shape_button_border_black);
        mTopJudicial.setBackgroundResource(R.drawable.ic_checkbox_on);
        mCenterJudicial.setBackgroundResource(R.drawable.ic_recorder_judicial);
        mBottomJudicial.setTextColor(getColor(R.color.recognize_domain_bg));

        mDomainFinanceLayout.setBackgroundResource(R.drawable.shape_button_border_black);
        mTopFinance.setBackgroundResource(R.drawable.ic_checkbox_on);
        mCenterFinance.setBackgroundResource(R.drawable.ic_recorder_finance);
        mBottomFinance.setTextColor(getColor(R.color.recognize_domain_bg));

        mDomainTechnologyLayout.setBackgroundResource(R.drawable.shape_button_border_black);
        mTopTechnology.setBackgroundResource(R.drawable.ic_checkbox_on);
        mCenterTechnology.setBackgroundResource(R.drawable.ic_recorder_technology);
        mBottomTechnology.setTextColor(getColor(R.color.recognize_domain_bg));

        mDomainMedicalLayout.setBackgroundResource(R.drawable.shape_button_border_black);
        mTopMedical.setBackgroundResource(R.drawable.ic_checkbox_on);
        mCenterMedical.setBackgroundResource(R.drawable.ic_recorder_medical);
        mBottomMedical.setTextColor(getColor(R.color.recognize_domain_bg));

        mDomainEmotionLayout.setBackgroundResource(R.drawable.shape_button_border_black);
        mTopEmotion.setBackgroundResource(R.drawable.ic_checkbox_on);
        mCenterEmotion.setBackgroundResource(R.drawable.ic_recorder_emotion);
        mBottomEmotion.setTextColor(getColor(R.color.recognize_domain_bg));

        mDomainNewsLayout.setBackgroundResource(R.drawable.shape_button_border_black);
        mTopNews.setBackgroundResource(R.drawable.ic_checkbox_on);
        mCenterNews.setBackgroundResource(R.drawable.ic_recorder_news);
        mBottomNews.setTextColor(getColor(R.color.recognize_domain_bg));
    }

    /**
     * Fills the name, duration and estimate labels from FileInfo. It also keeps the formatted
     * duration and estimate for the analytics reports in startRecognize and showRemainTime.
     */
    private void updateFileInfoText(FileInfo fileInfo) {
        HwLog.info(TAG, "updateFileInfoText");
        mAudioDuration = TimeUtils.formatCountTime(fileInfo.getDuration());
        mSubmitTime = TimeUtils.estimateTime(fileInfo.getDuration());
        mTvFileName.setText(fileInfo.getShowName());
        mTvFileDuration.setText(TimeUtils.formatCountTime(fileInfo.getDuration()));
        mEstimateTime.setText(TimeUtils.estimateTime(fileInfo.getDuration()));
    }

    /**
     * The value is taken as seconds and converted to milliseconds before formatting. For example,
     * 90 becomes 90000 ms, and null becomes 0. The first call also sends the one-time analytics
     * report.
     */
    private void showRemainTime(Long remainTime) {
        HwLog.info(TAG, "showRemainTime. remainTime = " + remainTime);
        long duration = remainTime == null ? 0 : TimeUnit.SECONDS.toMillis(remainTime);
        mTvRemainTime.setText(TimeUtils.formatCountTime(duration));
        mAvailableDuration = TimeUtils.formatCountTime(duration);
        if (isFirstShow) {
            isFirstShow = false;
            HiAnalyticsReporter.reportRecognizeMessage(mAudioDuration, mSubmitTime, mAvailableDuration);
        }
    }

    /**
     * Three states: null means loading (spinner replaces the time), true shows the time, and false
     * shows an error text in the time slot and hides the description.
     */
    private void showRemainTimeState(Boolean isSuccess) {
        HwLog.info(TAG, "showRemainTimeState. isSuccess = " + isSuccess);
        if (isSuccess == null) {
            mPbRemainTimeLoading.setVisibility(View.VISIBLE);
            mTvRemainTime.setVisibility(View.GONE);
        } else if (isSuccess) {
            mPbRemainTimeLoading.setVisibility(View.GONE);
            mTvRemainTime.setVisibility(View.VISIBLE);
        } else {
            mPbRemainTimeLoading.setVisibility(View.GONE);
            mTvRemainTime.setVisibility(View.VISIBLE);
            mTvRemainTimeDescription.setVisibility(View.GONE);
            mTvRemainTime.setText(R.string.unknown_error);
        }
    }

    /**
     * Null counts as not enough. That case loads products, shows the product list and description,
     * colors the time red and reports the shortage. Enough time hides all of these. The ink-screen
     * override runs after either branch, so it always wins on those devices.
     */
    private void showRemainTimeEnough(Boolean isEnough) {
        HwLog.info(TAG, "showRemainTimeEnough. isEnough = " + isEnough);
        if (isEnough == null || !isEnough) {
            mRecognizeViewModel.loadProducts();
            mProductList.setVisibility(View.VISIBLE);
            mRecognizeDes.setVisibility(View.VISIBLE);
            mTvRemainTimeDescription.setVisibility(View.VISIBLE);
            mTvRemainTime.setTextColor(getColor(R.color.emui_functional_red));
            mTvRemainTimeDescription.setText(R.string.duration_insufficient);
            mTvRemainTimeDescription.setTextColor(getColor(R.color.emui_functional_red));
            HiAnalyticsReporter.reportRecognizeMessage(mAudioDuration, mSubmitTime, mTvRemainTimeDescription.getText().toString());
        } else {
            mTvRemainTime.setTextColor(getColor(R.color.emui_color_text_secondary));
            mTvRemainTimeDescription.setVisibility(View.GONE);
            mProductList.setVisibility(View.GONE);
            mRecognizeDes.setVisibility(View.GONE);
        }
        if (InkDeviceUtils.isInkScreenDevice()) {
            mTvRemainTime.setTextColor(InkDeviceUtils.COLOR_BLACK_FOR_INK);
        }
    }

    /**
     * The two shortage reports are sent on every event, even when the dialog is already showing
     * and the method returns early. Both dialog buttons only report and dismiss. The event object
     * itself is not read.
     */
    private void showRecognize(Event<Object> event) {
        HwLog.info(TAG, "showRecognize");
        HiAnalyticsReporter.reportTimeInsufficient();
        HiAnalyticsReporter.reportDurationInsufficient();
        if (mShowRecognizeDialog != null && mShowRecognizeDialog.isShowing()) {
            return;
        }

        mShowRecognizeDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_to_charge_message)
                .setNegativeButton(android.R.string.cancel, (dialog, item) -> {
                    HiAnalyticsReporter.reportClickCancel();
                    dialog.dismiss();
                })
            .setPositiveButton(R.string.dialog_to_charge, (dialog, item) -> {
                HiAnalyticsReporter.reportRecordToBuy();
                HiAnalyticsReporter.reportClickCharge();
                dialog.dismiss();
            })

            .show();

    }

    /**
     * Null means the request is in flight (spinner replaces the button), and false restores the
     * button. On true, if the intent extra "open_record_or_not" is set, the file path is broadcast
     * under a call or normal action and the activity stays open; otherwise the activity finishes.
     */
    private void showRecognizeStarting(Boolean isSuccess) {
        HwLog.info(TAG, "showRemainTimeState. isSuccess = " + isSuccess);
        if (isSuccess == null) {
            mPbRecognizeStarting.setVisibility(View.VISIBLE);
            mBnRecognizeStart.setVisibility(View.GONE);
        } else if (isSuccess) {
            mPbRecognizeStarting.setVisibility(View.GONE);
            mBnRecognizeStart.setVisibility(View.VISIBLE);
            if (IntentUtils.getExtraBoolean(getIntent(), "open_record_or_not", false)) {
                FileInfo fileInfo = mRecognizeViewModel.getFileInfo(getIntent()).getValue();
                Intent intent = new Intent();
                if (isCall) {
                    intent.setAction("open_call_record");
                } else {
                    intent.setAction("open_normal_record");
                }
                intent.putExtra("filePath", fileInfo.getFilePath());
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                ActivityUtils.finishActivity(this);
            }
        } else {
            mPbRecognizeStarting.setVisibility(View.GONE);
            mBnRecognizeStart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only logs; null messages are skipped.
     */
    private void showMessage(String message) {
        if (message == null) {
            return;
        }
        HwLog.info(TAG, "showMessage. message = " + message);
    }

    /**
     * Only code 0 acts, starting recognition; every other code is ignored.
     */
    private void processDialogEvent(int eventCode) {
        switch (eventCode) {
            case 0:
                mRecognizeViewModel.startRecognize(this);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the screen when speech is reported unsupported. The isFinishing check skips calling
     * finish again while the activity is already closing.
     */
    private void handleLocaleChange(boolean isSupportSpeech) {
        HwLog.info(TAG, "isSupportSpeech:" + isSupportSpeech);
        if (!isSupportSpeech && !isFinishing()) {
            finish();
        }
    }

    /**
     * Requires a connection. Without one it shows a no-network dialog and nothing is reported or
     * paid. Otherwise it reports the product name, id and list position before handing the product
     * to AccountViewModel.pay.
     */
    @Override
    public void onItemClick(ProductInfo productInfo, int position) {
        if (!NetworkState.isConnected()) {
            mNetworkDialog = NetWorkConnectHelper.createNoNetworkDialog(RecognizeActivity.this,
                    R.string.speech_need_network_tip);
            return;
        }

        HiAnalyticsReporter.reportRecognizeProduct(productInfo.getProductName(), productInfo.getProductId(), position);
        mViewModel.pay(productInfo, true, RecognizeActivity.this);
    }

    /**
     * A null list or an empty list hides the banner. Otherwise only the first entry is used: its
     * redirect address is stored for intoIncentiveActivity and its image is loaded into the banner
     * view.
     */
    private void loadBanner(BannerList banners) {
        if (banners == null) {
            mSuspendedView.setVisibility(View.GONE);
            return;
        }
        List<BannerInfo> bannerInfos = banners.getBannerList();
        if (bannerInfos.isEmpty()) {
            mSuspendedView.setVisibility(View.GONE);
            return;
        }
        mSuspendedView.setVisibility(View.VISIBLE);
        suspendedUrl = bannerInfos.get(0).getRedirectUrl();
        String url = bannerInfos.get(0).getUrl();
        NetHelper.getInstance().loadImage(this, url, mSuspendedImage, 0, 0);
    }
}
