/*
 * Shows a list of consumed orders in a paged list and opens the matching recording when an order
 * is tapped. onCreate looks up the views and then registers observers on ConsumedListViewModel. A
 * login result either starts the first load or closes the screen, and the orders, loading state,
 * errors, tap events and speech-support flag each drive one handler. Taps and load-more requests
 * from the adapter and RefreshController go back into the view model, whose LiveData then updates
 * the list, the progress bar and the empty view. A tapped order opens RecordListActivity in a new
 * task, unless no file matches it or recording is in progress.
 */
package com.huawei.soundrecorder.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.RecordController;
import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.bean.ConsumedOrderInfo;
import com.huawei.soundrecorder.ui.adapter.ConsumedListAdapter;
import com.huawei.soundrecorder.ui.adapter.OnItemClickListener;
import com.huawei.soundrecorder.ui.adapter.RefreshController;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.IntentUtils;
import com.huawei.soundrecorder.viewmodel.ConsumedListViewModel;
import com.huawei.soundrecorder.viewmodel.Event;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.phone.hwsubheader.widget.HwSubHeader;

import huawei.android.widget.HwToolbar;

import java.util.List;

/**
 * The activity is handed as the listener to ScreenUtils, RefreshController and the adapter during
 * setup, so their callbacks land in the methods below.
 */
public class ConsumedListActivity extends FragmentActivity implements ScreenUtils.CutoutLayoutListener,
        OnItemClickListener<ConsumedOrderInfo>, RefreshController.OnRefreshListener {

    private static final String TAG = "ConsumedListActivity";

    private ConsumedListViewModel mViewModel;

    /**
     * Ends the load-more states on the inner RecyclerView; its finish calls come only from
     * showLoadState.
     */
    private RefreshController mRefreshController;
    private ConsumedListAdapter mAdapter;

    /**
     * Sub-header widget that wraps the RecyclerView and holds the adapter; it is hidden while the
     * spinner shows and when the list is empty.
     */
    private HwSubHeader mHwSubHeader;
    private HwToolbar mHwToolbar;
    private HwScrollbarView mScrollbarView;
    private View mListEmpty;
    private ProgressBar mListProgress;
    private ConstraintLayout mConstraintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumed_list);
        // Passes this as the cutout listener, so setCutout and displaySafeInsets below receive the
        // left and right insets.
        ScreenUtils.setCutoutLayoutMode(getWindow(), this);
        initResource();
        initActionBar();
        // On ink-screen devices the root layout and toolbar get a white background; both views are
        // looked up in the two init calls above, so this must follow them.
        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.setViewBackgroundWhite(mConstraintLayout);
            InkDeviceUtils.setViewBackgroundWhite(mHwToolbar);
        }

        mViewModel = ViewModelProviders.of(this).get(ConsumedListViewModel.class);
        mViewModel.releaseConsumedList();
        // Only a non-null true starts the first page load; null or false closes the activity.
        // loadFist is called from nowhere else here, so the list is fetched only after login is
        // confirmed.
        mViewModel.isLogin().observe(this, isLogin -> {
            HwLog.info(TAG, "isLogin = " + isLogin);
            if (isLogin != null && isLogin == true) {
                mViewModel.loadFist();
            } else {
                ActivityUtils.finishActivity(this);
            }
        });
        // Each remaining LiveData feeds one handler; because the observers are tied to this
        // activity's lifecycle, they are removed when it is destroyed.
        mViewModel.getConsumedOrders().observe(this, this::showList);
        mViewModel.getLoading().observe(this, this::showLoadState);
        mViewModel.getError().observe(this, this::handleError);
        mViewModel.getShowSpeechTextEvent().observe(this, this::showSpeechTextEvent);
        mViewModel.getSupportSpeechData().observe(this, this::handleLocaleChange);
    }

    private void initResource() {
        mHwSubHeader = findViewById(R.id.list);
        mScrollbarView = findViewById(R.id.scrollbar);
        mListEmpty = findViewById(R.id.list_empty);
        initEmptyViewHeight();
        mListProgress = findViewById(R.id.list_progress);
        mConstraintLayout = findViewById(R.id.constraintLayout);
        mHwSubHeader.setLayoutManager(new LinearLayoutManager(this));
        // The inner RecyclerView is taken from the sub-header for the bottom padding, the
        // load-more controller and the scrollbar binding, while the adapter itself is set on the
        // sub-header.
        RecyclerView recyclerView = mHwSubHeader.findViewById(R.id.hwsubheader_recyclerview);
        int dimensionPixelSize = getResources()
                .getDimensionPixelSize(R.dimen.emui_dimens_default_bottom_fixed);
        // Bottom padding equal to the fixed bottom dimension, with clipping to padding off, lets
        // rows draw through the padded strip so the last row can be scrolled clear of it.
        recyclerView.setPadding(0,0,0, dimensionPixelSize);
        recyclerView.setClipToPadding(false);
        mRefreshController = new RefreshController(recyclerView, this);
        mAdapter = new ConsumedListAdapter(this);
        mHwSubHeader.setAdapter(mAdapter);
        // findViewById can return null here; the scrollbar is bound only when the view was found.
        if (mScrollbarView != null) {
            HwScrollbarHelper.bindRecyclerView(recyclerView, mScrollbarView);
        }
    }

    /**
     * In portrait, shifts the empty view's content by a tenth of the height below the status bar
     * plus half the action bar height; in landscape nothing changes. Example: full height 2340,
     * status bar 80, action bar 144 gives 2260 / 10 + 144 / 2 = 226 + 72 = 298, and scrollBy(0,
     * 298) moves the content up 298 pixels. Integer division drops remainders.
     */
    private void initEmptyViewHeight() {
        if (ScreenUtils.isLandscape()) {
            return;
        }
        int fullWindowHeight = ScreenUtils.getFullWindowHeight();
        int statusBarHeight = ScreenUtils.getStatusBarHeight();
        int actionBarHeight = ScreenUtils.getActionBarHeight(this);
        int offset = (fullWindowHeight - statusBarHeight) / 10 + actionBarHeight / 2;
        mListEmpty.scrollBy(0, offset);
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        setActionBar(mHwToolbar);
        // The status bar takes the toolbar's colour only when its background is a plain
        // ColorDrawable; any other drawable, or none, leaves the status bar colour as it was and
        // is logged.
        Drawable drawable = mHwToolbar.getBackground();
        if (drawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            int color = colorDrawable.getColor();
            getWindow().setStatusBarColor(color);
        } else {
            HwLog.error(TAG, "mHwToolbar.getBackground == null");
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.consumed_list);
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
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        boolean isFromPlay = IntentUtils.getExtraBoolean(intent, "isFromPlay", false);
        if (isFromPlay) {
            Intent jumpIntent = new Intent(this, AccountActivity.class);
            jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityUtils.startActivity(this, jumpIntent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setCutout(int leftCutout, int rightCutout) {
        ScreenUtils.setViewsCutout(leftCutout, rightCutout, mHwToolbar);
    }

    @Override
    public void displaySafeInsets(int cutoutLeft, int cutoutRight) {
        ScreenUtils.setViewsCutout(cutoutLeft, cutoutRight, mConstraintLayout);
    }

    @Override
    public void onItemClick(ConsumedOrderInfo item) {
        mViewModel.onShowSpeechText(item);
    }

    @Override
    public void onLoadMore() {
        mViewModel.loadMore();
    }

    /**
     * A null state shows only the spinner and hides both the list and the empty view until
     * showList makes one visible again. Any non-null state hides the spinner; 1 calls
     * loadAllFinish, 0 and -1 call loadMoreFinish, and any other value only hides the spinner.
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

    /**
     * A null list is ignored and the views stay as they are. An empty list shows the empty view in
     * place of the list, and a non-empty one shows the list; the adapter receives the list in both
     * cases.
     */
    private void showList(List<ConsumedOrderInfo> list) {
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            mListEmpty.setVisibility(View.VISIBLE);
            mHwSubHeader.setVisibility(View.GONE);
        } else {
            mListEmpty.setVisibility(View.GONE);
            mHwSubHeader.setVisibility(View.VISIBLE);
        }
        mAdapter.setData(list);
    }

    /**
     * Looks up the recording for the order's id in Repository; with no match a toast reports that
     * there is no file. With a match, opening is refused while recording is in progress. Otherwise
     * RecordListActivity starts in a new, cleared task with the file's path, record mode, text
     * flag and call origin, plus two flags marking the launch as coming from this screen.
     */
    private void showSpeechTextEvent(Event<ConsumedOrderInfo> event) {
        if (event == null) {
            return;
        }
        ConsumedOrderInfo content = event.getContent();
        if (content == null) {
            return;
        }
        FileInfo file = Repository.getInstance().getFileByConsumedOrderId(content.getOrderId());
        if (file == null) {
            Toast.makeText(this, R.string.no_file_toast, Toast.LENGTH_SHORT).show();
        } else {
            if (isRecording()) {
                ToastUtils.showShort(this, R.string.recording);
                return;
            }
            Intent intent = new Intent(this, RecordListActivity.class);
            intent.putExtra("play_id", file.getFilePath());
            intent.putExtra("play_dictation_mode", file.getRecordMode());
            intent.putExtra("file_info_has_text", file.getSpeechFlag());
            intent.putExtra("is_from_call", file.isFileFromCall());
            intent.putExtra("isCallResult", true);
            intent.putExtra("isFromConsumedListActivity", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityUtils.startActivity(this, intent);
        }
    }

    /**
     * Errors are only logged; the list, spinner and empty view are left unchanged.
     */
    private void handleError(String error) {
        HwLog.error(TAG, "error: " + error);
    }

    /**
     * Closes the screen when speech data is reported as unsupported; the isFinishing check keeps
     * finish from being requested again while already finishing.
     */
    private void handleLocaleChange(boolean isSupportSpeech) {
        HwLog.info(TAG, "isSupportSpeech:" + isSupportSpeech);
        if (!isSupportSpeech && !isFinishing()) {
            finish();
        }
    }

    /**
     * Counts RecordController states 1 and 2 as recording; any other state lets a file open.
     */
    private boolean isRecording() {
        int currentState = RecordController.getInstance().currentState();
        return currentState == 1 || currentState == 2;
    }
}
