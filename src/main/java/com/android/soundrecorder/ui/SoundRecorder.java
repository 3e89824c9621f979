/*
 * Runs the main watch screen. On a supported device it requests storage, microphone and
 * phone-state permissions, inflates a WatchViewStub layout and builds a single-row pager of three
 * fragments (recording, welcome, list) with a dots indicator; on other devices it shows a toast,
 * finishes and disables the app. initUI runs either from the stub's inflation callback when
 * permissions were already granted or from onRequestPermissionsResult once they are.
 * currentPageIndex, updated by the page listener, decides whether key code 265 becomes a local
 * "action_key_down" broadcast and which column onStart restores.
 */
package com.android.soundrecorder.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.soundrecorder.util.AppLog;
import com.android.soundrecorder.util.DeviceUtils;
import com.android.soundrecorder.util.PermissionHelper;
import com.android.soundrecorder.util.ReportHelper;
import com.android.soundrecorder.view.MyGridView;
import com.huawei.soundrecorder.R;

import java.util.ArrayList;
import java.util.List;

public class SoundRecorder extends WearableActivity {
    private static final String TAG = "SoundRecorder";
    private int currentPageIndex = 0;
    private MyGridView pager;
    private DotsPageIndicator pageIndicator;
    private RecorderPagerAdapter pagerAdapter;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Requested together under request code 1, the code onRequestPermissionsResult checks for.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE"
    };

    /**
     * Toast duration 1 is Toast.LENGTH_LONG. The activity finishes at once, while the main-thread
     * handler disables the application 3 seconds later.
     */
    private void popupTipsAndExit() {
        AppLog.info(TAG, "popupTipsAndExit.  Disable this application on non-HuaWei Watch.");
        Toast.makeText(this, R.string.unavailable_app_on_watch, 1).show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                DeviceUtils.disableApplication(SoundRecorder.this.getApplication());
            }
        }, 3000);
        finish();
    }

    /**
     * Only the column changes, on row 0, the adapter's only row; the jump is skipped when already
     * there and is not animated.
     */
    private void switchPage(int gotoItem) {
        AppLog.info(TAG, "switchPage()");
        if (this.pager != null) {
            Point curPage = this.pager.getCurrentItem();
            if (!new Point(0, gotoItem).equals(curPage)) {
                this.pager.setCurrentItem(0, gotoItem, false);
            }
        }
    }

    private void initUI() {
        AppLog.info(TAG, "initUI");
        this.pagerAdapter = new RecorderPagerAdapter(getFragmentManager());
        this.pager = (MyGridView) findViewById(R.id.pager);
        this.pager.setAdapter(this.pagerAdapter);
        // Keeps pages within two columns of the current one alive, which with three columns covers
        // every column from any position.
        this.pager.setOffscreenPageCount(2);
        this.pageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);
        this.pageIndicator.setPager(this.pager);
        this.pageIndicator.setOnPageChangeListener(this.pageChangeListener);
        // The dots fade out 5000 ms after the last page change.
        this.pageIndicator.setDotFadeOutDelay(5000);
        ReportHelper.report(this, 1);
    }

    GridViewPager.OnPageChangeListener pageChangeListener = new GridViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPx, int columnOffsetPx) {
            AppLog.info(SoundRecorder.TAG, "onPageScrolled()");
        }

        @Override
        public void onPageSelected(int row, int column) {
            AppLog.info(SoundRecorder.TAG, "onPageSelected() page selected row = " + row + ", column = " + column);
            // Only the column is stored, since the adapter has one row; column 0 is the recording
            // fragment and column 2 the list fragment, per the order in RecorderPagerAdapter.
            SoundRecorder.this.currentPageIndex = column;
            if (2 == column) {
                ReportHelper.report(SoundRecorder.this, 3);
            }
        }

        @Override
        public void onPageScrollStateChanged(int pageScrollState) {
            AppLog.info(SoundRecorder.TAG, "onPageScrollStateChanged() pageScrollState=" + pageScrollState);
        }
    };

    /**
     * Locks or unlocks swiping and hides the dots while swiping is locked; INVISIBLE keeps the
     * indicator's layout space.
     */
    public void setPagingEnabled(boolean flag) {
        if (this.pager != null) {
            this.pager.setScrollEnable(flag);
        }
        if (this.pageIndicator != null) {
            this.pageIndicator.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        int reporterKey;
        super.onCreate(savedInstanceState);
        AppLog.info(TAG, "onCreate");
        if (getIntent() == null) {
            AppLog.error(TAG, "onCreate() intent is null");
        } else {
            // A SecurityException while reading the extra falls back to key 0.
            try {
                reporterKey = getIntent().getIntExtra("reporter_key", 0);
            } catch (SecurityException e) {
                AppLog.error(TAG, "onCreate() getIntExtra() error !");
                reporterKey = 0;
            }
            if (6 == reporterKey) {
                ReportHelper.report(this, 6);
            } else {
                AppLog.info(TAG, "onCreate() reporterKey =" + reporterKey);
            }
        }
        if (DeviceUtils.isSupportedDevice()) {
            // The result is captured before the layout inflates; when it is false, initUI waits
            // for onRequestPermissionsResult instead of the inflation callback.
            final boolean permissionsGranted = PermissionHelper.checkAndRequestPermissions(this, REQUIRED_PERMISSIONS, 1);
            setContentView(R.layout.activity_sound_recorder);
            ((WatchViewStub) findViewById(R.id.watch_view_stub)).setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
                @Override
                public void onLayoutInflated(WatchViewStub watchViewStub) {
                    if (permissionsGranted) {
                        SoundRecorder.this.initUI();
                    }
                }
            });
            setAmbientEnabled();
            // Returning here leaves popupTipsAndExit for unsupported devices only.
            this.currentPageIndex = 0;
            this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
            return;
        }
        popupTipsAndExit();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.info(TAG, "onKeyDown() keyCode = " + keyCode + ", mCurrentPageIndex = " + this.currentPageIndex);
        // Stem key on the first page is forwarded as a local broadcast
        if (265 == keyCode && this.currentPageIndex == 0) {
            Intent sendIntent = new Intent();
            sendIntent.setAction("action_key_down");
            if (this.localBroadcastManager != null) {
                this.localBroadcastManager.sendBroadcast(sendIntent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        AppLog.info(TAG, "onDestroy");
        super.onDestroy();
    }

    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        AppLog.info(TAG, "onEnterAmbient()");
        // Moves to row 0, column 0 with the default animation; only the recording fragment is told
        // about ambient mode.
        if (this.pager != null) {
            this.pager.setCurrentItem(0, 0);
        }
        if (this.pagerAdapter != null) {
            this.pagerAdapter.setAmbientMode(true);
        }
    }

    public void onExitAmbient() {
        AppLog.info(TAG, "onExitAmbient");
        if (this.pagerAdapter != null) {
            this.pagerAdapter.setAmbientMode(false);
        }
        super.onExitAmbient();
    }

    protected void onPause() {
        AppLog.info(TAG, "onPause");
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.info(TAG, "onRequestPermissionsResult() requestCode: " + requestCode);
        if (requestCode == 1) {
            // An empty result array means the request was interrupted, so it is asked again, and
            // initUI runs right away only if checkAndRequestPermissions reports everything already
            // granted. Any denial shows a toast naming the app and closes the screen.
            if (permissions.length <= 0 || grantResults.length <= 0) {
                AppLog.info(TAG, "onRequestPermissionsResult() request canceled, re-request");
                if (!PermissionHelper.checkAndRequestPermissions(this, REQUIRED_PERMISSIONS, 1)) {
                    return;
                }
            } else if (!PermissionHelper.isAllGranted(grantResults)) {
                AppLog.info(TAG, "onRequestPermissionsResult() permission denied!");
                Toast.makeText(this, getString(R.string.permission_needed_toast, new Object[]{getString(R.string.app_name)}), 0).show();
                finish();
                return;
            }
            initUI();
        }
    }

    protected void onResume() {
        AppLog.info(TAG, "onResume");
        super.onResume();
    }

    protected void onSaveInstanceState(Bundle outState) {
        AppLog.info(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Dropping the saved fragment state keeps the activity from restoring old fragments when
        // it is recreated, so only the adapter's own new fragment instances exist.
        outState.remove("android:fragments");
    }

    protected void onStart() {
        AppLog.info(TAG, "onStart");
        super.onStart();
        // Restores the last selected column each time the activity becomes visible; before initUI
        // has run, pager is null and nothing happens.
        switchPage(this.currentPageIndex);
    }

    protected void onStop() {
        AppLog.info(TAG, "onStop");
        super.onStop();
    }

    public void onUpdateAmbient() {
        super.onUpdateAmbient();
        AppLog.info(TAG, "onUpdateAmbient");
    }

    /**
     * Holds one row of recordFragment, welcomeFragment and listFragment in that column order. Each
     * fragment is created once per adapter and kept in a field, so setAmbientMode can reach the
     * recording fragment directly.
     */
    static class RecorderPagerAdapter extends FragmentGridPagerAdapter {
        private final RecordListFragment listFragment = new RecordListFragment();
        private List<FragmentGroup> pageGroups = new ArrayList<>();
        private final RecordFragment recordFragment = new RecordFragment();
        private final WelcomeFragment welcomeFragment = new WelcomeFragment();

        /**
         * Ordered list of fragments forming one row, where the list index is the column.
         */
        private static class FragmentGroup {
            final List<Fragment> fragments = new ArrayList<>();

            public FragmentGroup(Fragment... fragments) {
                for (Fragment fragment : fragments) {
                    addFragment(fragment);
                }
            }

            public int getFragmentCount() {
                return this.fragments.size();
            }

            Fragment getFragment(int position) {
                return this.fragments.get(position);
            }

            public void addFragment(Fragment fragment) {
                this.fragments.add(fragment);
            }
        }

        public RecorderPagerAdapter(FragmentManager fm) {
            super(fm);
            this.pageGroups.add(new FragmentGroup(this.recordFragment, this.welcomeFragment, this.listFragment));
        }

        @Override
        public int getRowCount() {
            return this.pageGroups.size();
        }

        /**
         * getColumnCount and getFragment both index pageGroups by row, so a row outside 0 to
         * getRowCount()-1 throws IndexOutOfBoundsException.
         */
        @Override
        public int getColumnCount(int i) {
            return this.pageGroups.get(i).getFragmentCount();
        }

        @Override
        public Fragment getFragment(int row, int column) {
            return this.pageGroups.get(row).getFragment(column);
        }

        public void setAmbientMode(boolean flag) {
            this.recordFragment.setAmbientMode(flag);
        }
    }
}
