package com.android.soundrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.common.RecordEditCommon;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.ui.CallRecordListFragment;
import com.android.soundrecorder.ui.RecordListBaseFragment;
import com.android.soundrecorder.ui.RecordListFragment;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecordFragmentUtils;
import com.android.soundrecorder.visual.RecorderVisualActivity;
import com.huawei.soundrecorder.FragmentCallback;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.RedirectCallback;
import com.huawei.soundrecorder.StartParameter;
import com.huawei.soundrecorder.model.local.FileInfoDao;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.PermissionUtils;
import com.huawei.soundrecorder.util.ScaleParameter;
import com.huawei.soundrecorder.viewmodel.RecordListViewModel;

import huawei.android.widget.HwToolbar;

import java.util.Collections;
import java.util.List;

/**
 * Main screen: hosts the recordings list (RecordListFragment) and, over it, the call recording list
 * (CallRecordListFragment). A record opens in its own playback screen, RecorderVisualActivity.
 */
public class RecordListActivity extends RecorderListBaseActivity implements FragmentCallback, RedirectCallback {
    private static final String TAG = "RecordListActivity";
    private static final String TAG_LIST = "record_list";
    private static final String TAG_CALL_LIST = "call_record_list";

    /**
     * UiMode list-only: the list is shown alone and playback has its own screen.
     */
    private static final int UI_MODE_LIST_ONLY = 2;

    private RecordListViewModel mRecordListViewModel;

    private final BroadcastReceiver mTagRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The tags of the current file changed: its observers draw it again.
            if (mRecordListViewModel != null) {
                mRecordListViewModel.notifyCurrentFileInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the base redirected to the recorder screen instead of showing the list.
        if (mRecordListViewModel == null) {
            return;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mTagRefreshReceiver,
                new IntentFilter("TAG_REFRESH"));
        getSupportFragmentManager().addOnBackStackChangedListener(() -> mRecordListViewModel
                .setCallListPresent(getSupportFragmentManager().getBackStackEntryCount() > 0));
        if (PermissionUtils.requestStoragePermission(this)) {
            mRecordListViewModel.loadAllRecordList();
        }
    }

    @Override
    protected void activitySetContentView() {
        // Registered and given its UI mode before any fragment view exists: the fragments read
        // getUiMode() when their views are made, and only onCreate(owner) starts the list loading.
        mRecordListViewModel = new ViewModelProvider(this).get(RecordListViewModel.class);
        getLifecycle().addObserver(mRecordListViewModel);
        mRecordListViewModel.setUiMode(UI_MODE_LIST_ONLY);
        setContentView(R.layout.activity_record_list);
    }

    @Override
    protected void initFragments() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_LIST);
        // A recreated activity gets its fragments back from the fragment manager.
        if (fragment instanceof RecordListFragment) {
            mRecordListFragment = (RecordListFragment) fragment;
        } else {
            mRecordListFragment = new RecordListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contentFrame, mRecordListFragment, TAG_LIST).commit();
        }
    }

    @Override
    protected void showActivityByRecorderType() {
        // A start for one record (e.g. from the consumed-orders list) opens that record once.
        Intent intent = getIntent();
        String path = intent == null ? null : intent.getStringExtra("play_id");
        if (path == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        FileInfo fileInfo = FileInfoDao.getInstance().getRecIdFileInfo(path);
        if (fileInfo == null) {
            fileInfo = StartParameter.fromBundle(extras).getFileInfo();
            fileInfo.setFileFromCall(intent.getBooleanExtra("is_from_call", false));
        }
        intent.removeExtra("play_id");
        openRecord(fileInfo, false, false, extras);
    }

    @Override
    public void enterInSelectionMode(boolean enter) {
        mIsInSelectedMode = enter;
        setNavigationBarColor();
    }

    @Override
    public void setHwToolbar(HwToolbar hwToolbar) {
        mHwToolbar = hwToolbar;
        setStateBarColor();
    }

    @Override
    protected void setNavigationBarColor() {
        RecordFragmentUtils.setNavigationBarColor(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mIsSaveInstanceState = false;
    }

    @Override
    public void onBackPressed() {
        // The top fragment (the call list when shown) first leaves selection mode or search.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (top instanceof RecordListBaseFragment && ((RecordListBaseFragment) top).onBackPressed()) {
            return;
        }
        // Pops the call list if shown, otherwise finishes.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTagRefreshReceiver);
    }

    public void onCurrentFileInfoChanged(FileInfo fileInfo) {
        // The list-only screen shows no detail pane; the fragment already highlights the file.
        HwLog.debug(TAG, "onCurrentFileInfoChanged");
    }

    @Override
    public void onItemClick(View view, FileInfo fileInfo, boolean isPlay) {
        openRecord(fileInfo, isPlay, false, null);
    }

    @Override
    public void onEditButtonClick(FileInfo fileInfo) {
        openRecord(fileInfo, false, true, null);
    }

    private void openRecord(FileInfo fileInfo, boolean isPlay, boolean isEdit, Bundle extras) {
        if (fileInfo == null || fileInfo.getFilePath() == null) {
            return;
        }
        StartParameter parameter = new StartParameter.Builder(fileInfo)
                .setShouldPlay(isPlay).setEnterEdit(isEdit).build();
        mRecordListViewModel.setStartParameter(parameter);
        mRecordListViewModel.setCurrentFileInfo(fileInfo);
        Intent intent = new Intent(this, RecorderVisualActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtras(parameter.toBundle());
        ActivityUtils.startActivity(this, intent);
    }

    @Override
    public void onCallViewClicked(View view) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.isStateSaved() || manager.findFragmentByTag(TAG_CALL_LIST) != null) {
            return;
        }
        CallRecordListFragment fragment = new CallRecordListFragment();
        if (view != null) {
            fragment.setScaleParameter(ScaleParameter.fromView(view).toBundle());
        }
        fragment.setRecordItemViewProvider(mRecordListFragment.getRecordItemViewProvider());
        // The open transit starts the scale/dim animators; popping the entry reverses it to close.
        manager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(mRecordListFragment)
                .add(R.id.contentFrame, fragment, TAG_CALL_LIST)
                .addToBackStack(TAG_CALL_LIST)
                .commit();
    }

    @Override
    public void onSearchCoverClicked() {
        mRecordListFragment.onSearchCoverClicked();
    }

    @Override
    public void onPreItemDelete(List<FileInfo> fileInfos) {
        // Runs on the delete thread: only the view model is touched (setCurrentFileInfo posts).
        if (fileInfos != null && mRecordListViewModel.containsCurrentFile(fileInfos)) {
            mRecordListViewModel.setCurrentFileInfo(mRecordListViewModel.getNextFileInfo(fileInfos).orElse(null));
        }
    }

    @Override
    public void onPostItemDeleted() {
        // The fragment has already updated the list.
    }

    @Override
    public boolean onRenamed(FileInfo fileInfo, String newName) {
        String oldPath = fileInfo.getFilePath();
        if (!RecordEditCommon.renameRecord(this, fileInfo, newName)) {
            return false;
        }
        mRecordListViewModel.onFileInfoChanged(fileInfo, oldPath);
        mRecordListViewModel.notifyCurrentFileInfo();
        return true;
    }

    @Override
    public void onDeleted(FileInfo fileInfo) {
        if (fileInfo.getFilePath() != null
                && fileInfo.getFilePath().equals(PlayController.getInstance().getPlayingFilePath())) {
            PlayController.getInstance().stop();
        }
        List<FileInfo> deleted = Collections.singletonList(fileInfo);
        onPreItemDelete(deleted);
        RecordEditCommon.deleteRecord(this, fileInfo);
        mRecordListViewModel.removeFileInfoList(deleted);
    }
}
