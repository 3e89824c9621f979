package com.huawei.soundrecorder.viewmodel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.ui.ImageTextLinearLayout;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecordFragmentUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.android.soundrecorder.visual.SpeedPlayController;
import com.huawei.secure.android.common.encrypt.hash.SHA;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.common.NetWorkConnectHelper;
import com.huawei.soundrecorder.model.CallbackResult;
import com.huawei.soundrecorder.model.bean.Account;
import com.huawei.soundrecorder.model.bean.Privacy;
import com.huawei.soundrecorder.model.bean.PrivacyQueryResponse;
import com.huawei.soundrecorder.model.bean.RecognizeRequest;
import com.huawei.soundrecorder.model.bean.RecognizeResult;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.model.recognize.RecognizeHelper;
import com.huawei.soundrecorder.model.recognize.asr.RecognizeHelperAsr;
import com.huawei.soundrecorder.privacy.PrivacyRepo;
import com.huawei.soundrecorder.privacy.RemotePrivacyHelper;
import com.huawei.soundrecorder.ui.RecognizeActivity;
import com.huawei.soundrecorder.util.AudioUtils;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.DialogUtils;
import com.huawei.soundrecorder.util.PrivacyUtils;
import com.huawei.soundrecorder.util.TalkbackUtils;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * View model for record visual
 */
public class RecordVisualViewModel extends AndroidViewModel {
    private static final String TAG = "RecordVisualViewModel";
    /**
     * Formatted into the too-long message shown by showTranslateTooLongDialog.
     */
    private static final int TIME_LIMIT_HOURS = 4;
    private static final long MILLIS_PER_SECOND = 1000L;
    /**
     * 4 hours times 3600 seconds; compared with the file duration after it is converted from
     * milliseconds to whole seconds.
     */
    private static final long TOTAL_DURATION_LIMIT_SECONDS = 14400L;

    /**
     * Whether a jump to the recognize activity happened
     */
    private final MutableLiveData<Boolean> mIsJumpToRecognizeActivity = new MutableLiveData<>();
    /**
     * Receives only successful results routed by handleResult; failed results go to mError
     * instead.
     */
    private final MediatorLiveData<RecognizeResult> mMessage = new MediatorLiveData<>();
    private final MediatorLiveData<RecognizeResult> mError = new MediatorLiveData<>();
    /**
     * Holds whatever list either recognizer helper emitted last, since both feed this one
     * mediator.
     */
    private MediatorLiveData<List<RecognizeRequest>> mRecognizeRequests = new MediatorLiveData<>();
    private MediatorLiveData<List<RecognizeRequest>> mFailedRecognizeRequests = new MediatorLiveData<>();

    /**
     * Posted from the service connection callbacks; stays null until the first callback arrives.
     */
    private final MutableLiveData<Boolean> mServiceConnectState = new MutableLiveData<>();
    private AlertDialog mLoginDialog = null;
    private AlertDialog mTimeLimitAlertDialog = null;
    private AlertDialog mCopyRightDialog = null;
    private AlertDialog mNetWorkDialog = null;
    private AlertDialog mShowDialog = null;

    private final LiveData<Boolean> mHeadSetState = HeadSetLiveData.getInstance();
    private final LiveData<Integer> mPhoneState = PhoneStateLiveData.getInstance();
    private final LiveData<Integer> mNetworkState = NetworkState.getInstance();
    private final SwipeLayoutDragStateLiveData mSwipeLayoutDragState = SwipeLayoutDragStateLiveData.getInstance();
    private final SpeedPlayController mSpeedPlayController = new SpeedPlayController();
    private final LiveData<Integer> mCurrentSpeedIndex = mSpeedPlayController.getCurrentSpeedIndexLiveData();

    private PlayController.ServiceToken mServiceToken;
    private boolean mIsPendingAgreed;

    public RecordVisualViewModel(Application application) {
        super(application);
        // The ASR helper and the other helper feed the same mediators, so observers see requests
        // from either source.
        addRequestResource(RecognizeHelperAsr.getInstance().getRecognizeRequests());
        addRequestResource(RecognizeHelper.getInstance().getRecognizeRequests());
        addFailedRequestResource(RecognizeHelperAsr.getInstance().getFailedRecognizeRequests());
        addFailedRequestResource(RecognizeHelper.getInstance().getFailedRecognizeRequests());
        // The returned token must be kept for unbindFromService in onCleared.
        mServiceToken = PlayController.getInstance().bindToService(application, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                HwLog.info(TAG, "onServiceConnected");
                // A null binder is reported as not connected.
                mServiceConnectState.postValue(service != null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                HwLog.info(TAG, "onServiceDisconnected");
                mServiceConnectState.postValue(false);
            }
        });
    }

    private void addRequestResource(LiveData<List<RecognizeRequest>> liveData) {
        // MediatorLiveData.addSource throws if the same source is already registered with a
        // different observer, and each method reference is a new observer, so the old registration
        // is removed first.
        mRecognizeRequests.removeSource(liveData);
        mRecognizeRequests.addSource(liveData, mRecognizeRequests::setValue);
    }

    private void addFailedRequestResource(LiveData<List<RecognizeRequest>> failedRecognizeRequests) {
        mFailedRecognizeRequests.removeSource(failedRecognizeRequests);
        mFailedRecognizeRequests.addSource(failedRecognizeRequests, mFailedRecognizeRequests::setValue);
    }

    public LiveData<Boolean> getHeadSetState() {
        // Each call wraps the source in a new distinct LiveData, so repeated values from the
        // singleton are dropped.
        return Transformations.distinctUntilChanged(mHeadSetState);
    }

    public LiveData<Integer> getPhoneState() {
        return Transformations.distinctUntilChanged(mPhoneState);
    }
    /**
     * LiveData to notify a jump to the recognize activity
     */
    public MutableLiveData<Boolean> getIsJumpToRecognize() {
        return mIsJumpToRecognizeActivity;
    }

    public LiveData<Integer> getNetworkState() {
        // Unlike the other getters, this one is not wrapped with distinctUntilChanged, so repeated
        // values reach observers.
        return mNetworkState;
    }

    public LiveData<Integer> getCurrentSpeedIndex() {
        return Transformations.distinctUntilChanged(mCurrentSpeedIndex);
    }

    public void showButton(ImageTextLinearLayout btnSpeed) {
        if (btnSpeed == null) {
            return;
        }
        mSpeedPlayController.showButton(btnSpeed);
        // The speed button is disabled while the handset preference is set.
        btnSpeed.setEnabled(!PreferenceUtil.getInstance().getHandset());
    }

    public SpeedPlayController getSpeedPlayController() {
        return mSpeedPlayController;
    }

    public void showMenuItem(MenuItem item) {
        if (item == null) {
            return;
        }
        mSpeedPlayController.showMenuItem(item);
        item.setVisible(true);
        // Same rule as showButton: the item is shown but disabled while the handset preference is
        // set.
        item.setEnabled(!PreferenceUtil.getInstance().getHandset());
    }

    public void enterSpeedPlayMode(ImageTextLinearLayout viewGroup) {
        if (viewGroup == null) {
            return;
        }
        mSpeedPlayController.enterSpeedPlayMode(viewGroup);
    }

    public void enterSpeedPlayMode(MenuItem menuItem) {
        if (menuItem == null) {
            return;
        }
        mSpeedPlayController.enterSpeedPlayMode(menuItem);
    }

    public void showNormalSpeedForPlay() {
        mSpeedPlayController.showNormalSpeedForPlay();
    }

    /**
     * Play with current speed
     */
    public void playWithCurrentSpeed() {
        mSpeedPlayController.playWithCurrentSpeed();
    }

    /**
     * Play with normal speed
     */
    public void playWithNormalSpeed() {
        mSpeedPlayController.playWithNormalSpeed();
    }

    public LiveData<Boolean> getServiceConnectState() {
        return Transformations.distinctUntilChanged(mServiceConnectState);
    }

    public boolean isServiceConnected() {
        // A null value, meaning no connection callback yet, counts as disconnected.
        return mServiceConnectState.getValue() != null && mServiceConnectState.getValue();
    }

    public void login(boolean pendingSignIn, CallbackResult<Account> callbackResult) {
        HwLog.info(TAG, "login");
        // The method reference is evaluated at once, so a null callbackResult throws here rather
        // than when login completes.
        HmsHelper.getInstance().login(pendingSignIn, callbackResult::onResult);
    }

    public LiveData<RecognizeResult> getMessage() {
        return mMessage;
    }

    public void addMessageResource(String originFilePath) {
        // Registers three sources: messages for this file from both helpers plus the ASR helper's
        // system message.
        addMessageResource(RecognizeHelper.getInstance().getMessage(originFilePath));
        addMessageResource(RecognizeHelperAsr.getInstance().getSystemMessage());
        addMessageResource(RecognizeHelperAsr.getInstance().getMessage(originFilePath));
    }

    private void addMessageResource(LiveData<RecognizeResult> liveData) {
        mMessage.removeSource(liveData);
        mMessage.addSource(liveData, this::handleResult);
    }

    private void handleResult(RecognizeResult r) {
        if (r == null) {
            return;
        }
        // Success and failure from the same source are split between mMessage and mError; null
        // results are dropped.
        if (r.isSuccess()) {
            mMessage.setValue(r);
        } else {
            mError.setValue(r);
        }
    }

    public LiveData<RecognizeResult> getError() {
        return mError;
    }

    public LiveData<List<RecognizeRequest>> getRecognizeRequests() {
        return mRecognizeRequests;
    }

    public LiveData<List<RecognizeRequest>> getFailedRecognizedResults() {
        return mFailedRecognizeRequests;
    }

    public void agreePrivacy(Account account, Consumer<Boolean> after) {
        RemotePrivacyHelper.agree(account, privacySignResponse -> {
            HwLog.info(TAG, "agree: result = " + (privacySignResponse != null ? privacySignResponse.getErrorCode() : "null"));
            if (after != null) {
                // after receives true only when a response arrived and its error code is 0.
                after.accept(privacySignResponse != null && privacySignResponse.getErrorCode() == 0);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        PlayController.getInstance().unbindFromService(mServiceToken);
    }

    /**
     * Translate file if not child account
     * @param context context
     * @param fileInfo file info
     * @param isRecorderActivity load source, from recorder or file manager
     */
    public void translateFileIfNotChild(final Context context, final FileInfo fileInfo, boolean isRecorderActivity) {
        if (context == null) {
            HwLog.warn(TAG, "translateFileIfNotChild: context is null");
            return;
        }
        // Logs in without pending sign-in; the result decides whether the child dialog or
        // translateFile runs.
        HmsHelper.getInstance().login(false, (errorCode, e) -> {
            boolean isChildAccount = isChildAccount(e);
            // Only a successful login whose account has age range "2" blocks translation. Any
            // other outcome, including a failed login, goes on to translateFile, which logs in
            // again itself.
            if (errorCode == 0 && isChildAccount && e.getAgeRange().equals("2")) {
                showChildDialog(context, false);
            } else {
                translateFile(context, fileInfo, isRecorderActivity);
                HwLog.info(TAG, "translateFileIfNotChild login failed");
            }
        });
    }

    private boolean isChildAccount(Account e) {
        // True whenever an age range is present, whatever its value.
        return e != null && e.getAgeRange() != null;
    }

    /**
     * Show dialog telling a child account it cannot use this feature
     * @param context context
     * @param isFinishPage isFinishPage
     */
    public void showChildDialog(Context context, boolean isFinishPage) {
        if (context == null) {
            HwLog.warn(TAG, "showChildDialog context is null");
            return;
        }
        // The dialog is cached. Its click handler keeps the context and isFinishPage from the call
        // that created it, until the dialog is dismissed and the cache is cleared.
        if (mShowDialog == null) {
            mShowDialog = createChildDialog(context, new DialogUtils.OnClickListener() {
                @Override
                public void onPositiveButtonClick() {
                    handleClick(isFinishPage, context);
                }
            });
            mShowDialog.setOnDismissListener(dialog -> {
                // Clears the cache only if the dismissed dialog is still the cached one, so a
                // newer dialog is not dropped.
                if (mShowDialog == dialog) {
                    mShowDialog = null;
                }
            });
        }
        if (mShowDialog != null && !mShowDialog.isShowing()) {
            mShowDialog.show();
        }
    }

    private void handleClick(boolean isFinishPage, Context context) {
        if (mShowDialog != null && mShowDialog.isShowing()) {
            mShowDialog.dismiss();
            mShowDialog = null;
        }
        // The page is finished only when requested and the captured context really is an Activity.
        if (isFinishPage && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private static AlertDialog createChildDialog(Context context, final DialogUtils.OnClickListener onClickListener) {
        return new AlertDialog.Builder(context).setMessage(R.string.child_no_use_tip)
                .setPositiveButton(R.string.tip_remain_mature_button, (dialog, which) -> onClickListener.onPositiveButtonClick()).create();
    }

    /**
     * Dismiss child dialog
     */
    public void dismissChildDialog() {
        // Unlike release, this is the only method that dismisses and clears the child dialog.
        if (mShowDialog != null && mShowDialog.isShowing()) {
            mShowDialog.dismiss();
            mShowDialog = null;
        }
    }

    public void translateFile(final Context context, final FileInfo fileInfo, final boolean isRecorderActivity) {
        HwLog.info(TAG, "translateFile");

        FragmentActivity activity = null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else {
            HwLog.warn(TAG, "translateFile: activity is null");
            return;
        }
        if (fileInfo == null) {
            HwLog.error(TAG, "file info is null !");
            return;
        }
        File file = new File(fileInfo.getFilePath());

        if (!(AudioUtils.isM4a(file))) {
            HwLog.info(TAG, "translateFile: " + fileInfo.getFileName() + "; " + fileInfo.getSpeechFlag());
            // Non-M4A files get a toast and are never sent for recognition.
            ToastUtils.makeText(activity, R.string.not_support_new, Toast.LENGTH_LONG).show();
            return;
        }
        if (!RecordFragmentUtils.isSupportedRecord(fileInfo)) {
            return;
        }
        if (CopyRightHelper.getInstance().isShowCopyright()) {
            // On agreement the consent is recorded and translateFile re-runs with the same
            // arguments; on refusal only the pending flag is cleared.
            mCopyRightDialog = CopyRightHelper.getInstance().createCopyrightDialog(activity, isAgree -> {
                if (isAgree != null && isAgree) {
                    mIsPendingAgreed = true;
                    CopyRightHelper.getInstance().setAgreed(true);
                    translateFile(context, fileInfo, isRecorderActivity);
                } else {
                    mIsPendingAgreed = false;
                }
            });
        } else if (fileInfo.getDuration() / MILLIS_PER_SECOND > TOTAL_DURATION_LIMIT_SECONDS) {
            // Example: 14,401,000 ms gives 14401 s and exceeds the limit, while 14,400,999 ms
            // truncates to 14400 s and passes.
            showTranslateTooLongDialog(context);
        } else if (!NetworkState.isConnected()) {
            // The dialog is kept in a field so getTranslateFileDialogStatus and release can reach
            // it.
            mNetWorkDialog = NetWorkConnectHelper.createNoNetworkDialog(activity, R.string.network_not_connected);
        } else {
            loginAndTranslate(fileInfo, activity, isRecorderActivity);
        }
    }

    private void loginAndTranslate(FileInfo fileInfo, FragmentActivity activity, boolean isRecorderActivity) {
        // A failed login or a missing account leads to the login dialog; otherwise the stored
        // privacy record decides the next step.
        login(false, (errorCode, account) -> {
            if (errorCode == 0 && account != null) {
                // Local privacy records are keyed by the SHA-256 of the account uid.
                Optional<Privacy> optional = PrivacyRepo.getPrivacy(SHA.sha256Encrypt(account.getUid()));
                Privacy privacy = optional.orElse(null);
                // A valid local record is checked against consent rules at once; otherwise the
                // agreement is fetched from the remote service first.
                if (PrivacyUtils.isValidate(privacy)) {
                    if (isLocalPrivacyValid(account, privacy)) {
                        startRecognizeActivity(activity, fileInfo, isRecorderActivity);
                    } else {
                        // When consent is not in place, the flow restarts from the child-account
                        // check instead of launching recognition.
                        translateFileIfNotChild(activity, fileInfo, isRecorderActivity);
                    }
                } else {
                    handleLocalPrivacyInvalid(activity, account, fileInfo, isRecorderActivity);
                }
            } else {
                HwLog.info(TAG, "translateFile: login failed " + errorCode);
                showLoginDialog(activity, fileInfo, isRecorderActivity);
            }
        });
    }

    private boolean isLocalPrivacyValid(Account account, Privacy privacy) {
        String relatedUserId = CopyRightHelper.getInstance().getRelatedUserId();
        if (mIsPendingAgreed || PrivacyUtils.getStatus(privacy) == 1 || TextUtils.isEmpty(relatedUserId)) {
            PrivacyUtils.setAgreed(privacy);
            PrivacyRepo.savePrivacy(privacy);
            CopyRightHelper.getInstance().attachPrivacy(privacy);
            // Pending push stays true until the remote agreement call reports success, and it is
            // cleared only then.
            CopyRightHelper.getInstance().setPendingPush(true);
            agreePrivacy(account, isSuccess ->
                    {
                        if (isSuccess != null && isSuccess) {
                            CopyRightHelper.getInstance().setPendingPush(false);
                        }
                    }
            );
            return true;
        } else {
            CopyRightHelper.getInstance().setAgreed(false);
            CopyRightHelper.getInstance().attachPrivacy(privacy);
            PrivacyRepo.savePrivacy(privacy);
            return false;
        }
    }

    private void handleLocalPrivacyInvalid(FragmentActivity activity, Account account, FileInfo fileInfo, boolean isRecorderActivity) {
        RemotePrivacyHelper.queryAgreement(account, (PrivacyQueryResponse privacyQueryResponse) -> {
            // The remote answer replaces the local record before the same consent check used for
            // valid local records runs.
            Privacy privacyRemote = RemotePrivacyHelper.createPrivacy(account, privacyQueryResponse);
            PrivacyRepo.savePrivacy(privacyRemote);
            if (isLocalPrivacyValid(account, privacyRemote)) {
                startRecognizeActivity(activity, fileInfo, isRecorderActivity);
            } else {
                translateFileIfNotChild(activity, fileInfo, isRecorderActivity);
            }
        });
    }

    private void startRecognizeActivity(Activity activity, FileInfo fileInfo, boolean isRecorderActivity) {
        if (activity == null) {
            HwLog.warn(TAG, "startRecognizeActivity: activity is null");
            return;
        }
        // A speech flag of 2 or more means the file is already converted, so only a toast is
        // shown.
        if (fileInfo.getSpeechFlag() >= 2L) {
            ToastUtils.showLong(activity, R.string.recording_to_text_done);
        } else {
            // Message sources for this file are registered before launch so results reach
            // observers of mMessage and mError.
            addMessageResource(fileInfo.getFilePath());
            PlayController.getInstance().pause();
            HwLog.info(TAG, "start RecognizeActivity");
            Intent intent = new Intent(activity, RecognizeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("play_id", fileInfo.getFilePath());
            intent.putExtra("is_pending_signed", mIsPendingAgreed);
            intent.putExtra("open_record_or_not", isRecorderActivity);
            // Clears the stored path of the file to expand.
            PreferenceUtil.getInstance().putString("file_path_to_be_expanded", "");
            try {
                // Posted before startActivity, so observers see true even if the launch then
                // throws and is only logged.
                mIsJumpToRecognizeActivity.postValue(true);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                HwLog.warn(TAG, "startRecognizeActivity start activity failed.");
            }
        }
    }

    private void showLoginDialog(Context context, FileInfo fileInfo, boolean isRecorderActivity) {
        FragmentActivity activity = null;
        // The dialog needs a FragmentActivity for its layout inflater; any other context aborts.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else {
            HwLog.warn(TAG, "showLoginDialog: activity is null");
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        final View accountDialogLayout = activity.getLayoutInflater().inflate(R.layout.view_account_dialog, null);
        // Cancel only closes the dialog. Sign-in logs in with pending sign-in and, on success,
        // restarts from the child-account check.
        mLoginDialog = new AlertDialog.Builder(activity).setView(accountDialogLayout)
                .setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.dialog_to_sign, (dialog, which) ->
                        login(true, (errorCode, e) -> {
                            if (errorCode == 0 && e != null) {
                                translateFileIfNotChild(context, fileInfo, isRecorderActivity);
                            }
                        }
                )).create();
        // Showing can fail if the window is already gone; such failures are logged and swallowed.
        try {
            mLoginDialog.show();
        } catch (WindowManager.BadTokenException e) {
            HwLog.warn(TAG, "showLoginDialog: BadTokenException");
        } catch (RuntimeException e) {
            HwLog.warn(TAG, "showLoginDialog: RuntimeException");
        }
    }

    /**
     * Show dialog when file longer than 4 hours
     * @param activity activity
     */
    public void showTranslateTooLongDialog(Context activity) {
        if (activity == null) {
            HwLog.warn(TAG, "showTranslateTooLongDialog: activity is null");
            return;
        }
        // Outside the China area no dialog is shown at all, and the file simply does not go on to
        // translation.
        if (!PreferenceUtil.isChinaArea()) {
            HwLog.warn(TAG, "showTranslateTooLongDialog is not ChinaArea ");
            return;
        }
        final String toastMessage = activity.getString(R.string.recoder_file_too_long_alert, TIME_LIMIT_HOURS);
        // The dialog is built once and reused, so later calls show the message text from the first
        // creation.
        if (mTimeLimitAlertDialog == null) {
            mTimeLimitAlertDialog = new AlertDialog.Builder(activity).setTitle(R.string.hw_grantpermission_dlg_title)
                    .setMessage(toastMessage)
                    .setNegativeButton(R.string.button_ok, (dialog, which) -> mTimeLimitAlertDialog.dismiss()).create();
        }
        if (!mTimeLimitAlertDialog.isShowing()) {
            mTimeLimitAlertDialog.show();
        }
        final Context context = activity;
        // The TalkBack announcement waits until the message queue is idle; returning false removes
        // the handler after a single run.
        Looper.myQueue().addIdleHandler(() -> {
            TalkbackUtils.sendTalkBack(context, toastMessage);
            return false;
        });

    }

    /**
     * get translate dialog status
     *
     */
    public boolean getTranslateFileDialogStatus() {
        boolean isTranslateFileDialog = false;
        if (mLoginDialog != null) {
            isTranslateFileDialog = mLoginDialog.isShowing();
        }
        if (mNetWorkDialog != null) {
            isTranslateFileDialog = isTranslateFileDialog || mNetWorkDialog.isShowing();
        }
        if (mCopyRightDialog != null) {
            isTranslateFileDialog = isTranslateFileDialog || mCopyRightDialog.isShowing();
        }
        if (mTimeLimitAlertDialog != null) {
            isTranslateFileDialog = isTranslateFileDialog || mTimeLimitAlertDialog.isShowing();
        }
        return isTranslateFileDialog;
    }

    public AlertDialog getTimeLimitAlertDialog() {
        return mTimeLimitAlertDialog;
    }

    /**
     * Dismiss and set null for all dialogs
     */
    public void release() {
        // The child dialog in mShowDialog is not part of this set; dismissChildDialog handles it.
        AlertDialog[] allDialogs = { mLoginDialog, mNetWorkDialog, mCopyRightDialog, mTimeLimitAlertDialog };
        for (AlertDialog dialog : allDialogs) {
            if (RecordFragmentUtils.isNeedToDismiss(dialog)) {
                dialog.dismiss();
            }
        }
        // Fields are cleared whether or not each dialog needed dismissing, so later calls build
        // new dialogs.
        mLoginDialog = null;
        mNetWorkDialog = null;
        mCopyRightDialog = null;
        mTimeLimitAlertDialog = null;
    }
}
