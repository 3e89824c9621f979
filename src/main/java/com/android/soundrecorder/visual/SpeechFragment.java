/*
 * Shows the recognized speech text of one recording as a scrolling list and drives the recognition
 * progress, error and no-network panels around it. Arguments from newInstance give the file path
 * and an error flag in onCreate; onCreateView then builds the views, loads the rows and fills in
 * the progress tips, and onActivityCreated attaches observers to view models shared through the
 * parent fragment. Those observers route recognition results and request lists into handleMessage
 * and handleRecognizeRequests, which switch between the text list, the progress panel and the
 * error tip. A self-rescheduling runnable on mScrollHandler keeps the highlighted row in step with
 * the playback position, and the edit dialog's state is written to and restored from the
 * saved-instance Bundle.
 */
package com.android.soundrecorder.visual;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speech.model.SpeechManager;
import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.speech.widget.EditAlertDialog;
import com.android.soundrecorder.speech.widget.LrcBaseListView;
import com.android.soundrecorder.speech.widget.LrcPlayListView;
import com.android.soundrecorder.speech.widget.LrcTextView;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.TimeUtils;
import com.android.soundrecorder.voicetext.util.EncryptUtil;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.common.NetWorkConnectHelper;
import com.huawei.soundrecorder.drag.DragTask;
import com.huawei.soundrecorder.model.bean.RecognizeRequest;
import com.huawei.soundrecorder.model.bean.RecognizeResult;
import com.huawei.soundrecorder.model.local.LrcRowCursor;
import com.huawei.soundrecorder.model.recognize.RecognizeHelper;
import com.huawei.soundrecorder.model.recognize.asr.RecognizeHelperAsr;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;
import com.huawei.soundrecorder.util.HwReporter;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.ReflectionUtil;
import com.huawei.soundrecorder.util.TalkbackUtils;
import com.huawei.soundrecorder.viewmodel.NetworkState;
import com.huawei.soundrecorder.viewmodel.RecognizeViewModel;
import com.huawei.soundrecorder.viewmodel.RecordVisualViewModel;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.List;
import java.util.Objects;

/**
 * Sound recording visualized speech text page
 */
public class SpeechFragment extends Fragment implements LrcBaseListView.LrcListener {
    private static final String TAG = "SpeechFragment";

    private LrcPlayListView mSpeechListView;

    private ScrollView mScrollView;

    private String mFilePath;

    /**
     * Set from the "speech_Text_Flag" argument; the value -2 makes initProgressViews show the
     * error page as soon as the views exist.
     */
    private long mSpeechTextFlag;

    private EditAlertDialog mEditAlertDialog;
    private HwScrollbarView mTextScrollbarView;
    private HwScrollbarView mScrollbarView;
    private TextView mRecognizeTips;
    private RelativeLayout mRecognizeProcess;
    private View mRootView;
    private TextView mErrorMsgTip;
    private RecordVisualViewModel mViewModel;
    private RecognizeViewModel mRecognizeViewModel;
    private ScrollView mUploadScroll;
    private RelativeLayout mNoNetworkTip;
    private Button mConfigNetworkBtn;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment; both
     * scroll runnables are posted here, so removeCallbacks on this handler stops them.
     */
    private Handler mScrollHandler = new Handler();
    private boolean mIsRecognizing = false;
    private Handler mDragHander = new Handler();
    /**
     * Shared by handleNoNetworkTip and handleMessage so the "recognizing" state is reported to
     * analytics only once per fragment instance.
     */
    private boolean mIsFirstReport = true;
    /**
     * Keeps showErrorPage from reporting the error state more than once, however often the error
     * page is shown again.
     */
    private boolean mIsFirstShowError = true;
    private boolean mIsOneToOneMultiMode = false;
    /**
     * The row and list position of the last edit, kept so onSaveInstanceState can store the
     * dialog's row position and selection bounds.
     */
    private LrcRow mLrcRow;
    private int mLrcPosition;
    private AlertDialog mNetworkDialog;

    /**
     * Polling loop that tracks playback: it reposts itself every 100 ms while the playing state is
     * 1 and every 3000 ms otherwise, and stops only when the list is empty or another file is
     * playing.
     */
    private final Runnable mRefreshPosition = new Runnable() {
        @Override
        public void run() {
            if (!hasLrcListViewContent()) {
                return;
            }
            // Scrolling is re-enabled on each tick, before the file check, so even a tick that
            // stops the loop leaves scrolling on.
            SpeechManager.getInstance().setScrollEnable(true);
            // Playback of a different file must not move this list, so the loop ends here without
            // reposting.
            if (!Objects.equals(PlayController.getInstance().getPlayingFilePath(), mFilePath)) {
                return;
            }
            if (PlayController.getInstance().getPlayingState() == 1) {
                setSpeechListPosition(PlayController.getInstance().getPlayingPosition());
                mScrollHandler.postDelayed(mRefreshPosition, 100);
            } else {
                mScrollHandler.postDelayed(mRefreshPosition, 3000L);
            }
        }
    };

    /**
     * Posted one second after play type 1 in onPlayStateChanged: it starts the position loop if
     * rows are loaded and closes an open edit dialog so editing does not continue while the
     * highlight moves.
     */
    private final Runnable mDelayedTask = new Runnable() {
        @Override
        public void run() {
            if (hasLrcListViewContent()) {
                mScrollHandler.post(mRefreshPosition);
            }
            if (mEditAlertDialog != null && mEditAlertDialog.isEditTextDialogShowing()) {
                mEditAlertDialog.closeEditTextDialog();
            }
        }
    };

    /**
     * Shows the estimated end time in the tips only when the flag is fresh, a request with a
     * positive create time exists and the file is known; otherwise the panel is left as it was.
     */
    private void refreshRecognizeTips() {
        if (mRecognizeTips == null) {
            return;
        }
        updateRecognizingFlag();
        RecognizeRequest recognizeRequest = getRecognizeRequestByFilePath();
        FileInfo fileInfo = FileUtils.findFileInfoByPath(mFilePath);
        if (recognizeRequest != null && recognizeRequest.getCreateTime() > 0
                && fileInfo != null && mIsRecognizing) {
            mRecognizeProcess.setVisibility(View.VISIBLE);
            if (mIsOneToOneMultiMode) {
                setRecognizeTipsVisibility(View.GONE);
            }
            // The end time is computed from the request's create time and the file's duration, so
            // a reload of the file info changes the estimate.
            mRecognizeTips.setText(TimeUtils.getEndTime(recognizeRequest.getCreateTime(), fileInfo.getDuration()));
        }
    }

    /**
     * The ASR helper is asked first; the other helper is asked only when the first has no request
     * for this path, and null comes back if neither has one.
     */
    private RecognizeRequest getRecognizeRequestByFilePath() {
        RecognizeRequest recognizeRequest = RecognizeHelperAsr.getInstance().getRecognizeRequest(mFilePath);
        if (recognizeRequest == null) {
            recognizeRequest = RecognizeHelper.getInstance().getRecognizeRequest(mFilePath);
        }
        return recognizeRequest;
    }

    /**
     * Obtain the SpeechFragment with parameters
     *
     * @param playId         playId
     * @param speechTextFlag speechTextFlag
     * @return SpeechFragment
     **/
    public static SpeechFragment newInstance(String playId, long speechTextFlag) {
        // The two argument keys written here must match the ones read back in onCreate.
        SpeechFragment speechListFragment = new SpeechFragment();
        Bundle args = new Bundle();
        args.putString("play_id", playId);
        args.putLong("speech_Text_Flag", speechTextFlag);
        speechListFragment.setArguments(args);
        return speechListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mFilePath stays null and mSpeechTextFlag stays 0, so the list loads
        // with a null path and the error page is not forced.
        if (getArguments() != null) {
            mFilePath = getArguments().getString("play_id");
            mSpeechTextFlag = getArguments().getLong("speech_Text_Flag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HwLog.info(TAG, "onCreateView");
        // The order below matters: the list view must exist before the progress views, because the
        // -2 flag makes initProgressViews call showErrorPage, which hides the list.
        mRootView = inflater.inflate(R.layout.speech_text_layout, container, false);
        initSpeechTextViews(mRootView);
        initProgressViews(mRootView);
        setColorForInk();
        // Rows from an earlier load are cleared before restartLoader so old text does not stay
        // visible while the new load runs.
        clearLastLrcRows();
        restartLoader();
        refreshRecognizeTips();
        return mRootView;
    }

    private void setColorForInk() {
        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.makeTextInSubLayoutBlack(mRootView);
        }
    }

    private void clearLastLrcRows() {
        if (mSpeechListView != null) {
            mSpeechListView.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        HwLog.info(TAG, "onViewCreated");
        // Nothing was saved on a first creation, so there is no dialog to restore.
        if (savedInstanceState == null) {
            return;
        }
        boolean showDialog = savedInstanceState.getBoolean("speech_edit_dialog");
        if (showDialog && getActivity() != null) {
            mEditAlertDialog = new EditAlertDialog(this);
            String dialogText = savedInstanceState.getString("speech_edit_dialog_content");
            int lrcRowPs = savedInstanceState.getInt("speech_wdit_dialog_lrc_position");
            HwLog.info(TAG, "position = " + lrcRowPs);
            // The row is first looked up in the loaded list; if the list is not filled yet the row
            // is read straight from the parent's speech cursor at the saved position.
            LrcRow lrcRow = mSpeechListView.getLrcRowByPosition(lrcRowPs);
            Fragment parentFrag = getParentFragment();
            if (lrcRow == null && parentFrag instanceof RecorderVisualFragment) {
                String filePath = ((RecorderVisualFragment) parentFrag).getFilePatch();
                LrcRowCursor cursor = PlaySessionManager.getInstance().querySpeechs(filePath);
                if (cursor != null) {
                    cursor.moveToPosition(lrcRowPs);
                    lrcRow = cursor.getLrcRow();
                    cursor.close();
                }
            }
            if (lrcRow != null) {
                // The selection bounds saved in onSaveInstanceState are put back on the row before
                // the dialog reopens with the saved, possibly edited, text.
                lrcRow.setStartIndex(savedInstanceState.getInt("speech_edit_dialog_start_index"));
                lrcRow.setEndIndex(savedInstanceState.getInt("speech_edit_dialog_end_index"));
                mEditAlertDialog.showEditTextDialog(lrcRow, dialogText);
            }
        }
        reloadMuteRole();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view models are scoped to the parent fragment, so without a parent no observers are
        // attached and the retry handler on the error tip does nothing.
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            HwLog.info(TAG, "onActivityCreated parentFragment is null");
            return;
        }
        initViewMode(parentFragment);
    }

    private void initViewMode(Fragment parentFragment) {
        // Both view models come from the parent's store, so this fragment sees the same instances
        // as the parent and any sibling fragments that ask the same provider.
        mViewModel = new ViewModelProvider(parentFragment).get(RecordVisualViewModel.class);
        mRecognizeViewModel = new ViewModelProvider(parentFragment).get(RecognizeViewModel.class);
        mRecognizeViewModel.setFileInfo(mFilePath);
        mRecognizeViewModel.isRemainTimeEnough()
                .observe(getViewLifecycleOwner(), remainTimeEnough -> {
                    HwLog.info(TAG, "isRemainTimeEnough= " + remainTimeEnough);
                });
        mViewModel.getError()
                .observe(getViewLifecycleOwner(), this::handleMessage);
        mViewModel.getMessage()
                .observe(getViewLifecycleOwner(), this::handleMessage);
        mViewModel.getRecognizeRequests()
                .observe(getViewLifecycleOwner(), this::handleRecognizeRequests);
        mViewModel.getFailedRecognizedResults()
                .observe(getViewLifecycleOwner(), requests -> {
                    if (RecognizeHelperAsr.getInstance().isFailed(mFilePath)
                            || RecognizeHelper.getInstance().isFailed(mFilePath)) {
                        mSpeechListView.setVisibility(View.GONE);
                        mRecognizeTips.setVisibility(View.GONE);
                        mErrorMsgTip.setVisibility(View.VISIBLE);
                        mRecognizeProcess.setVisibility(View.GONE);
                    }
                });

        mViewModel.getNetworkState()
                .observe(getViewLifecycleOwner(),
                        networkState -> handleNoNetworkTip()
                );
    }

    /**
     * The no-network tip and its button appear only while recognition of this file is running and
     * there is no connection; any other case hides them and restores the progress panel if
     * recognition is still running.
     */
    private void handleNoNetworkTip() {
        if (!NetworkState.isConnected() && mIsRecognizing) {
            HwLog.warn(TAG, "set NoNetworkTip VISIBLE");
            mNoNetworkTip.setVisibility(View.VISIBLE);
            mConfigNetworkBtn.setVisibility(View.VISIBLE);
            mRecognizeProcess.setVisibility(View.GONE);
        } else {
            HwLog.warn(TAG, "set NoNetworkTip GONE");
            mNoNetworkTip.setVisibility(View.GONE);
            mConfigNetworkBtn.setVisibility(View.GONE);
            if (mIsRecognizing) {
                mRecognizeProcess.setVisibility(View.VISIBLE);
                if (mIsOneToOneMultiMode) {
                    setRecognizeTipsVisibility(View.GONE);
                }
                if (mIsFirstReport) {
                    HiAnalyticsReporter.reportTranslateState(1);
                    mIsFirstReport = false;
                }
            }
        }
    }

    private void updateRecognizingFlag() {
        // True when either helper is recognizing this path; other methods read mIsRecognizing
        // afterwards, so they call this first to avoid a stale value.
        mIsRecognizing = RecognizeHelperAsr.getInstance().isRecognize(mFilePath)
                || RecognizeHelper.getInstance().isRecognize(mFilePath);
    }

    private String getPercent(double upLoadPercent) {
        // Percent in tenths, formatted with one decimal place
        int percent = (int) (upLoadPercent * 10 * 10 * 10);
        // For example 0.4567 becomes (int) 456.7 = 456, giving 456 / 10 = 45 and 456 % 10 = 6, so
        // "45.6%".
        return percent / 10 + "." + percent % 10 + "%";
    }

    @Override
    public void initListScroll() {
        // Called by the list once it is ready to scroll; one tick of the position loop is posted,
        // and the loop then keeps itself going.
        mScrollHandler.post(mRefreshPosition);
    }

    @Override
    public void changeLrcListViewVisibility() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The showing flag is saved whenever a dialog exists, and the text, position and bounds
        // only while it is showing; onViewCreated reopens the dialog only when the flag is true.
        if (mEditAlertDialog != null) {
            outState.putBoolean("speech_edit_dialog", mEditAlertDialog.isEditTextDialogShowing());
        }
        if (mEditAlertDialog != null && mEditAlertDialog.isEditTextDialogShowing()) {
            outState.putString("speech_edit_dialog_content", mEditAlertDialog.getEditTextContent());
            outState.putInt("speech_wdit_dialog_lrc_position", mLrcPosition);
            // Bounds are saved only when a row was edited in this instance, so a restore without
            // them reads 0 for both indices from the Bundle.
            if (mLrcRow != null) {
                outState.putInt("speech_edit_dialog_start_index", mLrcRow.getStartIndex());
                outState.putInt("speech_edit_dialog_end_index", mLrcRow.getEndIndex());
            }
        }
    }

    /**
     * onPlayStateChanged
     *
     * @param playType playType
     */
    public void onPlayStateChanged(int playType) {
        // Play type 1 starts the delayed task after one second; any other type cancels both
        // runnables and turns scrolling back on so the user can scroll freely.
        if (playType == 1) {
            mScrollHandler.postDelayed(mDelayedTask, 1000);
        } else {
            SpeechManager.getInstance().setScrollEnable(true);
            mScrollHandler.removeCallbacks(mDelayedTask);
            mScrollHandler.removeCallbacks(mRefreshPosition);
        }
    }

    @Override
    public void onDetach() {
        HwLog.info(TAG, "onDetach");
        super.onDetach();
        // Only the position loop is removed here; the edit dialog is also told to release its
        // resources.
        if (mScrollHandler != null) {
            mScrollHandler.removeCallbacks(mRefreshPosition);
        }
        if (mEditAlertDialog != null) {
            mEditAlertDialog.onDestroy();
        }
    }

    /**
     * Reloads the speech rows of the current file
     */
    public void restartLoader() {
        // The list view loads the rows for the current mFilePath; before onCreateView there is no
        // list and the call does nothing.
        if (mSpeechListView != null) {
            mSpeechListView.restartLoad(mFilePath);
        }
    }

    /**
     * Reloads the tag of the last visible row, only when the list has rows.
     */
    public void reloadTextTag() {
        // Determine whether the current display is the content of the speech list
        if (mSpeechListView == null || !hasLrcListViewContent()) {
            return;
        }

        // getChildAt works on the visible children, so this is the last row on screen, not the
        // last row of the data.
        View childView = mSpeechListView.getChildAt(mSpeechListView.getChildCount() - 1);
        if (childView instanceof LinearLayout) {
                // A row is expected to be a LinearLayout whose second child is the text view; any
                // other layout is skipped.
                View lrcRowView = ((LinearLayout) childView).getChildAt(1);
                if (lrcRowView instanceof LrcTextView) {
                ((LrcTextView) lrcRowView).loadTag();
            }
        }
    }

    @Override
    public void onLrcTextEdit(LrcRow lrcRow, int lrcRowPs, int childItemCount, boolean hasHeaders) {
        HwLog.info(TAG, "onLrcTextEdit");
        if (lrcRow == null) {
            return;
        }
        // Kept for onSaveInstanceState so the selection bounds of this row survive a configuration
        // change.
        this.mLrcRow = lrcRow;
        RecorderVisualFragment recorderVisualFragment = null;
        FragmentActivity activity = getActivity();
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof RecorderVisualFragment) {
            recorderVisualFragment = (RecorderVisualFragment) parentFragment;
        }
        // The dialog is created lazily on the first edit and reused after that; with no activity
        // it stays null and the edit is dropped.
        if (mEditAlertDialog == null && activity != null) {
            mEditAlertDialog = new EditAlertDialog(this);
        }
        // When the playing state is 1 and the parent is the visual recorder page, the parent
        // switches to the pause button and its playback is toggled, and the dialog is marked so it
        // knows editing paused playback.
        if (PlayController.getInstance().getPlayingState() == 1
                && recorderVisualFragment != null) {
            // Report to analyze text editing and pause playback
            HwReporter.pausePlayback();
            recorderVisualFragment.switchToPauseButton(false);
            recorderVisualFragment.startPlayBackInternal();
            if (mEditAlertDialog != null) {
                mEditAlertDialog.setIsEditTextPausePlay(true);
            }
        }

        if (mEditAlertDialog != null) {
            mEditAlertDialog.showEditTextDialog(lrcRow, lrcRow.getDialogEditText());
            // The position is stored only when a dialog exists, keeping it in step with the row
            // that the dialog shows.
            mLrcPosition = lrcRowPs;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        HwLog.info(TAG, "setUserVisibleHint" + ".isVisibleToUser = " + isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HwLog.info(TAG, "onDestroyView");
        // The network dialog is created by the click handlers in initProgressViews; it is
        // dismissed with the view so it does not outlive it.
        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            mNetworkDialog.dismiss();
            mNetworkDialog = null;
        }
    }

    // Update filePath
    public void updateFilePath(String filePath) {
        // Only the field is changed; the list and the view model keep the old path until
        // restartLoader or initViewMode run again.
        mFilePath = filePath;
    }

    private void reloadMuteRole() {
        // Called from onViewCreated, so the list view must already have been found in
        // onCreateView.
        mSpeechListView.reloadMuteRole();
    }

    private boolean hasLrcListViewContent() {
        return mSpeechListView != null && mSpeechListView.getCount() > 0;
    }

    private void setSpeechListPosition(long position) {
        // Positions below zero or past the playing duration are ignored, and so is a call before
        // the list exists.
        if (position < 0 || position > PlayController.getInstance().getPlayingDuration() || mSpeechListView == null) {
            return;
        }
        mSpeechListView.setCurrentPosition(position);
        // Observers of the speech manager are told the new position under the
        // "update_play_text_color" key so they can recolor the text being played.
        SpeechManager.getInstance().notifyObserver("update_play_text_color",
                Long.valueOf(position));
    }

    private void initSpeechTextViews(View rootView) {
        mSpeechListView = rootView.findViewById(R.id.speech_list_view);
        // setScrollView must be called before onCreateView, or the list is given a null scroll
        // view here.
        mSpeechListView.setScrollView(mScrollView);
        mTextScrollbarView = rootView.findViewById(R.id.textScrollbar);
        mSpeechListView.setOnLrcEditListener(this);
        // A long press copies the row view's edit text and selection bounds into the data row,
        // routes it through the list's edit listener (this fragment), then starts a text drag, and
        // returns true so the press is consumed.
        mSpeechListView.setOnItemLongClickListener((parent, view, position, id) -> {
            //noinspection ConstantConditions
            LrcTextView lrcRowTextView = view.findViewById(R.id.lrc_row_text);
            final LrcRow lrcRow = mSpeechListView.getLrcRowByPosition(position);
            if (mSpeechListView.getmLrcListener() != null && lrcRow != null) {
                lrcRow.setDialogEditText(lrcRowTextView.getDialogEditText());
                lrcRow.setStartIndex(lrcRowTextView.getStart());
                lrcRow.setEndIndex(lrcRowTextView.getEnd());
                final int childItemCount = mSpeechListView.getChildItemCount();
                final boolean hasHeaderView = mSpeechListView.getHeaderViewsCount() > 0;
                mSpeechListView.getmLrcListener().onLrcTextEdit(lrcRow, position, childItemCount, hasHeaderView);
            }
            dragText();
            return true;
        });
        if (mTextScrollbarView != null) {
            HwScrollbarHelper.bindListView(mSpeechListView, mTextScrollbarView);
        }
    }

    private void initProgressViews(View rootView) {
        mRecognizeProcess = rootView.findViewById(R.id.upload_percent);
        mScrollbarView = rootView.findViewById(R.id.scrollbar);
        mRecognizeTips = rootView.findViewById(R.id.recognizing);
        mErrorMsgTip = rootView.findViewById(R.id.recognize_error);
        mUploadScroll = rootView.findViewById(R.id.upload_scroll);
        mNoNetworkTip = rootView.findViewById(R.id.no_network);
        mConfigNetworkBtn = rootView.findViewById(R.id.config_network);
        // The button only builds a no-network dialog and keeps it so onDestroyView can dismiss it.
        mConfigNetworkBtn.setOnClickListener((view) -> {
                mNetworkDialog = NetWorkConnectHelper
                        .createNoNetworkDialog(getContext(), R.string.network_not_connected);
        });
        // This check runs after mErrorMsgTip and mRecognizeProcess are found, because
        // showErrorPage uses both.
        if (mSpeechTextFlag == -2L) {
            HwLog.error(TAG, "init translate error, show error page !");
            showErrorPage();
        }
        // Tapping the error tip retries recognition: with no connection a network dialog is shown,
        // on a mobile connection the view model asks for confirmation first, and only on WLAN does
        // recognition start at once.
        mErrorMsgTip.setOnClickListener((view) -> {
            if (mRecognizeViewModel == null) {
                return;
            }
            HiAnalyticsReporter.reportRecognizeClicked();
            if (!NetworkState.isConnected()) {
                mNetworkDialog = NetWorkConnectHelper
                        .createNoNetworkDialog(AppUtils.getApp(), R.string.network_not_connected);
                return;
            }
            if (!NetworkState.isWlan()) {
                HiAnalyticsReporter.reportShowNotWifiDialog();
                mRecognizeViewModel.createMobile(AppUtils.getApp(),
                        R.string.mobile_network_hint_title,
                        R.string.mobile_network_hint_content);
                return;
            }
            mRecognizeViewModel.startRecognize(AppUtils.getApp());

        });
        if (mScrollbarView != null) {
            HwScrollbarHelper.bindScrollView(mUploadScroll, mScrollbarView);
        }
        TextView noNetwork = rootView.findViewById(R.id.no_network_textview);
        Drawable topDrawable = getResources().getDrawable(R.drawable.ic_wifi);
        // The Wi-Fi icon is sized to 24 dp square and padded by 8 dp above the no-network text;
        // setCompoundDrawables needs explicit bounds, which setBounds provides.
        int size = RecorderUtils.dip2px(24);
        topDrawable.setBounds(0, 0, size, size);
        noNetwork.setCompoundDrawables(null, topDrawable, null, null);
        noNetwork.setCompoundDrawablePadding(RecorderUtils.dip2px(8));
    }

    /**
     * when changing visibility, it is necessary to determine whether the text recognition view is displayed
     *
     * @param visibility recognizeTips visibility
     */
    public void setRecognizeTipsVisibility(int visibility) {
        // Tips are changed only while the progress panel is visible, so hiding the panel also
        // keeps the tips from being shown on their own.
        if (mRecognizeTips == null || mRecognizeProcess == null) {
            return;
        }
        if (mRecognizeProcess.getVisibility() == View.VISIBLE) {
            mRecognizeTips.setVisibility(visibility);
        }
    }

    public void setOneToOneMode(boolean isOneToOneMultiMode) {
        // When true, every place that shows the progress panel also hides the tips text.
        mIsOneToOneMultiMode = isOneToOneMultiMode;
    }

    private void dragText() {
        HwLog.info(TAG, "start drag text");
        // Dragging runs only on Android Q or later in window cast mode, and only when the file has
        // non-empty speech text.
        if (AppUtils.isAtLeastQ() && ReflectionUtil.isWindowsCastMode()) {
            String speechText = getSpeechText(mFilePath);
            if (!TextUtils.isEmpty(speechText)) {
                DragTask dragTask = new DragTask(getContext(), mSpeechListView, speechText);
                // Pending drag tasks are dropped first so only the latest long press starts a
                // drag.
                mDragHander.removeCallbacksAndMessages(null);
                mDragHander.post(dragTask);
            }
        }
    }

    private String getSpeechText(String filePath) {
        // Each row's text is decrypted and appended with no separator; a null cursor gives "",
        // which makes dragText skip the drag.
        Cursor cursor = NormalRecorderDatabaseHelper.getInstance().querySpeechsWithText(filePath);
        if (cursor == null) {
            return "";
        }
        StringBuilder speechText = new StringBuilder(100);
        while (cursor.moveToNext()) {
            LrcRowCursor lrcRowCursor = new LrcRowCursor(cursor);
            speechText.append(EncryptUtil.getInstance().decryptTextFromCursor(lrcRowCursor));
        }
        cursor.close();
        return speechText.toString();
    }

    private void showErrorPage() {
        if (mIsFirstShowError) {
            mIsFirstShowError = false;
            HiAnalyticsReporter.reportTranslateState(-1);
        }
        // The list and progress panel are hidden and the error tip shows the recognition error
        // text; the tip's click handler then works as a retry.
        mSpeechListView.setVisibility(View.GONE);
        mRecognizeProcess.setVisibility(View.GONE);
        mErrorMsgTip.setVisibility(View.VISIBLE);
        final String message = AppUtils.getString(R.string.speech_recognize_error);
        mErrorMsgTip.setText(message);
    }

    private void handleMessage(RecognizeResult result) {
        // Results that arrive before the progress views exist are ignored.
        if (result == null || mRecognizeProcess == null) {
            HwLog.warn(TAG, "handleMessage result is null");
            return;
        }
        HwLog.info(TAG, "handleMessage result code " + result.getResultCode());
        // A result while the no-network tip is showing and the connection is back means the tip is
        // out of date, so it is hidden.
        if (mNoNetworkTip.getVisibility() == View.VISIBLE && NetworkState.isConnected()) {
            mNoNetworkTip.setVisibility(View.GONE);
            mConfigNetworkBtn.setVisibility(View.GONE);
        }

        RecognizeRequest request = result.getRequest();
        if (request != null) {
            // A failed request shows the error page and returns at once, so none of the visibility
            // changes below override it.
            if (request.isFailed()) {
                HwLog.error(TAG, "translate error, show error page !");
                showErrorPage();
                return;
            } else if (request.getState() == 3) {
                mIsRecognizing = false;
            }
        }
        if (mIsRecognizing) {
            mRecognizeProcess.setVisibility(View.VISIBLE);
            if (mIsOneToOneMultiMode) {
                setRecognizeTipsVisibility(View.GONE);
            }
            if (mIsFirstReport) {
                HiAnalyticsReporter.reportTranslateState(1);
                mIsFirstReport = false;
            }
        } else {
            mRecognizeProcess.setVisibility(View.GONE);
        }

        // Text is shown and reloaded only when the result has text and recognition is no longer
        // running; a TalkBack message announces that conversion has ended.
        if (result.isHasText() && !mIsRecognizing) {
            HwLog.info(TAG, "show text");
            HiAnalyticsReporter.reportTranslateState(0);
            TalkbackUtils.sendTalkBack(AppUtils.getApp(),
                    AppUtils.getString(R.string.end_of_text_conversion));
            mSpeechListView.setVisibility(View.VISIBLE);
            restartLoader();
        } else {
            mSpeechListView.setVisibility(View.GONE);
        }
    }

    private void handleRecognizeRequests(List<RecognizeRequest> requests) {
        // The list argument is not read; the flag and request are looked up again by file path so
        // the UI follows the helpers' current state.
        updateRecognizingFlag();
        RecognizeRequest recognizeRequest = getRecognizeRequestByFilePath();
        if (mIsRecognizing) {
            mSpeechListView.setVisibility(View.GONE);
            mErrorMsgTip.setVisibility(View.GONE);
            FileInfo fileInfo = FileUtils.findFileInfoByPath(mFilePath);
            if (recognizeRequest != null && fileInfo != null) {
                // A positive create time means the upload is done and an end-time estimate is
                // shown; otherwise the tips show the upload percentage formatted by getPercent.
                if (recognizeRequest.getCreateTime() > 0) {
                    refreshRecognizeTips();
                } else {
                    mRecognizeProcess.setVisibility(View.VISIBLE);
                    if (mIsOneToOneMultiMode) {
                        setRecognizeTipsVisibility(View.GONE);
                    }
                    mRecognizeTips.setText(AppUtils.getResources().getString(R.string.recognize_upload_percent,
                            getPercent(recognizeRequest.getUploadPercent())));
                }
            } else {
                mRecognizeTips.setVisibility(View.GONE);
                mRecognizeProcess.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is refreshed on each resume so TalkBack announces conversion whenever the user
        // comes back while recognition is running.
        updateRecognizingFlag();
        if (mIsRecognizing) {
            TalkbackUtils.sendTalkBack(getContext(), getString(R.string.recorder_converting));
        }
    }

    /**
     * display Safe Insets
     *
     * @param left left direction
     * @param top  top direction
     */
    public void displaySafeInsets(int left, int top) {
        // The cutout offsets are applied to the root view, which is null before onCreateView.
        ScreenUtils.setViewsCutout(left, top, this.mRootView);
    }

    public void setScrollView(ScrollView scrollView) {
        // Must be set before onCreateView, since initSpeechTextViews hands this scroll view to the
        // list.
        mScrollView = scrollView;
    }
}
