/*
 * Shows the recordings list from RecordListViewModel through RecordListThreadAdapter inside an
 * AppbarCompat that supplies the toolbar, list and search view, with abstract hooks for subclass
 * layout and menu rules. Lists from onRecordListChanged wait out a minimum spinner time, fill the
 * adapter, and go to a background task that transliterates names so that search, which filters the
 * view model's list, can match them. Long press enters a multi-select mode that drives menu
 * actions whose dialogs save their showing state to the Bundle and reopen after recreation.
 * Deletion runs on a worker thread that posts progress and list updates to a Handler, and play,
 * phone and preference events refresh the menu and the list.
 */
package com.android.soundrecorder.ui;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.RecorderExclusion;
import com.android.soundrecorder.common.RecordEditCommon;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.EditTextInputFilter;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HanziToPinyin;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecordFragmentUtils;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.SearchUtil;
import com.android.soundrecorder.util.ToastUtils;
import com.huawei.animationkit.neumorphism.view.shadowbtn.ShadowImageView;
import com.huawei.soundrecorder.FragmentCallback;
import com.huawei.soundrecorder.ListAdapterCallback;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.RecordListItemClickListener;
import com.huawei.soundrecorder.StartParameter;
import com.huawei.soundrecorder.UiMode;
import com.huawei.soundrecorder.anim.DimAttributes;
import com.huawei.soundrecorder.anim.DimInAnimator;
import com.huawei.soundrecorder.anim.DimOutAnimator;
import com.huawei.soundrecorder.common.NetWorkConnectHelper;
import com.huawei.soundrecorder.compat.ColumnSystemExt;
import com.huawei.soundrecorder.drag.DragTask;
import com.huawei.soundrecorder.model.bean.ActivityChangeInfo;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.model.local.FileInfoDao;
import com.huawei.soundrecorder.model.local.RecognizeDao;
import com.huawei.soundrecorder.model.recognize.RecognizeHelper;
import com.huawei.soundrecorder.model.recognize.asr.RecognizeHelperAsr;
import com.huawei.soundrecorder.ui.AccountActivity;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.DeviceUtil;
import com.huawei.soundrecorder.util.DialogUtils;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;
import com.huawei.soundrecorder.util.HwReporter;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.PermissionUtils;
import com.huawei.soundrecorder.util.ReflectionUtil;
import com.huawei.soundrecorder.util.TalkbackUtils;
import com.huawei.soundrecorder.util.UiUtils;
import com.huawei.soundrecorder.viewmodel.Event;
import com.huawei.soundrecorder.viewmodel.ItemViewProvider;
import com.huawei.soundrecorder.viewmodel.NetworkState;
import com.huawei.soundrecorder.viewmodel.RecordListViewModel;
import com.huawei.soundrecorder.viewmodel.RecordVisualViewModel;
import com.huawei.soundrecorder.widget.NoRecordScrollView;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import huawei.android.app.HwProgressDialog;
import huawei.android.widget.HwToolbar;
import huawei.android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Receives ListView item clicks, PlayController play-state callbacks and the adapter's
 * ListAdapterCallback actions (share, rename, delete, edit, play). Subclasses supply the layout,
 * the empty-view rules and which file list cache this fragment reads.
 */
public abstract class RecordListBaseFragment extends Fragment implements AdapterView.OnItemClickListener,
        PlayController.OnPlayStateChangedListener, ListAdapterCallback {

    private static final String TAG = "RecordListBaseFragment";

    /**
     * Bundle keys that record whether each dialog was showing. saveInstance writes them in the
     * same order as its dialog array, and restoreInstance reads them back to decide which dialog
     * to reopen.
     */
    private static final String DIALOG_ALERTDIALOG_STATUS = "AlertDialog_status";
    private static final String DIALOG_RENAME_DIALOG_STATUS = "RenameDialog_status";
    private static final String DIALOG_SORT_DIALOG_STATUS = "SortDialog_status";
    private static final String DIALOG_FILE_DETAIL_DIALOG_STATUS = "FileDetailDialog_status";
    private static final String DIALOG_COPYRIGHT_DIALOG_STATUS = "CopyrightDialog_status";
    private static final String DIALOG_SHARE_OPTIONS_DIALOG_STATUS = "ShareOptionsDialog_status";
    private static final String DIALOG_EXPIRING_TIME_DIALOG_STATUS = "ExpiringTimeDialog_status";
    private static final String DIALOG_NETWORK_DIALOG_STATUS = "NetworkDialog_status";
    private static final String DIALOG_LOGIN_DIALOG_STATUS = "LoginDialog_status";
    private static final String DIALOG_TIME_LIMIT_ALERT_DIALOG_STATUS = "Timelimitalertdialog_status";
    private static final String DIALOG_SET_RINGTONE_DIALOG_STATUS = "SetRingtoneDialog_status";
    /**
     * Bundle key for the path the adapter reports as its most recently swiped file. saveInstance
     * writes it under the literal "current_file_path", which has the same value as this key.
     */
    private static final String DIALOG_EDIT_CURRENT_FILE_PATH = "current_file_path";

    /**
     * Host activity, set in onCreate. It stays null if onCreate finds no activity, and several
     * methods return early in that case.
     */
    protected Context mContext;
    protected HwToolbar mHwToolbar;
    private View mStatusBarPlaceHolder;
    /**
     * Spinner view. Message 100 shows it, and onListChanged hides it once it has been visible for
     * at least 500 ms.
     */
    private ViewGroup mLoadingProgress;
    protected ImageView mBadgeView;
    protected HwColumnSystem mHwColumnSystem;

    /**
     * Safe-inset paddings from the cutout listener. They are kept so the adapter, created later in
     * onViewCreated, receives the same insets.
     */
    private int mPaddingLeft;
    private int mPaddingRight;

    /**
     * Difference between the app bar's current and minimum visible height, measured on the first
     * drag. The drag listener acts only while this is 0, so a nonzero value is never recomputed.
     */
    protected int mAppBarHeightOffset = 0;
    protected SearchView mSearchView;
    private EditText mSearchViewEditText;
    protected AppbarCompat mAppbarCompat;
    protected RecordListThreadAdapter mRecordListAdapter;

    /**
     * Size of the last list passed to updateRecordList. The pinyin task starts only when this is
     * above 0.
     */
    protected int mNormalRecordSize;
    protected RecordListViewModel mRecordListViewModel;

    protected ListView mListView;
    private MenuHolder mMenuHolder;
    private MenuItem mAccountMenuItem;
    private HanziToPinyinTask mHanziToPinyinTask;
    /**
     * Single provider instance returned by getRecordItemViewProvider.
     */
    private final RecordItemViewProvider mRecordItemViewProvider = new RecordItemViewProvider();

    protected View mStartBtnContainer;
    protected View mTextViewNoRecordTipChild;
    protected View mStartLayoutCover;
    protected NoRecordScrollView mTextViewNoRecordTip;
    protected View mNoneSearchResult;
    protected View mNoneSearchResultForMultiWindow;

    /**
     * Dialog fields are tracked so saveInstance can store which ones were showing and
     * dismissDialog can close them all.
     */
    private AlertDialog mAlertDialog;
    private AlertDialog mSortDialog;
    private AlertDialog mShareOptionsDialog;
    private AlertDialog mRenameDialog;
    private AlertDialog mFileDetailDialog;
    private AlertDialog mCopyrightDialog;
    private AlertDialog mExpiringTimeDialog;
    private AlertDialog mNetworkDialog;
    private AlertDialog mLoginDialog;
    private AlertDialog mSetRingtoneDialog;
    /**
     * Delete progress dialog, created once and reused. The worker thread sets its maximum and its
     * progress.
     */
    private HwProgressDialog mDeleteProgressDialog;

    private EditText mRenameEditText;

    /**
     * Kept as a field so the same listener instance can be removed in onDestroyView.
     */
    private final RecordListViewModel.OnFoldFullListener mDeviceFoldListener = folded -> onFoldFullChanged(folded);

    /**
     * Id of the last toolbar item routed to handleSplitMenuItemSelected. It is protected so
     * subclasses can read which selection action ran.
     */
    protected int mClickedItemId;
    private Animator mAnimator;

    /**
     * Set when a long press toggled an item while already in selection mode. handleClick consumes
     * the next click while this is set.
     */
    private boolean mIsLongClick = false;
    /**
     * Footer added when selection mode starts and removed when it ends.
     */
    private View mBlankView = null;

    /**
     * Both handlers use the looper of the thread that constructed the fragment. mMainHandler runs
     * delayed UI work and is cleared on configuration changes and before deletes; mDeleteHandler
     * carries the delete thread's UI updates.
     */
    private Handler mMainHandler = new Handler();
    private Handler mDeleteHandler = new Handler();
    private boolean mIsVisible = true;

    /**
     * Scroll position saved by the scroll listener when scrolling stops, or set to a renamed or
     * playing item. The values 0 and 0 put the first row at the top edge.
     */
    private int mListViewPosition = 0;
    private int mHeightOffSet = 0;

    /**
     * mSortMode is the applied sort mode and mCheckSortMode the one picked in the dialog.
     * setSortOrder applies the picked mode only when the two differ.
     */
    private int mSortMode = 0;
    private int mCheckSortMode = 0;
    /**
     * Resource flag. When it is false the sort item's enable argument is always false.
     */
    private boolean mIsSortEnable = false;
    /**
     * Headset and off-hook state observed from the view model. prepareHandsetMenu uses both to
     * enable or disable the handset item.
     */
    private boolean mIsHeadsetIn = false;
    private boolean mIsPhoneOffHook = false;
    /**
     * Set by a normal item click and consumed by the next play-state change.
     */
    private boolean mIsShowProgress = false;

    /**
     * Files being deleted. The worker thread fills this list, then copies and clears it when
     * deletion ends.
     */
    private List<FileInfo> mRemoveFileList = new ArrayList<>(16);
    /**
     * List shown after the last search: the matches for a non-empty query, otherwise the full
     * list. Delete handling in search mode removes entries from it.
     */
    private List<FileInfo> mSearchList = new ArrayList<>(16);
    /**
     * Posts drag tasks. Pending tasks are removed before a new drag starts.
     */
    private Handler mDragHandler = new Handler();
    /**
     * Host callback, set only when the activity implements FragmentCallback. Every use checks it
     * for null.
     */
    private FragmentCallback mFragmentCallback;

    /**
     * True after the call record entrance in the list has been clicked.
     */
    private boolean mIsOnCallViewClicked = false;

    /**
     * Id of the menu item that opened the copyright dialog, -1 if none.
     */
    private int mCopyRightDialogOriginItemId = -1;
    /**
     * File returned by the convert menu helper. It is passed to the login dialog when that dialog
     * is restored.
     */
    private FileInfo mFileInfo;
    /**
     * Per-fragment RecordVisualViewModel created in onAttach. It owns the time limit alert and the
     * child dialogs, which this fragment saves and dismisses.
     */
    private RecordVisualViewModel mViewModel;
    /**
     * Renamed file, kept until the next setSearchList positions the list on it.
     */
    private FileInfo mLastRenamedFileInfo;
    /**
     * Origin flag saved with the network dialog. On restore, true picks the not-connected message
     * and false picks the speech message.
     */
    private boolean mIsShowNetWorkOnly = false;
    private boolean mIsPendingAgreed;
    /**
     * Remaining-time text of the expiring notice, saved and restored together with that dialog.
     */
    private String mRemainTime = "";

    /**
     * Key of the dialog that is restored once the selection has been restored.
     */
    private String mCurrentDialogStatus = "";

    /**
     * Whether the current delete dialog was opened from a swipe. It is saved and restored with
     * that dialog.
     */
    private boolean mIsClickedBySwipe;
    /**
     * Query text and searching flag held until restoreSearchView applies them.
     */
    private String mRestoreQueryText = "";
    private boolean mIsRestoreQuery = false;

    /**
     * Layout inflated in onCreateView. It must contain list_container, which the app bar is built
     * around.
     */
    public abstract int getLayoutId();

    /**
     * Returns a count. Above 0, the list and the search view are shown; 0 or less shows the
     * no-record tip.
     */
    protected abstract int showNoViewByNumber();

    /**
     * Gates the about item, an argument of the sort menu helper, and all account badge handling.
     */
    protected abstract boolean canShowAbout();

    /**
     * Rebuilds the toolbar title and state. It is called on start, on every selection mode change,
     * and after configuration changes while selecting.
     */
    protected abstract void initActionBar();

    /**
     * Called after the first app bar drag, once mAppBarHeightOffset is known.
     */
    protected abstract void updateNoRecordMarginBottomForAppBar();

    /**
     * Passed to AppbarCompat.create and also used to compute the no-record tip's top margin.
     */
    protected abstract boolean isAppbarCollapsePermitted();

    /**
     * Called after the view is created and after each configuration change.
     */
    protected abstract void initEmptyViewLocation();

    /**
     * Gates the account item, together with the China-area check and selection mode.
     */
    protected abstract boolean canShowTranslate();

    /**
     * Cache flag for this fragment's list. A value of 0 selects the normal record count in the
     * menu, and the value is passed to cache refreshes and view-model lookups.
     */
    public abstract int getFileListCacheFlag();

    /**
     * Position of the last clicked row, used by the dim animations. The value -1 means none, and
     * fold changes reset it to -1.
     */
    private int mLastClickPosition = -1;

    /**
     * File clicked in search mode, removed from the search list if it was deleted meanwhile.
     */
    private FileInfo mClickFileInSearchMode = null;
    /**
     * Times the spinner was shown and the list arrived, used to enforce the 500 ms minimum
     * display.
     */
    private long mStartShowLoading = 0L;
    private long mEndShowLoading = 0L;
    /**
     * Set once the first list is shown. After that, the delayed spinner message no longer shows
     * the spinner.
     */
    private boolean mIsListUpdated = false;
    /**
     * Scale mode returned by the last aging adaptation and fed back into the next call.
     */
    private AdaptAgingUtils.ScaleMode mScaleMode = AdaptAgingUtils.ScaleMode.NORMAL;

    /**
     * Refreshes the call record list only when storage permission is held. It is posted with a
     * delay when the phone becomes idle.
     */
    private Runnable mRefreshCall = () -> {
        if (mRecordListViewModel != null && PermissionUtils.hasStoragePermission(AppUtils.getApp())) {
            mRecordListViewModel.refreshCallRecordList();
        }
    };

    /**
     * Starts the spinner timer first: message 100 fires after 100 ms and shows the spinner only if
     * no list has arrived by then, so a fast load never shows it. Then it binds the activity as
     * context and optional FragmentCallback, reads the sort mode into both the applied and the
     * picked copy, subscribes to play-state changes, and registers the local receiver for the two
     * open-record actions. onDestroy undoes the subscription and the receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, "onCreate: ");

        mHandler.sendEmptyMessageDelayed(100, 100);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "onCreate: activity is null.");
            return;
        }
        mContext = activity;
        if (activity instanceof FragmentCallback) {
            mFragmentCallback = (FragmentCallback) activity;
        }
        mHwColumnSystem = new HwColumnSystem(activity);
        // Built once and reused. onRenameClick shows it when the selected file is currently being
        // recognized.
        mRenameToast = ToastUtils.makeText(mContext, R.string.rename_toast, Toast.LENGTH_SHORT);
        initRecordListViewModel(activity);
        mIsSortEnable = AppUtils.getResources().getBoolean(R.bool.list_sort_enable);
        mSortMode = PreferenceUtil.getInstance().getSortMode();
        mCheckSortMode = mSortMode;
        PlayController.getInstance().addPlayStateChangedListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("open_normal_record");
        intentFilter.addAction("open_call_record");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter);
        AppUtils.queryPrivateVersion();
    }

    /**
     * Forwards the call-record count to the adapter's list head. doSearch calls this for
     * RecordListFragment instances after each search.
     */
    public void showListHead(final int callRecordSize) {
        RecordFragmentUtils.showListHead(callRecordSize, mRecordListAdapter);
    }

    /**
     * Uses the activity-scoped RecordListViewModel, so the instance is shared with the activity
     * and any sibling fragment. These observers are tied to the fragment's lifecycle, not to its
     * view's lifecycle.
     */
    private void initRecordListViewModel(FragmentActivity activity) {
        mRecordListViewModel = new ViewModelProvider(activity).get(RecordListViewModel.class);
        mRecordListViewModel.getHeadSetState().observe(this, isHeadsetIn -> {
            // A null value keeps the last known headset state.
            if (isHeadsetIn == null) {
                return;
            }
            mIsHeadsetIn = isHeadsetIn.booleanValue();
            HwLog.info(TAG, "observe HeadsetIn = " + mIsHeadsetIn);
            refreshOptionsMenu();
        });
        mRecordListViewModel.getPhoneState().observe(this, phoneState -> {
            if (phoneState == null) {
                return;
            }
            // The off-hook state disables the handset item during playback; see
            // prepareHandsetMenu.
            mIsPhoneOffHook = PhoneUtils.isPhoneOffHook(phoneState.intValue());
            HwLog.info(TAG, "observe PhoneOffhook = " + mIsPhoneOffHook);
            refreshOptionsMenu();
            // When the phone returns to idle, the call-record list is refreshed 500 ms later. The
            // pending runnable is removed first, so several idle events in a row lead to a single
            // refresh.
            if (PhoneUtils.isPhoneIdle(phoneState)) {
                mMainHandler.removeCallbacks(mRefreshCall);
                mMainHandler.postDelayed(mRefreshCall, 500);
            }
        });
        mRecordListViewModel.getConnectionState().observe(this, connectionState -> {
            if (!NetworkState.isConnected(connectionState.intValue()) && mCopyrightDialog != null
                    && mCopyrightDialog.isShowing()) {
                mCopyrightDialog.dismiss();
            }
            FileListCache.getInstance().refresh(getFileListCacheFlag());
        });
        mRecordListViewModel.getRecognizeRequests().observe(this, recognizeHelperRequest ->
                FileListCache.getInstance().refresh(getFileListCacheFlag()));
        // Event wrapper. showTimeExpiring applies its own once-a-day limit.
        mRecordListViewModel.getRemainMature().observe(this, event -> showTimeExpiring(event));
        mRecordListViewModel.loadRemainTime();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * The order of calls matters. initAppbarCompat runs first because it fills mListView,
     * mSearchView and mHwToolbar, which initSearchView, the adapter and the listeners use.
     * restoreInstance runs after the adapter and listeners exist, because it reads and configures
     * mRecordListAdapter.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HwLog.info(TAG, "onViewCreated start");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "onViewCreated: activity is null.");
            return;
        }
        initAppbarCompat(view, activity);
        initSearchView(view);
        initViews(view);
        suitableForAging();

        // The start-record button may be absent from a subclass layout, so it is checked for null.
        ShadowImageView mStartRecord = view.findViewById(R.id.record_start_button_img);
        RecordFragmentUtils.initInkDeviceSituation(this, mStartRecord);
        if (mStartRecord != null) {
            mStartRecord.setOnClickListener(view1 -> RecordFragmentUtils.gotoRecordUi(getActivity()));
        }
        mListView.setOnScrollListener(mScrollListener);
        RecordFragmentUtils.showSideCover(view, mRecordListViewModel);
        showStartBtnContainer();

        // The adapter receives the insets already stored by displaySafeInsets, because the cutout
        // listener can report them before the adapter exists.
        mRecordListAdapter = new RecordListThreadAdapter(activity, mListView, this);
        mRecordListAdapter.setDisplaySafeInsets(mPaddingLeft, mPaddingRight);
        mRecordListAdapter.initUiMode(mRecordListViewModel.getUiMode());
        // Registered as a lifecycle observer so the adapter receives this fragment's lifecycle
        // events.
        this.getLifecycle().addObserver(mRecordListAdapter);
        if (mTextViewNoRecordTip != null) {
            mTextViewNoRecordTip.setVisibility(View.GONE);
            mTextViewNoRecordTip.setActivity(getActivity());
        }
        // Observed with the view's lifecycle owner, so the observer is dropped together with the
        // view.
        mRecordListViewModel.getUiModeLiveData().observe(
                getViewLifecycleOwner(), uiMode -> onUiModeChanged(uiMode));
        mRecordListViewModel.addOnFoldStateListener(mDeviceFoldListener);
        initActivityChangeInfo();

        Window window = activity.getWindow();
        ScreenUtils.setCutoutLayoutMode(window, view, mCutoutLayoutListener);
        initListener();
        if (savedInstanceState != null) {
            restoreInstance(savedInstanceState);
        }
        initEmptyViewLocation();
    }

    /**
     * Looks up optional views. Any of them may be null in a given layout, and later code checks
     * each one before use.
     */
    private void initViews(View view) {
        if (view == null) {
            return;
        }
        mStatusBarPlaceHolder = view.findViewById(R.id.status_placeholder);
        mLoadingProgress = (ViewGroup) view.findViewById(com.huawei.hms.ads.base.R.id.loading_progress);
        mBadgeView = (ImageView) view.findViewById(R.id.badge_view);
        mTextViewNoRecordTipChild = view.findViewById(R.id.label_no_record_child);
        mTextViewNoRecordTip = view.findViewById(R.id.label_no_record);
        mNoneSearchResult = view.findViewById(R.id.none_search_result);
        mNoneSearchResultForMultiWindow = view.findViewById(R.id.none_search_result_for_multi_window);
        ViewGroup scrollHelpView = (ViewGroup) view.findViewById(R.id.suspention_scroller);
        if (scrollHelpView == null) {
            return;
        }
        // Rebuilds the accessibility children of the scroll helper so the search view is announced
        // before the list, whatever their order in the view tree. Each child is removed first so
        // it is not listed twice.
        scrollHelpView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info != null) {
                    info.removeChild(mListView);
                    info.removeChild(mSearchView);
                    info.addChild(mSearchView);
                    info.addChild(mListView);
                }
            }
        });
    }

    /**
     * Scrolls the view by y pixels from its current scroll position, so calling it twice moves the
     * view twice as far. A null view is ignored.
     */
    protected void initViewScrollYlocationBy(View view, int y) {
        if (view == null) {
            return;
        }
        view.scrollBy(0, y);
    }

    /**
     * Routes adapter item events. Clicks go through handleClick; long clicks may enter selection
     * mode and then reapply a restored selection; call-entrance clicks are ignored while
     * selecting.
     */
    private void initListener() {
        mRecordListAdapter.setOnClickListener(new RecordListItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                HwLog.info(TAG, "onClick");
                handleClick(view, position);
            }

            @Override
            public boolean onLongClick(View view, int position) {
                HwLog.info(TAG, "onLongClick");
                boolean isEnterSelectedMode = handleLongClick(view, position);
                handleLongClickRestoreInstance();
                return isEnterSelectedMode;
            }

            @Override
            public void onCallEntranceClick(View view, int position) {
                if (isSelectionMode()) {
                    return;
                }
                handleCallEntranceClick(view, position);
            }
        });
    }

    /**
     * Runs after every long click but acts only when the adapter still holds a selection restored
     * from saved state. It reselects those items, reopens the dialog recorded in
     * mCurrentDialogStatus, and clears the restored set so this happens only once. mIsLongClick is
     * reset so the following click is not consumed.
     */
    private void handleLongClickRestoreInstance() {
        if (mRecordListAdapter != null && mRecordListAdapter.getRestoredSelectItemsSize() > 0) {
            mRecordListAdapter.selectAllRestored();
            restoreDialogRelatedToSelection();
            mIsLongClick = false;
            mRecordListAdapter.clearRestoredSelectItems();
        }
    }

    /**
     * Converts the list position to an adapter index by subtracting the header views; for example,
     * position 1 with one header gives index 0. Only an entrance row leaves selection mode and
     * passes the click to the host. mLastClickPosition becomes 0 either way, and the dim animation
     * uses it as its item.
     */
    private void handleCallEntranceClick(View view, int position) {
        int realPosition = position - mListView.getHeaderViewsCount();
        if (mRecordListAdapter.isCallEntrance(realPosition)) {
            HwReporter.reportCallRecordEntranceClicked();
            cancelSelectionMode();
            if (mFragmentCallback != null) {
                mIsOnCallViewClicked = true;
                mFragmentCallback.onCallViewClicked(view);
            }
        }
        mLastClickPosition = 0;
    }

    private void restoreInstance(Bundle savedInstanceState) {
        HwLog.info(TAG, "selection mode" + isSelectionMode());
        // re-apply the selection mode UI
        if (isSelectionMode()) {
            enterInSelectionMode(true);
        } else {
            enterInSelectionMode(false);
        }
        // The query text and the searching flag are kept here and applied later by
        // restoreSearchView, which is called from outside this class.
        mRestoreQueryText = savedInstanceState.getString("query_text");
        mIsRestoreQuery = savedInstanceState.getBoolean("is_searching");
        if (savedInstanceState.getBoolean(DIALOG_SORT_DIALOG_STATUS)) {
            handleSortRecords();
        }

        mCopyRightDialogOriginItemId = savedInstanceState.getInt("copyright_dialog_origin", -1);
        if (savedInstanceState.getBoolean(DIALOG_COPYRIGHT_DIALOG_STATUS)
                && mCopyRightDialogOriginItemId == R.id.account) {
            fireClickAccount();
        }
        if (savedInstanceState.getBoolean(DIALOG_LOGIN_DIALOG_STATUS)) {
            mLoginDialog = RecordFragmentUtils.showLoginDialog(getActivity(), mViewModel, mFileInfo);
        }

        if (savedInstanceState.getBoolean(DIALOG_NETWORK_DIALOG_STATUS)) {
            // The saved origin flag picks the message: true gives the not-connected text, false
            // the speech-needs-network text.
            int showMessageResourceId = savedInstanceState.getBoolean("network_dialog_origin")
                    ? R.string.network_not_connected : R.string.speech_need_network_tip;
            mNetworkDialog = NetWorkConnectHelper.createNoNetworkDialog(getActivity(), showMessageResourceId);
            mIsShowNetWorkOnly = false;
        }

        String[] dialogStatus = {
                DIALOG_ALERTDIALOG_STATUS,
                DIALOG_RENAME_DIALOG_STATUS,
                DIALOG_FILE_DETAIL_DIALOG_STATUS,
                DIALOG_SHARE_OPTIONS_DIALOG_STATUS,
                DIALOG_EXPIRING_TIME_DIALOG_STATUS,
                DIALOG_TIME_LIMIT_ALERT_DIALOG_STATUS,
                DIALOG_SET_RINGTONE_DIALOG_STATUS,
                DIALOG_COPYRIGHT_DIALOG_STATUS
        };
        for (String status : dialogStatus) {
            setCurrentDialogStatus(status, savedInstanceState);
        }

        if (mRecordListAdapter != null) {
            mRecordListAdapter
                    .setTranslateFileDialogStatus(savedInstanceState.getBoolean("TranslateFileDialog_status"));
            mRecordListAdapter.setRestoreFilePath(savedInstanceState.getString(DIALOG_EDIT_CURRENT_FILE_PATH, ""));
            // The swipe flag matters only for the delete dialog, so it is restored only when that
            // dialog is the pending one.
            if (DIALOG_ALERTDIALOG_STATUS.equals(mCurrentDialogStatus)) {
                mRecordListAdapter.setIsClickedBySwipe(savedInstanceState.getBoolean("clicked_by_swipe"));
            }
        }
    }

    /**
     * Records dialogName when the Bundle marks it as showing. For the expiring-time dialog, it
     * also restores the remaining-time text that restoreExpiringTimeDialog formats. A key absent
     * from the Bundle reads as false and is skipped.
     */
    private void setCurrentDialogStatus(String dialogName, Bundle savedInstanceState) {
        if (savedInstanceState.getBoolean(dialogName)) {
            mCurrentDialogStatus = dialogName;
            if (DIALOG_EXPIRING_TIME_DIALOG_STATUS.equals(dialogName)) {
                mRemainTime = savedInstanceState.getString("remain_time", "");
            }
        }
    }

    /**
     * Reopens the pending dialog once the selection exists, because each of these dialogs acts on
     * the selected items. An empty status, as when no dialog was showing at save time, reaches the
     * default branch and only logs.
     */
    private void restoreDialogRelatedToSelection() {
        switch (mCurrentDialogStatus) {
            case DIALOG_RENAME_DIALOG_STATUS:
                // Reopened with the non-swipe flag, which is the value HwReporter.renameConfirmed
                // later receives.
                onRenameClick(false);
                break;
            case DIALOG_ALERTDIALOG_STATUS:
                showDeleteDialog(false);
                break;
            case DIALOG_COPYRIGHT_DIALOG_STATUS:
                if (mCopyRightDialogOriginItemId == R.id.translate) {
                    mFileInfo = RecordFragmentUtils.clickConvertMenu(getActivity(), mViewModel, mRecordListAdapter);
                }
                break;
            case DIALOG_EXPIRING_TIME_DIALOG_STATUS:
                restoreExpiringTimeDialog();
                break;
            case DIALOG_SHARE_OPTIONS_DIALOG_STATUS:
                mShareOptionsDialog = (AlertDialog) RecordFragmentUtils.showShareDialog(getActivity(),
                        mRecordListAdapter, this, mRecordListViewModel).orElse(null);
                break;
            case DIALOG_FILE_DETAIL_DIALOG_STATUS:
                mFileDetailDialog = RecordFragmentUtils.onShowFileDetail(mContext, mRecordListAdapter, getActivity());
                break;
            case DIALOG_TIME_LIMIT_ALERT_DIALOG_STATUS:
                showTranslateTooLongDialog();
                break;
            case DIALOG_SET_RINGTONE_DIALOG_STATUS:
                RecordFragmentUtils.onSetRingtoneClick(mContext, getActivity(), mRecordListAdapter,
                        mExitSelectionModeRunnable);
                break;
            default:
                HwLog.warn(TAG, "restoreDialogRelatedToSelection --> unknown status");
                break;
        }
    }

    /**
     * Rebuilds the remaining-time notice from mRemainTime. An empty value or a missing activity
     * means nothing is shown, and a value starting with "0" shows no dialog, as in
     * showTimeExpiring. The text is cleared after showing, so a later save stores an empty time.
     */
    private void restoreExpiringTimeDialog() {
        FragmentActivity activity = getActivity();
        if (TextUtils.isEmpty(mRemainTime) || activity == null) {
            HwLog.info(TAG, "restoreExpiringTimeDialog --> fail");
            return;
        }
        if (mRemainTime.startsWith("0")) {
            return;
        }
        // Locale.ENGLISH keeps the number formatting independent of the device locale. The format
        // string receives the remaining time and the constant 30.
        mExpiringTimeDialog = new AlertDialog.Builder(activity)
                .setMessage(String.format(Locale.ENGLISH,
                        AppUtils.getApp().getString(R.string.tip_remain_mature),
                        mRemainTime,
                        30))
                .setPositiveButton(R.string.tip_remain_mature_button, null)
                .show();
        mRemainTime = "";
    }

    /**
     * Returns true only when the long press starts selection mode. Positions beyond the adapter's
     * items and any long press while searching are ignored. The keyboard is hidden and the expand
     * flag cleared before the row's checkbox is handled by selectLogic.
     */
    private boolean handleLongClick(View view, int position) {
        int realPosition = position - mListView.getHeaderViewsCount();
        if (mRecordListAdapter.getCount() <= realPosition) {
            return false;
        } else if (mAppbarCompat.isSearching()) {
            HwLog.info(TAG, "onItemLongClick: isSearching");
            return false;
        }
        hideSearchViewSoftInput();
        clearLastRecordFlag();
        FileInfo fileInfo = mRecordListAdapter.getItem(realPosition).orElse(null);
        if (fileInfo == null) {
            HwLog.error(TAG, "onItemLongClick: FileInfo is null");
            return false;
        }
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_file_CheckBox);
        if (checkBox == null) {
            return false;
        }
        return selectLogic(checkBox, fileInfo);
    }

    /**
     * When selection mode is already on, cast mode starts a drag of the selected files instead of
     * toggling. Otherwise the item is toggled and mIsLongClick is set, so the click event after
     * the long press does not toggle it back. Both cases return false because no new mode was
     * entered.
     */
    private boolean selectLogic(CheckBox checkBox, FileInfo fileInfo) {
        if (isSelectionMode()) {
            if (AppUtils.isAtLeastQ() && ReflectionUtil.isWindowsCastMode()) {
                dragSelectFile();
            } else {
                mIsLongClick = true;
                mRecordListAdapter.toggle(checkBox, fileInfo);
            }
            return false;
        }

        // start a new selection that contains only this item
        mRecordListAdapter.clearSelectSet();
        mRecordListAdapter.toggle(checkBox, fileInfo);
        PlayController.getInstance().stop();
        if (mStartBtnContainer != null) {
            mStartBtnContainer.setVisibility(View.GONE);
        }
        // isSelectionMode reads this adapter flag, so setting it here is what lets the later menu
        // and title code see selection mode.
        mRecordListAdapter.setMultiSelectMode(true);
        mRecordListAdapter.notifyDataSetChanged();
        enterInSelectionMode(true);
        HwReporter.recordListLongClicked();
        // dragSelectFile only acts in cast mode, so outside cast mode the long press only selects.
        dragSelectFile();
        return true;

    }

    /**
     * ListView click path. It forwards the row's card view, the same view the adapter's listener
     * passes, so handleClick can find the checkbox inside it. Rows without a card view are
     * ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == null) {
            HwLog.warn(TAG, "view is null");
            return;
        }
        View foldingLayout = view.findViewById(R.id.cardView);
        if (foldingLayout == null) {
            return;
        }
        handleClick(foldingLayout, position);
    }

    /**
     * Records the position for the dim animation. Then it either toggles the item's checkbox in
     * selection mode or opens the record through FragmentCallback. Outside selection mode,
     * mIsShowProgress is set so the next play-state change passes it to the adapter.
     */
    private void handleClick(View view, int position) {
        mLastClickPosition = position;
        // Consumes, once, the click that follows a long-press toggle, so the same gesture does not
        // toggle the item twice.
        if (mIsLongClick) {
            mIsLongClick = false;
            HwLog.info(TAG, "long click");
            return;
        }
        if (!isSelectionMode()) {
            mIsShowProgress = true;
        }
        hideSearchViewSoftInput();
        clearLastRecordFlag();
        if (mRecordListAdapter.getCount() > position) {
            FileInfo fileInfo = mRecordListAdapter.getItem(position).orElse(null);
            if (fileInfo == null) {
                HwLog.error(TAG, "onItemClick. FileInfo is error");
                return;
            }
            // doSearch sets listMode 1 for a non-empty query. The clicked file is remembered so
            // freshForDelete can remove it from the results if it is deleted elsewhere.
            if (mRecordListAdapter.listMode() == 1) {
                mClickFileInSearchMode = fileInfo;
            }

            if (view == null) {
                HwLog.warn(TAG, "handleClick view is null");
                return;
            }
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_file_CheckBox);
            if (checkBox == null) {
                return;
            }
            if (isSelectionMode()) {
                mRecordListAdapter.toggle(checkBox, fileInfo);
            } else {
                mRecordListAdapter.closeAllItems();
                HwReporter.recordItemClicked();
                if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
                    HwReporter.startPlaybackFromSearch();
                }
                if (mFragmentCallback != null) {
                    mFragmentCallback.onItemClick(view, fileInfo, true);
                }
            }
        }
    }

    /**
     * Builds the app bar around the list container and takes the toolbar, list view and search
     * view from it; the rest of the fragment reaches these views through the fields set here. The
     * menu is cleared before inflating, so calling this again does not duplicate items.
     */
    private void initAppbarCompat(View view, FragmentActivity activity) {
        ViewGroup contentView = (ViewGroup) view.findViewById(R.id.list_container);
        contentView.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        mAppbarCompat = AppbarCompat.create(activity, isAppbarCollapsePermitted());
        this.getLifecycle().addObserver(mAppbarCompat);
        mAppbarCompat.installViews(contentView, R.layout.record_list);
        mStartBtnContainer = view.findViewById(R.id.record_start_button);
        mStartLayoutCover = view.findViewById(R.id.start_layout_cover);
        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.setViewBackgroundWhite(view);
            InkDeviceUtils.setViewBackgroundWhite(mStartBtnContainer);
            InkDeviceUtils.setViewBackgroundWhite(contentView);
        }
        if (mStartLayoutCover != null) {
            mStartLayoutCover.setOnClickListener(view2 -> onSearchCoverClicked());
        }
        mAppbarCompat.setOnSearchStateChangedListener(searchState -> onSearchStateChanged(searchState));
        // On the first drag, records how far the app bar can collapse and lets the subclass update
        // the empty view's bottom margin. Later drags do nothing once the value is nonzero.
        mAppbarCompat.setOnDragListener((dx, dy) -> {
            if (mAppBarHeightOffset == 0) {
                mAppBarHeightOffset = mAppbarCompat.getCurrentVisibleHeight() - mAppbarCompat.getMinVisibleHeight();
                updateNoRecordMarginBottomForAppBar();
            }
        });

        mHwToolbar = mAppbarCompat.getToolbar();
        mListView = mAppbarCompat.getListView();
        mSearchView = mAppbarCompat.getSearchView();
        mHwToolbar.getMenu().clear();
        mHwToolbar.inflateMenu(getMenuResourceId());
        // MenuHolder wraps the inflated menu, and refreshOptionsMenu re-runs prepareMenu on it
        // later.
        mMenuHolder = new MenuHolder(mHwToolbar.getMenu());
        mHwToolbar.setOnMenuItemClickListener((item) -> mMenuHolder.onItemClick(item));
        mMenuHolder.prepareMenu();
    }

    /**
     * Reacts to AppbarCompat search states. The cloud backup card shows only outside search when
     * the preference is set. State 2 marks an empty search. State 1 removes fold flag 16 and any
     * other state adds it. The start button shows only for states 1 and 2. The state is stored in
     * mSearchState, which gates the account badge.
     */
    private void onSearchStateChanged(@Nullable final Integer state) {
        if (state == null) {
            return;
        }
        boolean isCloudBackupCardShown = PreferenceUtil.getInstance()
                .getBoolean("cloud_backup_card_shown", false);
        if (mRecordListAdapter != null && mAppbarCompat != null) {
            mRecordListAdapter.setIsShowCloudBackupCard((!mAppbarCompat.isSearching() && isCloudBackupCardShown));
        }
        mRecordListViewModel.setSearchingEmpty(state == 2);
        if (state == 1) {
            mRecordListViewModel.removeFoldFlag(16);
        } else {
            mRecordListViewModel.addFoldFlag(16);
        }
        if (mStartBtnContainer != null) {
            mStartBtnContainer.setVisibility(state == 1 || state == 2
                    ? View.VISIBLE : View.GONE);
        }
        mSearchState = state.intValue();
        // The badge reappears in state 1 and is hidden in state 2; other states leave it
        // unchanged.
        if (mRecordListViewModel.getBadgeState() && !isSelectionMode() && canShowAbout()) {
            if (state == 1) {
                RecordFragmentUtils.showBadgeView(mHwToolbar, mBadgeView, mContext, mAccountMenuItem);
            } else if (state == 2) {
                RecordFragmentUtils.hideBadgeView(mBadgeView, mAccountMenuItem);
            }
        }
    }

    /**
     * Highlights the current file in the list and forwards it to RecordListActivity when that
     * activity is the host. Other hosts get only the highlight.
     */
    private void onCurrentFileInfoChanged(@Nullable FileInfo fileInfo) {
        mRecordListAdapter.setHighlightItem(fileInfo);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "onCurrentFileInfoChanged: activity is null.");
            return;
        }
        if (activity instanceof RecordListActivity) {
            RecordListActivity recordListActivity = (RecordListActivity) activity;
            recordListActivity.onCurrentFileInfoChanged(fileInfo);
        }
    }

    /**
     * The preference listener is registered here and removed in onDestroy through
     * cleanUpListeners.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PreferenceUtil.getInstance().registerOnPreferenceChangeListener(mPreferenceChangeListener);
    }

    /**
     * Visible only outside selection mode and in search states 1 or 2, the same states
     * onSearchStateChanged uses. For example, state 4, which doSearch sets when a query has
     * matches, hides it.
     */
    public void showStartBtnContainer() {
        if (mStartBtnContainer == null) {
            return;
        }
        HwLog.info(TAG, "showStartBtnContainer start");
        mStartBtnContainer.setVisibility(!isSelectionMode()
                && (mSearchState == 1 || mSearchState == 2)
                ? View.VISIBLE : View.GONE);
    }

    @NonNull
    public AppbarCompat getAppbarCompat() {
        return mAppbarCompat;
    }

    /**
     * Clears the adapter's pending progress messages. Called on stop, on configuration change, on
     * destroy, and when playback leaves state 1.
     */
    private void removeProgressMessages() {
        if (mRecordListAdapter != null) {
            mRecordListAdapter.removeMessages();
        }
    }

    /**
     * Cancels all work queued on mMainHandler, such as a pending call-list refresh, before
     * re-laying out. If the overflow menu is open, fold flag 4 is set and the toolbar is relaid
     * out 200 ms later; otherwise the flag is cleared. Pads and foldables then rerun the current
     * query with the research flag set.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        HwLog.info(TAG, " onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mHwColumnSystem.updateConfigation(activity);

        RecordFragmentUtils.setNavigationBarColor(activity);
        removeProgressMessages();
        mMainHandler.removeCallbacksAndMessages(null);
        relayoutSelectionTitleIfNeeded();

        if (mHwToolbar != null) {
            if (mHwToolbar.isOverflowMenuShowing()) {
                mRecordListViewModel.addFoldFlag(4);
                mMainHandler.postDelayed(() -> {
                    mHwToolbar.requestLayout();
                }, 200);
            } else {
                mRecordListViewModel.removeFoldFlag(4);
            }
            RecordFragmentUtils.setSplitMenuWidth(activity, isSelectionMode(), mHwToolbar, mHwColumnSystem);
        }

        suitableForAging();
        initEmptyViewLocation();
        adjustMultiWindow(newConfig, true);
        if (ScreenUtils.isPad() || ScreenUtils.isFoldableDevice()) {
            reSearch(true);
        }
    }

    /**
     * Adapts views to multi-window and split screen: the status bar placeholder hides in
     * multi-window, and the suspension scroller collapses in split screen. isShowNoView lets
     * onConfigurationChanged refresh list visibility on a landscape pad, while onResume passes
     * false to leave it unchanged.
     */
    private void adjustMultiWindow(Configuration newConfig, boolean isShowNoView) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "adjustMultiWindow fail!");
            return;
        }
        if (ScreenUtils.isInHwMultiWindowMode(activity)) {
            refreshStatusBarPlaceHolder(false);
        } else {
            refreshStatusBarPlaceHolder(true);
        }
        setNoRecordMarginTop();
        if (ScreenUtils.isInHwSplitScreenMode(activity)) {
            if (mAppbarCompat != null) {
                mAppbarCompat.collapseSuspentionScroller(true);
            }
        } else {
            if (mAppbarCompat != null) {
                mAppbarCompat.collapseSuspentionScroller(false);
            }
        }

        // landscape pad: only the list visibility is refreshed
        if (ScreenUtils.isPad() && ScreenUtils.isDeviceLandscape()) {
            if (isShowNoView) {
                setListVisibility(showNoViewByNumber() > 0);
            }
            return;
        }
        setNoRecordChildViewMarginTop(false);
        // Outside split handling, the no-result message moves back to the regular view.
        // handleDifferentSplitMode may move it to the multi-window view again below.
        if (mNoneSearchResult != null && mNoneSearchResultForMultiWindow != null) {
            if (mNoneSearchResultForMultiWindow.getVisibility() == View.VISIBLE) {
                mNoneSearchResult.setVisibility(View.VISIBLE);
                mNoneSearchResultForMultiWindow.setVisibility(View.GONE);
            }
        }
        if (ScreenUtils.isInHwMultiWindowMode(activity)) {
            if (ScreenUtils.isInHwSplitScreenMode(activity)) {
                handleDifferentSplitMode(newConfig);
            } else if (ScreenUtils.isInHwFreeFormMode(activity)) {
                HwLog.debug(TAG, "do nothing");
            } else {
                HwLog.debug(TAG, "unknown hw multi window mode");
            }
        } else {
            showSearchView();
        }
    }

    private void refreshStatusBarPlaceHolder(boolean isDone) {
        if (mStatusBarPlaceHolder == null) {
            return;
        }
        mStatusBarPlaceHolder.setVisibility(isDone ? View.VISIBLE : View.GONE);
    }

    /**
     * The top margin is applied only when requested and in large mode; otherwise it is reset to 0.
     * This only takes effect when the child's parent is a FrameLayout.
     */
    private void setNoRecordChildViewMarginTop(boolean canUpdateMargin) {
        if (mTextViewNoRecordTipChild == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mTextViewNoRecordTipChild.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            params.topMargin = (canUpdateMargin && ScreenUtils.isLargeMode())
                    ? AppUtils.getDimensionPixelSize(R.dimen.no_record_margin_top) : 0;
            mTextViewNoRecordTipChild.setLayoutParams(params);
        }
    }

    /**
     * The split mode is computed from the new configuration in pixels. Modes 15 and 20, and any
     * unknown value, show the search view; mode 30 goes through
     * setSearchViewTypeByOneToTwoOnSplit. A visible no-result message then moves to its
     * multi-window variant.
     */
    private void handleDifferentSplitMode(Configuration newConfig) {
        int mode = ScreenUtils.getSplitScreenMode(RecorderUtils.dip2px(newConfig.screenHeightDp),
                RecorderUtils.dip2px(newConfig.screenWidthDp));
        switch (mode) {
            case 15:
            case 20:
                showSearchView();
                break;
            case 30:
                setSearchViewTypeByOneToTwoOnSplit();
                break;
            default:
                HwLog.warn(TAG, "adjustMultiWindow -> unknown mode = " + mode);
                showSearchView();
                break;
        }

        if (mNoneSearchResult != null && mNoneSearchResultForMultiWindow != null) {
            if (mNoneSearchResult.getVisibility() == View.VISIBLE) {
                mNoneSearchResultForMultiWindow.setVisibility(View.VISIBLE);
                mNoneSearchResult.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Landscape pads keep the search view. Other devices hide it, apply the no-record top margin,
     * and force search state 1.
     */
    private void setSearchViewTypeByOneToTwoOnSplit() {
        if (ScreenUtils.isPad() && ScreenUtils.isDeviceLandscape()) {
            showSearchView();
        } else {
            setNoRecordChildViewMarginTop(true);
            hideSearchView();
            if (mAppbarCompat != null) {
                mAppbarCompat.setSearchState(1);
            }
        }
    }

    /**
     * Leaves the search view hidden while the no-record tip is visible, so an empty list never
     * shows a search box. A null tip view also blocks it.
     */
    private void showSearchView() {
        if (mTextViewNoRecordTip == null || mTextViewNoRecordTip.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mAppbarCompat != null) {
            LinearLayout viewHolder = mAppbarCompat.getSearchViewHolder();
            if (viewHolder != null) {
                viewHolder.setVisibility(View.VISIBLE);
            }
            SearchView view = mAppbarCompat.getSearchView();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideSearchView() {
        if (mAppbarCompat == null) {
            return;
        }
        LinearLayout viewHolder = mAppbarCompat.getSearchViewHolder();
        if (viewHolder != null) {
            viewHolder.setVisibility(View.GONE);
        }
        SearchView view = mAppbarCompat.getSearchView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Reapplies the volume stream and menu, then the multi-window layout for the current
     * configuration; false keeps list visibility unchanged.
     */
    @Override
    public void onResume() {
        HwLog.info(TAG, " onResume");
        super.onResume();
        initHandsetMode();
        if (mContext != null) {
            Configuration newConfig = mContext.getResources().getConfiguration();
            adjustMultiWindow(newConfig, false);
        }
    }

    /**
     * Resets what the dim animation from onCreateAnimator may have changed: it cancels the
     * animation, clears the root foreground alpha and the list children's vertical offset, and
     * forgets the last clicked position so the next animation does not target an old row.
     */
    private void onFoldFullChanged(boolean isFolded) {
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.cancel();
        }
        Optional.ofNullable(getView())
                .map(rootView -> rootView.getForeground())
                .ifPresent(foreground -> foreground.setAlpha(0));
        if (mListView != null) {
            int childCount = mListView.getChildCount();
            for (int childIndex = 0; childIndex < childCount; ++childIndex) {
                View childView = mListView.getChildAt(childIndex);
                childView.setTranslationY(0F);
            }
        }
        mLastClickPosition = -1;
    }

    private void relayoutSelectionTitleIfNeeded() {
        if (mIsVisible && isSelectionMode()) {
            // reset select mode title when config changed
            initActionBar();
        }
    }

    /**
     * Acts only in cast mode on Q or later. It posts a single DragTask for the selected files,
     * dropping any drag not yet started, and clears mIsLongClick so the next click is handled
     * normally.
     */
    private void dragSelectFile() {
        if (AppUtils.isAtLeastQ() && ReflectionUtil.isWindowsCastMode()) {
            HwLog.info(TAG, "start drag file");
            DragTask task = new DragTask(getActivity(), mListView, mRecordListAdapter.getSharedUris());
            mDragHandler.removeCallbacksAndMessages(null);
            mDragHandler.post(task);
            mIsLongClick = false;
        }
    }

    /**
     * Requests search state 1 from the cover view, unless the app bar is animating, in which case
     * the tap is ignored.
     */
    public void onSearchCoverClicked() {
        if (mAppbarCompat != null && !mAppbarCompat.isAnimating()) {
            mAppbarCompat.setSearchState(1);
        }
    }

    private void cleanUpListeners() {
        PreferenceUtil.getInstance().unregisterOnPreferenceChangeListener(mPreferenceChangeListener);
        PlayController.getInstance().removePlayStateChangedListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        HwLog.info(TAG, "onSaveInstanceState start");
        super.onSaveInstanceState(outState);
        saveInstance(outState);
    }

    /**
     * dialogs and dialogStatus are parallel arrays: entry i of one belongs to entry i of the
     * other, so both must change together. A dialog that was never created writes no key, and
     * restoreInstance reads that absent key as false.
     */
    private void saveInstance(Bundle outState) {
        if (outState == null) {
            HwLog.warn(TAG, "saveInstance fail");
            return;
        }
        AlertDialog[] dialogs = {
                mAlertDialog,
                mRenameDialog,
                mSortDialog,
                mFileDetailDialog,
                mCopyrightDialog,
                mShareOptionsDialog,
                mExpiringTimeDialog,
                mNetworkDialog,
                mLoginDialog,
                mViewModel.getTimeLimitAlertDialog(),
                mSetRingtoneDialog
        };
        String[] dialogStatus = {
                DIALOG_ALERTDIALOG_STATUS,
                DIALOG_RENAME_DIALOG_STATUS,
                DIALOG_SORT_DIALOG_STATUS,
                DIALOG_FILE_DETAIL_DIALOG_STATUS,
                DIALOG_COPYRIGHT_DIALOG_STATUS,
                DIALOG_SHARE_OPTIONS_DIALOG_STATUS,
                DIALOG_EXPIRING_TIME_DIALOG_STATUS,
                DIALOG_NETWORK_DIALOG_STATUS,
                DIALOG_LOGIN_DIALOG_STATUS,
                DIALOG_TIME_LIMIT_ALERT_DIALOG_STATUS,
                DIALOG_SET_RINGTONE_DIALOG_STATUS
        };

        for (int i = 0; i < dialogs.length; i++) {
            AlertDialog dialog = dialogs[i];
            if (dialog != null) {
                outState.putBoolean(dialogStatus[i], dialog.isShowing());
            }
        }

        outState.putInt(
                "copyright_dialog_origin", mCopyRightDialogOriginItemId);
        outState.putBoolean(
                "network_dialog_origin", mIsShowNetWorkOnly);
        outState.putString(
                "remain_time", mRemainTime);
        outState.putBoolean(
                "clicked_by_swipe", mIsClickedBySwipe);
        // The searching flag and the text are saved separately; restoreSearchView puts the text
        // back only when the flag was true.
        outState.putBoolean("is_searching", mAppbarCompat != null && mAppbarCompat.isSearching());
        if (mSearchViewEditText != null && mSearchViewEditText.getText() != null) {
            String queryText = mSearchViewEditText.getText().toString();
            outState.putString("query_text", queryText);
        }
        if (mRecordListAdapter != null) {
            // Adapter state covers the convert dialog and the last swiped file, which
            // restoreInstance hands back to the adapter.
            outState.putBoolean("TranslateFileDialog_status", mRecordListAdapter.getTranslateFileDialogStatus());
            outState.putString("current_file_path", mRecordListAdapter.getRecentlySwipeFileInfoPath());
        }
    }

    /**
     * Runs only when aging adaptation is needed. It stores the scale mode returned for the search
     * edit text so the next call starts from that value.
     */
    private void suitableForAging() {
        if (!AdaptAgingUtils.isNeedSuitableForAging(getContext())) {
            return;
        }
        RecordFragmentUtils.suitableForAging(mSearchView, mAppbarCompat, mListView);
        mScaleMode = RecordFragmentUtils.adaptSearchEditTextForAging(mAppbarCompat, mScaleMode, getContext());
    }

    /**
     * A hidden fragment keeps its views, so accessibility is told to skip the view and its
     * descendants until the fragment is shown again. The adapter is told the hidden state too.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        View view = getView();
        if (view != null) {
            if (hidden) {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            } else {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
        if (mRecordListAdapter != null) {
            mRecordListAdapter.setFragmentHiddenStatus(hidden);
        }
    }

    /**
     * One-shot: applies the query saved by saveInstance and clears both the flag and the text, so
     * later calls do nothing. Passing false to setQuery sets the text without submitting it.
     */
    public void restoreSearchView() {
        if (mIsRestoreQuery && mSearchView != null) {
            mSearchView.setFocusable(true);
            mSearchView.requestFocus();
            mIsRestoreQuery = false;
            if (!TextUtils.isEmpty(mRestoreQueryText)) {
                mSearchView.setQuery(mRestoreQueryText, false);
                mRestoreQueryText = "";
            }
        }
    }

    /**
     * Renames the first selected record. It requires storage permission and a name with an
     * extension, and the dialog edits only the base name; for example, "meeting.m4a" is shown as
     * "meeting". A name without a dot returns silently. A file being recognized by either
     * recognizer cannot be renamed and shows a toast instead.
     */
    private void onRenameClick(boolean isRenamedInSwipe) {
        if (mContext == null) {
            HwLog.warn(TAG, "onRenameClick: context is null");
            return;
        }

        // storage permission
        FragmentActivity activity = getActivity();
        if (activity != null && !PermissionUtils.requestStoragePermission(activity)) {
            HwLog.warn(TAG, "onRenameClick fail!");
            return;
        }

        FileInfo fileInfo = mRecordListAdapter.getFirstSelectedItem().orElse(null);
        if (fileInfo == null) {
            HwLog.warn(TAG, "onRenameClick: fileInfo is null");
            return;
        }
        final String oldFileName = fileInfo.getFileName();
        int index = oldFileName.lastIndexOf(".");
        if (index < 0) {
            return;
        }

        boolean isRecognize = RecognizeHelperAsr.getInstance().isRecognize(fileInfo.getFilePath());
        isRecognize = isRecognize || RecognizeHelper
                .getInstance().isRecognize(fileInfo.getFilePath());
        if (isRecognize) {
            mRenameToast.show();
            return;
        }
        // The order is create, then set the view, then show: the edit text exists only after
        // initRenameDialogView, and the confirm handler reads it.
        createRenameDialog(fileInfo, isRenamedInSwipe);
        initRenameDialogView(oldFileName.substring(0, index));
        showRenameDialog(fileInfo);
    }

    /**
     * Builds the dialog with three handlers: cancel, confirm, and the cancel listener. Confirm
     * stops playback and validates the name. If the file is the one open in the visual screen,
     * that screen may perform the rename; otherwise the rename happens here, the view model is
     * updated, and selection mode ends.
     */
    private void createRenameDialog(FileInfo fileInfo, boolean isRenamedInSwipe) {
        mRenameDialog = RecordEditCommon
                .createRenameDialog(mContext, (dialog, which) ->
                        RecordFragmentUtils.changeDialogField(mRenameDialog, true),
                        (dialog, which) -> {
                            PlayController.getInstance().stop();
                            RecordFragmentUtils.changeDialogField(mRenameDialog, true);
                            // Spaces at either end are trimmed before the check, so "  a  " is
                            // checked as "a".
                            String newFileName = mRenameEditText.getText().toString().trim();
                            if (!RecordEditCommon.checkName(mContext, fileInfo, newFileName)) {
                                mRenameEditText.clearFocus();
                                RecordFragmentUtils.changeDialogField(mRenameDialog, false);
                                return;
                            }
                            if (mRecordListViewModel.equalsCurrentFileInfo(fileInfo) && RecordFragmentUtils
                                    .redirectRenameEventToVisualFragment(fileInfo, newFileName,
                                            getActivity(), mRecordListViewModel)) {
                                mExitSelectionModeRunnable.run();
                                resetSearch();
                                return;
                            }

                            // The path is captured before renaming, so the view model is given the
                            // old path together with the FileInfo.
                            String filePath = fileInfo.getFilePath();
                            if (RecordEditCommon.renameRecord(mContext, fileInfo, newFileName)) {
                                mRecordListViewModel.onFileInfoChanged(fileInfo, filePath);
                                // setSearchList uses this to scroll to the renamed item after the
                                // list reloads.
                                mLastRenamedFileInfo = fileInfo;

                                // Either the old path or the object may match the current file. A
                                // match reopens it without playing, in the visual screen unless
                                // the UI is list-only.
                                if (mRecordListViewModel.equalsCurrentFileInfo(filePath) ||
                                        mRecordListViewModel.equalsCurrentFileInfo(fileInfo)) {
                                    mRecordListViewModel.setStartParameter(new StartParameter.Builder(fileInfo)
                                            .setStartVisual(!UiMode.isListOnly(mRecordListViewModel.getUiMode()))
                                            .setShouldPlay(false)
                                            .build());
                                    mRecordListViewModel.setCurrentFileInfo(fileInfo);
                                }

                                mExitSelectionModeRunnable.run();
                                ToastUtils.makeText(mContext, R.string.success_rename_Toast, Toast.LENGTH_SHORT)
                                        .show();
                                HwLog.info(
                                        TAG, "mRenameDialog : Rename file is sucess.");
                                RecordFragmentUtils.changeDialogField(mRenameDialog, true);
                                resetSearch();
                                HwReporter.renameConfirmed(isRenamedInSwipe);
                            } else {
                                mRenameEditText.clearFocus();
                                RecordFragmentUtils.changeDialogField(mRenameDialog, false);
                            }
                        },
                        (dialog) -> RecordFragmentUtils.changeDialogField(mRenameDialog, true));
        // Removes the fold flag that showRenameDialog added for a file that is not the current
        // one.
        mRenameDialog.setOnDismissListener(dialog -> dismissRenameDialog(fileInfo));
    }

    /**
     * Inflates the rename layout into the dialog and prefills the base name, fully selected and
     * with the keyboard open, so typing replaces it. An EditTextInputFilter built with the
     * constant 83 is attached to the field.
     */
    private void initRenameDialogView(String oldFileName) {
        View renameView = mRenameDialog.getLayoutInflater().inflate(R.layout.rename, null);
        mRenameDialog.setView(renameView);
        mRenameEditText = (EditText) renameView.findViewById(R.id.rename);
        if (mRenameEditText != null) {
            mRenameEditText.setText(oldFileName);
            mRenameEditText.selectAll();
            mRenameEditText.requestFocus();
            RecorderUtils.openInputMethod(mRenameEditText);
            EditTextInputFilter filter = new EditTextInputFilter(mContext, 83);
            filter.addTextInputListener(mRenameEditText);
        }
    }

    /**
     * Shows the dialog only if it is not already showing and the activity is still alive. Fold
     * flag 64 is added only for a file that is not the current one, which matches the check in
     * dismissRenameDialog.
     */
    private void showRenameDialog(FileInfo fileInfo) {
        if (!mRenameDialog.isShowing()
                && !RecordFragmentUtils.isActivityDestroyed(getActivity())) {
            mRenameDialog.show();
            if (!mRecordListViewModel.equalsCurrentFileInfo(fileInfo)) {
                mRecordListViewModel.addFoldFlag(64);
            }
        }
    }

    private void dismissRenameDialog(FileInfo fileInfo) {
        if (!mRecordListViewModel.equalsCurrentFileInfo(fileInfo)) {
            mRecordListViewModel.removeFoldFlag(64);
        }
    }

    /**
     * Collects the selected URIs off the main thread through CompletableFuture's default async
     * pool, then handles the result on the main thread by using mMainHandler.post as the executor.
     * Zero URIs only logs, one URI goes through shareVoiceText, and more go straight to another
     * app.
     */
    private void onShareClick() {
        HwLog.info(TAG, "onShareClick");

        // storage permission
        FragmentActivity activity = getActivity();
        if (activity != null && !PermissionUtils.requestStoragePermission(activity)) {
            return;
        }

        HiAnalyticsReporter.reportClickShare();
        CompletableFuture.supplyAsync(mRecordListAdapter::getSelectedUris)
                .thenApplyAsync(uris -> {
                    if (uris.size() == 0) {
                        HwLog.info(TAG, "onShareClick : size = " + uris.size());
                    } else if (uris.size() == 1) {
                        shareVoiceText();
                    } else {
                        RecordFragmentUtils
                                .startAnotherApplication(uris, mRecordListAdapter, mRecordListViewModel, activity);
                    }
                    return uris;
                }, mMainHandler::post);
    }

    /**
     * A single selected file with speech flag 2, when speech mode is supported, opens the share
     * options dialog. Any other file shares its URI directly, with the URIs collected off the main
     * thread again.
     */
    private void shareVoiceText() {
        FileInfo fileInfo = mRecordListAdapter.getSelectedInfo().orElse(null);
        if (fileInfo == null) {
            return;
        }
        if (fileInfo.getSpeechFlag() == 2L
                && PreferenceUtil.getInstance().isSupportSpeechMode()) {
            mShareOptionsDialog = (AlertDialog) RecordFragmentUtils.showShareDialog(getActivity(), mRecordListAdapter,
                    this, mRecordListViewModel).orElse(null);
        } else {
            CompletableFuture.supplyAsync(mRecordListAdapter::getSelectedUris)
                    .thenApplyAsync(uris -> {
                        RecordFragmentUtils
                                .startAnotherApplication(uris, mRecordListAdapter, mRecordListViewModel, getActivity());
                        return uris;
                    }, mMainHandler::post);
        }
    }

    /**
     * Reuses one progress dialog, whose progress is set to 0 only when it is first created, shows
     * it if needed, and disables its cancel button. Then it clears queued mMainHandler work and
     * starts the delete thread, which sets the maximum once it knows how many files match.
     */
    private void showDeleteProgressDialog() {
        if (mDeleteProgressDialog == null) {
            mDeleteProgressDialog = UiUtils.createHwProgressDialog(mContext, getString(R.string.delete));
            mDeleteProgressDialog.setProgress(0);
        }
        if (!mDeleteProgressDialog.isShowing() && !RecordFragmentUtils.isActivityDestroyed(getActivity())) {
            mDeleteProgressDialog.show();
            mDeleteProgressDialog.disableCancelButton();
        }

        mMainHandler.removeCallbacksAndMessages(null);
        new DeleteFileThread().start();
    }

    /**
     * Asks for confirmation before deleting the selected items. The message depends on the count:
     * one item, all items, or a plural with the count, so 3 of 10 selected uses the plural form
     * for 3. An empty selection logs and returns.
     */
    private void showDeleteDialog(final boolean isClickedBySwipe) {
        // Stored before any early return, so saveInstance records how this delete dialog was
        // opened.
        mIsClickedBySwipe = isClickedBySwipe;
        if (mContext == null) {
            return;
        }
        // storage permission
        FragmentActivity activity = getActivity();
        if (activity != null && !PermissionUtils.requestStoragePermission(activity)) {
            return;
        }

        Set<String> itemSet = mRecordListAdapter.selectItems();
        int itemCount = itemSet.size();
        if (itemCount <= 0) {
            HwLog.error(TAG, "can not find delete item");
            return;
        }
        String message;
        if (itemCount == 1) {
            message = AppUtils.getString(R.string.delete_current_recording);
        } else if (mRecordListAdapter.isAllSelected()) {
            message = AppUtils.getString(R.string.Dialog_Delete_recording_whole_content);
        } else {
            message = getResources()
                    .getQuantityString(R.plurals.Dialog_Delete_recording_multiple_content_1, itemCount, itemCount);
        }
        createDeleteDialog(isClickedBySwipe, message);

        // a single file deleted by swipe is flagged while its delete dialog is showing
        if (itemCount == 1 && isClickedBySwipe) {
            // The dismiss listener is set before showing, so the flag set below is cleared however
            // the dialog closes.
            mAlertDialog.setOnDismissListener(dialog ->
                    RecordFragmentUtils.handleDeleteFlag(itemSet, false, mRecordListViewModel));
        }
        if (!mAlertDialog.isShowing()
                && !RecordFragmentUtils.isActivityDestroyed(getActivity())) {
            mAlertDialog.show();
            if (itemCount == 1 && isClickedBySwipe) {
                RecordFragmentUtils.handleDeleteFlag(itemSet, true, mRecordListViewModel);
            }
        }
        // The confirm button is recolored after the show call.
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getColor(R.color.color_error));
    }

    /**
     * On confirm, the visual screen may take over the delete when it shows the selected file;
     * otherwise the progress dialog and the worker thread run here.
     */
    private void createDeleteDialog(boolean isClickedBySwipe, String message) {
        mAlertDialog = DialogUtils.createAlertDialogWithMsg(
                mContext, message, getString(R.string.delete), getString(android.R.string.cancel),
                new DialogUtils.OnClickListener() {
                    @Override
                    public void onPositiveButtonClick() {
                        if (RecordFragmentUtils
                                .redirectDeleteEventToVisualFragment(getActivity(), mRecordListViewModel,
                                        mRecordListAdapter)) {
                            return;
                        }
                        showDeleteProgressDialog();
                        HwReporter.deleteConfirmed(isClickedBySwipe);
                    }
                }).create();
    }

    /**
     * Finds the platform search edit text and close button by resource name. If either is missing,
     * the rest of the setup, including the listeners, is skipped. The search view starts hidden;
     * setListVisibility and showSearchView reveal it when the list has items.
     */
    private void initSearchView(View view) {
        if (view == null) {
            return;
        }
        mSearchView.setSubmitButtonEnabled(false);
        int searchEditId = AppUtils.getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        mSearchViewEditText = (EditText) mSearchView.findViewById(searchEditId);
        if (mSearchViewEditText == null) {
            return;
        }
        mSearchView.setVisibility(View.GONE);
        EditTextInputFilter filter = new EditTextInputFilter(mContext, 83);
        filter.addTextInputListener(mSearchViewEditText);
        mSearchViewEditText.clearFocus();
        int closeButtonId = AppUtils.getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView searchCloseButton = (ImageView) mSearchView.findViewById(closeButtonId);
        if (searchCloseButton == null) {
            return;
        }
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the query, then keeps focus and the keyboard on the field so the user can
                // type again.
                mSearchView.setQuery(null, true);
                mSearchView.requestFocus();
                RecorderUtils.openInputMethod(mSearchViewEditText);
            }
        });
        setSearchViewListener();
    }

    private void setSearchViewListener() {
        // The IME search key never submits: an empty field shows a toast, otherwise the keyboard
        // is hidden. Results already update while typing.
        mSearchViewEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(mSearchViewEditText.getText())) {
                    ToastUtils.showToast(getActivity(), R.string.input_cannot_empty, Toast.LENGTH_SHORT);
                } else {
                    hideSearchViewSoftInput();
                }
                return true;
            }
            return false;
        });

        mSearchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            // Searches on every text change using the trimmed text, so "ab " and "ab" give the
            // same results.
            @Override
            public boolean onQueryTextChange(String newText) {
                HwLog.info(TAG, "onQueryTextChange.");
                if (TextUtils.isEmpty(newText)) {
                    HwReporter.searchTextCleared();
                }
                doSearch(newText.trim(), false);
                HwReporter.searchRecord();
                return true;
            }
        });

        // Closing clears a non-empty query and returns true, which tells the search view the close
        // has been handled.
        mSearchView.setOnCloseListener(() -> {
            HwLog.info(TAG, "onClose.");
            if (!TextUtils.isEmpty(mSearchView.getQuery())) {
                mSearchView.setQuery(null, true);
            }
            return true;
        });
    }

    /**
     * Switches the screen between browsing and selecting. The search box is dimmed to 0.38 alpha
     * and disabled, swipe actions are turned off, and a blank footer is added to the list; leaving
     * selection reverses each step. The view model's selection flag and fold flag 1 follow the
     * same state.
     */
    public void enterInSelectionMode(boolean isInSelectionMode) {
        mRecordListViewModel.setSelectionMode(isInSelectionMode);
        if (isInSelectionMode) {
            mSearchView.setAlpha(0.38F);
            mRecordListViewModel.addFoldFlag(1);
        } else {
            mSearchView.setAlpha(1.0F);
            mRecordListViewModel.removeFoldFlag(1);
        }

        if (mSearchViewEditText != null) {
            mSearchViewEditText.setEnabled(!isInSelectionMode);
        }

        if (isInSelectionMode) {
            mRecordListAdapter.setSwipeEnabled(false);
            mBlankView = RecordFragmentUtils.addFootView(mContext, mListView);
        } else {
            mRecordListAdapter.setSwipeEnabled(true);
            if (mBlankView != null) {
                mListView.removeFooterView(mBlankView);
            }
        }
        initActionBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        HwLog.info(TAG, "onStart: ");
        RecordFragmentUtils.setNavigationBarColor(getActivity());
        initActionBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        HwLog.info(TAG, "onStop: ");
        removeProgressMessages();
    }

    /**
     * Back first leaves selection mode, then closes search. It returns false only when neither
     * applied, so the host handles back.
     */
    public boolean onBackPressed() {
        if (isSelectionMode()) {
            cancelSelectionMode();
            return true;
        } else if (mAppbarCompat != null && mAppbarCompat.tryCloseSearch()) {
            return true;
        }
        return false;
    }

    /**
     * Called by the host after a back press that was not taken by selection mode: hides the soft
     * input and closes swiped-open items.
     */
    public void onBackPressedReleaseView() {
        hideSearchViewSoftInput();
        closeAllItems();
    }

    /**
     * isVisible true means the list has items. It shows the search view unless the helper says it
     * must stay hidden, hides the no-record tip, and expands the scroller; false does the
     * opposite.
     */
    private void setListVisibility(boolean isVisible) {
        if (mSearchView != null && !RecordFragmentUtils
                .isSearchViewNeedHide(mContext, getActivity())) {
            setSearchView(getActivity(), getActivity().getResources().getConfiguration(), isVisible);
        }
        if (mTextViewNoRecordTip != null) {
            mTextViewNoRecordTip.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            setNoRecordMarginTop();
        }
        if (mAppbarCompat != null) {
            if (isVisible) {
                mAppbarCompat.collapseSuspentionScroller(false);
            } else {
                mAppbarCompat.collapseSuspentionScroller(true);
            }
        }
    }

    /**
     * Without an activity or a configuration, the search view is hidden. In split-screen
     * multi-window, the split mode decides its visibility.
     */
    private void setSearchView(Activity activity, Configuration newConfig, boolean isVisible) {
        if (mSearchView == null) {
            return;
        }
        if (activity == null || newConfig == null) {
            mSearchView.setVisibility(View.GONE);
            return;
        }
        if (isVisible) {
            if (ScreenUtils.isInHwMultiWindowMode(activity) && ScreenUtils.isInHwSplitScreenMode(activity)) {
                handleDifferentSplitMode(newConfig);
            } else {
                mSearchView.setVisibility(View.VISIBLE);
            }
        } else {
            mSearchView.setVisibility(View.GONE);
        }
    }

    /**
     * Example with a 144 px toolbar: in split screen the margin is +144 when collapse is permitted
     * and -144 when it is not; outside split screen it is 0 when permitted and -144 when not.
     * Nothing changes unless the tip's parent is a RelativeLayout.
     */
    private void setNoRecordMarginTop() {
        if (mTextViewNoRecordTip == null || mHwToolbar == null) {
            return;
        }
        // top margin of the no record view follows the toolbar height
        ViewGroup.LayoutParams layoutParams = mTextViewNoRecordTip.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        int marginTop = 0;
        if (ScreenUtils.isInHwSplitScreenMode(getActivity())) {
            marginTop = isAppbarCollapsePermitted() ? mHwToolbar.getHeight() : -mHwToolbar.getHeight();
        } else {
            if (!isAppbarCollapsePermitted()) {
                marginTop = -mHwToolbar.getHeight();
            }
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
        params.topMargin = marginTop;
        mTextViewNoRecordTip.setLayoutParams(params);
    }

    /**
     * In search mode (listMode 1) the adapter keeps the filtered results, and only an update from
     * the pinyin task reruns the search so new transliterations can match. Otherwise the full list
     * goes into the adapter, positioned on the renamed item if there is one.
     */
    private void setSearchList(List<FileInfo> fileInfoList, boolean isResearch) {
        HwLog.info(TAG, "setSearchList : " + mIsToSelectedItem);
        if (mRecordListAdapter.listMode() == 1 && mSearchView != null) {
            if (isResearch) {
                reSearch(false);
            }
        } else {
            if (mLastRenamedFileInfo != null) {
                // The list is sorted with the current mode first, so the renamed item's index
                // matches what the adapter will show.
                FileListCache.sortFileInfoList(fileInfoList, mSortMode);
                mListViewPosition = RecordFragmentUtils
                        .getRenamedPosition(fileInfoList, mRecordListAdapter, mLastRenamedFileInfo);
                // An offset of 0 puts the renamed item at the top edge.
                mHeightOffSet = 0;
            }
            mRecordListAdapter.setFileList(fileInfoList);
            mListView.setAdapter(mRecordListAdapter);
            mListView.setOnItemClickListener(this);
            mListView.setDividerHeight(0);
            mRecordListAdapter.setOverScrollLayout(mAppbarCompat.getOverScrollLayout());
        }
        int noViewByNumber = showNoViewByNumber();
        setListVisibility(noViewByNumber > 0);

        // When asked to jump to the playing item and storage can be read, selectListItem positions
        // the list instead of the saved scroll position.
        if (mIsToSelectedItem && PermissionUtils.hasStoragePermission(AppUtils.getApp())) {
            selectListItem(fileInfoList);
        } else {
            // Use mListViewPosition and mHeightOffSet will be 0 when first enter RecordList.
            mListView.setSelectionFromTop(mListViewPosition, mHeightOffSet);
        }
        // The rename position is used once. With TalkBack enabled, focus also moves to that row.
        if (mLastRenamedFileInfo != null) {
            mLastRenamedFileInfo = null;
            if (TalkbackUtils.isTalkbackEnabled(mContext)) {
                handleTalkRenamedPosition();
            }
        }
    }

    /**
     * Waits 100 ms and notes the first visible row. 4100 ms later it scrolls back if the position
     * changed, then sends a focus event to the renamed row, found by its offset from the first
     * visible row; for example, renamed position 12 with first visible row 10 is child 2.
     */
    private void handleTalkRenamedPosition() {
        if (mListView == null) {
            return;
        }
        final int finalPosition = mListViewPosition;
        mListView.postDelayed(() -> {
            if (mListView == null) {
                return;
            }
            final int currentPos = mListView.getFirstVisiblePosition();
            mListView.postDelayed(() -> {
                if (mListView == null) {
                    return;
                }
                if (mListViewPosition != finalPosition) {
                    mListViewPosition = finalPosition;
                    mListView.setSelectionFromTop(finalPosition, mHeightOffSet);
                }
                View view = mListView.getChildAt(finalPosition - currentPos);
                if (view != null) {
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }, 4100L);
        }, 100L);
    }

    protected void refreshOptionsMenu() {
        if (mMenuHolder != null) {
            mMenuHolder.prepareMenu();
        }
    }

    /**
     * China-area builds use a different menu resource; prepareOptionsMenu checks the same area
     * flag for the account and convert items.
     */
    protected int getMenuResourceId() {
        return PreferenceUtil.isChinaArea()
                ? R.menu.record_add_menu : R.menu.record_add_menu_not_china;
    }

    /**
     * RecordVisualViewModel is scoped to this fragment, unlike the activity-scoped list view
     * model, and exists before onCreate runs.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        HwLog.info(TAG, "onAttach: ");
        mViewModel = new ViewModelProvider(this).get(RecordVisualViewModel.class);
    }

    /**
     * Holds the toolbar menu so item visibility can be recomputed whenever state changes. Each
     * call rebuilds visibility and enabled state from the current fields.
     */
    private final class MenuHolder {
        private final Menu mMenu;

        private MenuHolder(Menu menu) {
            this.mMenu = menu;
        }

        private void prepareMenu() {
            // In play-only UI mode, every item listed in hideAllMenuItem is hidden.
            if (UiMode.isPlayOnly(mRecordListViewModel.getUiMode())) {
                hideAllMenuItem(mMenu);
                return;
            }
            prepareOptionsMenu(mMenu);
        }

        private boolean onItemClick(@NonNull final MenuItem menuItem) {
            return handleOptionsItemSelected(menuItem);
        }

        private void prepareOptionsMenu(Menu menu) {
            HwLog.info(TAG, "prepareOptionsMenu");
            boolean isSelectionMode = isSelectionMode();
            mAccountMenuItem = menu.findItem(R.id.account);

            // Flag 0 selects the normal record count; any other flag selects the call record
            // count. For example, flag 1 with no call records hides the handset item and passes
            // false as the sort item's enable argument.
            int recordItemCount = mRecordListViewModel.getRecordListSize();
            final int callItemCount = mRecordListViewModel.getCallRecordListSize();
            recordItemCount = getFileListCacheFlag() == 0
                    ? recordItemCount : callItemCount;
            prepareHandsetMenu(menu, isSelectionMode, recordItemCount);
            MenuItem sortItem = menu.findItem(R.id.sort_record_files);
            RecordFragmentUtils.prepareSortMenu(sortItem, mIsSortEnable && !isSelectionMode && recordItemCount > 0,
                    canShowAbout());
            RecordFragmentUtils.setVisibility(menu, R.id.about, canShowAbout() && !isSelectionMode);
            RecordFragmentUtils.setVisibility(menu, R.id.tips, false);
            RecordFragmentUtils.setMenuItemVisibility(mAccountMenuItem,
                    PreferenceUtil.isChinaArea() && !isSelectionMode && canShowTranslate());
            setAccountMenuIcon();
            MenuItem selectAll = RecordFragmentUtils.setVisibility(menu, R.id.selectall, isSelectionMode).orElse(null);
            RecordFragmentUtils.prepareSelectAllMenu(selectAll, mRecordListViewModel, mRecordListAdapter);
            MenuItem ringToneItem = menu.findItem(R.id.ring);
            RecordFragmentUtils.setMenuItemVisibility(ringToneItem, isRingToneVisible(isSelectionMode));
            MenuItem deleteItem = RecordFragmentUtils.setVisibility(menu, R.id.delete, isSelectionMode).orElse(null);
            MenuItem renameItem = RecordFragmentUtils.setVisibility(menu, R.id.rename, isSelectionMode).orElse(null);
            MenuItem convertItem =
                    RecordFragmentUtils.setVisibility(menu, R.id.translate, isSelectionMode
                            && PreferenceUtil.isChinaArea()).orElse(null);
            MenuItem detailItem = RecordFragmentUtils.setVisibility(menu, R.id.detail, isSelectionMode).orElse(null);
            MenuItem shareItem = RecordFragmentUtils.setVisibility(menu, R.id.share, isSelectionMode).orElse(null);
            // Enable rules in selection mode: delete needs at least one item, share needs 1 to 100
            // items (101 disables it), and rename, detail, ringtone and convert need exactly one.
            // The title shows the count.
            if (isSelectionMode && mRecordListAdapter != null) {
                int selectedItemCount = mRecordListAdapter.selectItems().size();
                // convert menu can only be clicked when it select one, thus rename is treat as same.
                boolean isSingleOrZero = selectedItemCount == 1;
                RecordFragmentUtils.setMenuItemEnable(deleteItem, selectedItemCount > 0);
                RecordFragmentUtils.setMenuItemEnable(renameItem, isSingleOrZero);
                RecordFragmentUtils.setConvertMenuState(isSingleOrZero, convertItem, mRecordListAdapter);
                RecordFragmentUtils.setMenuItemEnable(detailItem, isSingleOrZero);
                RecordFragmentUtils.setMenuItemEnable(shareItem, selectedItemCount > 0 && selectedItemCount <= 100);
                RecordFragmentUtils.setMenuItemEnable(ringToneItem, isSingleOrZero);
                setSelectedTitle(selectedItemCount);
            }
        }

        private void hideAllMenuItem(Menu menu) {
            HwLog.info(TAG, "hideAllMenuItem");
            RecordFragmentUtils.setVisibility(menu, R.id.about, false);
            RecordFragmentUtils.setVisibility(menu, R.id.account, false);
            RecordFragmentUtils.setVisibility(menu, R.id.delete, false);
            RecordFragmentUtils.setVisibility(menu, R.id.detail, false);
            RecordFragmentUtils.setVisibility(menu, R.id.handset_mode, false);
            RecordFragmentUtils.setVisibility(menu, R.id.rename, false);
            RecordFragmentUtils.setVisibility(menu, R.id.ring, false);
            RecordFragmentUtils.setVisibility(menu, R.id.selectall, false);
            RecordFragmentUtils.setVisibility(menu, R.id.share, false);
            RecordFragmentUtils.setVisibility(menu, R.id.sort_record_files, false);
            RecordFragmentUtils.setVisibility(menu, R.id.tips, false);
            RecordFragmentUtils.setVisibility(menu, R.id.translate, false);
        }
    }

    /**
     * Selection mode always hides the badge. Outside it, the badge is shown only when the view
     * model has a badge pending and search is in state 1.
     */
    private void setAccountMenuIcon() {
        if (!canShowAbout()) {
            return;
        }
        if (isSelectionMode()) {
            RecordFragmentUtils.hideBadgeView(mBadgeView, mAccountMenuItem);
        } else {
            if (mRecordListViewModel.getBadgeState() && mSearchState == 1) {
                RecordFragmentUtils.showBadgeView(mHwToolbar, mBadgeView, mContext, mAccountMenuItem);
            }
        }
    }

    private void showTranslateTooLongDialog() {
        if (mViewModel != null) {
            mViewModel.showTranslateTooLongDialog(getActivity());
        }
    }

    private void fireClickAccount() {
        if (getActivity() == null) {
            return;
        }
        final int childId = CopyRightHelper.getInstance().getChildType();
        HwLog.info(TAG, "child: " + childId);
        if (CopyRightHelper.getInstance().isShowCopyright()
                || childId == 1 || childId == 2) {
            // Stored so saveInstance can record that this dialog came from the account item.
            mCopyRightDialogOriginItemId = R.id.account;
            mCopyrightDialog = CopyRightHelper.getInstance().createCopyrightDialog(getActivity(), agreed -> {
                mCopyRightDialogOriginItemId = -1;
                if (agreed != null && agreed.booleanValue()) {
                    mIsPendingAgreed = true;
                    mRecordListViewModel.loadActivityChangeInfo(true);
                    fireClickAccount();
                } else {
                    mIsPendingAgreed = false;
                }
            });
            // Fold flag 256 is held only while the dialog is actually showing.
            if (mCopyrightDialog != null && mCopyrightDialog.isShowing()) {
                mRecordListViewModel.addFoldFlag(256);
                mCopyrightDialog.setOnDismissListener((dialog) ->
                        mRecordListViewModel.removeFoldFlag(256));
            }
        } else {
            if (!NetworkState.isConnected()) {
                mNetworkDialog = NetWorkConnectHelper
                        .createNoNetworkDialog(getContext(), R.string.speech_need_network_tip);
                mIsShowNetWorkOnly = false;
            } else {
                HiAnalyticsReporter.reportAccountMenuClicked();
                // Stores the visit time in event_time_stamp when it is newer. After that, later
                // badge checks are false until a newer refresh time arrives.
                if (mRefreshTime == 0) {
                    mRefreshTime = System.currentTimeMillis();
                }
                if (mRefreshTime > PreferenceUtil.getInstance()
                        .getLong("event_time_stamp", 0L)) {
                    PreferenceUtil.getInstance().putLong("event_time_stamp", mRefreshTime);
                }

                Intent intent = new Intent(getActivity(), AccountActivity.class);
                intent.putExtra("is_pending_signed", mIsPendingAgreed);
                mRecordListViewModel.addFoldFlag(512);
                startActivity(intent);
                mIsPendingAgreed = false;
            }
        }
    }

    /**
     * Also called from restoreInstance to reopen a sort dialog that was saved as showing.
     */
    private void handleSortRecords() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
        sortRecordFiles();
    }

    /**
     * Any open sort dialog is dismissed and a new one built, so the checked item reflects the
     * current mode. Fold flag 8 is added when the dialog shows and removed by its dismiss
     * listener.
     */
    private void sortRecordFiles() {
        HwReporter.sortRecordList();
        if (mSortDialog != null && mSortDialog.isShowing()) {
            mSortDialog.dismiss();
        }
        mSortDialog = createSortDialog();
        if (!mSortDialog.isShowing() && !RecordFragmentUtils.isActivityDestroyed(getActivity())) {
            mSortDialog.show();
            mRecordListViewModel.addFoldFlag(8);
        }
    }

    /**
     * The item index is the sort mode, so choosing the third item sets mode 2. A stored mode
     * outside the range checks the first item; for example, mode 5 shows item 0 checked.
     */
    private AlertDialog createSortDialog() {
        int checkedItem = mSortMode;
        String[] sortItems = new String[]{
                getString(R.string.file_time_asc),
                getString(R.string.file_time_desc),
                getString(R.string.filename_sort)
        };
        // fall back to the first item for an unknown sort mode
        if (checkedItem < 0 || checkedItem >= sortItems.length) {
            checkedItem = 0;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(getString(R.string.sort_record_files));
        // A choice applies immediately and closes the dialog; there is no confirm button.
        alertDialogBuilder.setSingleChoiceItems(sortItems, checkedItem, (dialog, which) -> {
            mCheckSortMode = which;
            setSortOrder();
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.cancel), null);
        alertDialogBuilder.setOnDismissListener(
                dialog -> mRecordListViewModel.removeFoldFlag(8));
        return alertDialogBuilder.create();
    }

    /**
     * Choosing the mode already in effect does nothing; otherwise the view model sorts with the
     * new mode.
     */
    private void setSortOrder() {
        if (mCheckSortMode == mSortMode) {
            return;
        }
        mSortMode = mCheckSortMode;
        HwReporter.reportSortType(mCheckSortMode);
        mRecordListViewModel.sort(mSortMode);
    }

    /**
     * Leaving selection restores the account badge flag if the activity refresh time is newer than
     * the stored timestamp, because selection mode hid the badge.
     */
    public void cancelSelectionMode() {
        HwLog.info(TAG, "cancelSelectionMode isSelectionMode() = " + isSelectionMode());
        if (isSelectionMode()) {
            if (canShowAbout()
                    && mRefreshTime > PreferenceUtil.getInstance()
                    .getLong("event_time_stamp", 0L)) {
                mRecordListViewModel.setBadgeState(true);
            }
            mExitSelectionModeRunnable.run();
        }
    }

    /**
     * Shared exit path used by rename, ringtone and cancelSelectionMode. It does nothing when not
     * selecting, so running it twice is harmless.
     */
    private final Runnable mExitSelectionModeRunnable = () -> {
        if (isSelectionMode()) {
            if (mRecordListAdapter != null) {
                mRecordListAdapter.clearSelectSet();
                mRecordListAdapter.setMultiSelectMode(false);
                mRecordListAdapter.notifyDataSetChanged();
            }
            enterInSelectionMode(false);
        }
    };

    protected List<FileInfo> getFileInfoList() {
        return mRecordListAdapter.getFileInfoList();
    }

    /**
     * Opens a file requested by broadcast. It closes swiped rows, broadcasts
     * finish_recognize_activity with a flag, asks the host to open the file without a source view,
     * and leaves selection mode.
     */
    private void openRecord(FileInfo fileInfo) {
        mRecordListAdapter.closeAllItems();
        HwReporter.recordItemClicked();
        if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
            HwReporter.startPlaybackFromSearch();
        }
        if (mFragmentCallback != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent("finish_recognize_activity");
                intent.putExtra("from_recognize_activity", true);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
            mFragmentCallback.onItemClick(null, fileInfo, false);
        }
        cancelSelectionMode();
    }

    /**
     * Selection mode is stored in the adapter; before the adapter exists, the fragment counts as
     * not selecting.
     */
    protected boolean isSelectionMode() {
        if (mRecordListAdapter != null) {
            return mRecordListAdapter.isMultiSelectMode();
        }
        return false;
    }

    /**
     * Detaches the toolbar listeners, the app bar lifecycle observer and the fold listener, and
     * closes any child dialog of the visual view model, because they refer to views that are about
     * to be destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HwLog.info(TAG, "onDestroyView: ");
        if (mHwToolbar != null) {
            mHwToolbar.setOnMenuItemClickListener(null);
            mHwToolbar.setNavigationOnClickListener(null);
        }
        this.getLifecycle().removeObserver(mAppbarCompat);
        mRecordListViewModel.removeOnFoldStateListener(mDeviceFoldListener);
        mViewModel.dismissChildDialog();
    }

    /**
     * Dialogs are dismissed before super.onDestroy. Afterwards the listeners, the receiver, any
     * running pinyin task and queued spinner messages are released.
     */
    @Override
    public void onDestroy() {
        HwLog.info(TAG, "onDestroy");
        dismissDialog();
        super.onDestroy();
        cleanUpListeners();
        removeProgressMessages();
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        }
        PlayController.getInstance().removePlayStateChangedListener(this);
        if (mHanziToPinyinTask != null && !mHanziToPinyinTask.isCancelled()) {
            mHanziToPinyinTask.cancel(true);
        }
        mHandler.removeCallbacksAndMessages(null);
        mViewModel.dismissChildDialog();
    }

    /**
     * Dismisses each dialog the helper says needs it, then sets every dialog field to null so none
     * is reused. Queued delete-thread UI posts are removed as well.
     */
    private void dismissDialog() {
        AlertDialog[] dialogs = {
                mAlertDialog,
                mRenameDialog,
                mSortDialog,
                mFileDetailDialog,
                mCopyrightDialog,
                mShareOptionsDialog,
                mExpiringTimeDialog,
                mNetworkDialog,
                mLoginDialog,
                mViewModel.getTimeLimitAlertDialog(),
                mDeleteProgressDialog,
                mSetRingtoneDialog
        };
        for (AlertDialog dialog : dialogs) {
            if (RecordFragmentUtils.isNeedToDismiss(dialog)) {
                dialog.dismiss();
            }
        }
        releaseAllDialog();
        if (mDeleteHandler != null) {
            mDeleteHandler.removeCallbacksAndMessages(null);
        }
    }

    private void releaseAllDialog() {
        mAlertDialog = null;
        mRenameDialog = null;
        mSortDialog = null;
        mFileDetailDialog = null;
        mCopyrightDialog = null;
        mShareOptionsDialog = null;
        mExpiringTimeDialog = null;
        mNetworkDialog = null;
        mLoginDialog = null;
        mDeleteProgressDialog = null;
        mSetRingtoneDialog = null;
    }

    /**
     * A null list shows the empty state instead of the list.
     */
    protected void onRecordListChanged(List<FileInfo> list) {
        if (list == null) {
            setListVisibility(false);
            return;
        }
        onListChanged(list);
    }

    /**
     * Keeps the spinner up for at least 500 ms once it is shown. If 600 ms have passed, the list
     * shows at once; if only 120 ms, it waits 380 ms more. Without a visible spinner, the list
     * shows immediately.
     */
    private void onListChanged(List<FileInfo> fileLists) {
        boolean isProgressShowing = mLoadingProgress != null && mLoadingProgress.getVisibility() == View.VISIBLE;
        if (isProgressShowing) {
            mEndShowLoading = System.currentTimeMillis();
            long timeCost = mEndShowLoading - mStartShowLoading;
            if (timeCost >= 500L) {
                mLoadingProgress.setVisibility(View.GONE);
                HwLog.info(TAG, "mLoadingProgress shown more than 500ms is gone");
                showRecordListAndDetail(fileLists);
            } else {
                afterShowLoading(timeCost, fileLists);
            }
        } else {
            showRecordListAndDetail(fileLists);
        }
    }

    private void afterShowLoading(long timeCost, List<FileInfo> fileLists) {
        long showDiffTime = 500L - timeCost;
        mHandler.postDelayed(() -> {
            mLoadingProgress.setVisibility(View.GONE);
            HwLog.info(TAG, "mLoadingProgress shown 500ms is gone");
            showRecordListAndDetail(fileLists);
        }, showDiffTime);
    }

    private final Observer<FileInfo> mCurrentFileInfoObserver = fileInfo -> onCurrentFileInfoChanged(fileInfo);

    private void showRecordListAndDetail(List<FileInfo> fileLists) {
        updateRecordList(fileLists);
        // This observer is registered each time a list is shown. LiveData ignores an observer
        // instance that is already registered, so the same instance is reused here.
        mRecordListViewModel.getCurrentFileInfo().observe(getViewLifecycleOwner(), mCurrentFileInfoObserver);
    }

    /**
     * Marks the list as loaded, so the delayed spinner message no longer shows the spinner. It
     * restarts transliteration on a copy of the list, replacing any running task, reconciles a
     * deletion made from search, then shows the list. An empty list also leaves selection mode
     * when the fragment is visible.
     */
    private void updateRecordList(@NonNull final List<FileInfo> fileInfoList) {
        mIsListUpdated = true;
        mNormalRecordSize = fileInfoList.size();
        if (mNormalRecordSize > 0) {
            if (mHanziToPinyinTask != null && !mHanziToPinyinTask.isCancelled()) {
                mHanziToPinyinTask.cancel(true);
            }
            // The new ArrayList holds the same FileInfo objects, so the task iterates its own list
            // even if the adapter's list changes.
            mHanziToPinyinTask = new HanziToPinyinTask(new ArrayList<>(fileInfoList));
            mHanziToPinyinTask.execute();
        }

        if (mRecordListAdapter == null) {
            return;
        }
        freshForDelete();
        setSearchList(fileInfoList, false);

        if (mRecordListAdapter.getRecordItemCount() == 0 && isVisible()) {
            enterInSelectionMode(false);
        }
        refreshOptionsMenu();
    }

    /**
     * Handles a file opened from search and then deleted elsewhere, which the cache signals with
     * its delete flag. The file is removed from the view model and the search results, the state
     * becomes 1 if none remain or 4 otherwise, and the flag is cleared so this runs once.
     */
    private void freshForDelete() {
        if (mRecordListAdapter.listMode() == 1
                && mClickFileInSearchMode != null
                && FileListCache.getInstance().isIsDelete()) {
            List<FileInfo> fileInfos = new ArrayList<>(1);
            fileInfos.add(mClickFileInSearchMode);
            mRecordListViewModel.removeFileInfoList(fileInfos);
            mSearchList.removeAll(fileInfos);
            mRecordListAdapter.setFileList(mSearchList);
            mRecordListAdapter.notifyDataSetChanged();
            mAppbarCompat.setSearchNumber(mSearchList.size());
            mAppbarCompat.setSearchState(mSearchList.isEmpty() ? 1 : 4);
            mAppbarCompat.resetOverScrollLayoutClip();
            mClickFileInSearchMode = null;
            FileListCache.getInstance().setIsDelete(false);
        }
    }

    /**
     * Any PlayController state other than 1 clears progress messages, and entering state 1 leaves
     * selection mode. mIsShowProgress, set by a normal item click, is passed to the adapter once
     * and then reset. State 2 skips the menu refresh.
     */
    @Override
    public void onPlayStateChanged(int playingState) {
        if (mRecordListAdapter == null) {
            return;
        }

        if (PlayController.getInstance().getPlayingState() != 1) {
            removeProgressMessages();
        }
        if (playingState == 1) {
            cancelSelectionMode();
        }
        mRecordListAdapter.setPlayStateChanged(playingState);
        mRecordListAdapter.setPlayLayoutState(mIsShowProgress);
        mRecordListAdapter.notifyDataSetChanged();
        mIsShowProgress = false;
        if (playingState != 2) {
            refreshOptionsMenu();
        }
    }

    /**
     * Worker thread, named after TAG, that deletes the selected files. All UI updates go through
     * mDeleteHandler, which uses the looper of the thread that constructed the fragment.
     */
    class DeleteFileThread extends Thread {
        /**
         * Checked before each file; the loop stops when it is true.
         */
        private boolean mIsStop = false;
        private boolean mIsRunning = false;

        DeleteFileThread() {
            super(TAG);
        }

        /**
         * Builds the removal list from the selection, tells the host before deleting, deletes, and
         * then posts the list updates. If the fragment has lost its activity, it returns before
         * deleting anything.
         */
        @Override
        public void run() {
            HwLog.info(TAG, "run DeleteFileThread " + Thread.currentThread().getName());
            long currentTime = System.currentTimeMillis();
            mIsRunning = true;
            int count = initRemoveFileList();
            FragmentActivity activity = getActivity();
            if (activity == null) {
                HwLog.error(TAG, "getActivity() returns null.");
                return;
            }
            if (mFragmentCallback != null) {
                mFragmentCallback.onPreItemDelete(mRemoveFileList);
            }
            deleteInternal(activity, count);
            HwLog.info(TAG, "DeleteFileThread end.");
            dealWithDeletedInfoData(currentTime);
            HwLog.info(TAG, "run end DeleteFileThread " + Thread.currentThread().getName());
        }

        /**
         * Walks the adapter list backwards and keeps the files whose path is selected, so the
         * removal list is in reverse display order. The count becomes the progress dialog's
         * maximum.
         */
        private int initRemoveFileList() {
            mRemoveFileList.clear();
            Set<String> itemSet = mRecordListAdapter.selectItems();
            List<FileInfo> currentFiles = getFileInfoList();
            for (int i = currentFiles.size() - 1; i >= 0; i--) {
                FileInfo fileInfo = currentFiles.get(i);
                if (itemSet.contains(fileInfo.getFilePath())) {
                    mRemoveFileList.add(fileInfo);
                }
            }
            int count = mRemoveFileList.size();
            if (mDeleteProgressDialog != null) {
                mDeleteProgressDialog.setMax(count);
            }
            return count;
        }

        /**
         * First posts the exit from selection mode to the UI thread, then deletes one file at a
         * time. A file that is playing is stopped through the handler, and its recognition row is
         * removed from the database. Progress is posted as index plus one, so 3 files report 1, 2
         * and 3 of 3.
         */
        private void deleteInternal(Context context, int count) {
            mDeleteHandler.post(() -> {
                if (isSelectionMode()) {
                    if (mRecordListAdapter != null) {
                        mRecordListAdapter.clearSelectSet();
                        mRecordListAdapter.setMultiSelectMode(false);
                        mRecordListAdapter.notifyDataSetChanged();
                    }
                    enterInSelectionMode(false);
                }
            });
            for (int index = 0; index < count && !mIsStop; ++index) {
                FileInfo fileInfo = mRemoveFileList.get(index);
                if (fileInfo.getFilePath() != null && fileInfo.getFilePath()
                        .equals(PlayController.getInstance().getPlayingFilePath())) {
                    mDeleteHandler.post(() -> PlayController.getInstance().stop());
                }
                RecordEditCommon.deleteRecord(context.getApplicationContext(), fileInfo);
                // delete recognize record from database
                RecognizeDao.getInstance().delete(fileInfo.getFilePath());
                final int progress = index + 1;
                mDeleteHandler.post(() -> {
                    if (mDeleteProgressDialog != null) {
                        mDeleteProgressDialog.setProgress(progress);
                    }
                });
            }
        }

        /**
         * Copies and clears the shared removal list, then updates the view model on the UI thread
         * and, in search mode, the results and state: no matches and no records gives 1, no
         * matches with records left gives 3, otherwise 4. The progress dialog closes 500 ms after
         * the start: a 200 ms delete waits 300 ms more, and a longer one gives a negative delay,
         * which Handler treats as 0.
         */
        private void dealWithDeletedInfoData(final long startTime) {
            mIsStop = false;
            final List<FileInfo> deletedInfoList = new ArrayList<>(mRemoveFileList);
            mRemoveFileList.clear();
            mIsRunning = false;
            mDeleteHandler.post(() -> {
                if (mRecordListAdapter != null) {
                    mRecordListAdapter.clearSelectSet();
                    mRecordListAdapter.setMultiSelectMode(false);
                }
                enterInSelectionMode(false);
                mRecordListViewModel.removeFileInfoList(deletedInfoList);
                if (mRecordListAdapter.listMode() == 1) {
                    FileListCache.getInstance().deleteFileInfoList(deletedInfoList);
                    mSearchList.removeAll(deletedInfoList);
                    mRecordListAdapter.setFileList(mSearchList);
                    mRecordListAdapter.notifyDataSetChanged();
                    mAppbarCompat.setSearchNumber(mSearchList.size());
                    mAppbarCompat.setSearchState(mSearchList.isEmpty()
                            ? (mRecordListAdapter.getRecordItemCount() == 0
                            ? 1 : 3)
                            : 4);
                    mAppbarCompat.resetOverScrollLayoutClip();
                }
                if (mFragmentCallback != null) {
                    mFragmentCallback.onPostItemDeleted();
                }
            });
            mDeleteHandler.postDelayed(() -> {
                if (mDeleteProgressDialog != null) {
                    mDeleteProgressDialog.dismiss();
                    TalkbackUtils.sendTalkBack(mContext, String.format(Locale.ROOT,
                            AppUtils.getApp().getResources().getString(R.string.deleted), ""));
                }
            }, 500L - System.currentTimeMillis() + startTime);
        }
    }

    @Override
    public void reportSelectChanged() {
        refreshOptionsMenu();
    }

    @Override
    public void share() {
        onShareClick();
    }

    /**
     * Rename from the adapter's swipe action, reported with the swipe flag set to true; delete
     * below does the same.
     */
    @Override
    public void rename() {
        onRenameClick(true);
    }

    @Override
    public void delete() {
        showDeleteDialog(true);
    }

    @Override
    public void gotoEdit(FileInfo fileInfo) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onEditButtonClick(fileInfo);
        }
    }

    /**
     * Opening the visual screen requires a network; without one, the no-network dialog with the
     * speech message opens instead.
     */
    @Override
    public void gotoRecordVisual(FileInfo fileInfo) {
        if (!NetworkState.isConnected()) {
            mNetworkDialog = NetWorkConnectHelper.createNoNetworkDialog(getContext(), R.string.speech_need_network_tip);
            mIsShowNetWorkOnly = false;
        } else {
            if (mFragmentCallback != null) {
                mFragmentCallback.onItemClick(null, fileInfo, false);
            }
        }
    }

    @Override
    public void onPlayButtonClick(FileInfo fileInfo) {
        RecordFragmentUtils.onPlayButtonClick(fileInfo, mRecordListViewModel, mRecordListAdapter);
    }

    /**
     * Scrolls smoothly to the last row counted by the list's own adapter, which includes any
     * header and footer views.
     */
    @Override
    public void scrollToEnd() {
        mListView.smoothScrollToPosition(mListView.getAdapter().getCount() - 1);
    }

    /**
     * Clears the stored path of the record that is to be expanded.
     */
    @Override
    public void clearLastRecordFlag() {
        PreferenceUtil.getInstance().putString("file_path_to_be_expanded", "");
    }

    /**
     * Returns the stored path, which is empty after clearLastRecordFlag.
     */
    @Override
    public String getLastRecordFlag() {
        return PreferenceUtil.getInstance().getString("file_path_to_be_expanded", "");
    }

    /**
     * Transliterates display names in the background for search, then hands the list to
     * setSearchList with the research flag. A cancelled task returns null at its check points, and
     * AsyncTask does not call onPostExecute for a cancelled task.
     */
    private final class HanziToPinyinTask extends AsyncTask<Void, Void, List<FileInfo>> {

        private final List<FileInfo> mFileInfoList;

        private HanziToPinyinTask(List<FileInfo> fileInfoList) {
            mFileInfoList = fileInfoList;
        }

        @Override
        protected List<FileInfo> doInBackground(Void... params) {
            HwLog.info("HanziToPinyinTask", "doInBackground: " + Thread.currentThread().getName());
            return doChangeListToSortList(mFileInfoList);
        }

        @Override
        protected void onPostExecute(List<FileInfo> fileInfos) {
            super.onPostExecute(fileInfos);
            // Clears the field so updateRecordList does not try to cancel a finished task.
            mHanziToPinyinTask = null;
            if (fileInfos != null) {
                setSearchList(fileInfos, true);
            }
            HwLog.info("HanziToPinyinTask", "onPostExecute: " + Thread.currentThread().getName());
        }

        public List<FileInfo> doChangeListToSortList(@Nullable List<FileInfo> fileInfoList) {
            HwLog.info("HanziToPinyinTask", "doChangeListToSortList");
            if (fileInfoList == null) {
                return null;
            }
            if (isCancelled()) {
                HwLog.warn("HanziToPinyinTask", "doChangeListToSortList: cancelled");
                return null;
            }
            HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
            for (FileInfo fileInfo : fileInfoList) {
                String fileName = fileInfo.getShowName();
                if (fileName == null) {
                    continue;
                }
                // Cancellation is checked after each file, so a newer list can replace this task
                // without waiting for it to finish.
                RecordFragmentUtils.transliterate(hanziToPinyin, fileInfo, fileName);
                if (isCancelled()) {
                    HwLog.info("HanziToPinyinTask", "cancel doChangeListToSortList");
                    return null;
                }
            }
            return fileInfoList;
        }
    }

    /**
     * Returns no animation in list-play mode or when there is no view. When another fragment opens
     * over this one, the list dims out and the last clicked row moves from 0 to
     * scale_up_item_movement; when that fragment closes and this one returns, the reverse runs.
     * The animator is kept so onFoldFullChanged can cancel it.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Integer uiMode = mRecordListViewModel.getUiMode();
        View view = getView();
        if (UiMode.isListPlay(uiMode) || view == null) {
            return null;
        }
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && !enter) {
            DimAttributes attributes = new DimAttributes.Builder(view, mListView)
                    .setItemPosition(mLastClickPosition)
                    .setStartTranslationY(0)
                    .setEndTranslationY(
                            AppUtils.getDimensionPixelSize(R.dimen.scale_up_item_movement))
                    .build();
            mAnimator = new DimOutAnimator(attributes).getAnimator();
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && enter) {
            DimAttributes attributes = new DimAttributes.Builder(view, mListView)
                    .setItemPosition(mLastClickPosition)
                    .setStartTranslationY(
                            AppUtils.getDimensionPixelSize(R.dimen.scale_up_item_movement))
                    .setEndTranslationY(0)
                    .build();
            mAnimator = new DimInAnimator(attributes).getAnimator();
        } else {
            mAnimator = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return mAnimator;
    }

    private void initHandsetMode() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            RecorderExclusion.getInstance().setVolumeControlStream(activity);
        }
        refreshOptionsMenu();
    }

    /**
     * Clears a non-empty query and submits the empty query.
     */
    public void resetSearch() {
        if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
            mSearchView.setQuery(null, true);
        }
    }

    /**
     * Reruns the current query after trimming it; isResearch is passed on to the helper that picks
     * the file shown.
     */
    private void reSearch(final boolean isResearch) {
        if (mSearchView == null) {
            return;
        }
        String queryString = mSearchView.getQuery().toString().trim();
        doSearch(queryString, isResearch);
    }

    /**
     * Filters the view model's list for this cache flag. An empty query switches the adapter to
     * list mode 0 with the full list and, while searching, sets search state 2. A non-empty query
     * uses list mode 1 with the matches sorted by the current mode, and state 3 when there are
     * none or 4 otherwise. mSearchList then holds whichever list is shown.
     */
    private void doSearch(String queryString, boolean isResearch) {
        List<FileInfo> fileInfoList = mRecordListViewModel.getFileInfoList(getFileListCacheFlag());
        if (queryString == null || mSearchView == null || fileInfoList == null) {
            HwLog.warn(TAG, "doSearch: fail");
            return;
        }
        if (queryString.length() == 0) {
            mRecordListAdapter.changeListMode(0);
            mRecordListAdapter.setFileList(fileInfoList);
            mRecordListAdapter.notifyDataSetChanged();
            if (mAppbarCompat.isSearching()) {
                mAppbarCompat.setSearchState(2);
            }
        } else {
            mRecordListAdapter.changeListMode(1);
            List<FileInfo> searchFileList = new ArrayList<>(16);
            for (FileInfo fileInfo : fileInfoList) {
                if (SearchUtil.isContainName(queryString, fileInfo)) {
                    searchFileList.add(fileInfo);
                }
            }
            if (searchFileList.isEmpty()) {
                HwReporter.searchResultEmpty();
                // With no matches, the last-record marker is cleared.
                if (mRecordListViewModel.getLastRecordFileInfo().getValue() != null) {
                    mRecordListViewModel.setLastRecordFileInfo(null);
                }
            }
            FileListCache.sortFileInfoList(searchFileList, mSortMode);
            mRecordListAdapter.setFileList(searchFileList);
            mRecordListAdapter.notifyDataSetChanged();
            mAppbarCompat.setSearchNumber(searchFileList.size());
            mAppbarCompat.setSearchState(
                    searchFileList.isEmpty() ? 3 : 4);
            mAppbarCompat.resetOverScrollLayoutClip();
            fileInfoList = searchFileList;
        }
        if (this instanceof RecordListFragment) {
            List<FileInfo> callRecordList = mRecordListViewModel.getCallRecordFileInfoList().getValue();
            if (callRecordList != null) {
                showListHead(callRecordList.size());
            }
        }
        mIsOnCallViewClicked = RecordFragmentUtils
                .initDoSearchShowingFileInfo(fileInfoList, mIsOnCallViewClicked, mRecordListViewModel, isResearch);
        mSearchList = fileInfoList;
    }

    private final ScreenUtils.CutoutLayoutListener mCutoutLayoutListener = new ScreenUtils.CutoutLayoutListener() {
        @Override
        public void setCutout(int top, int bottom) {
            ScreenUtils.setViewsCutout(top, bottom, mHwToolbar);
        }

        @Override
        public void displaySafeInsets(int left, int right) {
            RecordListBaseFragment.this.displaySafeInsets(left, right);
        }
    };

    /**
     * Search state reported by AppbarCompat. It starts at 1, the same state onSearchCoverClicked
     * requests.
     */
    private int mSearchState = 1;

    /**
     * Handles the two local open-record actions. It resolves the file from the path extra, falling
     * back to the adapter's current file, and opens it only if the file's origin matches the
     * action.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (mRecordListAdapter == null) {
                return;
            }
            String filePath = intent.getStringExtra("filePath");
            FileInfo fileInfo = FileInfoDao.getInstance().getRecIdFileInfo(filePath);
            if (fileInfo == null) {
                fileInfo = mRecordListAdapter.getCurFileInfo();
            }
            if (fileInfo != null && isOpenRecord(intent, fileInfo)) {
                openRecord(fileInfo);
            }
        }

    };

    /**
     * && binds tighter than ||, so a normal-record action needs a file not from a call, and a
     * call-record action needs a call file. For example, open_call_record with a normal file
     * returns false.
     */
    private boolean isOpenRecord(Intent intent, @Nullable FileInfo fileInfo) {
        return intent != null
                && fileInfo != null
                && ("open_normal_record".equals(intent.getAction())
                && !fileInfo.isFileFromCall()
                || "open_call_record".equals(intent.getAction())
                && fileInfo.isFileFromCall());
    }

    public void hideSearchViewSoftInput() {
        if (mSearchViewEditText != null) {
            mSearchViewEditText.clearFocus();
            InputMethodManager imm = AppUtils.getSystemService(InputMethodManager.class);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(
                        mSearchViewEditText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Stores the insets for an adapter created later. The app bar gets left and right swapped in
     * RTL layouts, while the adapter and the scrollbar's end margin use the unswapped values.
     */
    public void displaySafeInsets(int left, int right) {
        mPaddingLeft = left;
        mPaddingRight = right;
        if (mAppbarCompat != null) {
            if (RecorderUtils.isLayoutRtl()) {
                mAppbarCompat.displaySafeInsets(right, left);
            } else {
                mAppbarCompat.displaySafeInsets(left, right);
            }
        }

        if (mRecordListAdapter != null) {
            mRecordListAdapter.setDisplaySafeInsets(left, right);
            if (mAppbarCompat != null) {
                UiUtils.setViewMarginEnd(mAppbarCompat.getScrollbarView(), right);
            }
        }
    }

    /**
     * Only the handset and sort keys matter. A sort change made elsewhere closes an open sort
     * dialog, adopts the stored mode for both sort fields, and sorts again.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener
            = (preferences, key) -> {
        if (mHwToolbar == null) {
            return;
        }
        // handset and sort mode changes are applied to this fragment
        if (PreferenceUtil.isHandsetKey(key)) {
            MenuItem item = mHwToolbar.getMenu().findItem(R.id.handset_mode);
            if (item != null) {
                RecordFragmentUtils.setHandsetMenu(item, PreferenceUtil.getInstance().getHandset());
            }
        } else if (PreferenceUtil.isSortModeKey(key)) {
            if (mRecordListViewModel != null) {
                if (mSortDialog != null && mSortDialog.isShowing()) {
                    mSortDialog.dismiss();
                }
                mSortMode = PreferenceUtil.getInstance().getSortMode();
                mCheckSortMode = mSortMode;
                mRecordListViewModel.sort(mSortMode);
            }
        } else {
            HwLog.info(TAG, "onPreferenceChanged: ignore");
        }
    };

    public void closeAllItems() {
        if (mRecordListAdapter != null) {
            mRecordListAdapter.closeAllItems();
        }
    }

    /**
     * Finds the playing file in the list and makes it current without playing it, opening the
     * visual screen only in list-play mode, then scrolls to it. If the path is invalid, nothing
     * happens and the flag stays set. If the file is not found, the list scrolls to the previously
     * saved position.
     */
    private void selectListItem(final List<FileInfo> fileInfoList) {
        String destPath = PlayController.getInstance().getPlayingFilePath();
        if (!FileUtils.checkFilePath(destPath)) {
            return;
        }
        int size = fileInfoList.size();
        for (int i = 0; i < size; i++) {
            FileInfo fileInfo = fileInfoList.get(i);
            if (!Objects.equals(fileInfo.getFilePath(), destPath)) {
                continue;
            }
            if (mRecordListViewModel != null) {
                mListViewPosition = i;
                mRecordListViewModel.setStartParameter(new StartParameter.Builder(fileInfo)
                        .setStartVisual(UiMode.isListPlay(mRecordListViewModel.getUiMode()))
                        .setShouldPlay(false)
                        .build());
                mRecordListViewModel.setCurrentFileInfo(fileInfo);
            }
            break;
        }
        HwLog.info(TAG, "selectListItem. position = " + mListViewPosition);
        mListView.smoothScrollToPosition(mListViewPosition);
        mIsToSelectedItem = false;
    }

    /**
     * Set by the host and consumed by setSearchList through selectListItem.
     */
    private boolean mIsToSelectedItem;

    public void setIsToSelectedItem(boolean isToSelectedItem) {
        mIsToSelectedItem = isToSelectedItem;
    }

    /**
     * Handles only message 100: it records when the spinner appeared and shows it if no list has
     * been loaded yet. Other messages are not handled here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100 && !mIsListUpdated) {
                mStartShowLoading = System.currentTimeMillis();
                if (mLoadingProgress != null) {
                    mLoadingProgress.setVisibility(View.VISIBLE);
                    HwLog.info(TAG, "mLoadingProgress is visible");
                }
                return true;
            }
            return false;
        }
    });

    /**
     * Shows the remaining-time notice at most once per 86,400,000 ms, which is one day. The
     * timestamp is stored before the content is checked, so an empty event still uses up the day.
     * The text is kept in mRemainTime so recreation can rebuild the dialog.
     */
    private void showTimeExpiring(final Event<String> remainTime) {
        HwLog.info(TAG, "showTimeExpiring = " + remainTime);
        long currentTime = System.currentTimeMillis();
        if (currentTime - PreferenceUtil.getInstance()
                .getLong("last_show_expiring_time", 0L) < 86400000L) {
            HwLog.warn(TAG, "showTimeExpiring in tip duration, do not show TimeExpiring");
            return;
        }
        PreferenceUtil.getInstance().putLong("last_show_expiring_time", currentTime);
        Optional.ofNullable(remainTime)
                .map(Event::getContent)
                .ifPresent(remainTimeInner -> {
                    if (TextUtils.isEmpty(remainTimeInner)) {
                        return;
                    }
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    mRemainTime = remainTimeInner;
                    if (remainTimeInner.startsWith("0")) {
                        return;
                    }
                    mExpiringTimeDialog = new AlertDialog.Builder(activity)
                            .setMessage(String.format(Locale.ENGLISH,
                                    AppUtils.getApp().getString(R.string.tip_remain_mature),
                                    remainTimeInner,
                                    30))
                            .setPositiveButton(R.string.tip_remain_mature_button, null)
                            .show();
                });
    }

    private void onUiModeChanged(Integer uiMode) {
        if (uiMode == null) {
            return;
        }
        mRecordListAdapter.setUiMode(uiMode);
        refreshOptionsMenu();
    }

    private Toast mRenameToast;

    /**
     * Refresh time from the last activity change info. It is 0 until info arrives and is compared
     * with event_time_stamp to decide the badge.
     */
    private long mRefreshTime;

    public void getActivityChangeTime() {
        HwLog.info(TAG, "getActivityChangeTime");
        if (mRecordListViewModel != null && mBadgeView != null
                && !CopyRightHelper.getInstance().isShowCopyright() && mRefreshTime == 0) {
            mRecordListViewModel
                    .loadActivityChangeInfo(false);
        }
    }

    private void initActivityChangeInfo() {
        if (!PreferenceUtil.isChinaArea()) {
            return;
        }
        mRecordListViewModel.getActivityChangeInfo().observe(getViewLifecycleOwner(),
                activityChangeInfo -> {
                    handlerActivityChange(activityChangeInfo);
                });

        if (!CopyRightHelper.getInstance().isShowCopyright()) {
            mRecordListViewModel.loadActivityChangeInfo(false);
        }
    }

    /**
     * The badge shows only when the refresh time is newer than the stored timestamp, selection
     * mode is off, and search is in state 1. Otherwise it is hidden and the view model's badge
     * flag is cleared.
     */
    private void handlerActivityChange(final ActivityChangeInfo changeInfo) {
        if (!canShowAbout()) {
            return;
        }
        mRefreshTime = changeInfo.getRefreshTime();
        if (mRefreshTime > PreferenceUtil.getInstance().getLong(
                "event_time_stamp", 0L)
                && !isSelectionMode() && mSearchState == 1) {
            mRecordListViewModel.setBadgeState(true);
            RecordFragmentUtils.showBadgeView(mHwToolbar, mBadgeView, mContext, mAccountMenuItem);
        } else {
            mRecordListViewModel.setBadgeState(false);
            RecordFragmentUtils.hideBadgeView(mBadgeView, mAccountMenuItem);
        }
    }

    /**
     * Counts the selected URIs off the main thread, then sets the title on the main thread.
     */
    protected void setSelectedTitleByIoHandle() {
        CompletableFuture.supplyAsync(mRecordListAdapter::getSelectedUris)
                .thenApplyAsync(uris -> {
                    setSelectedTitle(uris.size());
                    return uris;
                }, mMainHandler::post);
    }

    protected void setSelectedTitle(int selectedItemCount) {
        // maps the selected count to the correct xml text
        mAppbarCompat.setTitle(selectedItemCount == 0 ? getResources()
                .getString(R.string.Actionbar_Selectview_select_nothing) : getResources()
                .getQuantityString(R.plurals.selected_90, selectedItemCount, selectedItemCount));
    }

    /**
     * Hidden when there is no earpiece, while selecting, when there are no records, or in
     * list-play mode. Otherwise it is shown with the stored handset state, and disabled while a
     * headset is plugged in or while playing during an off-hook call.
     */
    private void prepareHandsetMenu(Menu menu, boolean isSelectionMode, int recordItemCount) {
        MenuItem item = menu.findItem(R.id.handset_mode);
        if (item != null) {
            if (!DeviceUtil.isEarpieceAvailable()) {
                item.setVisible(false);
                return;
            }
            if (isSelectionMode || recordItemCount <= 0) {
                RecordFragmentUtils.setMenuItemVisibility(item, false);
            } else {
                RecordFragmentUtils.setMenuItemVisibility(item, true);
                RecordFragmentUtils.setHandsetMenu(item, PreferenceUtil.getInstance().getHandset());
                boolean isPlayingState = PlayController.getInstance().isWorking() && mIsPhoneOffHook;
                item.setEnabled(!mIsHeadsetIn && !isPlayingState);
            }
            if (mRecordListViewModel.isListPlay()) {
                RecordFragmentUtils.setMenuItemVisibility(item, false);
            }
        }
    }

    /**
     * Handles the items that are always present and passes the rest to
     * handleSplitMenuItemSelected. Without an activity, the Fragment default handles the item.
     */
    protected boolean handleOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.about:
                RecordFragmentUtils.handleStartAboutActivity(mContext, mRecordListViewModel);
                return true;
            case R.id.account:
                enterAccount();
                return true;
            case R.id.handset_mode:
                // Stops the seek bar animation before switching output during playback.
                // mPlayPreparedListener then restores the volume stream, the menu and the scroll
                // position.
                if (PlayController.getInstance().getPlayingState() == 1 && mRecordListAdapter != null) {
                    HwLog.info(TAG, "stop SeekBar animation");
                    mRecordListAdapter.stopSeekBar();
                }
                RecordFragmentUtils.switchHandsetMode(item, getActivity(), mPlayPreparedListener);
                return true;
            case R.id.sort_record_files:
                handleSortRecords();
                return true;
            case R.id.tips:
                RecordFragmentUtils.onTipsClick(mContext);
                return true;
            default:
                return handleSplitMenuItemSelected(activity, item);
        }
    }

    /**
     * Logs in through HmsHelper. A result code of 0 with age range "2" shows the child dialog; any
     * other result continues to fireClickAccount.
     */
    private void enterAccount() {
        HmsHelper.getInstance().login(false, (resultCode, account) -> {
            boolean hasAgeRange = account != null && account.getAgeRange() != null;
            if (resultCode == 0 && hasAgeRange && account.getAgeRange().equals("2")) {
                mViewModel.showChildDialog(mContext, false);
            } else {
                fireClickAccount();
                HiAnalyticsReporter.reportClickAccount();
            }
        });
    }

    /**
     * Selection actions; the id is stored in mClickedItemId first. When requestStoragePermission
     * returns false, the file actions still count as handled and nothing else runs.
     */
    private boolean handleSplitMenuItemSelected(Activity activity, MenuItem item) {
        mClickedItemId = item.getItemId();
        switch (mClickedItemId) {
            case R.id.delete:
                if (!PermissionUtils.requestStoragePermission(activity)) {
                    return true;
                }
                showDeleteDialog(false);
                HwReporter.deleteRecordFromRecordList();
                return true;
            case R.id.detail:
                if (!PermissionUtils.requestStoragePermission(activity)) {
                    return true;
                }
                mFileDetailDialog = RecordFragmentUtils.onShowFileDetail(mContext, mRecordListAdapter, getActivity());
                return true;
            case R.id.rename:
                if (!PermissionUtils.requestStoragePermission(activity)) {
                    return true;
                }
                onRenameClick(false);
                HwReporter.renameRecordFromRecordList();
                return true;
            case R.id.ring:
                if (!PermissionUtils.requestStoragePermission(activity)) {
                    return true;
                }
                mSetRingtoneDialog = (AlertDialog) RecordFragmentUtils.onSetRingtoneClick(mContext, getActivity(),
                        mRecordListAdapter, mExitSelectionModeRunnable).orElse(null);
                return true;
            case R.id.selectall:
                RecordFragmentUtils.handleSelectAll(mRecordListAdapter);
                return true;
            case R.id.share:
                onShareClick();
                HwReporter.shareRecordFromRecordList();
                return true;
            case R.id.translate:
                mFileInfo = RecordFragmentUtils.clickConvertMenu(getActivity(), mViewModel, mRecordListAdapter);
                HiAnalyticsReporter.reportClickTranslate(2);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Finds list views by file path for the ItemViewProvider contract: the visible row whose
     * file_path tag matches, otherwise the first visible row, returning the card view inside the
     * row in both cases. A match also sets mLastClickPosition to that row's index among the
     * visible children.
     */
    public class RecordItemViewProvider implements ItemViewProvider {

        @Override
        public Optional<View> getItemView(String filePath) {
            if (mListView == null) {
                return Optional.empty();
            }
            int childCount = mListView.getChildCount();
            for (int index = 0; index < childCount; ++index) {
                View item = mListView.getChildAt(index);

                if (Objects.equals(filePath, item.getTag(R.id.file_path))) {
                    mLastClickPosition = index;
                    return Optional.of(item)
                            // use the card view instead of the root view
                            .map(tmp -> tmp.findViewById(R.id.cardView));
                }
            }
            return getFirstItemView();
        }

        @Override
        public Optional<View> getFirstItemView() {
            if (mListView == null) {
                return Optional.empty();
            }
            if (mListView.getChildCount() > 0) {
                return Optional.ofNullable(mListView.getChildAt(0))
                        // use the card view instead of the root view
                        .map(tmp -> tmp.findViewById(R.id.cardView));
            }
            return Optional.empty();
        }
    }

    public RecordItemViewProvider getRecordItemViewProvider() {
        return mRecordItemViewProvider;
    }

    /**
     * The ringtone item appears only on voice-capable devices and only while selecting.
     */
    protected boolean isRingToneVisible(boolean isSelectionMode) {
        return RecorderUtils.isVoiceCapable() ? isSelectionMode : false;
    }

    /**
     * When scrolling stops, saves the first visible position and its top offset, which later calls
     * pass to setSelectionFromTop. Any scroll movement closes swiped-open rows.
     */
    private final AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mListViewPosition = mListView.getFirstVisiblePosition();
                View childAt = mListView.getChildAt(0);
                if (childAt != null) {
                    mHeightOffSet = childAt.getTop();
                }
            } else if (mRecordListAdapter != null) {
                mRecordListAdapter.closeAllItems();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Runs after the player is prepared following a handset switch.
     */
    private final PlayController.OnPlayPreparedListener mPlayPreparedListener
            = new PlayController.OnPlayPreparedListener() {
        @Override
        public void onPrepared() {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                RecorderExclusion.getInstance().setVolumeControlStream(activity);
            }
            refreshOptionsMenu();
            if (mRecordListAdapter != null) {
                mRecordListAdapter.notifyDataSetChanged();
            }
            if (mListView != null) {
                mListView.setSelectionFromTop(mListViewPosition, mHeightOffSet);
            }
        }
    };

    /**
     * List-play mode uses the left column's width. Otherwise it uses the window width, replaced in
     * multi-window by the configuration's screenWidthDp converted to pixels.
     */
    protected int getFragmentWidth() {
        Integer uiMode = mRecordListViewModel.getUiMode();
        int width = ScreenUtils.getWindowWidth();
        FragmentActivity activity = getActivity();
        if (ScreenUtils.isInHwMultiWindowMode(activity)) {
            Resources resources = activity.getResources();
            if (resources != null) {
                width = RecorderUtils.dip2px(resources.getConfiguration().screenWidthDp);
            }
        }
        return UiMode.isListPlay(uiMode)
                ? ColumnSystemExt.getLeftContainerWidth(mHwColumnSystem, activity)
                : width;
    }

    /**
     * Uses the same multi-window rule for height, then adds the status bar height.
     */
    protected int getFragmentHeight() {
        int height = ScreenUtils.getWindowHeight();
        FragmentActivity activity = getActivity();
        if (ScreenUtils.isInHwMultiWindowMode(activity)) {
            Resources resources = activity.getResources();
            if (resources != null) {
                height = RecorderUtils.dip2px(resources.getConfiguration().screenHeightDp);
            }
        }
        return height + ScreenUtils.getStatusBarHeight();
    }
}
