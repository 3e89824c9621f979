/*
 * onCreate resolves the file from the arguments, or finishes the host when the file is missing. It
 * then registers with the PlayController and SpeechManager singletons and a local "TAG_REFRESH"
 * broadcast; onDestroy removes each of them. Playback events from the shared player are filtered
 * by isThisFileLoaded, so another file's playback looks stopped here. Edit mode locks the pager
 * and most buttons. saveEdit starts an asynchronous cut whose outcome comes back as UiHandler
 * messages, and several other UI steps are posted to the same handler. mViewModel stays null when
 * onCreate bails out, and the view and activity callbacks test that to skip setup.
 */
package com.android.soundrecorder.visual;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.common.RecordEditCommon;
import com.android.soundrecorder.common.ShareCommon;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speech.model.SpeechManager;
import com.android.soundrecorder.speech.widget.WaveformPlayAndEditorSurfaceView;
import com.android.soundrecorder.ui.ImageTextLinearLayout;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecordFragmentUtils;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.huawei.animationkit.neumorphism.view.shadowbtn.ShadowImageView;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.StartParameter;
import com.huawei.soundrecorder.common.AudioType;
import com.huawei.soundrecorder.edit.AudioEditor;
import com.huawei.soundrecorder.edit.AudioEditors;
import com.huawei.soundrecorder.model.bean.RecognizeResult;
import com.huawei.soundrecorder.model.recognize.RecognizeHelper;
import com.huawei.soundrecorder.model.recognize.asr.RecognizeHelperAsr;
import com.huawei.soundrecorder.sample.AudioSampler;
import com.huawei.soundrecorder.util.DialogUtils;
import com.huawei.soundrecorder.util.RecorderVisualHelper;
import com.huawei.soundrecorder.viewmodel.RecordVisualViewModel;
import com.huawei.soundrecorder.widget.taglist.views.TagListFragment;
import com.huawei.soundrecorder.widget.taglist.views.TagRepo;
import com.huawei.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Playback and detail screen of one recording: the waveform (seek, zoom, trim handles), a pager
 * with the transcript (page 0, SpeechFragment) and the tags (page 1, TagListFragment), and a
 * bottom bar (play, tag, speed, convert to text). Its arguments are StartParameter.toBundle().
 * It plays the waveform's MediaController role and owns the view models of its pages.
 */
public class RecorderVisualFragment extends Fragment implements WaveformPlayAndEditorSurfaceView.MediaController,
        PlayController.OnPlayStateChangedListener {
    private static final String TAG = "RecorderVisualFragment";
    /**
     * Delay in milliseconds of the UiHandler messages sent by addTag and translate after they
     * disable their buttons.
     */
    private static final long BUTTON_DELAY = 1000L;

    /**
     * The helper handler and listeners hold this fragment and call back into its public methods.
     */
    private final RecorderVisualHelper.UiHandler mUiHandler = new RecorderVisualHelper.UiHandler(this);
    private final RecorderVisualHelper.OnPlayPreparedListener mPreparedListener =
            new RecorderVisualHelper.OnPlayPreparedListener(this);
    private final RecorderVisualHelper.TagEventObserver mTagEventObserver =
            new RecorderVisualHelper.TagEventObserver(this);
    /**
     * Its views are null until initBottomBar runs, which is why several methods test mTag or
     * mTranslate for null first.
     */
    private final MenuHolder mMenuHolder = new MenuHolder();
    /**
     * Index 0 is the transcript page and index 1 the tag page; getTagListFragment depends on that
     * order.
     */
    private final ArrayList<Fragment> mPages = new ArrayList<>(2);
    /**
     * Taken from the stored record when there is one, else from the arguments; refreshFileInfo
     * replaces it only when a stored record is found.
     */
    private FileInfo mFileInfo;
    private String mFilePath;
    /**
     * Cursor time, which position() reports while this file is not loaded in the player.
     */
    private long mCursorTime;
    /**
     * −1 means no pending seek. It is set when playback starts from the cursor and consumed by the
     * first state 1 in onPlayStateChanged.
     */
    private long mPendingSeek = -1L;
    /**
     * mIsEditMode is the live mode and survives recreation; mIsEditEntry records whether the
     * screen was opened for editing, in which case leaving edit mode closes the host.
     */
    private boolean mIsEditMode;
    private boolean mIsEditEntry;
    /**
     * True only on first creation, so a recreated screen does not start playback again.
     */
    private boolean mIsShouldPlay;
    /**
     * Non-null while a cut is running or awaiting its result, and saveEdit refuses a second save
     * during that time.
     */
    private File mEditedFile;
    /**
     * One pair of start and end times, scaled by 1000 from the waveform handles.
     */
    private List<Pair<Long, Long>> mCutRanges;
    private WaveformPlayAndEditorSurfaceView mPlayView;
    private CustomViewPager mViewPager;
    private HwDotsPageIndicator mIndicator;
    private AudioSampler mAudioSampler;
    private RecordVisualViewModel mViewModel;

    /**
     * Tags were added or deleted elsewhere (notification, tag list): refresh the pages.
     */
    private final BroadcastReceiver mTagRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver lives from onCreate to onDestroy, so it can fire while no view exists.
            if (getView() == null) {
                return;
            }
            RecordFragmentUtils.updateTagList(getTagListFragment());
            RecorderVisualHelper.reloadTextTag(mViewPager);
            setTagButtonEnabled();
        }
    };

    /**
     * Buttons of the bottom bar; the convert item is also used by RecorderVisualHelper.
     */
    public static class MenuHolder {
        private ShadowImageView mPlay;
        private ImageTextLinearLayout mTag;
        private ImageTextLinearLayout mSpeed;
        private ImageTextLinearLayout mTranslate;

        public ImageTextLinearLayout getTranslate() {
            return mTranslate;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // fromBundle may return null; the path check below then stops creation.
        StartParameter startParameter = StartParameter.fromBundle(getArguments());
        if (startParameter != null) {
            mFilePath = startParameter.getFileInfo().getFilePath();
            // The stored record is preferred because its text flag and name are current.
            FileInfo stored = FileUtils.findFileInfoByPath(mFilePath);
            mFileInfo = stored != null ? stored : startParameter.getFileInfo();
        }
        // On failure mViewModel stays null, which the later lifecycle methods use to skip setup.
        if (!FileUtils.checkFilePath(mFilePath)) {
            HwLog.warn(TAG, "onCreate: no such file");
            finishHost();
            return;
        }
        mIsEditEntry = startParameter.isEnterEdit();
        // A restored screen keeps the mode it was in, not the one in the arguments.
        mIsEditMode = savedInstanceState == null ? mIsEditEntry : savedInstanceState.getBoolean("is_enter_edit_mode");
        mIsShouldPlay = savedInstanceState == null && startParameter.isShouldPlay();
        mViewModel = new ViewModelProvider(this).get(RecordVisualViewModel.class);
        // Listeners are added here and removed in onDestroy, so they span the whole fragment
        // lifetime, not only the view's.
        mViewModel.addMessageResource(mFilePath);
        PlayController.getInstance().addPlayStateChangedListener(this);
        PlayController.getInstance().addPlayPreparedListener(mPreparedListener);
        SpeechManager.getInstance().registerObserver(mTagEventObserver);
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(mTagRefreshReceiver, new IntentFilter("TAG_REFRESH"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.recorder_visual_fragment, container, false);
        // Early-exit path: the host is finishing, so only the empty layout is returned.
        if (mViewModel == null) {
            return root;
        }
        mPlayView = root.findViewById(R.id.visual_wave_view);
        mPlayView.setActivity(getActivity());
        mPlayView.setMediaController(this);
        RecorderVisualHelper.setRecordTime(mPlayView, mFileInfo);
        // The previous sampler is handed in and the result kept, so onDestroyView can stop it.
        mAudioSampler = RecordFragmentUtils.setWaveformVolumes(mFilePath, null, mAudioSampler, mPlayView);
        initPages(root, savedInstanceState);
        initBottomBar(root);
        // Entering in edit mode puts the waveform in quick edit and locks the pager to its current
        // page.
        if (mIsEditMode) {
            mPlayView.setQuickEditMode(true);
            RecorderVisualHelper.disableViewPager(mViewPager, mIndicator);
        }
        return root;
    }

    private void initPages(View root, Bundle savedInstanceState) {
        mViewPager = root.findViewById(R.id.visual_view_pager);
        mIndicator = root.findViewById(R.id.visual_page_indicator);
        // Handles the child fragments restored from a previous instance before new page instances
        // are created.
        RecorderVisualHelper.handleSavedViewPagerFragment(savedInstanceState, getChildFragmentManager());
        // onCreateView can run again after onDestroyView, so the page list is rebuilt, not
        // appended to.
        mPages.clear();
        mPages.add(SpeechFragment.newInstance(mFilePath, mFileInfo.getSpeechFlag()));
        mPages.add(TagListFragment.newInstance(mFilePath));
        mViewPager.setAdapter(new VisualFragmentAdapter(getChildFragmentManager(), mPages));
        mViewPager.addOnPageChangeListener(new RecorderVisualHelper.IndicatorPageChangeListener());
        mIndicator.setViewPager(mViewPager);
        // The transcript page opens first when there is text or a conversion is running.
        mViewPager.setCurrentItem(hasSpeechText() || isRecognizing() ? 0 : 1);
    }

    private void initBottomBar(View root) {
        mMenuHolder.mPlay = root.findViewById(R.id.visual_play);
        mMenuHolder.mTag = root.findViewById(R.id.visual_tag);
        mMenuHolder.mSpeed = root.findViewById(R.id.visual_speed);
        mMenuHolder.mTranslate = root.findViewById(R.id.visual_translate);
        mMenuHolder.mPlay.setOnClickListener(view -> startPlayBackInternal());
        // A null text gives a plain numbered tag at the cursor.
        mMenuHolder.mTag.setOnClickListener(view -> addTag(RecorderVisualHelper.getCursorTime(mPlayView), null));
        // addTextTag always returns true, which consumes the long press so no click follows.
        mMenuHolder.mTag.setOnLongClickListener(view -> addTextTag());
        mMenuHolder.mSpeed.setOnClickListener(view -> mViewModel.enterSpeedPlayMode(mMenuHolder.mSpeed));
        mMenuHolder.mTranslate.setOnClickListener(view -> translate());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mViewModel == null) {
            return;
        }
        // Each time the playback service connects, the buttons are resynced with the current
        // state, and the requested autoplay runs once if nothing is playing.
        mViewModel.getServiceConnectState().observe(getViewLifecycleOwner(), connected -> {
            if (Boolean.TRUE.equals(connected)) {
                onPlayStateChanged(PlayController.getInstance().getPlayingState());
                if (mIsShouldPlay && !isPlaying()) {
                    mIsShouldPlay = false;
                    startPlayBackInternal();
                }
            }
        });
        mViewModel.getMessage().observe(getViewLifecycleOwner(),
            result -> mUiHandler.obtainMessage(6, result).sendToTarget());
        mViewModel.getRecognizeRequests().observe(getViewLifecycleOwner(), requests -> invalidateMenu());
        // Initial pass, for when no LiveData has emitted yet.
        invalidateMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the convert screen: the text state of the file may have changed.
        if (mViewModel != null && Boolean.TRUE.equals(mViewModel.getIsJumpToRecognize().getValue())) {
            mUiHandler.sendEmptyMessage(8);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so a recreated screen stays in edit mode.
        outState.putBoolean("is_enter_edit_mode", mIsEditMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the pending and delayed messages, e.g. the button re-enables, so none reaches a
        // destroyed view.
        mUiHandler.removeCallbacksAndMessages(null);
        if (mAudioSampler != null) {
            mAudioSampler.stop();
        }
        FragmentActivity activity = getActivity();
        // Playback is stopped only when the activity is finishing and playing this file;
        // recreation keeps it playing, and another file's playback is left alone.
        if (mPlayView != null && activity != null && activity.isFinishing() && isThisFileLoaded()) {
            RecorderVisualHelper.stopPlay(mPlayView);
        }
        if (mPlayView != null) {
            mPlayView.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes everything registered in onCreate; the context check skips the receiver once
        // detached.
        PlayController.getInstance().removePlayStateChangedListener(this);
        PlayController.getInstance().removePlayPreparedListener(mPreparedListener);
        SpeechManager.getInstance().removeObserver(mTagEventObserver);
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mTagRefreshReceiver);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt through invalidateMenu, so it follows mode changes: save and cancel
        // in edit mode, file actions otherwise.
        if (mIsEditMode) {
            menu.add(Menu.NONE, R.id.visual_edit_cancel, Menu.NONE, android.R.string.cancel)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, R.id.visual_edit_save, Menu.NONE, R.string.visual_edit_save)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if (mFileInfo != null) {
            menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.share);
            menu.add(Menu.NONE, R.id.visual_copy_text, Menu.NONE, R.string.visual_copy_text)
                    .setVisible(ShareCommon.isShareSpeechTextEnabled(mFileInfo));
            menu.add(Menu.NONE, R.id.rename, Menu.NONE, R.string.rename);
            menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.delete);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.visual_edit_save:
                saveEdit();
                return true;
            case R.id.visual_edit_cancel:
                quitEditMode();
                return true;
            case R.id.share:
                share();
                return true;
            case R.id.visual_copy_text:
                RecorderVisualHelper.copyTranslateResult(mFileInfo, getActivity());
                return true;
            case R.id.rename:
                rename();
                return true;
            case R.id.delete:
                delete();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The tag picture is taken with Activity.startActivityForResult (PictureTag), so the host hands
     * the result on to here, and it goes to the tag page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached through the host's forwarding; the result belongs to the tag page.
        TagListFragment tagListFragment = getTagListFragment();
        if (tagListFragment != null) {
            tagListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Current path, kept up to date by onRenamed.
     */
    public String getFilePatch() {
        return mFilePath;
    }

    /**
     * @param isRecordPlaying true shows the pause icon
     */
    public void switchToPauseButton(boolean isRecordPlaying) {
        RecorderVisualHelper.switchToPauseButton(isRecordPlaying, mMenuHolder.mPlay, getContext());
    }

    /**
     * Play button: pauses or resumes this file, or starts it from the waveform cursor.
     */
    public void startPlayBackInternal() {
        // When this file is loaded, the button toggles pause and resume; otherwise playback starts
        // and jumps to the cursor once it reports playing.
        if (isThisFileLoaded()) {
            PlayController.getInstance().doPauseResume();
            return;
        }
        mPendingSeek = RecorderVisualHelper.getCursorTime(mPlayView);
        PlayController.getInstance().startPlayback(mFilePath);
    }

    /**
     * Resumes this file if it is paused (after a transcript edit paused it).
     */
    public void continuePlay() {
        // Acts only when this file is in state 2, the state reported as paused in
        // onPlayStateChanged.
        if (isThisFileLoaded() && PlayController.getInstance().getPlayingState() == 2) {
            PlayController.getInstance().doPauseResume();
        }
    }

    /**
     * The trimmed copy is written: leave edit mode and make the new file known.
     */
    public void onAudioEditCompletion() {
        Context context = getContext();
        if (mEditedFile == null || context == null) {
            return;
        }
        String path = mEditedFile.getPath();
        TagListFragment tagListFragment = getTagListFragment();
        if (tagListFragment != null) {
            // The tags inside the kept part go with it to the new file, at their new times.
            tagListFragment.cutOut(path, mCutRanges);
            TagRepo.INSTANCE.notifyChange();
            // The kept length is stored in whole units divided by 1000; for example, a range of
            // (10000, 70000) saves 60.
            NormalRecorderDatabaseHelper.getInstance().saveTags(path,
                    (mCutRanges.get(0).second - mCutRanges.get(0).first) / 1000L, TagRepo.INSTANCE.getTags());
        }
        RecorderVisualHelper.addSecurityLabelForEditedFile(path, context);
        // Scanning lets the media store list the new file.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        ToastUtils.makeText(context, getString(R.string.visual_edit_saved, mEditedFile.getName()),
                Toast.LENGTH_SHORT).show();
        // The guard is cleared before quitEditMode, which may finish the host.
        mEditedFile = null;
        quitEditMode();
    }

    public void onAudioEditError() {
        // A partial output file is deleted; a failed deletion is only logged.
        if (mEditedFile != null && !mEditedFile.delete()) {
            HwLog.warn(TAG, "onAudioEditError: partial file not deleted");
        }
        mEditedFile = null;
        if (getContext() != null) {
            ToastUtils.showShort(getContext(), R.string.visual_edit_failed);
        }
        // Still in edit mode, so speed, convert and tag stay disabled while save and cancel remain
        // available for another try.
        setButtonEnable(true);
    }

    public void setTagButtonEnabled() {
        if (mMenuHolder.mTag == null) {
            return;
        }
        // When another file or nothing is loaded, the state counts as 0.
        int state = isThisFileLoaded() ? PlayController.getInstance().getPlayingState() : 0;
        // In edit mode the tag button is always off, whatever the helper decides.
        mMenuHolder.mTag.setEnabled(!mIsEditMode && RecorderVisualHelper.isTagButtonShouldEnable(state, mPlayView));
    }

    /**
     * A conversion result for this file arrived (UiHandler code 6).
     *
     * @param msg obj is the RecognizeResult
     */
    public void onFinishTranslate(Message msg) {
        refreshFileInfo();
        invalidateMenu();
        // The pager is unlocked only for a result with text, and not while editing.
        if (msg.obj instanceof RecognizeResult && ((RecognizeResult) msg.obj).isHasText() && !mIsEditMode) {
            RecorderVisualHelper.showViewPagerAll(true, mViewPager, mIndicator);
        }
    }

    /**
     * @param isEnable enables or disables the bottom bar, play excepted
     */
    public void setButtonEnable(boolean isEnable) {
        // No views yet, so there is nothing to change.
        if (mMenuHolder.mTranslate == null) {
            return;
        }
        // Edit mode overrides isEnable for speed and convert.
        mMenuHolder.mSpeed.setEnabled(isEnable && !mIsEditMode);
        mMenuHolder.mTranslate.setEnabled(isEnable && !mIsEditMode);
        if (isEnable) {
            // Enabling rederives the tag button from the play state through invalidateMenu;
            // disabling switches it off directly.
            invalidateMenu();
        } else {
            mMenuHolder.mTag.setEnabled(false);
        }
    }

    public void setJumpToRecognizeFlagFalse() {
        mViewModel.getIsJumpToRecognize().setValue(false);
        refreshFileInfo();
        invalidateMenu();
        // While a conversion for this file is running, the transcript page is shown unless the
        // screen is editing.
        if (isRecognizing() && !mIsEditMode) {
            RecorderVisualHelper.showViewPagerAll(true, mViewPager, mIndicator);
        }
    }

    /**
     * Refreshes the bottom bar and the options menu.
     */
    public void invalidateMenu() {
        if (mMenuHolder.mTranslate != null) {
            // showButton may enable the speed button, and the next line clears that again in edit
            // mode.
            mViewModel.showButton(mMenuHolder.mSpeed);
            mMenuHolder.mSpeed.setEnabled(mMenuHolder.mSpeed.isEnabled() && !mIsEditMode);
            // The helper sets the convert item's state from the file and its conversion status.
            RecorderVisualHelper.setTranslateStatus(mMenuHolder.mTranslate, mFilePath, mFileInfo, mMenuHolder);
            if (mIsEditMode) {
                mMenuHolder.mTranslate.setEnabled(false);
            }
            setTagButtonEnabled();
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Triggers onCreateOptionsMenu again so the menu matches the current mode.
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Tags changed (event may come from any thread): reload the tag marks of the transcript.
     *
     * @param shouldShow true also moves to the transcript page
     */
    public void enableViewPager(boolean shouldShow) {
        // Posted to the UI handler, and the mode and pager are checked only when it runs, since
        // either may change in between.
        mUiHandler.post(() -> {
            if (!mIsEditMode && mViewPager != null) {
                RecorderVisualHelper.showViewPagerAll(shouldShow, mViewPager, mIndicator);
            }
        });
    }

    @Override
    public void onPlayStateChanged(int newState) {
        // Another file's playback is treated as state 0, so this screen shows play and notifies
        // stop.
        int state = isThisFileLoaded() ? newState : 0;
        // Example: the cursor was at 12500 ms when play was pressed, so the first state 1 seeks to
        // 12500. A cursor at 0 issues no seek.
        if (state == 1 && mPendingSeek > 0) {
            PlayController.getInstance().seek(mPendingSeek);
        }
        if (state == 1) {
            // Cleared on every state 1, so the seek happens once per start.
            mPendingSeek = -1L;
            // The chosen speed is applied again each time playback reports state 1.
            mViewModel.playWithCurrentSpeed();
        }
        switchToPauseButton(state == 1);
        // Transcript observers get start for 1, pause for 2, and stop for anything else.
        SpeechManager.getInstance().notifyObserver(state == 1 ? "play_on_start"
                : (state == 2 ? "play_on_pause" : "play_on_stop"));
        SpeechFragment speechFragment = RecorderVisualHelper.getSpeechFragment(mViewPager);
        if (speechFragment != null) {
            speechFragment.onPlayStateChanged(state);
        }
        setTagButtonEnabled();
    }

    @Override
    public void seek(long time) {
        // The cursor is stored even when this file is not loaded, so position() can report it.
        mCursorTime = time;
        if (isThisFileLoaded()) {
            PlayController.getInstance().seek(time);
        }
    }

    @Override
    public void setCursorTime(long time) {
        mCursorTime = time;
    }

    @Override
    public long position() {
        // While this file is loaded the player's position wins over the stored cursor.
        return isThisFileLoaded() ? PlayController.getInstance().getPlayingPosition() : mCursorTime;
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            PlayController.getInstance().pause();
        }
    }

    @Override
    public boolean isPlaying() {
        // Playback of another file counts as not playing here.
        return PlayController.getInstance().isPlaying() && isThisFileLoaded();
    }

    private boolean isThisFileLoaded() {
        // Both must hold: a working player and the same path, compared null-safely.
        return PlayController.getInstance().isWorking()
                && Objects.equals(PlayController.getInstance().getPlayingFilePath(), mFilePath);
    }

    private boolean hasSpeechText() {
        // Speech flag values from 2 upward count as text here.
        return mFileInfo.getSpeechFlag() >= 2L;
    }

    private boolean isRecognizing() {
        // A conversion running in either recognizer counts.
        return RecognizeHelperAsr.getInstance().isRecognize(mFilePath)
                || RecognizeHelper.getInstance().isRecognize(mFilePath);
    }

    private void refreshFileInfo() {
        // When no stored record is found, the previous info is kept.
        FileInfo stored = FileUtils.findFileInfoByPath(mFilePath);
        if (stored != null) {
            mFileInfo = stored;
        }
    }

    private TagListFragment getTagListFragment() {
        // Null before the pages exist or if index 1 holds another type.
        return mPages.size() > 1 && mPages.get(1) instanceof TagListFragment ? (TagListFragment) mPages.get(1) : null;
    }

    /**
     * Adds a tag at time: numbered, or with the text of editText; the button waits a second before the next one.
     */
    private void addTag(long time, EditText editText) {
        PlayController controller = PlayController.getInstance();
        // Only a tag that was actually begun is finished, announced and shown in the list.
        if (controller.beginAddMultiTagWork(getContext(), editText, time, mFilePath)) {
            controller.finishAddMultiTagWork(true);
            controller.notifyOnTagAdd();
            RecordFragmentUtils.updateTagList(getTagListFragment());
        }
        // The button is disabled even when no tag was made; delayed code 4 follows.
        mMenuHolder.mTag.setEnabled(false);
        mUiHandler.sendEmptyMessageDelayed(4, BUTTON_DELAY);
    }

    /**
     * Long press on the tag button: a tag with a text at the waveform cursor.
     */
    private boolean addTextTag() {
        // The time is taken at the long press, so moving the cursor while the dialog is open does
        // not move the tag.
        long time = RecorderVisualHelper.getCursorTime(mPlayView);
        View content = getLayoutInflater().inflate(R.layout.rename, null);
        EditText editText = content.findViewById(R.id.rename);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.add_tag).setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> addTag(time, editText)).show();
        return true;
    }

    /**
     * Shares the recording, or (with text) its text as a message or a .txt document.
     */
    private void share() {
        boolean hasText = ShareCommon.isShareSpeechTextEnabled(mFileInfo);
        new AlertDialog.Builder(getActivity())
                .setAdapter(new ShareCommon.ShareDialogListAdapter(this, mFilePath, hasText), (dialog, which) -> {
                    // Item 0 shares the audio; other items share text, and only when the file has
                    // text.
                    if (which == 0) {
                        ShareCommon.shareAudio(getActivity(), RecorderUtils.getSampleUriByPosition(getActivity(), mFilePath));
                    } else if (hasText) {
                        RecorderVisualHelper.shareText(which, getActivity(), mFileInfo);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void rename() {
        View content = getLayoutInflater().inflate(R.layout.rename, null);
        EditText editText = content.findViewById(R.id.rename);
        editText.setText(FileUtils.getFileShowNameFromPath(mFilePath));
        AlertDialog dialog = RecordEditCommon.createRenameDialog(getActivity(), null, (d, which) -> {
            // Playback of this file stops before its file is renamed.
            if (isThisFileLoaded()) {
                RecorderVisualHelper.stopPlay(mPlayView);
            }
            // The trimmed name is used, and the screen follows only when the rename succeeds.
            if (RecordEditCommon.renameRecord(getActivity(), mFileInfo, editText.getText().toString().trim())) {
                onRenamed();
            }
        }, null);
        dialog.setView(content);
        dialog.show();
    }

    /**
     * The pages and the title follow the file to its new name.
     */
    private void onRenamed() {
        // The new path is read back from mFileInfo after renameRecord.
        mFilePath = mFileInfo.getFilePath();
        // The arguments carry the new path, so a recreated fragment opens the renamed file.
        getArguments().putString("play_id", mFilePath);
        getActivity().setTitle(FileUtils.getFileShowNameFromPath(mFilePath));
        RecorderVisualHelper.setRecordTime(mPlayView, mFileInfo);
        RecordFragmentUtils.updateFilePathInSpeechFragment(mViewPager, mFilePath);
        TagListFragment tagListFragment = getTagListFragment();
        if (tagListFragment != null) {
            tagListFragment.setCurFilePath(mFilePath);
            tagListFragment.refresh();
        }
    }

    private void delete() {
        DialogUtils.createAlertDialogWithMsg(getActivity(), getString(R.string.delete_current_recording),
                getString(R.string.delete), getString(android.R.string.cancel), new DialogUtils.OnClickListener() {
                    @Override
                    public void onPositiveButtonClick() {
                        // Playback stops before the file is deleted, and then the host closes.
                        if (isThisFileLoaded()) {
                            RecorderVisualHelper.stopPlay(mPlayView);
                        }
                        RecordEditCommon.deleteRecord(getActivity(), mFileInfo);
                        finishHost();
                    }
                }).show();
    }

    private void translate() {
        // Ignored while a jump to the convert screen is already under way.
        if (Boolean.TRUE.equals(mViewModel.getIsJumpToRecognize().getValue())) {
            return;
        }
        // The bar stays disabled until delayed code 7 arrives.
        setButtonEnable(false);
        RecorderVisualHelper.translateFile(getActivity(), mViewModel, mFileInfo);
        mUiHandler.sendEmptyMessageDelayed(7, BUTTON_DELAY);
    }

    /**
     * Writes the part between the trim handles to a new file beside the recording.
     */
    private void saveEdit() {
        // One save at a time: a running cut blocks another.
        if (mEditedFile != null) {
            return;
        }
        // Pauses only if this file is playing.
        pause();
        File source = new File(mFilePath);
        String name = source.getName();
        // The extension is kept with its dot, e.g. ".m4a" from "a.m4a"; a name without a dot gives
        // "".
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
        mEditedFile = new File(source.getParentFile(), RecorderVisualHelper.getCutFileShowName(name) + extension);
        // Handle times are scaled by 1000; for example, handles at 10 and 70 give the range
        // (10000, 70000).
        mCutRanges = Collections.singletonList(new Pair<>(mPlayView.getStartHandleTime() * 1000L,
                mPlayView.getEndHandleTime() * 1000L));
        // Buttons stay disabled until onAudioEditCompletion or onAudioEditError runs.
        setButtonEnable(false);
        try {
            AudioEditors.of(AudioType.of(mFilePath))
                .setTimeSlice(mCutRanges)
                .cutOut(mFilePath, mEditedFile.getPath(), new AudioEditor.ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onCompletion() {
                        // The listener may run off the main thread, so completion is posted as
                        // code 2 and failure as code 3.
                        mUiHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onException(Exception e) {
                        mUiHandler.sendEmptyMessage(3);
                    }
                });
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Synchronous failures take the same code 3 path as asynchronous ones.
            HwLog.error(TAG, "saveEdit: " + e.getMessage());
            mUiHandler.sendEmptyMessage(3);
        }
    }

    private void quitEditMode() {
        // The flag is cleared first, so setButtonEnable below sees normal mode and enables speed
        // and convert.
        mIsEditMode = false;
        mPlayView.quitEditorMode();
        RecorderVisualHelper.showViewPagerAll(false, mViewPager, mIndicator);
        setButtonEnable(true);
        // A screen opened for editing closes when editing ends, whether saved or cancelled.
        if (mIsEditEntry) {
            finishHost();
        }
    }

    /**
     * The single-pane host has nothing else to show once this screen is done.
     */
    private void finishHost() {
        // Under any other host the fragment stays, and the host decides what to show.
        if (getActivity() instanceof RecorderVisualActivity) {
            getActivity().finish();
        }
    }
}
