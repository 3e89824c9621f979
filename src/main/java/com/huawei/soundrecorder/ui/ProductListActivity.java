package com.huawei.soundrecorder.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.hms.support.api.client.Status;
import com.huawei.secure.android.common.encrypt.hash.SHA;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.common.NetWorkConnectHelper;
import com.huawei.soundrecorder.model.bean.Account;
import com.huawei.soundrecorder.model.bean.Privacy;
import com.huawei.soundrecorder.model.bean.PrivacyQueryResponse;
import com.huawei.soundrecorder.model.bean.ProductInfo;
import com.huawei.soundrecorder.model.hms.common.StrUtils;
import com.huawei.soundrecorder.model.hms.pay.PayApi;
import com.huawei.soundrecorder.privacy.PrivacyRepo;
import com.huawei.soundrecorder.privacy.RemotePrivacyHelper;
import com.huawei.soundrecorder.ui.adapter.GridItemDecoration;
import com.huawei.soundrecorder.ui.adapter.GridProductListAdapter;
import com.huawei.soundrecorder.ui.adapter.GridProductListLargeFontAdapter;
import com.huawei.soundrecorder.ui.adapter.OnItemClickProductListener;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.IntentUtils;
import com.huawei.soundrecorder.util.PrivacyUtils;
import com.huawei.soundrecorder.viewmodel.AccountViewModel;
import com.huawei.soundrecorder.viewmodel.NetworkState;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import huawei.android.widget.HwToolbar;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ProductListActivity extends FragmentActivity
        implements ScreenUtils.CutoutLayoutListener, OnItemClickProductListener<ProductInfo> {
    private static final String TAG = "ProductListActivity";
    private AlertDialog mCopyrightDialog;
    private AlertDialog mNetworkDialog;
    /**
     * Comes from the is_pending_signed extra; it enables the login path in onCreate and is cleared
     * once agreement is recorded in handleLocalPrivacyValid.
     */
    private boolean mIsPendingAgreed;
    private LinearLayout mLinearLayoutContent;
    private HwToolbar mHwToolbar;
    private HwRecyclerView mRecyclerView;
    private HwScrollbarView mScrollbarView;
    private GridProductListAdapter mAdapter;
    private AccountViewModel mViewModel;
    /**
     * Price type from the intent: 2 gives the preferential title and 3 the original one, while any
     * other value finishes the activity.
     */
    private int mType;
    private boolean mIsFromRecognizeActivity;
    private boolean mIsOpenByDeepLink;
    /**
     * Target group sent to loadProducts; it falls back to "default" when the extra is absent.
     */
    private String mTargetGroup;

    /**
     * Start product list activity
     *
     * @param context    context
     * @param ptype      productType
     * @param isFromRec  isFromRecognizeActvity
     * @param targetGroup  targetGroup
     */
    public static void start(Context context, int ptype, boolean isFromRec, String targetGroup) {
        Intent intent = new Intent();

        // Components are named by string: type 2 opens the special-offers screen, and every other
        // value opens the original-price one, with the type also passed as an extra.
        if (ptype == 2) {
            intent.setComponent(new ComponentName(context, "com.huawei.soundrecorder.ui.SpecialOffersActivity"));
        } else {
            intent.setComponent(new ComponentName(context, "com.huawei.soundrecorder.ui.OriginalPriceActivity"));
        }

        intent.putExtra("price_type", ptype);
        // Only put when true; initIntent defaults a missing extra to false.
        if (isFromRec) {
            intent.putExtra("from_recognize_activity", true);
        }
        intent.putExtra("targetGroup", targetGroup);
        ActivityUtils.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        ScreenUtils.setCutoutLayoutMode(getWindow(), this);
        initIntent(getIntent());
        initActionBar();

        mLinearLayoutContent = findViewById(R.id.ll_content);
        mRecyclerView = findViewById(R.id.list);
        mScrollbarView = findViewById(R.id.scrollbar);

        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.setViewBackgroundWhite(mLinearLayoutContent);
            InkDeviceUtils.setViewBackgroundWhite(mRecyclerView);
            InkDeviceUtils.setViewBackgroundWhite(mHwToolbar);
        }

        int spanCount = getSpanCount();
        // Large-font aging mode halves the columns with integer division, so 5 becomes 2 and both
        // 3 and 2 become 1.
        if (AdaptAgingUtils.isNeedSuitableForAging(this)) {
            spanCount = spanCount / 2;
        }
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        // The decoration gets the same span count so its spacing matches the layout's columns.
        mRecyclerView.addItemDecoration(new GridItemDecoration(spanCount));

        mViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
        mViewModel.getSupportSpeechData().observe(this, this::handleLocaleChange);

        // The cached list may be empty at this point; the deep-link path below fetches it and
        // refreshes the adapter.
        List<ProductInfo> list = mViewModel.getProductsByType(mType);
        if (AdaptAgingUtils.isNeedSuitableForAging(this)) {
            mAdapter = new GridProductListLargeFontAdapter(list, getColor(R.color.emui_card_bg), this);
        } else {
            mAdapter = new GridProductListAdapter(list, getColor(R.color.emui_card_bg), this);
        }
        mRecyclerView.setAdapter(mAdapter);

        if (mScrollbarView != null) {
            HwScrollbarHelper.bindRecyclerView(mRecyclerView, mScrollbarView);
        }

        // The pay status is cleared before products are loaded.
        if (mIsOpenByDeepLink) {
            checkPayStatus();
            loadProducts();
        }

        if (mIsPendingAgreed) {
            login();
            // Account changes are observed only after login() has registered its own observer.
            mViewModel.getAccountUtilUidChange().observe(this, this::onAccountChanged);
        }

        HiAnalyticsReporter.reportShowMoreProduct();
    }

    private void checkPayStatus() {
        // A leftover waiting-payment status is logged and then reset.
        Status statusForPay = PayApi.INST.getWaitPayStatus();
        if (statusForPay != null) {
            HwLog.info(TAG, "onCreate:statusForPay=" + StrUtils.objDesc(statusForPay));
            PayApi.INST.resetPayStatus();
        }
    }

    private int getSpanCount() {
        int column = new HwColumnSystem(this).getTotalColumnCount();
        // Twelve columns give 5 items per row, eight give 3, and any other count, for example 4,
        // gives 2.
        if (column == 12) {
            return 5;
        } else if (column == 8) {
            return 3;
        }
        return 2;
    }

    private void initIntent(Intent intent) {
        if (intent == null) {
            // With no intent only the origin flag is reset, and mType keeps its default of 0.
            mIsFromRecognizeActivity = false;
            return;
        }
        mIsFromRecognizeActivity = IntentUtils.getExtraBoolean(intent, "from_recognize_activity", false);
        mType = IntentUtils.getExtraInt(intent, "price_type", 0);
        // Only types 2 and 3 are accepted; for others the activity is asked to finish, but the
        // rest of initIntent and onCreate still run.
        if (mType != 2 && mType != 3) {
            ActivityUtils.finishActivity(this);
        }
        mIsOpenByDeepLink = IntentUtils.getExtraBoolean(intent, "OpenByDeepLink", false);
        mIsPendingAgreed = IntentUtils.getExtraBoolean(intent, "is_pending_signed", false);
        mTargetGroup = IntentUtils.getExtraString(intent, "targetGroup").orElse("default");
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        setActionBar(mHwToolbar);
        // The status bar is matched to the toolbar only when its background is a plain color;
        // otherwise the status bar is left unchanged.
        Drawable background = mHwToolbar.getBackground();
        if (background instanceof ColorDrawable) {
            int toolbarBgColorInt = ((ColorDrawable) background).getColor();
            getWindow().setStatusBarColor(toolbarBgColorInt);
        } else {
            HwLog.error(TAG, "mHwToolbar.getBackground == null");
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // This depends on initIntent having already set mType, which onCreate ensures by
            // calling it first.
            if (mType == 2) {
                actionBar.setTitle(R.string.product_preferential);
            } else {
                actionBar.setTitle(R.string.product_original);
            }
        }
        Window window = getWindow();
        window.setNavigationBarColor(getColor(R.color.emui_color_subbg));

    }

    @Override
    protected void onDestroy() {
        HwLog.info(TAG, "onDestroy");
        super.onDestroy();
        // Dialogs still showing are dismissed so they do not outlive the activity window.
        tryDismiss(mCopyrightDialog);
        tryDismiss(mNetworkDialog);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setCutout(int left, int right) {
        ScreenUtils.setViewsCutout(left, right, mHwToolbar);
    }

    @Override
    public void displaySafeInsets(int left, int right) {
        // Unlike setCutout, which pads only the toolbar, safe insets also pad the list and its
        // scrollbar.
        ScreenUtils.setViewsCutout(left, right, mHwToolbar, mRecyclerView, mScrollbarView);
    }

    @Override
    public void onItemClick(ProductInfo item, int position) {
        // Analytics is reported before the network check, so taps made while offline are counted
        // too.
        HiAnalyticsReporter.reportClickProduct(item.getProductName(), position);
        if (!NetworkState.isConnected()) {
            // The dialog is kept so onDestroy can dismiss it; a later offline tap replaces the
            // reference.
            mNetworkDialog = NetWorkConnectHelper.createNoNetworkDialog(this, R.string.speech_need_network_tip);
            return;
        }
        mViewModel.pay(item, mIsFromRecognizeActivity, this);
    }

    /**
     * Driven by getSupportSpeechData: false closes the screen unless it is already finishing, and
     * true only logs.
     */
    private void handleLocaleChange(boolean isSupportSpeech) {
        HwLog.info(TAG, "isSupportSpeech:" + isSupportSpeech);
        if (!isSupportSpeech) {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    private void login() {
        // mViewModel.login() is called on each emission of true; null or false does nothing.
        mViewModel.isLogin().observe(this, isLogin -> {
            HwLog.info(TAG, "isLogin = " + isLogin);
            if (isLogin != null && isLogin) {
                mViewModel.login();
            }
        });
    }

    private void loadProducts() {
        List<ProductInfo> list = mViewModel.getProductsByType(mType);
        // With an empty cache, a load is requested for the target group and the result observed;
        // with a cache hit, the adapter is updated directly.
        if (list == null || list.isEmpty()) {
            mViewModel.loadProducts(mTargetGroup);
            mViewModel.getProducts().observe(this, this::showProducts);
        } else {
            if (mAdapter != null) {
                mAdapter.setData(list);
            }
        }
    }

    /**
     * The map is only checked for null and logged; the list shown is re-read from the view model
     * by mType.
     */
    private void showProducts(Map<Integer, List<ProductInfo>> products) {
        if (products == null) {
            HwLog.warn(TAG, "products == null");
            return;
        }
        HwLog.warn(TAG, "products.size = " + products.size());

        List<ProductInfo> list = mViewModel.getProductsByType(mType);
        if (mAdapter != null) {
            mAdapter.setData(list);
        }
    }

    private void onAccountChanged(Account account) {
        HwLog.info(TAG, "onAccountChanged");
        if (account == null) {
            HwLog.warn(TAG, "onAccountChanged: account is null.");
            return;
        }

        // Local privacy records are keyed by the SHA-256 hash of the account uid.
        Privacy privacy = PrivacyRepo.getPrivacy(SHA.sha256Encrypt(account.getUid())).orElse(null);
        if (PrivacyUtils.isValidate(privacy)) {
            handleLocalPrivacyValid(account, privacy);
        } else {
            handleLocalPrivacyInvalid(account);
        }
    }

    private void handleLocalPrivacyValid(Account account, Privacy privacy) {
        HwLog.info(TAG, "handleLocalPrivacyValid: mIsPendingAgreed = " + mIsPendingAgreed);
        if (mIsPendingAgreed || PrivacyUtils.getStatus(privacy) == 1) {
            mIsPendingAgreed = false;
            setAgreed(account, privacy);
        } else {
            String userId = CopyRightHelper.getInstance().getRelatedUserId();
            CopyRightHelper.getInstance().attachPrivacy(privacy);
            tryDismiss(mCopyrightDialog);

            if (!TextUtils.isEmpty(userId)) {
                mCopyrightDialog = CopyRightHelper.getInstance().createCopyrightDialog(this,
                        result -> onCopyrightDialogClicked(result != null && result));
            } else {
                mIsPendingAgreed = false;
                setAgreed(account, privacy);
            }
        }
    }

    private void handleLocalPrivacyInvalid(Account account) {
        HwLog.info(TAG, "handleLocalPrivacyInvalid: privacy is invalid");
        // The remote answer is turned into a Privacy, saved locally, then handled like a valid
        // local record.
        RemotePrivacyHelper.queryAgreement(account, (PrivacyQueryResponse response) -> {
            Privacy privacy = RemotePrivacyHelper.createPrivacy(account, response);
            PrivacyRepo.savePrivacy(privacy);
            handleLocalPrivacyValid(account, privacy);
        });
    }

    private void onCopyrightDialogClicked(boolean result) {
        HwLog.info(TAG, "onCopyrightDialogClicked: " + result);
        if (result) {
            Account account = Optional.ofNullable(mViewModel.getAccount())
                    .map(LiveData::getValue).orElse(null);
            Privacy privacy = PrivacyRepo.getPrivacy(CopyRightHelper.getInstance().getRelatedUserId()).orElse(null);
            if (account != null && privacy != null) {
                setAgreed(account, privacy);
            }
        } else {
            ActivityUtils.finishActivity(this);
        }
    }

    /**
     * Marks the privacy agreed, saves it, attaches it and sets push as pending. The pending flag
     * is cleared only when the view model reports success, so a false or null result leaves push
     * pending.
     */
    private void setAgreed(Account account, Privacy privacy) {
        PrivacyUtils.setAgreed(privacy);
        PrivacyRepo.savePrivacy(privacy);
        CopyRightHelper.getInstance().attachPrivacy(privacy);
        CopyRightHelper.getInstance().setPendingPush(true);
        mViewModel.agreePrivacy(account, success -> {
            if (success != null && success) {
                CopyRightHelper.getInstance().setPendingPush(false);
            }
        });
    }

    private void tryDismiss(Dialog dialog) {
        // Null-safe, and only dialogs that are still showing are dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
