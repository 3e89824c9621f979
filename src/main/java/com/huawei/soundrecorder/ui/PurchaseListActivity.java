/*
 * Shows the signed-in user's purchase records in a paged list. onCreate inflates the layout and
 * wires the RecyclerView inside the sub-header to a RefreshController, whose load-more callback
 * asks the view model for the next page. PurchaseListViewModel then drives the screen through
 * LiveData: login state starts the first load or finishes the activity, the recharge list feeds
 * the adapter after unfinished records are dropped, the loading state moves the progress bar and
 * the refresh footer, and a loss of speech support closes the screen. It also asks
 * AccountViewModel to resume all orders.
 */
package com.huawei.soundrecorder.ui;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.bean.RechargeInfo;
import com.huawei.soundrecorder.ui.adapter.PurchaseListAdapter;
import com.huawei.soundrecorder.ui.adapter.RefreshController;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.viewmodel.AccountViewModel;
import com.huawei.soundrecorder.viewmodel.PurchaseListViewModel;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.phone.hwsubheader.widget.HwSubHeader;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseListActivity extends FragmentActivity
    implements ScreenUtils.CutoutLayoutListener, RefreshController.OnRefreshListener {
    private static final String TAG = "PurchaseListActivity";

    private ProgressBar mListProgress;
    private HwSubHeader mHwSubHeader;
    private HwScrollbarView mScrollbarView;
    private View mListEmpty;
    private RefreshController mRefreshController;
    private PurchaseListAdapter mAdapter;
    private PurchaseListViewModel mViewModel;
    private AccountViewModel mAccountViewModel;
    private HwToolbar mHwToolbar;
    private ConstraintLayout mConstraintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_list);
        // Registers this activity as the cutout listener, which leads to setCutout and
        // displaySafeInsets calls.
        ScreenUtils.setCutoutLayoutMode(getWindow(), this);
        initResource();
        initActionBar();

        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.setViewBackgroundWhite(mConstraintLayout);
            InkDeviceUtils.setViewBackgroundWhite(mHwToolbar);
        }

        mViewModel = ViewModelProviders.of(this).get(PurchaseListViewModel.class);

        mViewModel.releaseRecharges();
        // Only a true value loads the first page; false or null finishes the activity.
        mViewModel.isLogin().observe(this, isLogin -> {
            HwLog.info(TAG, "isLogin = " + isLogin);
            if (isLogin != null && isLogin) {
                mViewModel.loadFist();
            } else {
                ActivityUtils.finishActivity(this);
            }
        });
        mViewModel.getRecharges().observe(this, this::showList);
        mViewModel.getLoading().observe(this, this::showLoadState);
        mViewModel.getError().observe(this, this::handleError);
        mViewModel.getSupportSpeechData().observe(this, this::handleLocaleChange);

        mAccountViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
        mAccountViewModel.makeAllOrdersResumed();
    }

    private void initResource() {
        mHwSubHeader = findViewById(R.id.list);
        mScrollbarView = findViewById(R.id.scrollbar);
        mListEmpty = findViewById(R.id.list_empty);
        // Runs right after mListEmpty is found, because the offset is applied to that view.
        initEmptyViewHeight();
        mListProgress = findViewById(R.id.list_progress);
        mConstraintLayout = findViewById(R.id.constraintLayout);

        mHwSubHeader.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView recyclerView = mHwSubHeader.findViewById(R.id.hwsubheader_recyclerview);
        // Bottom padding with clipping turned off lets the last row scroll clear of the bottom
        // area while rows still draw inside the padding.
        recyclerView.setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.emui_dimens_default_bottom_fixed));
        recyclerView.setClipToPadding(false);
        mRefreshController = new RefreshController(recyclerView, this);
        mAdapter = new PurchaseListAdapter();
        mHwSubHeader.setAdapter(mAdapter);
        // The scrollbar view is bound only when the layout provides one.
        if (mScrollbarView != null) {
            HwScrollbarHelper.bindRecyclerView(recyclerView, mScrollbarView);
        }
    }

    /**
     * Moves the empty-state view up in portrait only. Example: window 2340, status bar 100 and
     * action bar 160 give diff 2240, visibleHeight 224 by integer division, and upMove 80 + 224 =
     * 304 pixels scrolled up.
     */
    private void initEmptyViewHeight() {
        if (ScreenUtils.isLandscape()) {
            return;
        }
        int windowHeight = ScreenUtils.getFullWindowHeight();
        int statusBarHeight = ScreenUtils.getStatusBarHeight();
        int actionbarHeight = ScreenUtils.getActionBarHeight(this);
        int diff = windowHeight - statusBarHeight;
        int visibleHeight = diff / 10;
        int upMove = (actionbarHeight / 2 + visibleHeight);
        mListEmpty.scrollBy(0, upMove);
    }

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
            actionBar.setTitle(R.string.purchase_list);
        }
        getWindow().setNavigationBarColor(getColor(R.color.emui_color_subbg));
    }

    @Override
    protected void onDestroy() {
        HwLog.info(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After handling home as back, the event still reaches the superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setCutout(int orientation, int densityDpi) {
        ScreenUtils.setViewsCutout(orientation, densityDpi, mHwToolbar);
    }

    @Override
    public void displaySafeInsets(int orientation, int densityDpi) {
        // Safe insets shift the whole content layout, while cutout changes only move the toolbar.
        ScreenUtils.setViewsCutout(orientation, densityDpi, mConstraintLayout);
    }

    @Override
    public void onLoadMore() {
        mViewModel.loadMore();
    }

    /**
     * A null state means loading: only the progress bar shows, and the list or empty view comes
     * back through showList. State 1 ends all loading in the controller, 0 and -1 end the current
     * load-more, and other values only hide the progress bar.
     */
    private void showLoadState(Integer state) {
        if (state == null) {
            mListProgress.setVisibility(View.VISIBLE);
            mListEmpty.setVisibility(View.GONE);
            mHwSubHeader.setVisibility(View.GONE);
            return;
        }

        mListProgress.setVisibility(View.GONE);
        switch (state) {
            case 1:
                mRefreshController.loadAllFinish();
                break;
            case 0:
            case -1:
                mRefreshController.loadMoreFinish();
                break;
            default:
                break;
        }
    }

    private void showList(List<RechargeInfo> rechargeInfos) {
        if (rechargeInfos == null) {
            return;
        }

        // Visibility is decided on the unfiltered list, so a list holding only unfinished records
        // shows the list view with no rows.
        if (rechargeInfos.isEmpty()) {
            mListEmpty.setVisibility(View.VISIBLE);
            mHwSubHeader.setVisibility(View.GONE);
        } else {
            mListEmpty.setVisibility(View.GONE);
            mHwSubHeader.setVisibility(View.VISIBLE);
        }
        List<RechargeInfo> filterededList = filterRechargeInfo(rechargeInfos);
        mAdapter.setData(filterededList);
    }

    /**
     * Drops records whose status is unfinished and keeps the order of the rest; null or empty
     * input yields an empty list.
     */
    private List<RechargeInfo> filterRechargeInfo(List<RechargeInfo> rechargeList) {
        if (rechargeList == null || rechargeList.isEmpty()) {
            return Collections.emptyList();
        }

        List<RechargeInfo> filteredList = new ArrayList<>(rechargeList.size());
        for (RechargeInfo rechargeInfo : rechargeList) {
            if (rechargeInfo.isUnFinishedStatus()) {
                continue;
            }
            filteredList.add(rechargeInfo);
        }

        return filteredList;
    }

    private void handleError(String errorMsg) {
        HwLog.error(TAG, "error: " + errorMsg);
    }

    private void handleLocaleChange(boolean isSupportSpeech) {
        HwLog.info(TAG, "isSupportSpeech:" + isSupportSpeech);
        // The isFinishing check stops repeated emissions from calling finish again.
        if (!isSupportSpeech && !isFinishing()) {
            finish();
        }
    }
}
