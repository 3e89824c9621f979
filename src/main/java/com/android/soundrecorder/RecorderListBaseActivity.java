package com.android.soundrecorder;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;

import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.ui.RecordListBaseFragment;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Log;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.huawei.soundrecorder.util.IntentUtils;
import com.huawei.soundrecorder.util.NotificationHelper;

import huawei.android.widget.HwToolbar;

import java.io.File;

/**
 * RecorderListBaseActivity
 */
public abstract class RecorderListBaseActivity extends BaseFragmentActivity
        implements ServiceConnection, ScreenUtils.CutoutLayoutListener {
    private static final String TAG = "RecorderListBaseActivity";
    private PlayController.ServiceToken mToken;

    protected boolean mIsSaveInstanceState = true;
    protected boolean mIsCallfolder;

    protected boolean mIsInSelectedMode;
    protected String mPlayPath;
    protected boolean mIsFromNotification;

    protected boolean mIsLaunchFromSecurity;

    protected HwToolbar mHwToolbar;

    protected RecordListBaseFragment mRecordListFragment;

    /**
     * Set the screen orientation and the content of the screen
     * @param savedInstanceState Previously saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pads follow the sensor; other devices are locked to portrait.
        if (ScreenUtils.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // In recorder states 1 and 2 the recorder screen is shown instead of the list
        if (RecordController.getInstance().currentState() == 1
                || RecordController.getInstance().currentState() == 2) {
            // On this path no content, fragments or service binding are set up, and mToken stays
            // null until onDestroy.
            Intent intent = new Intent(this, SoundRecorderInner.class);
            startActivity(intent);
            finish();
        } else {
            mIsSaveInstanceState = true;

            // Order matters: handleIntent passes mIsCallfolder to mRecordListFragment only if
            // initFragments has already created it.
            activitySetContentView();

            initFragments();

            handleIntent(getIntent());

            ScreenUtils.setCutoutLayoutMode(getWindow(), this);
            // Binding comes after handleIntent because onServiceConnected reads mIsCallfolder and
            // mPlayPath to start playback.
            mToken = PlayController.getInstance().bindToService(this, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Checked again on each resume, so a recording started while this list was in the
        // background brings up the recorder screen instead.
        if (RecordController.getInstance().currentState() == 1
                || RecordController.getInstance().currentState() == 2) {
            Intent intent = new Intent(RecorderListBaseActivity.this, SoundRecorderInner.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                // A null result is treated here as not from a shortcut. Removing the extra reports
                // the event once per intent rather than on every resume.
                Boolean isFromShortCut = IntentUtils.getExtra(
                        () -> intent.getBooleanExtra("intent_from_shortcut", false));
                if (isFromShortCut != null && isFromShortCut) {
                    SoundRecorderReporter.reportEvent(316);
                    intent.removeExtra("intent_from_shortcut");
                }
            }
            PlayController.getInstance().updateNotification();
            // onBackPressed hands the key to the framework only while this flag is true.
            mIsSaveInstanceState = true;
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Log.i(TAG, "onServiceConnected. mIsCallfolder = " + mIsCallfolder);
        // Plays only when launched for the call folder and the file still exists.
        if (mIsCallfolder && mPlayPath != null) {
            File playPathFile = new File(mPlayPath);
            if (playPathFile.exists()) {
                PlayController.getInstance().startPlayback(mPlayPath);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {

    }

    @Override
    public void setCutout(int left, int right) {
        ScreenUtils.setViewsCutout(left, right, mHwToolbar);
    }

    @Override
    public void displaySafeInsets(int realLeftSafeInset, int realRightSafeInset) {
        if (mRecordListFragment != null) {
            mRecordListFragment.displaySafeInsets(realLeftSafeInset, realRightSafeInset);
        }
    }

    /**
     * Handles a new intent delivered to the activity.
     * If the intent is a call sharing recording, start playing the file.
     * @param intent Intent dealt with
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
        setIntent(intent);
        handleIntent(intent);
        // When the new intent lacks the isCallfolder extra, mPlayPath keeps the value of an
        // earlier intent, but mIsFromNotification is then true, so that old path is not played.
        if (mPlayPath != null && !mIsFromNotification) {
            if (mIsCallfolder) {
                File playPathFile = new File(mPlayPath);
                if (playPathFile.exists()) {
                    PlayController.getInstance().startPlayback(mPlayPath);//calling folder
                }
            }
        }
    }

    /**
     * Initialize frame contents
     */
    protected abstract void initFragments();

    public boolean launchFromSecurity() {
        return mIsLaunchFromSecurity;
    }

    /**
     * Enter or leave the selection mode
     */
    public abstract void enterInSelectionMode(boolean enter);

    public abstract void setHwToolbar(HwToolbar hwToolbar);

    public HwToolbar getHwToolbar() {
        return mHwToolbar;
    }

    /**
     * Cancel selection mode
     */
    protected void cancelSelectionMode() {
        Log.i(TAG, "cancelSelectionMode");
        mRecordListFragment.cancelSelectionMode();
    }

    protected abstract void setNavigationBarColor();

    protected abstract void activitySetContentView();

    protected abstract void showActivityByRecorderType();

    /**
     * Process the intent passed to the startActivity() to pass the boolean value.
     * @param intent intent passed to the startActivity
     */
    protected void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra gives false; only a null from getExtra finishes the activity.
        Boolean isFromSecurity = IntentUtils.getExtra(
                () -> intent.getBooleanExtra("launche_from_security", false));
        if (isFromSecurity == null) {
            finish();
            return;
        }
        mIsLaunchFromSecurity = isFromSecurity;

        // Without an installed call recorder or the isCallfolder extra, the intent is handled as
        // coming from a notification.
        if (isCallRecorderInstalled() && intent.hasExtra("isCallfolder")) {
            Boolean isCallfolder = IntentUtils.getExtra(
                    () -> intent.getBooleanExtra("isCallfolder", false));
            if (isCallfolder == null) {
                finish();
                return;
            } else {
                mIsCallfolder = isCallfolder;
            }
            mPlayPath = IntentUtils.getExtra(() -> intent.getStringExtra("filePath"));
            mPlayPath = RemainingTimeCalculator.externalStorageReplacePath(mPlayPath);
            mIsFromNotification = false;
        } else {
            showActivityByRecorderType();
            mIsFromNotification = true;
        }

        if (mRecordListFragment != null) {
            mRecordListFragment.setIsToSelectedItem(mIsCallfolder);
        }
    }

    /**
     * Set state bar color
     */
    protected void setStateBarColor() {
        // The status bar takes the toolbar color only when the background is a ColorDrawable;
        // otherwise it is left unchanged.
        if (mHwToolbar == null) {
            Log.e(TAG, "HwToolbar is empty");
        } else {
            Drawable background = mHwToolbar.getBackground();
            if (background instanceof ColorDrawable) {
                int color = ((ColorDrawable) background).getColor();
                getWindow().setStatusBarColor(color);
            } else {
                Log.e(TAG, "can not get toolbar color");
            }
        }
    }

    /**
     * Called whenever one of the menu items from the overflow menu
     * or the selected contextual menu entry is triggered by the user.
     * @param item The selected menu item
     * @return Returning false allows normal menu processing to proceed,
     *      true consumes it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Called when the activity is responding to the back key.
     */
    @Override
    public void onBackPressed() {
        // In selection mode the back key only leaves selection mode and does not close the
        // activity.
        if (mIsInSelectedMode) {
            cancelSelectionMode();
        } else {
            if (mIsSaveInstanceState) {
                super.onBackPressed();
            }
            // Runs even when the framework back handling was skipped.
            if (mRecordListFragment != null) {
                mRecordListFragment.onBackPressedReleaseView();
            }
        }
    }

    /**
     * This method is called by the system when the device configuration changes while your activity
     * is running. Note that this will only be called if you have selected configurations you would
     * like to handle with the 'configChanges' attribute in your manifest. If any configuration
     * change occurs that is not selected to be reported by that attribute, then instead of
     * reporting it the system will stop and restart the activity.
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged");
        // Cutout mode and navigation bar color are applied again after a configuration change such
        // as a rotation on pads.
        ScreenUtils.setCutoutLayoutMode(getWindow(), this);
        setNavigationBarColor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        NotificationHelper.getInstance().cancelSpeechNotification();
        // mToken is null here when onCreate redirected to the recorder screen.
        PlayController.getInstance().unbindFromService(mToken);
    }

    // Determines if the call recorder application exists
    private boolean isCallRecorderInstalled() {
        // Either package name counts as an installed call recorder.
        return (AppUtils.isAppExist("com.huawei.phone.recorder")
                || AppUtils.isAppExist("com.android.phone.recorder"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult ");
        // Only request code 2 is handled. The preference is written and the file list resynced
        // whatever grantResults contains.
        if (requestCode == 2) {
            PreferenceUtil.getInstance().putInt("first_request_google_permission", 1);
            FileListCache.getInstance().syncFileDir(this);
        }
    }

    /**
     * Connection changes are ignored unless a subclass overrides this.
     */
    @Override
    public void onConnectionChanged() {

    }
}
