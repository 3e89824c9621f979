/*
 * Backs a swipeable ListView of recordings. Position 0 is a cloud backup card slot, an optional
 * call-recording entrance row may follow it, and then there is one row per FileInfo. generateView
 * builds each row and tags it with a holder for its type, and fillValues rebinds that holder; the
 * actions of most record-row swipe buttons run only once the row finishes closing. The selection
 * is a set of file paths shared by multi-select, share, delete and rename. The inline player
 * follows the PlayController singleton: a Handler re-posts a refresh for the playing row, and a
 * seek chosen before playback is stored until onPrepared.
 */
package com.android.soundrecorder.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.MathCompute;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecordFragmentUtils;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.TimeUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.huawei.soundrecorder.ListAdapterCallback;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.RecordListItemClickListener;
import com.huawei.soundrecorder.SwipeViewAnimationHelper;
import com.huawei.soundrecorder.UiMode;
import com.huawei.soundrecorder.accessibility.ProgressAccessibilityDelegate;
import com.huawei.soundrecorder.anim.ListPlayExpandAnimation;
import com.huawei.soundrecorder.model.recognize.RecognizeHelper;
import com.huawei.soundrecorder.model.recognize.asr.RecognizeHelperAsr;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.AnimationUtils;
import com.huawei.soundrecorder.util.CloudBackupHelper;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;
import com.huawei.soundrecorder.util.HwReporter;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.PermissionUtils;
import com.huawei.soundrecorder.util.ProgressAnimator;
import com.huawei.soundrecorder.util.RtlJudger;
import com.huawei.soundrecorder.util.ViewKt;
import com.huawei.soundrecorder.viewmodel.NetworkState;
import com.huawei.soundrecorder.viewmodel.RecordVisualViewModel;
import com.huawei.uikit.hwoverscrolllayout.widget.HwOverScrollLayout;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import huawei.android.widget.BaseSwipeAdapter;
import huawei.android.widget.SimpleSwipeListener;
import huawei.android.widget.SwipeLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Adapter of Swipe listview.
 */
public class RecordListThreadAdapter extends BaseSwipeAdapter
        implements DefaultLifecycleObserver, PlayController.OnPlayPreparedListener {
    private static final String TAG = "RecordListThreadAdapter";

    /**
     * The only message code the refresh handler accepts; its obj is the RecordItemViewHolder of
     * the row to refresh.
     */
    private static final int REFRESH_MESSAGE = 1;
    /**
     * Stored under R.id.swipe_event_id by a swipe button; onSwipeClose reads the value once the
     * row has closed and runs the matching action.
     */
    private static final int SWIPE_BUTTON_ID_RENAME = 101;
    private static final int SWIPE_BUTTON_ID_EDIT = 102;
    private static final int SWIPE_BUTTON_ID_TRANSLATE = 103;
    /**
     * Compared with PlayController.getPlayingState() to choose the play icon and to decide whether
     * the refresh loop keeps running.
     */
    private static final int PLAY_STATE_PLAYING = 1;
    private static final int PLAY_STATE_PAUSED = 2;
    private static final int PLAY_STATE_STOPPED = 3;
    private final Context mContext;
    private final ListView mListView;
    private final ListAdapterCallback mCallbacks;
    /**
     * Paths of the checked recordings. Rows are matched by FileInfo.getFilePath(), so two entries
     * with the same path share one selection state.
     */
    private Set<String> mSelectedSet = new HashSet<String>(16);
    /**
     * Paths to select again after the screen is rebuilt; read by selectAllRestored and by
     * displayItemSafeInsets, which long-clicks the first matching row.
     */
    private Set<String> mRestoreSelectedSet = new HashSet<String>(16);
    /**
     * Counts long-clicks replayed from mRestoreSelectedSet; a replay only happens while it is 0,
     * and clearRestoredSelectItems resets it.
     */
    private int mPerformLongClickedTime = 0;
    /**
     * Passed to FileInfo.bindListItemContainer; the animation listener treats 0 as the plain list
     * layout.
     */
    private int mListMode = 0;
    /**
     * Created in the constructor on the calling thread's looper; removeMessages and setFileList
     * drop every pending message.
     */
    private Handler mRefreshHandler;
    private boolean mIsSwipeEnabled = true;

    private boolean isShowAnimation = false;
    private LayoutInflater inflater;
    /**
     * Last file checked through toggle or sent for translation; unchecking a file does not clear
     * it.
     */
    private FileInfo mCurFileInfo;
    private List<FileInfo> mFileInfoList = new ArrayList<FileInfo>(16);
    private RecordVisualViewModel mViewModel;
    private boolean mIsTranslateFileDialogShowing = false;
    /**
     * Path of the row most recently swiped open, or one set through setRestoreFilePath; a pending
     * translate or delete click is replayed on that row's next bind.
     */
    private String mRestoreFilePath = "";
    private boolean mIsClickedBySwipe = false;
    private boolean mIsFragmentHidden = false;
    private SeekBar mPlayingSeekbar;
    /**
     * Set by stopSeekBar; the next refreshPlayLayout tick restarts the progress animation and
     * clears it.
     */
    private boolean mIsShouldRefreshSeekBar;

    /**
     * True while the user drags a seek bar; a single flag serves all rows.
     */
    private boolean mIsDrag;
    private int mUiMode;
    /**
     * Row drawn in the activated state in list-play mode; compared by file path.
     */
    private FileInfo mHighlightFileInfo;
    /**
     * Together with mFirstPlaySeekPosition, a seek chosen while nothing was playing; onPrepared
     * applies it only if this path is the one prepared.
     */
    private String mSeekFile;

    private RecordListItemClickListener mItemClickListener;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mCallRecordNumber;
    private boolean mIsRefreshEnable = true;
    /**
     * Record count kept apart from mFileInfoList and recomputed in setFileList and selectAll;
     * getCount and isAllSelected read it.
     */
    private int mRecordItemCount;
    private boolean mIsInMultiSelectMode;
    private boolean mIsShowCallEntrance;
    /**
     * Seek target for the next prepare, or -1 for none; onPrepared only seeks when the value is
     * above 0.
     */
    private long mFirstPlaySeekPosition;
    private int mProgressOnSeekBar;
    /**
     * Remembers that the last refresh ran with animations off, so the first refresh after they
     * return resyncs every visible row.
     */
    private boolean mIsAnimScaleEqualsZero = false;
    private boolean mIsShowCloudBackupCard;
    private boolean mIsCloudSyncCardShown;
    private boolean mIsShowPlayLayout;
    private HwOverScrollLayout mHwOverScrollLayout;
    /**
     * Maps each recycled SwipeLayout to the FileInfo it shows now, so the single listener on that
     * layout reports the current row; weak keys let discarded layouts fall out of the map.
     */
    private final Map<SwipeLayout, FileInfo> mSwipeFileInfos = new WeakHashMap<>();

    public RecordListThreadAdapter(Context context, ListView lv, ListAdapterCallback callbacks) {
        mContext = context;
        mListView = lv;
        mCallbacks = callbacks;
        inflater = LayoutInflater.from(context);
        // The shared RecordVisualViewModel is only obtained when the context owns a
        // ViewModelStore; otherwise mViewModel stays null and getTranslateFileDialogStatus returns
        // false.
        if (mContext instanceof ViewModelStoreOwner) {
            ViewModelStoreOwner storeOwner = (ViewModelStoreOwner) mContext;
            mViewModel = new ViewModelProvider(storeOwner,
                    new ViewModelProvider
                            .AndroidViewModelFactory(AppUtils.getApp())
            ).get(RecordVisualViewModel.class);
        }
        // Each message carries a row holder, and the holder keeps only a weak reference to its
        // view; once the view is collected, refreshPlayLayout receives null and returns without
        // re-posting, which ends the loop.
        mRefreshHandler = new Handler(msg -> {
            if (msg.what == REFRESH_MESSAGE) {
                Object obj = msg.obj;
                if (!(obj instanceof RecordItemViewHolder)) {
                    return false;
                }
                RecordItemViewHolder itemViewHolder = (RecordItemViewHolder) obj;
                if (itemViewHolder.mView != null) {
                    refreshPlayLayout(itemViewHolder.mView.get());
                }
                return true;
            }
            return false;
        });
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Registers for prepare callbacks so a seek stored before playback can be applied;
        // onDestroy unregisters.
        PlayController.getInstance().addPlayPreparedListener(this);
    }

    /**
     * Get shared files uri according to selected sound item, which will be shared.
     * @return shared files uri.
     */
    public List<Uri> getSharedUris() {
        // Builds a FileProvider content URI for each selected path and grants read and write
        // access on it to one fixed receiving package. Directories are skipped. A missing path
        // ends the loop and returns the URIs gathered so far, and set iteration order decides
        // which paths came before it.
        List<Uri> uris = new ArrayList<>(mSelectedSet.size());

        try {
            for (String path : mSelectedSet) {
                File file = new File(path);
                if (!file.exists()) {
                    HwLog.error(TAG, path + " not exists!");
                    return uris;
                }

                if (file.isFile()) {
                    Uri uri = FileProvider.getUriForFile(mContext, "com.android.soundrecorder.files", file);
                    mContext.grantUriPermission("com.huawei.pcassistant", uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    uris.add(uri);
                }
            }
        } catch (IllegalArgumentException | SecurityException e) {
            HwLog.error(TAG, "get file uri error!");
        } catch (Exception e) {
            HwLog.error(TAG, "unknown exception");
        }

        return uris;
    }

    public void setOverScrollLayout(HwOverScrollLayout overScrollLayout) {
        mHwOverScrollLayout = overScrollLayout;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Removes both registrations, so neither the singleton controller nor the lifecycle keeps
        // referring to this adapter.
        PlayController.getInstance().removePlayPreparedListener(this);
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    public void onPrepared() {
        // Applies a seek stored by onStopTrackingTouch while nothing was playing, but only to that
        // file and only for a target above 0. The pending seek is cleared on every prepare, so
        // preparing a different file discards it. Example: dragging an idle row's bar to 400 of
        // 1000 on a duration of 60000 stores 24000, and that position is sought once the file is
        // prepared.
        final PlayController controller = PlayController.getInstance();
        final String currentPlayingPath = controller.getPlayingFilePath();
        HwLog.info(TAG, "onPrepared. mSeekFile: " + mSeekFile + " PlayingFilePath: "
                + currentPlayingPath);
        if (mSeekFile != null && mSeekFile.equals(currentPlayingPath)) {
            HwLog.info(TAG, "onPrepared. mFirstPlaySeekPosition: " + mFirstPlaySeekPosition);
            if (mFirstPlaySeekPosition > 0) {
                controller.seek(mFirstPlaySeekPosition);
            }
        }
        mFirstPlaySeekPosition = -1;
        mSeekFile = null;
    }

    /**
     * Set UI mode.
     * @param uiMode UI mode.
     */
    public void setUiMode(int uiMode) {
        // True only when list-play turns on or off, and the new mode is stored only then. Moving
        // between two modes that are both list-play, or both not, leaves mUiMode and the rows
        // unchanged.
        final boolean modeChanged = UiMode.isListPlay(uiMode) && !UiMode.isListPlay(mUiMode)
                || !UiMode.isListPlay(uiMode) && UiMode.isListPlay(mUiMode);
        if (modeChanged) {
            mUiMode = uiMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Init UI mode without refreshing the list.
     * @param uiMode UI mode.
     */
    public void initUiMode(int uiMode) {
        // Stores the mode without notifyDataSetChanged, so no rebind happens.
        mUiMode = uiMode;
    }

    public void setPlayLayoutState(boolean isShowPlayLayout) {
        mIsShowPlayLayout = isShowPlayLayout;
    }

    public boolean getPlayLayoutState() {
        return mIsShowPlayLayout;
    }

    public void setFragmentHiddenStatus(boolean isHidden) {
        mIsFragmentHidden = isHidden;
    }

    public void setHighlightItem(FileInfo item) {
        // Skips the rebind when the new item has the same path as the current one, and also when
        // both are null.
        if (isEqualsToHighlightFileInfo(item)) {
            return;
        }
        mHighlightFileInfo = item;
        notifyDataSetChanged();
    }

    /**
     * Null-aware comparison: two nulls match, a single null does not, and otherwise the file paths
     * are compared with Objects.equals.
     */
    private boolean isEqualsToHighlightFileInfo(FileInfo item) {
        if (item == null && mHighlightFileInfo == null) {
            return true;
        } else if (item == null || mHighlightFileInfo == null) {
            return false;
        } else {
            return Objects.equals(item.getFilePath(), mHighlightFileInfo.getFilePath());
        }
    }

    /**
     * Set play layout and call it when the play state changed.
     * @param playingState playback state
     */
    public void setPlayStateChanged(int playingState) {
        // Only visible children are refreshed; rows off screen pick up the state when they are
        // bound again.
        final String currentPlayingPath = PlayController.getInstance().getPlayingFilePath();
        for (int i = 0, size = mListView.getChildCount(); i < size; i++) {
            View view = mListView.getChildAt(i);
            refreshProgressBar(view, currentPlayingPath, playingState);
        }
    }

    public void setFileList(List<FileInfo> records) {
        // A null list keeps the old records, but the count and the selection are still recomputed.
        if (records != null) {
            HwLog.debug(TAG, "setFileList list size= " + records.size());
            mFileInfoList.clear();
            mFileInfoList.addAll(records);
        }
        mRecordItemCount = mFileInfoList.size();
        // With no records the selection is emptied, and multi-select mode is left only while the
        // fragment is not hidden.
        if (mRecordItemCount == 0) {
            clearSelectSet();
            if (!mIsFragmentHidden) {
                setMultiSelectMode(false);
            }
        } else {
            // Drops selected paths that no longer belong to any record, so a removed file cannot
            // stay selected.
            Set<String> filePaths = new HashSet<>(mFileInfoList.size());
            for (FileInfo fileInfo : mFileInfoList) {
                filePaths.add(getFileInfoFilePath(fileInfo));
            }
            // Iterate over a copy to avoid ConcurrentModificationException.
            Set<String> checkedSet = new HashSet<>(mSelectedSet);
            for (String s : checkedSet) {
                if (!filePaths.contains(s)) {
                    mSelectedSet.remove(s);
                }
            }
        }
        // Pending refresh messages hold holders of the previous rows, so they are discarded.
        mRefreshHandler.removeCallbacksAndMessages(null);
    }

    public void setMultiSelectMode(boolean isInMultiMode) {
        mIsInMultiSelectMode = isInMultiMode;
    }

    public boolean isMultiSelectMode() {
        return mIsInMultiSelectMode;
    }

    public Set<String> selectItems() {
        return mSelectedSet;
    }

    public int getRestoredSelectItemsSize() {
        return (mRestoreSelectedSet == null) ? 0 : mRestoreSelectedSet.size();
    }

    public void clearRestoredSelectItems() {
        if (mRestoreSelectedSet != null) {
            mRestoreSelectedSet.clear();
        }
        // Resetting the counter lets a later restore replay one long-click again.
        mPerformLongClickedTime = 0;
    }

    public Optional<FileInfo> getFirstSelectedItem() {
        if (mFileInfoList == null) {
            return Optional.empty();
        }

        // Returns the first record in list order whose path is selected, which is not necessarily
        // the first one the user checked.
        return mFileInfoList.stream()
                .filter(f -> mSelectedSet.contains(getFileInfoFilePath(f)))
                .limit(1)
                .findFirst();
    }

    /**
     * Clear selected set.
     */
    public void clearSelectSet() {
        if (mSelectedSet != null) {
            mSelectedSet.clear();
        }
    }

    public void selectAll(boolean isSelected) {
        // Recounts the records before adding every path, so isAllSelected compares against the
        // current list; deselecting just empties the set.
        mSelectedSet.clear();
        if (isSelected) {
            mRecordItemCount = mFileInfoList.size();
            for (FileInfo info : mFileInfoList) {
                final String path = getFileInfoFilePath(info);
                if (!mSelectedSet.contains(path)) {
                    addToSelect(path);
                }
            }
        }

        notifyDataSetChanged();
        reportStatus();
    }

    public void selectAllRestored() {
        // Replaces the current selection with the saved one, then rebinds the rows and notifies
        // the callback.
        mSelectedSet.clear();
        mSelectedSet.addAll(mRestoreSelectedSet);
        notifyDataSetChanged();
        reportStatus();
    }


    private void addToSelect(String filePath) {
        mSelectedSet.add(filePath);
    }

    /**
     * Makes this file the only selection; this is how the share, delete and rename swipe buttons
     * hand their target to the callbacks.
     */
    private void addSingleSelect(FileInfo record) {
        clearSelectSet();
        addToSelect(record.getFilePath());
    }

    //Report that the selection has changed.
    private void reportStatus() {
        mCallbacks.reportSelectChanged();
    }

    /**
     * Get the sound record item list.
     * @return sound record item list.
     */
    public List<FileInfo> getFileInfoList() {
        return mFileInfoList;
    }

    public boolean isAllSelected() {
        int selectNum = selectItems().size();
        // Needs a non-empty selection whose size equals mRecordItemCount, so with zero records the
        // result is false.
        return selectNum == getRecordItemCount() && selectNum != 0;
    }

    public boolean isShowCloudBackupCard() {
        return mIsShowCloudBackupCard;
    }

    public void setIsShowCloudBackupCard(boolean isShowCloudLayout) {
        mIsShowCloudBackupCard = isShowCloudLayout;
        // Rebinds so that the card slot at position 0 shows or hides the card.
        notifyDataSetChanged();
    }

    public boolean isCloudSyncCardShown() {
        return mIsCloudSyncCardShown;
    }

    /**
     * Get selected items' Uri.
     * @return all selected items' Uri.
     */
    public ArrayList<Uri> getSelectedUris() {
        // Walks the records in list order, so the URIs follow list order. A record without a URI
        // gets one looked up from its path, which is then stored on the FileInfo; records whose
        // lookup returns null are left out.
        ArrayList<Uri> uris = new ArrayList<Uri>(16);
        for (FileInfo fileInfo : mFileInfoList) {
            if (fileInfo == null) {
                continue;
            }
            final String path = getFileInfoFilePath(fileInfo);
            if (mSelectedSet.contains(path)) {
                Uri sampleUri = fileInfo.getUri();
                if (sampleUri == null) {
                    sampleUri = RecorderUtils.getSampleUriByPosition(AppUtils.getApp(), path);
                }
                if (sampleUri != null) {
                    fileInfo.setUri(sampleUri);
                    uris.add(sampleUri);
                }
            }
        }
        return uris;
    }

    public Optional<FileInfo> getSelectedInfo() {
        // Same list-order scan as getFirstSelectedItem; the first selected record is returned and
        // null entries are skipped.
        for (FileInfo fileInfo : mFileInfoList) {
            if (fileInfo == null) {
                continue;
            }
            final String path = getFileInfoFilePath(fileInfo);
            if (mSelectedSet.contains(path)) {
                return Optional.ofNullable(fileInfo);
            }
        }
        return Optional.empty();
    }

    public View newView(ViewGroup container) {
        int resId;
        // Picks one of four layouts. Outside the China area the large-font layout is used only for
        // aging adaptation; inside it, the large-font layout is also used when the font size is at
        // least big in list-play mode.
        if (!PreferenceUtil.isChinaArea()) {
            if (AdaptAgingUtils.isNeedSuitableForAging(mContext)) {
                resId = R.layout.view_record_item_not_china_large_font;
            } else {
                resId = R.layout.view_record_item_not_china;
            }
        } else {
            if (AdaptAgingUtils.isNeedSuitableForAging(mContext) || (ScreenUtils.isFontSizeAtLeastBig(mContext) && UiMode.isListPlay(mUiMode))) {
                resId = R.layout.view_record_item_large_font;
            } else {
                resId = R.layout.view_record_item;
            }
        }
        return inflater.inflate(resId, container, false);
    }

    private void bindView(View view, int position) {
        // Stops if the view carries no record holder or the position maps to no FileInfo, leaving
        // the recycled row unchanged.
        RecordItemViewHolder container = getItemViewHolder(view).orElse(null);
        if (container == null) {
            HwLog.error(TAG, "bindView: container is null!");
            return;
        }
        FileInfo fileInfo = getItem(position).orElse(null);
        if(fileInfo == null) {
            HwLog.error(TAG, "bindView: fileInfo is null!");
            return;
        }
        view.setTag(R.id.file_path, fileInfo.getFilePath());
        // Clears any vertical translation a previous animation left on the recycled row.
        container.mItemRootLayout.setTranslationY(0);
        // The listener is replaced on every bind, so it always reports the position of the current
        // bind.
        container.mFileDetail.setOnClickListener(v -> mItemClickListener.onClick(container.mCardView, position));

        // Binding steps follow. setSeekBar runs before setPlayButton, so the bar already carries
        // this row's path tag and synced progress when the player is shown and the refresh loop
        // starts.
        initSwipeLayout(view, container, fileInfo);

        setHighlightToChosenItem(fileInfo, container);

        setFileBasicInfo(view, container, fileInfo);

        setSeekBar(container, fileInfo);

        setPlayButton(position, container, fileInfo);

        setCheckBox(container, fileInfo);

        setRecordMode(container, fileInfo);

        setShareButton(container, fileInfo);

        setTranslateOrRenameButton(container, fileInfo);

        setDeleteButton(container, fileInfo);

        setCutButton(container, fileInfo);

        displayItemSafeInsets(container, view, position, fileInfo);
    }

    private void initSwipeLayout(View view, RecordItemViewHolder container, FileInfo fileInfo) {
        // The button panel is dragged from the right edge, or from the left edge in an RTL layout,
        // and swiping in that direction follows setSwipeEnabled.
        view.setTranslationY(0);
        SwipeLayout layout = container.mSwipeLayout;
        layout.setSwipeMode(SwipeLayout.SwipeMode.LINKAGE);
        layout.setShowMode(SwipeLayout.ShowMode.PullOut);

        layout.setClickToClose(true);
        if (RtlJudger.isLayoutRtl()) {
            layout.addDrag(SwipeLayout.DragEdge.Left, layout.findViewById(R.id.record_bottom_view));
            layout.setLeftSwipeEnabled(mIsSwipeEnabled);
        } else {
            layout.addDrag(SwipeLayout.DragEdge.Right, layout.findViewById(R.id.record_bottom_view));
            layout.setRightSwipeEnabled(mIsSwipeEnabled);
        }

        // A recycled row may still be open or mid-swipe from its previous item; it is closed after
        // 200 ms so the new item does not appear swiped.
        if (SwipeLayout.Status.Open.equals(layout.getOpenStatus())
            || SwipeLayout.Status.Middle.equals(layout.getOpenStatus())) {
            view.postDelayed(() -> {
                layout.close();
            }, 200);
        }

        initSwipeListener(fileInfo, layout);
    }

    private void initSwipeListener(FileInfo fileInfo, SwipeLayout layout) {
        // Only one listener is added per SwipeLayout; later binds only update the map, and the
        // listener reads the map when it fires.
        boolean isListenerAdded = mSwipeFileInfos.containsKey(layout);
        mSwipeFileInfos.put(layout, fileInfo);
        if (isListenerAdded) {
            return;
        }
        layout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                FileInfo boundFileInfo = mSwipeFileInfos.get(layout);
                if (boundFileInfo != null) {
                    // Remembers the opened row's path for getRecentlySwipeFileInfoPath and for
                    // replaying a button click after a restore.
                    mRestoreFilePath = boundFileInfo.getFilePath();
                }
                HwReporter.swipedOpen();
            }

            public void onClose(SwipeLayout layout) {
                onSwipeClose(layout);
            }

            public void onStartOpen(SwipeLayout layout) {
                // Stops the outer over-scroll layout from intercepting touches while the row opens
                // or closes; onSwipeClose releases it again.
                if (mHwOverScrollLayout != null) {
                    mHwOverScrollLayout.setDisallowInterceptTouchEvent(true);
                }
            }

            public void onStartClose(SwipeLayout layout) {
                if (mHwOverScrollLayout != null) {
                    mHwOverScrollLayout.setDisallowInterceptTouchEvent(true);
                }
            }
        });
    }

    /**
     * Runs the action a swipe button stored before closing the row, so the action starts only
     * after the close. Edit checks editability again before opening. The tag is cleared at the
     * end, so a later close caused by some other gesture does nothing.
     */
    private void onSwipeClose(SwipeLayout layout) {
        if (layout == null) {
            HwLog.warn(TAG, "onClose: layout is null");
            return;
        }

        if(mHwOverScrollLayout != null) {
            mHwOverScrollLayout.setDisallowInterceptTouchEvent(false);
        }

        Object eventId = layout.getTag(R.id.swipe_event_id);
        if (Objects.equals(eventId, SWIPE_BUTTON_ID_RENAME)) {
            mCallbacks.rename();
        } else if (Objects.equals(eventId, SWIPE_BUTTON_ID_EDIT)) {
            Optional.ofNullable(layout.getTag(R.id.swipe_event_file_info))
                    .filter(object -> object instanceof FileInfo)
                    .map(object -> (FileInfo) object)
                    .ifPresent(fi -> {
                        if (FileUtils.checkIsEditable(fi)) {
                            mCallbacks.gotoEdit(fi);
                        }
                    });
        } else if (Objects.equals(eventId, SWIPE_BUTTON_ID_TRANSLATE)) {
            Optional.ofNullable(layout.getTag(R.id.swipe_event_file_info))
                    .filter(object -> object instanceof FileInfo)
                    .map(object -> (FileInfo) object)
                    .ifPresent(fi -> mCallbacks.gotoRecordVisual(fi));
        } else {
            HwLog.debug(TAG, "onClose: do nothing");
        }

        layout.setTag(R.id.swipe_event_id, null);
    }

    private void setHighlightToChosenItem(FileInfo fileInfo, RecordItemViewHolder container) {
        // The activated state is the highlight, and it is set only in list-play mode outside
        // multi-select.
        if (container.mFileDetail == null) {
            HwLog.warn(TAG, "setHighlightToChosenItem fail");
            return;
        }
        if (isEqualsToHighlightFileInfo(fileInfo) && UiMode.isListPlay(mUiMode)
                && !isMultiSelectMode()) {
            container.mFileDetail.setActivated(true);
        } else {
            container.mFileDetail.setActivated(false);
        }
    }

    private void setFileBasicInfo(View view, RecordItemViewHolder container,
                                  FileInfo fileInfo) {
        // The view is looked up on first bind, and the text size unit is chosen at that moment:
        // DIP in list-play mode, which ignores the system font scale, and SP otherwise. A later
        // mode change keeps the unit the holder started with.
        if (container.mFileCreateTime == null) {
            container.mFileCreateTime = (TextView) view.findViewById(R.id.file_time);
            container.mFileCreateTime.setCompoundDrawablesRelative(null, null, null,
                    null);
            container.mFileCreateTime.setTextSize(
                    UiMode.isListPlay(mUiMode) ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP,
                    14.0f);
        }
        if (container.mFileDuration == null) {
            container.mFileDuration = (TextView) view.findViewById(R.id.file_duration);
            container.mFileDuration.setTextSize(
                    UiMode.isListPlay(mUiMode) ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP,
                    14.0f);
        }
        // The end padding is applied only in list-play mode outside multi-select and set to 0
        // otherwise; the other sides keep their current values.
        int startPadding = container.mFileDuration.getPaddingStart();
        int topPadding = container.mFileDuration.getPaddingTop();
        int endPadding = AppUtils.getResources().getDimensionPixelSize(R.dimen.duration_margin_end);
        int bottomPadding = container.mFileDuration.getPaddingBottom();
        if (UiMode.isListPlay(mUiMode) && !isMultiSelectMode()) {
            container.mFileDuration.setPaddingRelative(startPadding, topPadding,
                    endPadding, bottomPadding);
        } else {
            container.mFileDuration.setPaddingRelative(startPadding, topPadding,
                    0, bottomPadding);
        }
        // The FileInfo writes its own name, duration and time texts into the row.
        fileInfo.bindListItemContainer(mContext, mListMode, container.mFileName,
                container.mFileDuration, container.mFileCreateTime);
    }

    private void setPlayButton(int position, RecordItemViewHolder container, FileInfo fileInfo) {
        // Clicking a file that is not playing requests the expand animation, unless a
        // just-finished recording is pending, in which case that flag is cleared instead. An open
        // swipe row is closed before a different file starts.
        container.mPlay.setOnClickListener(v -> {
            if (!isFilePlaying(fileInfo)) {
                isShowAnimation = true;
            }
            if (!TextUtils.isEmpty(mCallbacks.getLastRecordFlag())) {
                isShowAnimation = false;
                mCallbacks.clearLastRecordFlag();
            }
            if (isSwipeOpen() && !isFilePlaying(fileInfo)) {
                closeAllItems();
            }
            mCallbacks.onPlayButtonClick(fileInfo);
        });
        boolean isPlayMode = UiMode.isListPlay(mUiMode);
        //Hide play icon when in multi-select-mode or when play mode is list play
        container.mPlay.setVisibility(!mIsInMultiSelectMode && !isPlayMode ? View.VISIBLE
                : View.GONE);
        // In list-play mode the inline player is never shown on any row.
        if (isPlayMode) {
            container.mLayoutPlay.setVisibility(View.GONE);
        } else {
            // While the controller works, only the playing row shows the player, and
            // showPlayLayout runs only when the play layout state flag is off.
            if (PlayController.getInstance().isWorking()) {
                // show playing record
                if (isFilePlaying(fileInfo)) {
                    setPlayAndProgressListener(container, fileInfo);
                    if (!getPlayLayoutState()) {
                        showPlayLayout(fileInfo, container, position);
                    }
                } else {
                    hidePlayLayout(container);
                }
            } else {
                // show a new recording after recording finished
                if (mCallbacks.getLastRecordFlag().equals(fileInfo.getFilePath())) {
                    container.mElapsedTime.setText(TimeUtils.secToTime(0));
                    container.mLeftTime.setText(TimeUtils.secToTime(fileInfo.getDuration()));

                    if (PreferenceUtil.getInstance().getBoolean("need_expand_animation", false)) {
                        container.mPlay.postDelayed(() -> {
                            showAnimation(position, container);
                        }, 100);
                        HwLog.debug(TAG, "New recording Animation started");
                    } else {
                        showPlayLayout(container);
                        HwLog.debug(TAG, "New recording Direct Show");
                    }

                    setPlayAndProgressListener(container, fileInfo);
                } else {
                    hidePlayLayout(container);
                }
            }
        }
    }

    private void showPlayLayout(FileInfo fileInfo, RecordItemViewHolder container,
                                int position) {
        // The icon and description follow the controller state, and only the playing state can run
        // the expand animation, which consumes isShowAnimation. The stopped state only changes the
        // icon, so the layout keeps its current visibility.
        int playingState = getPlayingState();

        if (playingState == PLAY_STATE_PLAYING) {
            container.mPlay.setImageResource(R.drawable.ic_list_pause);
            container.mPlay.setContentDescription(mContext.getResources().getString(R.string.pause_record_file));
            if (isShowAnimation) {
                isShowAnimation = false;
                showAnimation(position, container);
            } else {
                showPlayLayout(container);
            }
        } else if (playingState == PLAY_STATE_PAUSED) {
            container.mPlay.setImageResource(R.drawable.ic_list_play);
            container.mPlay.setContentDescription(mContext.getResources().getString(R.string.play_record_file));
            showPlayLayout(container);
        } else if (playingState == PLAY_STATE_STOPPED) {
            container.mPlay.setImageResource(R.drawable.ic_list_play);
            container.mPlay.setContentDescription(mContext.getResources().getString(R.string.play_record_file));
        } else {
            HwLog.debug(TAG, "showPlayLayout: do nothing");
        }
        long playPosition = PlayController.getInstance().getPlayingPosition();
        container.mElapsedTime.setText(TimeUtils.secToTime(playPosition));
        container.mLeftTime.setText(TimeUtils.secToTime(fileInfo.getDuration()));

        // Clears earlier refresh messages so that only one loop runs; in the playing state a new
        // loop starts at once with this holder.
        removeMessages();

        if (playingState == PLAY_STATE_PLAYING) {
            Message msg = mRefreshHandler.obtainMessage(REFRESH_MESSAGE, container);
            mRefreshHandler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * The shown player gets a zero bottom margin, and hidePlayLayout restores the dimen margin;
     * nothing changes unless the params are LinearLayout params.
     */
    private void showPlayLayout(RecordItemViewHolder container) {
        if (container.mLayoutPlay != null) {
            ViewGroup.LayoutParams layoutParams = container.mLayoutPlay.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).bottomMargin = 0;
                container.mLayoutPlay.setLayoutParams(layoutParams);
                container.mLayoutPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showAnimation(int position, RecordItemViewHolder container) {
        // Expands the player with a duration argument of 200; the listener below reacts when the
        // animation ends.
        ListPlayExpandAnimation expandAnimation = new ListPlayExpandAnimation(container.mLayoutPlay,
                200);
        expandAnimation.setAnimationListener(getAnimationListener(position, container));
        container.mLayoutPlay.startAnimation(expandAnimation);
    }

    private Animation.AnimationListener getAnimationListener(int position, RecordItemViewHolder container) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clearing the preference at the start means a rebind during or after the
                // animation shows the player directly.
                PreferenceUtil.getInstance().putBoolean("need_expand_animation", false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With aging adaptation, the last row scrolls to the end, other rows scroll into
                // view in list mode 0, and no focus event is sent. Otherwise the last two
                // positions scroll to the end and the play button receives an accessibility focus
                // event. Example: with getCount() at 7, positions 5 and 6 scroll to the end.
                if (AdaptAgingUtils.isNeedSuitableForAging()) {
                    if (position >= getCount() - 1) {
                        mCallbacks.scrollToEnd();
                    } else if (mListMode == 0) { // list layout
                        mListView.smoothScrollToPosition(position);
                    }
                    return;
                }
                if (position >= getCount() - 2) {
                    mCallbacks.scrollToEnd();
                }

                container.mPlay.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    private void setPlayAndProgressListener(RecordItemViewHolder container, FileInfo fileInfo) {
        if (container != null && fileInfo != null && container.mProgress != null) {
            // The duration is captured at bind time; the progress runs on the 0 to 1000 scale that
            // setSeekBar sets.
            final long duration = fileInfo.getDuration();
            container.mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress changes made by code, such as the refresh animation, are ignored.
                    if (!fromUser) {
                        return;
                    }
                    mProgressOnSeekBar = progress;
                    // Maps progress to a position: 250 of 1000 on a duration of 60000 gives 15000.
                    // The int progress is promoted to long before the multiplication.
                    long seekPosition = mProgressOnSeekBar * duration / 1000;
                    mFirstPlaySeekPosition = seekPosition;

                    if (container.mElapsedTime != null) {
                        container.mElapsedTime.setText(TimeUtils.secToTime(seekPosition));
                    }

                    // A user change without a drag, for example from keys or accessibility
                    // actions, is applied at once as if tracking had stopped.
                    if (!mIsDrag) {
                        onStopTrackingTouch(seekBar);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    HwLog.info(TAG, "onStartTrackingTouch");
                    mIsDrag = true;
                    // Stops the progress animation so it does not move the bar under the finger.
                    ProgressAnimator.from(seekBar).stop();
                    if (mHwOverScrollLayout != null) {
                        mHwOverScrollLayout.setDisallowInterceptTouchEvent(true);
                    }

                    HwLog.info(TAG, "onStartTrackingTouch: current progress :" + seekBar.getProgress());

                    // Stop the talkback progress bar refresh ticker.
                    final Object delegate = seekBar.getTag(R.id.accessibility_delegate);
                    if (delegate instanceof ProgressAccessibilityDelegate) {
                        ((ProgressAccessibilityDelegate) delegate).onStartTrackingTouch();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    HwLog.info(TAG, "onStopTrackingTouch");
                    mIsDrag = false;
                    if (mHwOverScrollLayout != null) {
                        // Reset NestedScroll
                        mHwOverScrollLayout.setDisallowInterceptTouchEvent(false);
                    }
                    // The qualified call reaches the adapter's five-argument method instead of
                    // recursing into this listener's own method.
                    RecordListThreadAdapter.this.onStopTrackingTouch(seekBar, duration, container, fileInfo);
                }
            });
        }
    }

    /**
     * Applies the bar's final progress. If the controller is working, the player seeks and, while
     * playing, the animator restarts for the remaining duration; otherwise the position and path
     * are stored for onPrepared. Example: progress 500 on a duration of 120000 seeks to 60000 and
     * animates over the remaining 60000.
     */
    private void onStopTrackingTouch(SeekBar seekBar, long duration, RecordItemViewHolder container,
                                     FileInfo fileInfo) {
        HwLog.info(TAG, "onStopTrackingTouch");
        if (container == null || fileInfo == null) {
            HwLog.warn(TAG, "onStopTrackingTouch: invalid parameter");
            return;
        }
        HwLog.info(TAG, "onStopTrackingTouch: duration = " + duration
            + ", fileInfo duration = " + fileInfo.getDuration());
        mProgressOnSeekBar = seekBar.getProgress();
        HwLog.info(TAG, "onStopTrackingTouch: current progress :" + mProgressOnSeekBar);

        long seekPosition = mProgressOnSeekBar * duration / 1000;

        if (container.mElapsedTime != null) {
            container.mElapsedTime.setText(TimeUtils.secToTime(seekPosition));
        }

        if (container.mLeftTime != null) {
            container.mLeftTime.setText(TimeUtils.secToTime(duration));
        }

        if (PlayController.getInstance().isWorking()) {
            // Reports whether the playing file's record type is 0.
            HwReporter.seekPlaybackPositionFromSeekBar(
                    RecorderUtils.getRecordType(PlayController.getInstance().getPlayingFilePath())
                            == 0);
            PlayController.getInstance().seek(seekPosition);
            if (PlayController.getInstance().isPlaying()) {
                HwLog.info(TAG, "onStopTrackingTouch: start animator");
                ProgressAnimator.from(seekBar)
                    .start(duration - seekPosition);
            }
        } else {
            mFirstPlaySeekPosition = seekPosition;
            mSeekFile = fileInfo.getFilePath();
        }

        // Update the progress bar accessibility state when tracking stopped.
        final Object delegate = seekBar.getTag(R.id.accessibility_delegate);
        if (delegate instanceof ProgressAccessibilityDelegate) {
            ((ProgressAccessibilityDelegate) delegate).onStopTrackingTouch();
        }
    }

    private void hidePlayLayout(RecordItemViewHolder container) {
        if (container == null) {
            return;
        }
        if (container.mPlay != null) {
            container.mPlay.setImageResource(R.drawable.ic_list_play);
            container.mPlay.setContentDescription(mContext.getResources().getString(R.string.play_record_file));
        }

        // Restores the bottom margin from the dimen and hides the player, but only when the params
        // are LinearLayout params.
        if (container.mLayoutPlay != null) {
            ViewGroup.LayoutParams layoutParams = container.mLayoutPlay.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                int dimension = AppUtils.getResources()
                    .getDimensionPixelSize(R.dimen.play_layout_bottom_margin);

                ((LinearLayout.LayoutParams) layoutParams).bottomMargin = dimension;
                container.mLayoutPlay.setLayoutParams(layoutParams);
                container.mLayoutPlay.setVisibility(View.GONE);
            }
        }
    }

    //Set checkbox of recording list.
    private void setCheckBox(RecordItemViewHolder container, FileInfo fileInfo) {
        //Show CheckBox when in multi-select-mode and hide when not in multi-select-mode.
        container.mCheckBox.setVisibility(mIsInMultiSelectMode ? View.VISIBLE : View.GONE);

        //Only setting checked when in multi-select-mode.
        if (mIsInMultiSelectMode) {
            // Checked state is restored from the selection only in multi-select mode; otherwise
            // the hidden box keeps its old state.
            boolean isChecked = mSelectedSet.contains(getFileInfoFilePath(fileInfo));
            container.mCheckBox.setChecked(isChecked);
        }
    }

    public void toggle(CheckBox checkBox, FileInfo fileInfo) {
        if (checkBox == null) {
            return;
        }
        // Toggles by path and sets the box directly without a rebind; the callback is then told
        // that the selection changed.
        if (mSelectedSet.contains(fileInfo.getFilePath())) {
            mSelectedSet.remove(fileInfo.getFilePath());
            checkBox.setChecked(false);
        } else {
            mSelectedSet.add(fileInfo.getFilePath());
            checkBox.setChecked(true);
            mCurFileInfo = fileInfo;
        }
        HwReporter.recordClickedInSelectionMode();
        reportStatus();
    }

    public FileInfo getCurFileInfo() {
        return mCurFileInfo;
    }

    public String getRecentlySwipeFileInfoPath() {
        return mRestoreFilePath;
    }

    private void setRecordMode(RecordItemViewHolder container, FileInfo fileInfo) {
        // When speech mode is unsupported, both the status icon and the spinner are hidden.
        if (!PreferenceUtil.getInstance().isSupportSpeechMode()) {
            container.mImgTranslateStatus.setVisibility(View.GONE);
            container.mProgressBar.setVisibility(View.GONE);
            return;
        }

        if (container.mImgTranslateStatus == null || container.mProgressBar == null) {
            return;
        }

        // A recognition running in either helper shows the spinner, or the failure icon when the
        // network is disconnected. With no recognition running, the stored flag decides: -2 shows
        // the failure icon, 1 or more shows the finished icon, and anything else hides the icon.
        boolean isCloudRecognize = RecognizeHelperAsr.getInstance()
                .isRecognize(fileInfo.getFilePath());
        if (isCloudRecognize || RecognizeHelper.getInstance().isRecognize(fileInfo.getFilePath())) {
            if (!NetworkState.isConnected()) {
                container.mImgTranslateStatus.setVisibility(View.VISIBLE);
                container.mImgTranslateStatus.setImageResource(InkDeviceUtils.isInkScreenDevice()
                        ? R.drawable.ic_fail_ink
                        : R.drawable.ic_fail);
                container.mProgressBar.setVisibility(View.GONE);
                return;
            }
            container.mProgressBar.setVisibility(View.VISIBLE);
            container.mImgTranslateStatus.setVisibility(View.GONE);
        } else {
            container.mProgressBar.setVisibility(View.GONE);
            long speechFlag = fileInfo.getSpeechFlag();
            if (speechFlag == -2L) {
                container.mImgTranslateStatus.setVisibility(View.VISIBLE);
                container.mImgTranslateStatus.setImageResource(InkDeviceUtils.isInkScreenDevice()
                        ? R.drawable.ic_fail_ink
                        : R.drawable.ic_fail);
                container.mProgressBar.setVisibility(View.GONE);
            } else if (speechFlag >= 1L) {
                container.mImgTranslateStatus.setVisibility(View.VISIBLE);
                if (InkDeviceUtils.isInkScreenDevice()) {
                    container.mImgTranslateStatus
                            .setImageResource(R.drawable.ic_combined_shape_ink);
                } else {
                    container.mImgTranslateStatus.setImageResource(R.drawable.ic_combined_shape);
                }
            } else {
                container.mImgTranslateStatus.setVisibility(View.GONE);
            }
        }
    }

    private void setShareButton(RecordItemViewHolder container, FileInfo fileInfo) {
        ImageView button = container.mShareButton;
        // Makes this file the only selection before calling share, so the callback acts on just
        // this file; the row closes after 200 ms.
        button.setOnClickListener((v) -> {
            addSingleSelect(fileInfo);
            button.postDelayed(() -> container.mSwipeLayout.close(), 200);
            mCallbacks.share();
            HwReporter.shareFromDrawerButton();
        });
    }

    private void setTranslateOrRenameButton(
            RecordItemViewHolder container, FileInfo fileInfo) {
        ImageView button = container.mTranslateButton;
        // In the China area this button translates, and it is dimmed and disabled for unsupported
        // records; elsewhere it renames.
        if (PreferenceUtil.isChinaArea() && !RecordFragmentUtils.isSupportedRecord(fileInfo)) {
            button.setAlpha(0.2f);
            button.setEnabled(false);
            return;
        }
        button.setAlpha(1.0f);
        button.setEnabled(true);
        button.setOnClickListener((v) -> {
            if (PreferenceUtil.isChinaArea()) {
                long speechFlag = fileInfo.getSpeechFlag();
                // A flag of 2 or more only shows a toast, and the row stays open.
                if (speechFlag >= 2L) {
                    ToastUtils.showRecorderToast(mContext, R.string.recording_to_text_done,
                            Toast.LENGTH_LONG);
                } else {
                    // When direct translation is unavailable, onSwipeClose opens the visual record
                    // screen once the row has closed; otherwise the row closes and the translation
                    // starts through the view model at once.
                    if (!RecordFragmentUtils.isTranslatedAvailable(fileInfo.getFilePath())) {
                        container.mSwipeLayout.setTag(R.id.swipe_event_id, SWIPE_BUTTON_ID_TRANSLATE);
                        container.mSwipeLayout.setTag(R.id.swipe_event_file_info, fileInfo);
                        container.mSwipeLayout.close();
                        return;
                    }
                    container.mSwipeLayout.close();
                    mCurFileInfo = fileInfo;
                    HwReporter.translateFileFromDrawerButton();
                    mViewModel.translateFileIfNotChild(mContext, fileInfo, true);
                    HiAnalyticsReporter.reportClickTranslate(1);
                }
            } else {
                // Rename selects only this file and leaves the rename callback to onSwipeClose.
                addSingleSelect(fileInfo);
                container.mSwipeLayout.setTag(R.id.swipe_event_id, SWIPE_BUTTON_ID_RENAME);
                container.mSwipeLayout.close();
                HwReporter.renameFromDrawerButton();
            }
        });
        // Replays the click once on the restored row if the translate dialog was showing; the flag
        // is cleared first, so the next bind does not click again.
        if (mRestoreFilePath != null && mRestoreFilePath.equals(fileInfo.getFilePath())
                && mIsTranslateFileDialogShowing) {
            mIsTranslateFileDialogShowing = false;
            button.performClick();
        }
    }

    private void setCutButton(RecordItemViewHolder container, FileInfo fileInfo) {
        container.mCutEditButton.setOnClickListener((v) -> {
            // The edit tag is set even for files too short to edit; onSwipeClose checks again with
            // checkIsEditable, so for those files only the toast appears.
            container.mSwipeLayout.setTag(R.id.swipe_event_id, SWIPE_BUTTON_ID_EDIT);
            container.mSwipeLayout.setTag(R.id.swipe_event_file_info, fileInfo);
            container.mSwipeLayout.close();
            if (!FileUtils.checkIsEditable(fileInfo)) {
                ToastUtils.makeText(mContext, R.string.file_too_short,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setDeleteButton(RecordItemViewHolder container, FileInfo fileInfo) {
        ImageView button = container.mDeleteButton;
        button.setOnClickListener((v) -> {
            addSingleSelect(fileInfo);
            button.postDelayed(() -> container.mSwipeLayout.close(), 200);
            mCallbacks.delete();
            HwReporter.deleteFromDrawerButton();
        });
        // Same one-time replay as the translate button, driven by mIsClickedBySwipe.
        if (mRestoreFilePath != null && mRestoreFilePath.equals(fileInfo.getFilePath())
                && mIsClickedBySwipe) {
            mIsClickedBySwipe = false;
            button.performClick();
        }
    }

    private void setSeekBar(RecordItemViewHolder container, FileInfo fileInfo) {
        SeekBar seekBar = container.mProgress;
        // The 0 to 1000 scale is used by every progress calculation in this adapter.
        seekBar.setMax(1000);

        // A recycled bar tagged with another file is reset to 0 and retagged; refreshProgressBar
        // matches this tag against the playing path.
        if (!Objects.equals(seekBar.getTag(R.id.file_path), fileInfo.getFilePath())) {
            seekBar.setProgress(0);
            seekBar.setTag(R.id.file_path, fileInfo.getFilePath());
        }

        // Syncs from the player only for the playing file and only when the bar sits at 0, so a
        // bar that already moves is left alone. Example: position 30000 of 120000 gives 250, and
        // the animator then runs for the remaining 90000.
        if (isFilePlaying(fileInfo) && seekBar.getProgress() == 0) {
            ProgressAnimator.from(seekBar).stop();

            long duration = PlayController.getInstance().getPlayingDuration();
            if (duration <= 0) {
                return;
            }

            long seekPosition = PlayController.getInstance().getPlayingPosition();
            int progress = (int) (1000 * seekPosition / duration);
            seekBar.setProgress(progress);
            if (PlayController.getInstance().isPlaying()) {
                HwLog.info(TAG, "setSeekBar: duration = " + duration
                    + ", seekPosition = " + seekPosition);
                ProgressAnimator.from(seekBar)
                    .start(duration - seekPosition);
            }
        }
    }

    /**
     * Stop the playing seek bar animation and refresh it on the next update.
     */
    public void stopSeekBar() {
        if (mPlayingSeekbar != null) {
            ProgressAnimator.from(mPlayingSeekbar).stop();
        }
        // The flag makes the next refreshPlayLayout tick call startSeekBar.
        mIsShouldRefreshSeekBar = true;
    }

    /**
     * Works on mPlayingSeekbar, which refreshPlayLayout sets just before calling this; the
     * animation starts only while the controller is playing.
     */
    private void startSeekBar(long duration, long seekPosition, int progress) {
        HwLog.info(TAG, "start SeekBar animation");
        mPlayingSeekbar.setProgress(progress);
        if (PlayController.getInstance().isPlaying()) {
            HwLog.info(TAG, "startSeekBar: duration = " + duration
                + ", seekPosition = " + seekPosition);
            ProgressAnimator.from(mPlayingSeekbar)
                .start(duration - seekPosition);
        }
    }

    private void refreshProgressBar(View view, String filePath, int playingState) {
        RecordItemViewHolder container = getItemViewHolder(view).orElse(null);
        // Views without a holder are skipped, and nothing updates while refresh is disabled.
        if (container == null || !mIsRefreshEnable) {
            return;
        }

        SeekBar seekBar = container.mProgress;
        if (seekBar == null) {
            HwLog.info(TAG, "refreshProgressBar: seekBar == null");
            return;
        }

        // Bars tagged with another path are stopped and reset to 0, which clears rows that played
        // before.
        if (!Objects.equals(seekBar.getTag(R.id.file_path), filePath)) {
            ProgressAnimator.from(seekBar).stop();
            seekBar.setProgress(0);
            return;
        }

        long duration = PlayController.getInstance().getPlayingDuration();
        if (duration <= 0) {
            return;
        }

        long seekPosition = PlayController.getInstance().getPlayingPosition();

        // Playing jumps to the current position and animates to the end over the remaining
        // duration. Paused stops the animator and leaves the bar where it is. Any other state
        // changes nothing.
        if (seekPosition >= 0 && playingState == PLAY_STATE_PLAYING) {
            int progress = (int) (1000 * seekPosition / duration);
            seekBar.setProgress(progress);
            ProgressAnimator.from(seekBar)
                .start(duration - seekPosition);
        }

        if (playingState == PLAY_STATE_PAUSED) {
            ProgressAnimator.from(seekBar).stop();
        }
    }

    /**
     * With an animation scale of 0, the bar is set directly on each tick. When animations come
     * back, the first tick resyncs every visible row once through setPlayStateChanged.
     */
    private void refreshProgressBarByMessage(SeekBar seekBar, long seekPosition, long duration) {
        if (mContext != null && mIsRefreshEnable) {
            HwLog.debug(TAG, "refreshProgressBarByMessage" + " " + seekPosition + " " + duration);
            // If animScale is 0, refresh the progress bar directly.
            if (MathCompute.floatEquals(AnimationUtils.getAnimationScale(mContext), 0.0f)) {
                int progress = (int) (seekPosition * 1000 / duration);
                seekBar.setProgress(progress);
                mIsAnimScaleEqualsZero = true;
            } else {
                if (mIsAnimScaleEqualsZero) {
                    setPlayStateChanged(getPlayingState());
                }
                mIsAnimScaleEqualsZero = false;
            }
        }
    }

    /**
     * Holders are stored under R.id.load_object by the generate methods; a view without a holder,
     * or with another holder type, gives an empty result.
     */
    private Optional<RecordItemViewHolder> getItemViewHolder(View view) {
        if (view == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(view.getTag(R.id.load_object))
                .filter(object -> object instanceof RecordItemViewHolder)
                .map(object -> (RecordItemViewHolder) object);
    }

    /**
     * One tick of the refresh loop for the playing row: it updates the progress and the time
     * labels, then re-posts itself.
     */
    private void refreshPlayLayout(View view) {
        RecordItemViewHolder container = getItemViewHolder(view).orElse(null);
        if (container == null) {
            return;
        }
        SeekBar seekBar = container.mProgress;
        if (seekBar == null) {
            HwLog.info(TAG, "refreshProgressBar: seekBar == null");
            return;
        }

        long duration = PlayController.getInstance().getPlayingDuration();
        if (duration <= 0) {
            return;
        }
        long seekPosition = PlayController.getInstance().getPlayingPosition();
        int progress = (int) (1000 * seekPosition / duration);
        refreshProgressBarByMessage(seekBar, seekPosition, duration);

        mPlayingSeekbar = seekBar;
        // Restarts the animation after stopSeekBar only if the computed progress is not behind the
        // bar, so the bar is never moved backwards here.
        if (mIsShouldRefreshSeekBar && progress >= seekBar.getProgress()) {
            startSeekBar(duration, seekPosition, progress);
            mIsShouldRefreshSeekBar = false;
        }

        if (container.mElapsedTime != null && mIsRefreshEnable) {
            container.mElapsedTime.setText(TimeUtils.secToTime(seekPosition));
        }

        if (container.mLeftTime != null && mIsRefreshEnable) {
            container.mLeftTime.setText(TimeUtils.secToTime(duration));
        }

        // Longer recordings are refreshed less often.
        long interval;
        // Example: a duration of 300000 falls in the middle band and is refreshed every 500 ms.
        if (duration <= 60000) {
            interval = 300;
        } else if (duration <= 600000) {
            interval = 500;
        } else {
            interval = 800;
        }

        // Paused ends the loop; any other state re-posts this holder after the interval, replacing
        // pending messages.
        if (getPlayingState() == PLAY_STATE_PAUSED) {
            removeMessages();
            return;
        }

        removeMessages();
        Message msg = mRefreshHandler.obtainMessage(REFRESH_MESSAGE, container);
        mRefreshHandler.sendMessageDelayed(msg, interval);
    }


    private int getPlayingState() {
        return PlayController.getInstance().getPlayingState();
    }

    public void setRefreshEnable(boolean enabled) {
        mIsRefreshEnable = enabled;
    }

    private String getFileInfoFilePath(FileInfo fileInfo) {
        // A null FileInfo maps to an empty path, so selection and playing checks compare plain
        // strings.
        return fileInfo == null ? "" : fileInfo.getFilePath();
    }

    /**
     * Remove pending play layout refresh messages.
     */
    public void removeMessages() {
        if (mRefreshHandler != null) {
            mRefreshHandler.removeCallbacksAndMessages(null);
            HwLog.debug(TAG, "removeMessages");
        }
    }

    public int listMode() {
        return mListMode;
    }

    public void changeListMode(int listMode) {
        mListMode = listMode;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        mIsSwipeEnabled = swipeEnabled;
    }

    public boolean isSwipeOpen() {
        // getOpenItems comes from BaseSwipeAdapter; an empty list or a first entry of -1 counts as
        // nothing open.
        List<Integer> openItems = getOpenItems();
        return openItems != null
                && !openItems.isEmpty() && openItems.get(0) != -1;
    }

    private boolean isFilePlaying(FileInfo fileInfo) {
        String playingFile = PlayController.getInstance().getPlayingFilePath();
        // A null playing path means no row is playing.
        return playingFile != null && playingFile.equals(getFileInfoFilePath(fileInfo));
    }

    public void setDisplaySafeInsets(int paddingLeft, int paddingRight) {
        // Rebinds only when an inset changes; the generate methods add these paddings when they
        // create views.
        if (mPaddingLeft == paddingLeft && mPaddingRight == paddingRight) {
            return;
        }
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
        notifyDataSetChanged();
    }

    /**
     * Turns off the card click animation and routes long clicks to the item listener. It also
     * replays one saved long-click: while the counter is 0, the first bound row whose path is in
     * mRestoreSelectedSet is long-clicked, and the counter then blocks further replays.
     */
    private void displayItemSafeInsets(RecordItemViewHolder holder, View itemView, int position,
                                       FileInfo fileInfo) {
        final HwAdvancedCardView cardView =
                holder.mSwipeLayout.findViewById(R.id.cardView);
        cardView.setClickAnimationEnable(false);
        if (holder.mFileDetail != null) {
            holder.mFileDetail.setLongClickable(true);
            holder.mFileDetail.setOnLongClickListener(v -> mItemClickListener.onLongClick(itemView, position));
            for (String record : mRestoreSelectedSet) {
                if (record != null && record.equals(fileInfo.getFilePath())
                        && mPerformLongClickedTime == 0) {
                    holder.mFileDetail.performLongClick();
                    mPerformLongClickedTime++;
                    break;
                }
            }
        }
    }

    public void setOnClickListener(RecordListItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Create view by position, set view object in holder pattern.
     * @param position the view position in ListView.
     * @param parent the parent ListView.
     * @return new view created.
     */
    public View generateView(int position, ViewGroup parent) {
        if (parent == null) {
            return null;
        }
        // Type 0 is the cloud card slot, 1 the call entrance and 2 a recording; an unknown type
        // yields null.
        int itemViewType = getItemViewType(position);
        View view;
        switch (itemViewType) {
            case 0:
                view = generateCloudBackupCardView(parent);
                break;

            case 1:
                view = generateCallEntranceView(parent);
                break;

            case 2:
                view = generateRecordView(parent);
                break;

            default:
                HwLog.warn(TAG, "generateView: unknown position type = " + itemViewType);
                view = null;
                break;
        }
        return view;
    }

    private View generateCloudBackupCardView(ViewGroup parent) {
        View cardView = inflater.inflate(R.layout.view_cloud_backup_card, parent, false);
        final CloudBackupCardViewHolder cloudBackupCardViewHolder = new CloudBackupCardViewHolder();
        cloudBackupCardViewHolder.mFrameLayout = cardView.findViewById(R.id.item_root_layout);
        // The card padding adds the safe insets that setDisplaySafeInsets stored by the time of
        // creation.
        final int paddingLeft = (int) AppUtils.getDimension(R.dimen.emui_dimens_card_start) + mPaddingLeft;
        final int paddingRight = (int) AppUtils.getDimension(R.dimen.emui_dimens_card_end) + mPaddingRight;
        ViewKt.setPaddingHorizontal(cloudBackupCardViewHolder.mFrameLayout,
            paddingLeft, paddingRight);
        cloudBackupCardViewHolder.mCloudBackupCardLayout = cardView.findViewById(R.id.record_list_cloud_backup_card);
        cloudBackupCardViewHolder.mSwipeLayout = cardView.findViewById(R.id.record_swipe_layout);
        cloudBackupCardViewHolder.mSwitchLayout = cardView.findViewById(R.id.switch_layout);
        cloudBackupCardViewHolder.mDonotText = cardView.findViewById(R.id.done_text);
        cloudBackupCardViewHolder.mOpenText = cardView.findViewById(R.id.open_text);
        // All four swipe edges are disabled, so the card cannot be swiped.
        cloudBackupCardViewHolder.mSwipeLayout.setLeftSwipeEnabled(false);
        cloudBackupCardViewHolder.mSwipeLayout.setTopSwipeEnabled(false);
        cloudBackupCardViewHolder.mSwipeLayout.setRightSwipeEnabled(false);
        cloudBackupCardViewHolder.mSwipeLayout.setBottomSwipeEnabled(false);
        cloudBackupCardViewHolder.mSwitchLayout.setClickAnimationEnable(false);
        cardView.setTag(R.id.load_object, cloudBackupCardViewHolder);
        return cardView;
    }

    private View generateCallEntranceView(ViewGroup parent) {
        View callEntranceView;
        if (AdaptAgingUtils.isNeedSuitableForAging(mContext)) {
            callEntranceView = inflater.inflate(R.layout.view_to_call_large_font, parent, false);
        } else {
            callEntranceView = inflater.inflate(R.layout.view_to_call, parent, false);
        }
        final CallEntranceViewHolder callEntranceViewHolder = new CallEntranceViewHolder();
        callEntranceViewHolder.mSwipeLayout = callEntranceView.findViewById(R.id.record_swipe_layout);
        callEntranceViewHolder.mSwipeLayout.setLeftSwipeEnabled(false);
        callEntranceViewHolder.mSwipeLayout.setTopSwipeEnabled(false);
        callEntranceViewHolder.mSwipeLayout.setRightSwipeEnabled(false);
        callEntranceViewHolder.mSwipeLayout.setBottomSwipeEnabled(false);
        callEntranceViewHolder.mCallItemRootLayout = callEntranceView.findViewById(R.id.call_item_root_layout);
        final int paddingLeft = (int) AppUtils.getDimension(R.dimen.emui_dimens_card_start) + mPaddingLeft;
        final int paddingRight = (int) AppUtils.getDimension(R.dimen.emui_dimens_card_end) + mPaddingRight;
        ViewKt.setPaddingHorizontal(callEntranceViewHolder.mCallItemRootLayout,
            paddingLeft, paddingRight);
        callEntranceViewHolder.mCallNumber = callEntranceView.findViewById(R.id.number_call_list);
        callEntranceViewHolder.mFileDetail = callEntranceView.findViewById(R.id.layout_file_detail);
        // The content description is built from mCallRecordNumber at creation time;
        // fillCallEntranceView refreshes only the number text.
        callEntranceViewHolder.mFileDetail.setContentDescription(AppUtils.getResources().getQuantityString(
            R.plurals.accessibility_call_entrance, mCallRecordNumber, mCallRecordNumber));
        callEntranceViewHolder.mCardView = callEntranceView.findViewById(R.id.call_card_view);
        if (InkDeviceUtils.isInkScreenDevice()) {
            callEntranceViewHolder.mCardView.setBackgroundResource(
                    R.drawable.hwlistdrawable_card_ink_bg);
            callEntranceViewHolder.mFileDetail.setBackgroundResource(
                    R.drawable.hwlistdrawable_no_duration_card_ink_bg);
        }
        final List<View> itemLayouts = new ArrayList<>(16);
        itemLayouts.add(callEntranceViewHolder.mFileDetail);
        // Aging adaptation gets dynamic card padding; otherwise the vertical padding is set to 0.
        if (AdaptAgingUtils.isNeedSuitableForAging(mContext)) {
            AdaptAgingUtils.setCardDynamicPaddingForAging(mContext, itemLayouts);
        } else {
            AdaptAgingUtils.setViewsPaddingVertical(itemLayouts,
                    0);
        }

        callEntranceView.setTag(R.id.load_object, callEntranceViewHolder);
        return callEntranceView;
    }

    private View generateRecordView(ViewGroup parent) {
        View recordItemView = newView(parent);
        setTextViewColorForInk(recordItemView);
        final RecordItemViewHolder recordItemViewHolder = new RecordItemViewHolder();
        recordItemViewHolder.mView = new WeakReference<>(recordItemView);
        handleRootLayout(recordItemView, recordItemViewHolder);
        recordItemViewHolder.mSwipeLayout = recordItemView.findViewById(R.id.record_swipe_layout);
        // The helper's drag edge matches the edge initSwipeLayout uses for the button panel.
        new SwipeViewAnimationHelper(mContext, recordItemViewHolder.mSwipeLayout)
                .setDragEdge(RtlJudger.isLayoutRtl()
                        ? SwipeLayout.DragEdge.Left
                        : SwipeLayout.DragEdge.Right);
        recordItemViewHolder.mShareButton = recordItemView.findViewById(R.id.record_img_share);
        recordItemViewHolder.mCutEditButton = recordItemView.findViewById(R.id.record_img_cut);
        recordItemViewHolder.mTranslateButton = recordItemView.findViewById(R.id.record_img_translate);
        recordItemViewHolder.mDeleteButton = recordItemView.findViewById(R.id.record_img_delete);
        recordItemViewHolder.mFileDetail = recordItemView.findViewById(R.id.layout_file_detail);
        final List<View> itemLayouts = new ArrayList<>(16);
        itemLayouts.add(recordItemViewHolder.mFileDetail);
        if (AdaptAgingUtils.isNeedSuitableForAging(mContext)) {
            AdaptAgingUtils.setCardDynamicPaddingForAging(mContext, itemLayouts);
        } else {
            AdaptAgingUtils.setViewsPaddingVertical(itemLayouts,
                    0);
        }
        recordItemViewHolder.mFileName = recordItemView.findViewById(R.id.file_name);
        recordItemViewHolder.mCheckBox = recordItemView.findViewById(R.id.select_file_CheckBox);
        recordItemViewHolder.mPlay = recordItemView.findViewById(R.id.play);
        recordItemViewHolder.mImgTranslateStatus = recordItemView.findViewById(R.id.translate);
        recordItemViewHolder.mProgressBar = recordItemView.findViewById(R.id.speech_progressbar);
        recordItemViewHolder.mLayoutPlay = recordItemView.findViewById(R.id.layout_play);
        recordItemViewHolder.mSeekBarStartText = recordItemView.findViewById(R.id.seek_bar_start_text);
        recordItemViewHolder.mSeekBarEndText = recordItemView.findViewById(R.id.seek_bar_end_text);
        // The time labels swap when the progress bar direction differs from the layout direction.
        if (RecorderUtils.isProgressBarLayoutRtl() ^ RecorderUtils.isLayoutRtl()) {
            recordItemViewHolder.mElapsedTime = recordItemViewHolder.mSeekBarEndText;
            recordItemViewHolder.mLeftTime = recordItemViewHolder.mSeekBarStartText;
        } else {
            recordItemViewHolder.mElapsedTime = recordItemViewHolder.mSeekBarStartText;
            recordItemViewHolder.mLeftTime = recordItemViewHolder.mSeekBarEndText;
        }
        recordItemViewHolder.mProgress = recordItemView.findViewById(R.id.progress);
        final ProgressAccessibilityDelegate seekBarAccessibilityDelegate
                = new ProgressAccessibilityDelegate();
        // The delegate is also stored as a tag, so the seek tracking callbacks can reach it.
        recordItemViewHolder.mProgress.setAccessibilityDelegate(seekBarAccessibilityDelegate);
        recordItemViewHolder.mProgress.setTag(R.id.accessibility_delegate, seekBarAccessibilityDelegate);
        recordItemViewHolder.mCardView = recordItemView.findViewById(R.id.cardView);
        setBackgroundForInk(recordItemViewHolder);
        // fillValues and the refresh code find the holder through this tag.
        recordItemView.setTag(R.id.load_object, recordItemViewHolder);
        return recordItemView;
    }

    private void handleRootLayout(View view, RecordItemViewHolder container) {
        if (view == null || container == null) {
            return;
        }
        container.mItemRootLayout = view.findViewById(R.id.item_root_layout);
        final int paddingLeft = (int) AppUtils.getDimension(R.dimen.emui_dimens_card_start) + mPaddingLeft;
        final int paddingRight = (int) AppUtils.getDimension(R.dimen.emui_dimens_card_end) + mPaddingRight;
        ViewKt.setPaddingHorizontal(container.mItemRootLayout, paddingLeft, paddingRight);
        // Reports the row to accessibility services as long-clickable, with a long-click action.
        container.mItemRootLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                                                          AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info == null) {
                    return;
                }

                info.setLongClickable(true);
                info.addAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
            }
        });
    }

    private void setTextViewColorForInk(View view) {
        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.makeTextInSubLayoutBlack(view);
        }
    }

    private void setBackgroundForInk(RecordItemViewHolder container) {
        if (InkDeviceUtils.isInkScreenDevice()) {
            container.mCardView.setBackgroundResource(R.drawable.hwlistdrawable_card_ink_bg);
            container.mFileDetail
                    .setBackgroundResource(R.drawable.hwlistdrawable_no_duration_card_ink_bg);
            InkDeviceUtils.setImageViewResource(container.mShareButton,
                    R.drawable.ic_swipe_share_ink);
            InkDeviceUtils.setImageViewResource(container.mCutEditButton,
                    R.drawable.ic_swipe_voicecut_ink);
            InkDeviceUtils.setImageViewResource(container.mTranslateButton,
                    PreferenceUtil.isChinaArea()
                            ? R.drawable.ic_swipe_translate_ink
                            : R.drawable.ic_swipe_rename_ink);
            InkDeviceUtils.setImageViewResource(container.mDeleteButton,
                    R.drawable.ic_swipe_delete_ink);
        }
    }

    /**
     * Fill values of the given view object, support holder pattern.
     * @param position the view position in ListView.
     * @param view the view of position.
     */
    public void fillValues(int position, View view) {
        if (view == null) {
            return;
        }
        // Without storage permission no row is filled, and recycled views keep their old content.
        if (!PermissionUtils.hasStoragePermission(mContext)) {
            return;
        }
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                fillCloudBackupCardView(view);
                break;

            case 1:
                fillCallEntranceView(view, position);
                break;

            case 2:
                fillRecordView(position, view);
                break;

            default:
                HwLog.warn(TAG, "fillValues: unknown position type = " + itemViewType);
                break;
        }
    }

    private void fillCloudBackupCardView(View view) {
        Object holder = view.getTag(R.id.load_object);
        if (holder instanceof CloudBackupCardViewHolder) {
            CloudBackupCardViewHolder currentFillCloudBackupCardHolder =
                    (CloudBackupCardViewHolder) holder;
            // Hidden first so a recycled card starts hidden, then shown again only while
            // mIsShowCloudBackupCard is true.
            currentFillCloudBackupCardHolder.mCloudBackupCardLayout.setVisibility(View.GONE);
            if (mIsShowCloudBackupCard) {
                showCloudCard(currentFillCloudBackupCardHolder);
            }
        } else {
            HwLog.warn(TAG, "fillSyncCardView: exception position but not item");
        }
    }

    private void showCloudCard(CloudBackupCardViewHolder holder) {
        holder.mCloudBackupCardLayout.setVisibility(View.VISIBLE);
        // Both buttons hide the card and persist false under cloud_backup_card_shown; the open
        // button first hands off to CloudBackupHelper.
        holder.mDonotText.setOnClickListener(
            v -> {
                mIsShowCloudBackupCard = false;
                holder.mCloudBackupCardLayout.setVisibility(View.GONE);
                PreferenceUtil.getInstance().putBoolean("cloud_backup_card_shown", false);
            });
        holder.mOpenText.setOnClickListener(
            v -> {
                CloudBackupHelper.gotoHiCloud(mContext);
                mIsShowCloudBackupCard = false;
                holder.mCloudBackupCardLayout.setVisibility(View.GONE);
                PreferenceUtil.getInstance().putBoolean("cloud_backup_card_shown", false);
            });
    }

    private void fillCallEntranceView(View view, int position) {
        // Clears any vertical translation left on the recycled view.
        view.setTranslationY(0);
        Object holder = view.getTag(R.id.load_object);
        if (holder instanceof CallEntranceViewHolder) {
            CallEntranceViewHolder currentFillCallEntranceHolder =
                    (CallEntranceViewHolder) holder;
            Optional.ofNullable(currentFillCallEntranceHolder.mCallNumber)
                    .ifPresent(callNum -> callNum.setText(
                            RecorderUtils.getNumberFormat(mCallRecordNumber)));
            Optional.ofNullable(currentFillCallEntranceHolder.mSwipeLayout)
                    .ifPresent(swipeLayout -> {
                        // In multi-select mode the entrance cannot be swiped and is dimmed to 0.38
                        // alpha.
                        swipeLayout.setSwipeEnabled(!mIsInMultiSelectMode);
                        swipeLayout.setAlpha(mIsInMultiSelectMode ? 0.38f : 1.0f);
                    });
            currentFillCallEntranceHolder.mFileDetail.setClickable(true);
            currentFillCallEntranceHolder.mFileDetail.setOnClickListener(v -> {
                mItemClickListener.onCallEntranceClick(currentFillCallEntranceHolder.mCardView,
                    position);
            });
        } else {
            HwLog.warn(TAG, "fillValues: call entrance position but not call entrance item");
        }
    }

    private void fillRecordView(int position, View view) {
        Object holder = view.getTag(R.id.load_object);
        if (holder instanceof RecordItemViewHolder) {
            bindView(view, position);
        } else {
            HwLog.warn(TAG, "fillValues: record position but not record item");
        }
    }

    @Override
    public int getCount() {
        // One fixed slot for the cloud card, one more when the call entrance is shown, then the
        // records. Example: 5 records with the entrance shown gives 7.
        return getCallEntranceCount() + getRecordItemCount() + 1;
    }

    private int getCallEntranceCount() {
        return mIsShowCallEntrance ? 1 : 0;
    }

    public void setShowCallEntrance(boolean callEntrance) {
        mIsShowCallEntrance = callEntrance;
    }

    public boolean isShowCallEntrance() {
        return mIsShowCallEntrance;
    }

    public boolean isCallEntrance(int position) {
        return getItemViewType(position) == 1;
    }

    public void setCallRecordNumber(int count) {
        mCallRecordNumber = count;
    }

    public int getRecordItemCount() {
        return mRecordItemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the card slot; position 1 is the entrance only when the entrance is
        // shown.
        if (position == 0) {
            return 0;
        }

        if (mIsShowCallEntrance && position < getCallEntranceCount() + 1) {
            return 1;
        }

        return 2;
    }

    @Override
    public Optional<FileInfo> getItem(int position) {
        // Subtracts the card slot and, when shown, the entrance: with the entrance, position 2
        // maps to index 0. An out-of-range position gives empty and logs a warning.
        final int index = position - getCallEntranceCount() - 1;
        if (index < 0 || index >= mFileInfoList.size()) {
            HwLog.warn(TAG, "Invalid index:" + index
                + ", actual size is:" + mFileInfoList.size());
            return Optional.empty();
        }

        return Optional.ofNullable(mFileInfoList.get(index));
    }

    public boolean getTranslateFileDialogStatus() {
        if (mViewModel == null) {
            return false;
        }
        return mViewModel.getTranslateFileDialogStatus();
    }

    public void setTranslateFileDialogStatus(boolean status) {
        mIsTranslateFileDialogShowing = status;
    }

    public void setIsClickedBySwipe(boolean isSwipeClicked) {
        mIsClickedBySwipe = isSwipeClicked;
    }

    public void setRestoreFilePath(String path) {
        mRestoreFilePath = path;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they move when records are added or removed.
        return position;
    }

    public int getSwipeLayoutResourceId(int position) {
        // The same id for every row type; every generated layout contains a record_swipe_layout.
        return R.id.record_swipe_layout;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three types returned by getItemViewType.
        return 3;
    }
}
