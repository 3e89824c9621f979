package com.huawei.soundrecorder.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.RecorderListBaseActivity;
import com.android.soundrecorder.ui.CallRecordListFragment;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Log;
import com.android.soundrecorder.util.PreferenceUtil;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.PermissionUtils;
import com.huawei.soundrecorder.viewmodel.RecordListViewModel;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

/**
 * Lists call recordings by hosting a CallRecordListFragment in contentFrame, and keeps the action
 * bar and navigation bar in step with selection mode.
 */
public class CallListActivity extends RecorderListBaseActivity {
    private static final String TAG = "CallListActivity";

    private boolean mIsInSelectedMode;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        PermissionUtils.requestStoragePermission(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The return broadcast is sent only on China release builds, and on every onStart, not
        // just the first.
        if (PreferenceUtil.IS_CHINA_RELEASE_VERSION) {
            sendReturnCallRecordBroadcast();
        }
    }

    @Override
    protected void activitySetContentView() {
        // As in RecordListActivity: the fragment reads the UI mode when its view is made, and only
        // the view model's onCreate(owner) starts loading the lists.
        RecordListViewModel viewModel = new ViewModelProvider(this).get(RecordListViewModel.class);
        getLifecycle().addObserver(viewModel);
        viewModel.setUiMode(2);
        setContentView(R.layout.activity_call_record_list);
    }

    @Override
    protected void showActivityByRecorderType() {
    }

    @Override
    protected void initFragments() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // here instead of stacking a second copy in contentFrame.
        if (fragment instanceof CallRecordListFragment) {
            mRecordListFragment = (CallRecordListFragment) fragment;
        } else {
            mRecordListFragment = new CallRecordListFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, mRecordListFragment).commit();
        }
    }

    public void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            ActionBarEx.setStartIcon(actionBar, mHwToolbar, mIsInSelectedMode, null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelSelectionMode();
                        }
                    });
            Log.i(TAG, "initActionBar mIsInSelectedMode = " + mIsInSelectedMode);
            if (mIsInSelectedMode) {
                // The title shows a count of one when selection mode starts; the quantity and the
                // format argument are both 1.
                actionBar.setTitle(getResources().getQuantityString(
                            R.plurals.selected_90, 1, 1));
                actionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.record_call);
            }
        }
    }

    @Override
    protected void setNavigationBarColor() {
        Log.e(TAG, "setNavigationBarColor11");
        int selectedModeColor = getColor(R.color.color_toolbar_bg);
        // Transparent outside selection mode; while selecting, the bar takes the toolbar
        // background so the two match.
        int navBarColor = !mIsInSelectedMode ? Color.TRANSPARENT : selectedModeColor;

        getWindow().setNavigationBarColor(navBarColor);
    }

    @Override
    public void enterInSelectionMode(boolean selectionMode) {
        Log.i(TAG, "enterInSelectionMode selectionMode = " + selectionMode);
        // The flag must be set first because initActionBar and setNavigationBarColor both read it.
        mIsInSelectedMode = selectionMode;
        initActionBar();
        setNavigationBarColor();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mIsSaveInstanceState = false;
    }

    @Override
    public void setHwToolbar(HwToolbar hwToolbar) {
        // The toolbar is stored before initActionBar runs, since setStartIcon is passed
        // mHwToolbar.
        mHwToolbar = hwToolbar;
        setStateBarColor();
        initActionBar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Playback is stopped after the back press is handled, so leaving the list does not leave
        // audio running.
        PlayController.getInstance().stop();
    }

    private void sendReturnCallRecordBroadcast() {
        Log.i(TAG, "sendReturnCallRecordBroadcast: ");
        Intent intent = new Intent("com.android.soundrecorder.RecordListActivity.returnCallRecord");
        // Prefers the first recorder package when it is installed and otherwise targets the other
        // one; only one package is ever addressed.
        if (AppUtils.isAppExist("com.huawei.phone.recorder")) {
            intent.setPackage("com.huawei.phone.recorder");
        } else {
            intent.setPackage("com.android.phone.recorder");
        }
        sendBroadcast(intent, "com.android.huawei.permission.BROADCAST_RETURN_CALL_RECORD");
        // Send this broadcast with receive permission on P and earlier again.
        if (AppUtils.isAtMostP()) {
            // Here the same intent goes out a second time under a different permission, so a
            // receiver may get it twice.
            sendBroadcast(intent, "com.android.huawei.permission.RECV_RETURN_CALL_RECORD");
        }
    }
}
