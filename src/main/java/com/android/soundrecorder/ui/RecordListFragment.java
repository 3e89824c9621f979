/*
 * Main recordings list screen built on RecordListBaseFragment. It observes the view model's file
 * list and the call-record count from FileListCache. Each update stores a count and re-runs
 * dealWithCloudBackupCard, which decides whether the adapter shows the cloud-backup card.
 * Call-record updates also run showListHead, which toggles the empty tip, the search view and the
 * call-record entrance. The card's visibility is saved across recreation and, once restored, is
 * shown directly without the guide checks. onResume and configuration changes re-apply margins for
 * split-screen layouts, and initEmptyViewLocation shifts the empty-state views by offsets it keeps
 * so the next call can reverse them.
 */
package com.android.soundrecorder.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.common.ActivityStacker;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecordFragmentUtils;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.CloudBackupHelper;
import com.huawei.soundrecorder.util.PermissionUtils;
import com.huawei.uikit.hwoverscrolllayout.widget.HwOverScrollLayout;

import java.util.List;

public class RecordListFragment extends RecordListBaseFragment {

    private static final String TAG = "RecordListFragment";

    /**
     * Set to true whenever this fragment shows or dismisses the card; once true,
     * mayOpenCloudBackupDialog shows the card without consulting the guide check.
     */
    private static final String PREF_CLOUD_BACKUP_CARD_SHOWN = "cloud_backup_card_shown";

    /**
     * Holds whether the card was visible when state was saved; it is read back into isConfigState.
     */
    private static final String BUNDLE_CLOUD_BACKUP_CARD_STATUS =
            "cloud_backup_card_status";
    private ImageView mEmptyImage;

    private View mStartButton;

    // Y offsets currently applied to the empty views, kept so they can be undone.
    private int mYlocationSearch;
    private int mYlocationRecord;
    /**
     * True only after a restore in which the card was visible; it makes dealWithCloudBackupCard
     * show the card directly.
     */
    private boolean isConfigState = false;

    /**
     * Last reported call-record and list counts; the card is eligible only when at least one of
     * them is above zero.
     */
    private int mCallRecordSize = 0;

    private int mRecordSize = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no activity, the method returns before any observer is attached, so this fragment
        // then receives no list or count updates.
        if (getActivity() == null) {
            HwLog.warn(TAG, "onActivityCreated: activity is null");
            return;
        }
        if (mRecordListViewModel != null) {
            mRecordListViewModel.getRecordFileInfoList().observe(getViewLifecycleOwner(),
                    this::onRecordListChanged);
        }

        // The normal-record count for the list head comes from the base field mNormalRecordSize,
        // not from mRecordSize.
        FileListCache.getInstance().getCallRecordFileSizeLiveData().observe(
                getViewLifecycleOwner(), number -> {
                    mCallRecordSize = number;
                    dealWithCloudBackupCard();
                    showListHead(mNormalRecordSize, number, mRecordListAdapter);
                });

        // A restore reads the saved card status, while a fresh creation instead calls
        // ActivityStacker.finishAll with this activity.
        if (savedInstanceState != null) {
            isConfigState = savedInstanceState
                    .getBoolean(BUNDLE_CLOUD_BACKUP_CARD_STATUS);
        } else {
            ActivityStacker.getInstance().finishAll(getActivity());
        }
    }

    @Override
    protected void onRecordListChanged(List<FileInfo> fileInfoList) {
        super.onRecordListChanged(fileInfoList);
        // A null list keeps the previous mRecordSize, and the card is not re-evaluated; the base
        // class has already handled the update.
        if (fileInfoList == null) {
            return;
        }
        mRecordSize = fileInfoList.size();
        dealWithCloudBackupCard();
    }

    private void dealWithCloudBackupCard() {
        if (mRecordListAdapter == null || mAppbarCompat == null) {
            return;
        }
        // When the backup settings are open, the card is always hidden. Otherwise it is shown only
        // if the sync card is not shown, at least one recording exists and no search is active.
        // For example, with 0 recordings, 3 call recordings, no search and isConfigState false,
        // the flow goes to mayOpenCloudBackupDialog.
        if (CloudBackupHelper.isBackupSettingsOpen()) {
            dismissCloudBackupDialog();
        } else {
            if (!mRecordListAdapter.isCloudSyncCardShown()
                    && (mRecordSize > 0 || mCallRecordSize > 0)) {
                if(!mAppbarCompat.isSearching()){
                    if (isConfigState) {
                        showCloudBackupDialog();
                    } else {
                        mayOpenCloudBackupDialog();
                    }
                }else{
                    dismissCloudBackupDialog();
                }
            } else {
                dismissCloudBackupDialog();
            }
        }
    }

    private void mayOpenCloudBackupDialog() {
        FragmentActivity activity = getActivity();
        // Without an activity or the login activity, nothing changes, and an already visible card
        // also stays.
        if (activity == null
                || !CloudBackupHelper.isCloudBackupLoginActivityExist(activity)) {
            return;
        }
        if (PreferenceUtil.getInstance()
                .getBoolean(PREF_CLOUD_BACKUP_CARD_SHOWN, false)) {
            showCloudBackupDialog();
            return;
        }
        // On first use, when the preference is still false, the card appears only if the guide
        // check passes.
        if (CloudBackupHelper.isOpenCloudBackupGuide()) {
            showCloudBackupDialog();
        }
    }

    private void showCloudBackupDialog() {
        // The card is only turned on when it is not already showing; the else branch is taken both
        // when the adapter is null and when the card is already visible.
        if (mRecordListAdapter != null && !mRecordListAdapter.isShowCloudBackupCard()) {
            mRecordListAdapter.setIsShowCloudBackupCard(true);
            PreferenceUtil.getInstance().putBoolean(PREF_CLOUD_BACKUP_CARD_SHOWN, true);
        } else {
            HwLog.warn(TAG, "adapter == null");
        }
    }

    private void dismissCloudBackupDialog() {
        if (mRecordListAdapter != null && mRecordListAdapter.isShowCloudBackupCard()) {
            mRecordListAdapter.setIsShowCloudBackupCard(false);
            // Dismissal also sets the shown preference, so once conditions allow the card again,
            // mayOpenCloudBackupDialog shows it without the guide check.
            PreferenceUtil.getInstance().putBoolean(PREF_CLOUD_BACKUP_CARD_SHOWN, true);
        } else {
            HwLog.warn(TAG, "adapter == null");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // isShowCloudBackupCard is stored so onActivityCreated can restore it as isConfigState.
        outState.putBoolean(BUNDLE_CLOUD_BACKUP_CARD_STATUS,
                mRecordListAdapter.isShowCloudBackupCard());
    }

    private void showListHead(int fileListCount, int callRecordCount,
                              RecordListThreadAdapter adapter) {
        if (adapter == null) {
            return;
        }

        // Without storage permission, only the entrance is hidden: the tip, search view and
        // adapter refresh are skipped.
        if (!PermissionUtils.hasStoragePermission(AppUtils.getApp())) {
            adapter.setShowCallEntrance(false);
            return;
        }

        // Example: 0 normal and 2 call recordings hide the tip, show the search view, and show the
        // entrance with the number 2, unless the adapter is in list mode 1.
        if (fileListCount > 0 || callRecordCount > 0) {
            mTextViewNoRecordTip.setVisibility(View.GONE);
            mSearchView.setVisibility(View.VISIBLE);
        } else {
            mTextViewNoRecordTip.setVisibility(View.VISIBLE);
            mSearchView.setVisibility(View.GONE);
        }

        // List mode 1 hides the call record entrance.
        if (callRecordCount > 0 && adapter.listMode() != 1) {
            mAppbarCompat.mSearchViewHolder.setVisibility(View.VISIBLE);
            adapter.setShowCallEntrance(true);
            adapter.setCallRecordNumber(callRecordCount);
        } else {
            adapter.setShowCallEntrance(false);
        }
        // A full refresh is needed so the adapter redraws with the entrance flag and count.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        adjustMultiWindow(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mContext != null) {
            adjustMultiWindow(mContext.getResources().getConfiguration());
        }
    }

    /**
     * Adjust start button when multiWindow(SplitScreenMode or FreeFormMode)
     * @param newConfig newConfig
     */
    private void adjustMultiWindow(Configuration newConfig) {
        // On a pad in landscape, the margins are left as they are. In every other case except
        // split mode 30, the default margins are applied.
        if (ScreenUtils.isPad() && ScreenUtils.isDeviceLandscape()) {
            return;
        }

        FragmentActivity context = getActivity();
        if (ScreenUtils.isInHwMultiWindowMode(context)) {
            if (ScreenUtils.isInHwSplitScreenMode(context)) {
                handleDifferentSplitMode(newConfig);
            } else if (ScreenUtils.isInHwFreeFormMode(context)) {
                initMargin(false);
            } else {
                initMargin(false);
            }
        } else {
            initMargin(false);
        }
    }

    private void handleDifferentSplitMode(Configuration newConfig) {
        // Screen height and width are converted from dp to px, height first, before the split mode
        // is computed.
        int init = ScreenUtils.getSplitScreenMode(
                RecorderUtils.dip2px(newConfig.screenHeightDp),
                RecorderUtils.dip2px(newConfig.screenWidthDp));
        // Only split mode 30 uses the compact margins.
        if (init != 30) {
            initMargin(false);
        } else {
            initMargin(true);
        }
    }

    // Adjusts the start button and list margins and the start button container height.
    private void initMargin(boolean isSpecialMode) {
        // Compact mode gives the start button a zero bottom margin, the list a zero top margin and
        // the container wrap-content height; otherwise dimension resources are used. Each change
        // is applied only when the params are of the expected type.
        if (mStartButton != null) {
            ViewGroup.LayoutParams layoutParams = mStartButton.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginParams.bottomMargin = (isSpecialMode) ? 0
                        : AppUtils.getDimensionPixelSize(R.dimen.recorder_button_margin_bottom);
                mStartButton.setLayoutParams(marginParams);
            }
        }
        if (mListView != null) {
            ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginParams.topMargin = (isSpecialMode) ? 0
                        : AppUtils.getDimensionPixelSize(R.dimen.recorder_list_margin_top);
                mListView.setLayoutParams(marginParams);
            }
        }
        if (mStartBtnContainer != null) {
            ViewGroup.LayoutParams layoutParams = mStartBtnContainer.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                if (isSpecialMode) {
                    linearLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    linearLayoutParams.height = AppUtils.getDimensionPixelSize(
                            R.dimen.record_start_button_height);
                }
                mStartBtnContainer.setLayoutParams(linearLayoutParams);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyImage = view.findViewById(R.id.iv_portrait_label_no_record);
        // A smallest width above 600dp picks the 160 image; exactly 600dp or less picks the 120
        // one.
        Configuration configuration = getActivity().getResources().getConfiguration();
        if (configuration.smallestScreenWidthDp > 600) {
            mEmptyImage.setImageResource(R.drawable.ic_empty_record_160);
        } else {
            mEmptyImage.setImageResource(R.drawable.ic_empty_record_120);
        }

        // In aging mode, show the head child of the over scroll layout.
        AppbarCompat appbarCompat = getAppbarCompat();
        // Only in aging mode is the head child made visible; otherwise its visibility is left as
        // the layout sets it.
        if (appbarCompat != null && AdaptAgingUtils.isNeedSuitableForAging(getContext())) {
            HwOverScrollLayout layout = appbarCompat.getOverScrollLayout();
            if (layout != null) {
                View child = layout.getHeadChild();
                if (child != null) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
        // mStartButton is set only here, so an initMargin call made before this skips the start
        // button.
        mStartButton = view.findViewById(R.id.record_start_button_img);
    }

    /**
     * Undoes the previous Y offsets of the empty views and applies newly computed ones.
     */
    @Override
    protected void initEmptyViewLocation() {
        // Negating the stored offsets reverses the last call's shift; both fields start at 0, so
        // the first call reverses nothing.
        initViewScrollYlocationBy(mNoneSearchResult, -mYlocationSearch);
        initViewScrollYlocationBy(mTextViewNoRecordTip, -mYlocationRecord);
        int mStartBtnHeight = getResources()
                .getDimensionPixelSize(R.dimen.record_start_button_height);
        int navigationBarHeight = ScreenUtils.isNavigationBarOpen()
                ? ScreenUtils.getNavigationBarHeight() : 0;
        int displayHeight = ScreenUtils.getFullWindowHeight();
        int statusBarHeight = ScreenUtils.getStatusBarHeight();
        int noResultViewHeight = getResources()
                .getDimensionPixelSize(R.dimen.normal_widget_hold_size);
        // Example: a window height of 2400 and a status bar of 100 give 230. With a hold size of
        // 200 the search offset is 330, and with a start button height of 160 the record offset is
        // 150.
        int noSearchResultDisplayHeight = (displayHeight - statusBarHeight) / 10;

        mYlocationSearch = noSearchResultDisplayHeight + noResultViewHeight / 2;
        mYlocationRecord = noSearchResultDisplayHeight - mStartBtnHeight / 2;

        boolean isLandscape = ScreenUtils.isLandscape();
        int mActionBarHeight = ScreenUtils.getActionBarHeight(getContext());
        if (isLandscape) {
            // Landscape replaces both values. With a button of 160 and no navigation bar, the
            // record offset is -80 and the search offset is half the action bar height.
            mYlocationRecord = -(mStartBtnHeight - navigationBarHeight) / 2;
            mYlocationSearch = mActionBarHeight / 2;
        }

        initViewScrollYlocationBy(mNoneSearchResult, mYlocationSearch);
        initViewScrollYlocationBy(mTextViewNoRecordTip, mYlocationRecord);
    }

    @Override
    protected void initActionBar() {
        if (getActivity() == null) {
            HwLog.warn(TAG, "initActionBar: activity is null");
            return;
        }

        // The start icon depends on selection mode, and clicking it cancels selection.
        mHwToolbar.setStartIcon(isSelectionMode(), null, view -> cancelSelectionMode());

        if (isSelectionMode()) {
            setSelectedTitleByIoHandle();
        } else {
            // Outside selection mode, the title is the app name and the start button container is
            // shown.
            getAppbarCompat().setTitle(getResources().getString(com.huawei.hms.pay.R.string.app_name));
            showStartBtnContainer();
        }

        refreshOptionsMenu();
        // The split menu width is set after the menu refresh, using the current selection mode.
        RecordFragmentUtils.setSplitMenuWidth(getActivity(), isSelectionMode(), mHwToolbar, mHwColumnSystem);
    }

    @Override
    public boolean onBackPressed() {
        // Playback is stopped before the base back handling, but only when no search is active.
        stopPlayWhenNotInSearchMode();
        return super.onBackPressed();
    }

    private void stopPlayWhenNotInSearchMode() {
        if (mAppbarCompat == null) {
            return;
        }

        // With no search active, a playback that is working is stopped; while searching, a back
        // press leaves it running.
        if (!mAppbarCompat.isSearching() && PlayController.getInstance().isWorking()) {
            PlayController.getInstance().stop();
        }
    }

    @Override
    protected void updateNoRecordMarginBottomForAppBar() {
        // Intentionally empty: the bottom margin is left unchanged here.
    }

    @Override
    protected int showNoViewByNumber() {
        boolean permitted = PermissionUtils.hasStoragePermission(AppUtils.getApp());
        if (!permitted) {
            // Without storage permission the count is reported as 0, so no recordings are counted
            // even if files exist.
            return 0;
        }
        return FileListCache.getInstance().allRecorderCount();
    }

    @Override
    protected boolean isAppbarCollapsePermitted() {
        return true;
    }

    @Override
    protected boolean canShowAbout() {
        return true;
    }

    @Override
    protected boolean canShowTranslate() {
        return true;
    }

    @Override
    public int getFileListCacheFlag() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.record_list_container;
    }
}
