/*
 * Keeps the recording-list screen state for normal and call recordings. When a lifecycle creates
 * it, it subscribes to FileListCache change callbacks. Each callback sorts the incoming list by
 * the saved sort mode, picks the last, current or highlighted file on the first delivery, and
 * publishes the list through LiveData. Later edits (rename, delete, re-sort) change those same
 * list instances in place and republish them. Most setters call setValue on the main thread and
 * postValue elsewhere. A main-looper handler delivers fold-full notifications and clears the
 * animating flag after a timeout.
 */
package com.huawei.soundrecorder.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.file.FileOperator;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.huawei.soundrecorder.StartParameter;
import com.huawei.soundrecorder.UiMode;
import com.huawei.soundrecorder.anim.AnimateConfig;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.bean.ActivityChangeInfo;
import com.huawei.soundrecorder.model.bean.RecognizeRequest;
import com.huawei.soundrecorder.model.recognize.RecognizeHelper;
import com.huawei.soundrecorder.model.recognize.asr.RecognizeHelperAsr;
import com.huawei.soundrecorder.util.CopyRightHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Must be added as an observer of a lifecycle, because the cache listeners are attached only in
 * onCreate and detached in onDestroy; without that, neither list LiveData is ever filled.
 */
public class RecordListViewModel extends AndroidViewModel implements DefaultLifecycleObserver {
    private static final String TAG = "RecordListViewModel";

    private static final int DEFAULT_SORT_MODE = 0;

    /**
     * The only message code MainHandler acts on; it turns the animating flag back off.
     */
    private static final int MSG_ANIMATION_TIMEOUT = 20001;

    private final LiveData<Boolean> mHeadSetState;

    private final LiveData<Integer> mPhoneState;

    private final LiveData<Integer> mConnectionState;

    /**
     * Holds the list instance the cache delivered. sort, removeFileInfoList and onFileInfoChanged
     * change this instance in place and then republish it.
     */
    private final MutableLiveData<List<FileInfo>> mRecordFileInfoList = new MutableLiveData<>();

    private final MutableLiveData<List<FileInfo>> mCallRecordFileInfoList = new MutableLiveData<>();

    private final MutableLiveData<Integer> mUiMode = new MutableLiveData<>();

    private final MutableLiveData<Boolean> mIsSelectionMode = new MutableLiveData<>();

    private final MutableLiveData<Boolean> mIsSearchingEmpty = new MutableLiveData<>();

    private final MutableLiveData<FileInfo> mCurrentFileInfo = new MutableLiveData<>();

    /**
     * Last chosen normal recording. The record listener and setCurrentFileInfo both update it, so
     * it follows the current file whenever that file is not from a call.
     */
    private final MutableLiveData<FileInfo> mLastRecordFileInfo = new MutableLiveData<>();

    private final MutableLiveData<FileInfo> mLastCallRecordFileInfo = new MutableLiveData<>();

    private final MutableLiveData<ActivityChangeInfo> mActivityChangeInfo = new MutableLiveData<>();

    /**
     * Wraps each value from the repository in a new Event, so observers can tell a fresh delivery
     * from a replayed one.
     */
    private final LiveData<Event<String>> mRemainMature = Transformations.map(
            Repository.getInstance().getRemainMature(), Event<String>::new);

    private final MutableLiveData<String> mError = new MutableLiveData<>();

    /**
     * Forwards whichever of the two recognize-request sources changed most recently, so its value
     * is the latest list from either helper.
     */
    private final MediatorLiveData<List<RecognizeRequest>> mRecognizeRequests = new MediatorLiveData<>();

    /**
     * Starts as EMPTY. It is replaced when a file is highlighted on first load, when a call
     * recording is picked to play, or through setStartParameter.
     */
    private StartParameter mStartParameter = StartParameter.EMPTY;

    private final FoldPolicy mFoldPolicy = new FoldPolicy(this);

    private boolean mIsStartFromCall;

    private boolean mShowBadge;

    private AtomicBoolean mIsRecordLoaded = new AtomicBoolean(false);

    private AtomicBoolean mIsCallRecordLoaded = new AtomicBoolean(false);

    /**
     * Each refresh method reads and increments its counter; a value of 0 marks the first refresh
     * of that list.
     */
    private final AtomicInteger mRecordLoadTimes = new AtomicInteger();

    private final AtomicInteger mCallRecordLoadTimes = new AtomicInteger();

    private final AtomicBoolean mIsAnimating = new AtomicBoolean(false);

    private boolean mIsFoldFull;

    private String mCallFilePath;

    /**
     * Three states: null before any record callback, true right after the first, false from the
     * second onward.
     */
    private AtomicBoolean mIsRecordFirstLoad;

    private AtomicBoolean mIsCallRecordFirstLoad;

    private final List<OnFoldFullListener> mOnFoldFullListeners = new LinkedList<>();

    private int mSortMode = DEFAULT_SORT_MODE;

    private final MainHandler mMainHandler = new MainHandler(this);


    /**
     * Runs when the cache reports a new normal-recording list. It may run off the main thread,
     * which is why it publishes with postValue.
     */
    private final FileListCache.OnChangedListener mOnRecordChangedListener = recordList -> {
        if (recordList == null || recordList.size() == 0) {
            // If the first load is empty, turn off the highlight judgment
            // of the current list playback interface
            if (mIsRecordFirstLoad == null) {
                // This branch runs only on the first callback, because the field stops being null
                // here.
                mIsRecordFirstLoad = new AtomicBoolean(true);

                setLastRecordFileInfo(null);
                HwLog.info(TAG, "mOnRecordChangedListener");
                // Reads the call-recording directory synchronously. The current file is cleared
                // only when neither list has anything and the screen was not opened from a call.
                List<FileInfo> callRecordFileList = FileOperator.getRecordFileList(Config.CALL_RECORD_DIR,
                        true);
                if (!mIsStartFromCall && callRecordFileList.size() == 0) {
                    setCurrentFileInfo(null);
                }
            } else {
                // Later callbacks turn true into false once; after that the compare fails and the
                // flag stays false.
                mIsRecordFirstLoad.compareAndSet(true, false);
            }
        } else {
            // Sorts in place before anything reads index 0, so the "last" file matches what the
            // list will show.
            FileListCache.sortFileInfoList(recordList, mSortMode);
            // If the first load is not empty,
            // the list will be highlighted by default.
            if (mIsRecordFirstLoad == null) {
                mIsRecordFirstLoad = new AtomicBoolean(true);

                // After sorting, element 0 is used as the last normal recording.
                setLastRecordFileInfo(recordList.get(0));

                // Highlights only in list-play mode, and not after a call launch, where the call
                // listener picks the file to play instead.
                if (UiMode.isListPlay(getUiMode()) && !mIsStartFromCall) {
                    setHighlightFileInfo(recordList);
                }
            } else {
                mIsRecordFirstLoad.compareAndSet(true, false);
            }

        }

        // Set before the post, so isRecordLoaded can report true before observers have received
        // the list.
        mIsRecordLoaded.set(true);
        // postValue keeps only the latest pending value, so two quick callbacks may reach
        // observers as one update.
        mRecordFileInfoList.postValue(recordList);
    };

    /**
     * Same first-load tracking as the record listener, applied to call recordings.
     */
    private final FileListCache.OnChangedListener mOnCallRecordChangedListener = callRecordList -> {
        if (callRecordList == null || callRecordList.size() == 0) {
            if (mIsCallRecordFirstLoad == null) {
                mIsCallRecordFirstLoad = new AtomicBoolean(true);

                setLastCallRecordFileInfo(null);

                // The current file is cleared only after a call launch, since only then would it
                // have come from this list.
                if (mIsStartFromCall) {
                    setCurrentFileInfo(null);
                }
            } else {
                mIsCallRecordFirstLoad.compareAndSet(true, false);
            }
        } else {
            FileListCache.sortFileInfoList(callRecordList, mSortMode);
            // When started from a call, play the matching call recording on first load
            if (mIsCallRecordFirstLoad == null) {
                mIsCallRecordFirstLoad = new AtomicBoolean(true);

                if (mIsStartFromCall) {
                    // On the first non-empty delivery after a call launch, looks up the requested
                    // call recording and queues it for playback.
                    prepareToPlayCallRecord(callRecordList);
                }
            } else {
                mIsCallRecordFirstLoad.compareAndSet(true, false);
            }
        }
        mIsCallRecordLoaded.set(true);
        mCallRecordFileInfoList.postValue(callRecordList);
    };


    private final SavedStateHandle mSavedStateHandle;

    /**
     * The SavedStateHandle keeps the call-list-present flag. Both recognize helpers are attached
     * as sources right away.
     */
    public RecordListViewModel(@NonNull Application application, @NonNull SavedStateHandle savedStateHandle) {
        super(application);

        HwLog.info(TAG, "viewmodel construct");
        mSavedStateHandle = savedStateHandle;

        mHeadSetState = HeadSetLiveData.getInstance();
        mPhoneState = PhoneStateLiveData.getInstance();
        mConnectionState = NetworkState.getInstance();

        addResource(RecognizeHelperAsr.getInstance().getRecognizeRequests());
        addResource(RecognizeHelper.getInstance().getRecognizeRequests());
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        HwLog.info(TAG, "viewmodel onCleared");
        // Drops pending fold notifications and animation-timeout messages, so nothing runs on this
        // ViewModel after it is cleared.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Linear search by exact path. If no entry matches mCallFilePath, neither the start parameter
     * nor the current file changes.
     */
    private void prepareToPlayCallRecord(@NonNull List<FileInfo> callRecordList) {
        int size = callRecordList.size();

        for (int i = 0; i < size; i++) {
            FileInfo callRecordFileInfo = callRecordList.get(i);
            if (Objects.equals(callRecordFileInfo.getFilePath(), mCallFilePath)) {
                // The start parameter is set before the current file, so observers reacting to the
                // new current file already see shouldPlay.
                setStartParameter(new StartParameter.Builder(callRecordFileInfo).setShouldPlay(true).build());

                setCurrentFileInfo(callRecordFileInfo);
                break;
            }
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Both listeners are attached here, and onDestroy removes the same instances.
        FileListCache.getInstance().addOnRecordChangedListener(mOnRecordChangedListener);
        FileListCache.getInstance().addOnCallRecordChangedListener(mOnCallRecordChangedListener);

        // The persisted sort mode replaces DEFAULT_SORT_MODE for every later sort in the
        // listeners.
        mSortMode = PreferenceUtil.getInstance().getSortMode();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        FileListCache.getInstance().removeOnRecordChangedListener(mOnRecordChangedListener);
        FileListCache.getInstance().removeOnCallRecordChangedListener(mOnCallRecordChangedListener);
    }

    /**
     * Removing the source first lets the same LiveData be attached again. MediatorLiveData rejects
     * a source that is already added with a different observer, and each method reference creates
     * a new observer.
     */
    private void addResource(LiveData<List<RecognizeRequest>> source) {
        mRecognizeRequests.removeSource(source);
        mRecognizeRequests.addSource(source, mRecognizeRequests::setValue);
    }

    /**
     * Needs a non-empty list; it is only called from the non-empty branch. Matching by path finds
     * the new FileInfo instance for the file that was current before. Example: current path
     * ".../2.m4a" and list [1, 2, 3] picks the new 2; if 2 has gone, element 0 (1) is picked.
     */
    private void setHighlightFileInfo(List<FileInfo> recordList) {
        FileInfo lastCurrentFileInfo = getCurrentFileInfo().getValue();
        FileInfo highlightFileInfo = null;
        if (lastCurrentFileInfo != null) {
            // Collect highlights from the previous file list
            // and traverse the current list using the same path
            for (FileInfo fileInfo : recordList) {
                if (fileInfo.getFilePath().equals(lastCurrentFileInfo.getFilePath())) {
                    highlightFileInfo = fileInfo;
                    break;
                }
            }
        }
        if (highlightFileInfo == null) {
            highlightFileInfo = recordList.get(0);
        }

        // Highlight from the first position of the list by default
        mStartParameter = new StartParameter.Builder(highlightFileInfo).setStartVisual(true).build();

        setCurrentFileInfo(highlightFileInfo);
    }

    @NonNull
    public LiveData<Boolean> getHeadSetState() {
        // Each call wraps the source in a new distinctUntilChanged LiveData, so callers should
        // keep and observe the returned instance rather than call this again.
        return Transformations.distinctUntilChanged(mHeadSetState);
    }

    @NonNull
    public LiveData<Integer> getPhoneState() {
        return Transformations.distinctUntilChanged(mPhoneState);
    }

    /**
     * @param uiMode the value of com.huawei.soundrecorder.UiMode
     */
    public void setUiMode(Integer uiMode) {
        // setValue is allowed only on the main thread. After an off-thread call, getUiMode may
        // still return the old mode until the posted value is applied.
        if (AppUtils.isMainThread()) {
            mUiMode.setValue(uiMode);
        } else {
            mUiMode.postValue(uiMode);
        }
    }

    @NonNull
    public LiveData<Integer> getUiModeLiveData() {
        return mUiMode;
    }

    public Integer getUiMode() {
        return mUiMode.getValue();
    }

    /**
     * Notifies the listeners on the main thread when the state changes
     *
     * @param isFoldFull true if the screen is in fold-full state
     */
    public void setFoldFull(boolean isFoldFull) {
        // The comparison and the store happen on the caller's thread. The posted runnable reads
        // mIsFoldFull when it runs, so after quick toggles listeners may receive the newest state
        // more than once.
        if (mIsFoldFull != isFoldFull) {
            mIsFoldFull = isFoldFull;
            mMainHandler.post(() -> {
                // Locks the same list that add and remove lock, so registration from other threads
                // can't change it during the notification loop.
                synchronized (mOnFoldFullListeners) {
                    for (OnFoldFullListener listener : mOnFoldFullListeners) {
                        listener.onFoldFullChanged(mIsFoldFull);
                    }
                }
            });
        }
    }

    public void addOnFoldStateListener(OnFoldFullListener listener) {
        synchronized (mOnFoldFullListeners) {
            mOnFoldFullListeners.add(listener);
        }
    }

    public void removeOnFoldStateListener(OnFoldFullListener listener) {
        synchronized (mOnFoldFullListeners) {
            mOnFoldFullListeners.remove(listener);
        }
    }

    public void setCallListPresent(boolean yes) {
        // Kept in the SavedStateHandle, so the flag survives recreation of the ViewModel's state.
        mSavedStateHandle.set("is_call_list_present", yes);
    }

    public boolean isCallListPresent() {
        Object present = mSavedStateHandle.get("is_call_list_present");
        // A missing key or a non-Boolean value reads as false.
        return (present instanceof Boolean) && (boolean) present;
    }

    public boolean isListOnly() {
        return UiMode.isListOnly(mUiMode.getValue());
    }

    public boolean isPlayOnly() {
        return UiMode.isPlayOnly(mUiMode.getValue());
    }

    public boolean isListPlay() {
        return UiMode.isListPlay(mUiMode.getValue());
    }

    /**
     * @param type 0 for records, 1 for call records, 2 for both
     */
    public List<FileInfo> getFileInfoList(int type) {
        if (type == 0) {
            return mRecordFileInfoList.getValue();
        } else if (type == 1) {
            return mCallRecordFileInfoList.getValue();
        } else if (type == 2) {
            // Copies records first and then call records into a new list, so changing the result
            // does not touch either LiveData list; a null list is skipped.
            List<FileInfo> all = new ArrayList<>(16);

            List<FileInfo> record = mRecordFileInfoList.getValue();
            if (record != null) {
                all.addAll(record);
            }

            List<FileInfo> callRecord = mCallRecordFileInfoList.getValue();
            if (callRecord != null) {
                all.addAll(callRecord);
            }
            return all;
        } else {
            HwLog.warn(TAG, "getFileInfoList: unknown type " + type);
            // An unknown type code gives null, not an empty list, so callers must check.
            return null;
        }
    }

    /**
     * Used for observing both [record] and [callRecord],
     * in order to be notified that either of them get changed.
     *
     * @return The mediator which wraps both [record] and [callRecord].
     */
    public LiveData<List<FileInfo>> getAllFileInfoList() {
        // Emits an empty list whenever either source changes. The value is only a signal, and
        // observers must read the real lists through getFileInfoList. Each call builds a new
        // mediator.
        MediatorLiveData<List<FileInfo>> mediatorLiveData = new MediatorLiveData<>();
        mediatorLiveData.addSource(mRecordFileInfoList, new Observer<List<FileInfo>>() {
            @Override
            public void onChanged(List<FileInfo> fileInfoList) {
                mediatorLiveData.setValue(new ArrayList<>(0));
            }
        });
        mediatorLiveData.addSource(mCallRecordFileInfoList, new Observer<List<FileInfo>>() {
            @Override
            public void onChanged(List<FileInfo> fileInfoList) {
                mediatorLiveData.setValue(new ArrayList<>(0));
            }
        });
        return mediatorLiveData;
    }

    public LiveData<List<FileInfo>> getRecordFileInfoList() {
        return mRecordFileInfoList;
    }

    public LiveData<ActivityChangeInfo> getActivityChangeInfo() {
        return mActivityChangeInfo;
    }

    public LiveData<List<FileInfo>> getCallRecordFileInfoList() {
        return mCallRecordFileInfoList;
    }

    public void deleteFileInfo(FileInfo fileInfo) {
        // Only the cache is told; this method does not change either LiveData list.
        FileListCache.getInstance().deleteFileInfo(fileInfo);
    }

    /**
     * Copies the new metadata into the entry that still has the old path, so other holders of that
     * same object, such as the current file, see the new values. Session calibration is reset to
     * 0. The same list instance is then republished so observers run.
     */
    public void onFileInfoChanged(FileInfo newFileInfo, String oldPath) {
        if (newFileInfo == null) {
            return;
        }
        if (newFileInfo.isFileFromCall()) {
            List<FileInfo> callRecord = mCallRecordFileInfoList.getValue();
            if (callRecord != null) {
                // findFirst on a parallel stream still returns the first match in list order.
                callRecord.parallelStream()
                        .filter(old -> Objects.equals(old.getFilePath(), oldPath))
                        .findFirst()
                        .ifPresent(old -> {
                            old.setFilePath(newFileInfo.getFilePath());
                            old.setFileName(newFileInfo.getFileName());
                            old.setFileSize(newFileInfo.getFileSize());
                            old.setAnglePath(newFileInfo.getAnglePath());
                            old.setTransferVoice(newFileInfo.getTransferVoice());
                            old.setDuration(newFileInfo.getDuration());
                            old.setIsSupportSessionCalibration(0L);
                        });

                if (AppUtils.isMainThread()) {
                    mCallRecordFileInfoList.setValue(callRecord);
                } else {
                    mCallRecordFileInfoList.postValue(callRecord);
                }
            }
        } else {
            // Only normal recordings update the cache here; call-recording changes update just the
            // LiveData list.
            FileListCache.getInstance().updateCache(newFileInfo.getFilePath(), oldPath, newFileInfo);

            List<FileInfo> record = mRecordFileInfoList.getValue();
            if (record != null) {
                record.parallelStream()
                        .filter(old -> Objects.equals(old.getFilePath(), oldPath))
                        .findFirst()
                        .ifPresent(old -> {
                            old.setFilePath(newFileInfo.getFilePath());
                            old.setFileName(newFileInfo.getFileName());
                            old.setFileSize(newFileInfo.getFileSize());
                            old.setAnglePath(newFileInfo.getAnglePath());
                            old.setTransferVoice(newFileInfo.getTransferVoice());
                            old.setDuration(newFileInfo.getDuration());
                            old.setIsSupportSessionCalibration(0L);
                        });

                if (AppUtils.isMainThread()) {
                    mRecordFileInfoList.setValue(record);
                } else {
                    mRecordFileInfoList.postValue(record);
                }
            }
        }
    }

    public void loadAllRecordList() {
        // Passes the application context, so the sync does not hold a reference to an activity.
        FileListCache.getInstance().syncFileDir(getApplication());
    }

    /**
     * Refreshes both lists; the refresh is marked as the first load
     * if either list has not been loaded yet.
     */
    public void refreshAllRecordList() {
        // Both counters are always incremented, because both arguments to Math.min are evaluated.
        // Example: record count 3 and call count 0 give min 0, so firstLoad is true, and the
        // counters become 4 and 1.
        boolean firstLoad = Math.min(mRecordLoadTimes.getAndIncrement(),
                mCallRecordLoadTimes.getAndIncrement()) == 0;
        // Type 2 refreshes both lists, matching the type codes of getFileInfoList.
        FileListCache.getInstance().refresh(2, firstLoad);
    }

    public void refreshRecordList() {
        // Only the first call returns 0 and asks the cache for a first load; every later call
        // passes false.
        boolean firstLoad = mRecordLoadTimes.getAndIncrement() == 0;
        FileListCache.getInstance().refresh(0, firstLoad);
    }

    public void refreshCallRecordList() {
        boolean firstLoad = mCallRecordLoadTimes.getAndIncrement() == 0;
        FileListCache.getInstance().refresh(1, firstLoad);
    }

    public int getRecordListSize() {
        List<FileInfo> value = mRecordFileInfoList.getValue();
        return value != null ? value.size() : 0;
    }

    public int getCallRecordListSize() {
        List<FileInfo> value = mCallRecordFileInfoList.getValue();
        return value != null ? value.size() : 0;
    }

    /**
     * Becomes true on the first record callback, even an empty one, and is never cleared here.
     */
    public boolean isRecordLoaded() {
        return mIsRecordLoaded.get();
    }

    public boolean isCallRecordLoaded() {
        return mIsCallRecordLoaded.get();
    }

    /**
     * @param lastRecord the latest non-call recording
     */
    public void setLastRecordFileInfo(FileInfo lastRecord) {
        if (AppUtils.isMainThread()) {
            mLastRecordFileInfo.setValue(lastRecord);
        } else {
            mLastRecordFileInfo.postValue(lastRecord);
        }
    }

    /**
     * @param lastCallRecord the latest call recording
     */
    private void setLastCallRecordFileInfo(FileInfo lastCallRecord) {
        if (AppUtils.isMainThread()) {
            mLastCallRecordFileInfo.setValue(lastCallRecord);
        } else {
            mLastCallRecordFileInfo.postValue(lastCallRecord);
        }
    }

    @NonNull
    public StartParameter getStartParameter() {
        return mStartParameter;
    }

    public void setStartParameter(@NonNull StartParameter startParameter) {
        mStartParameter = startParameter;
    }

    public LiveData<FileInfo> getCurrentFileInfo() {
        return mCurrentFileInfo;
    }

    /**
     * A null value is always posted, even on the main thread, and the last-file values are left
     * alone. A pending null post is applied after any setValue done on the main thread before it
     * runs.
     */
    public void setCurrentFileInfo(FileInfo currentFile) {
        if (currentFile == null) {
            mCurrentFileInfo.postValue(null);
            return;
        }
        // A non-null file also becomes the last file of its category, which keeps the two
        // last-file values matching the selection.
        if (AppUtils.isMainThread()) {
            mCurrentFileInfo.setValue(currentFile);
            if (currentFile.isFileFromCall()) {
                mLastCallRecordFileInfo.setValue(currentFile);
            } else {
                mLastRecordFileInfo.setValue(currentFile);
            }
        } else {
            mCurrentFileInfo.postValue(currentFile);
            if (currentFile.isFileFromCall()) {
                mLastCallRecordFileInfo.postValue(currentFile);
            } else {
                mLastRecordFileInfo.postValue(currentFile);
            }
        }
    }

    /**
     * Sets the same value again so every active observer runs, even though the file has not
     * changed.
     */
    public void notifyCurrentFileInfo() {
        FileInfo currentFileInfo = mCurrentFileInfo.getValue();
        if (AppUtils.isMainThread()) {
            mCurrentFileInfo.setValue(currentFileInfo);
        } else {
            mCurrentFileInfo.postValue(currentFileInfo);
        }
    }

    public LiveData<FileInfo> getLastRecordFileInfo() {
        return mLastRecordFileInfo;
    }

    public LiveData<FileInfo> getLastCallRecordFileInfo() {
        return mLastCallRecordFileInfo;
    }


    public boolean equalsCurrentFileInfo(String filePath) {
        FileInfo currentFileInfo = mCurrentFileInfo.getValue();
        return currentFileInfo != null && Objects.equals(currentFileInfo.getFilePath(), filePath);
    }

    public boolean equalsCurrentFileInfo(FileInfo fileInfo) {
        FileInfo currentFileInfo = mCurrentFileInfo.getValue();
        // Compares with FileInfo equality rather than by path, unlike the overload above.
        return currentFileInfo != null && Objects.equals(currentFileInfo, fileInfo);
    }

    public void sort(int sortMode) {
        // Returns early for the current mode, so nothing is persisted and no observer is notified.
        if (sortMode == mSortMode) {
            return;
        }
        mSortMode = sortMode;
        PreferenceUtil.getInstance().setSortMode(mSortMode);
        List<FileInfo> recordFileInfoList = mRecordFileInfoList.getValue();
        List<FileInfo> callRecordFileInfoList = mCallRecordFileInfoList.getValue();
        // Sorts both live lists in place, then republishes the same instances so observers redraw
        // in the new order.
        FileListCache.sortFileInfoList(recordFileInfoList, mSortMode);
        FileListCache.sortFileInfoList(callRecordFileInfoList, mSortMode);
        if (AppUtils.isMainThread()) {
            mRecordFileInfoList.setValue(recordFileInfoList);
            mCallRecordFileInfoList.setValue(callRecordFileInfoList);
        } else {
            mRecordFileInfoList.postValue(recordFileInfoList);
            mCallRecordFileInfoList.postValue(callRecordFileInfoList);
        }
    }

    /**
     * Searches for the next item that is not in the selection,
     * starting from the position of the current file.
     *
     * @return The item to be played
     */
    public Optional<FileInfo> getNextFileInfo(List<FileInfo> selectionList) {
        // A null selection gives empty. If the current file is not selected, it is returned as is.
        // Otherwise the search runs forward from the next index, then backward. Example: list [A,
        // B, C, D], current B and selection {B, C} give D; with selection {B, C, D} the result is
        // A.
        if (selectionList == null) {
            return Optional.empty();
        }

        FileInfo currentFileInfo = getCurrentFileInfo().getValue();
        if (currentFileInfo != null) {
            if (!selectionList.contains(currentFileInfo)) {
                return Optional.of(currentFileInfo);
            }

            List<FileInfo> list;
            if (currentFileInfo.isFileFromCall()) {
                list = mCallRecordFileInfoList.getValue();
            } else {
                list = mRecordFileInfoList.getValue();
            }

            if (list == null) {
                return Optional.empty();
            }

            // If the current file is not in its list, indexOf gives -1. The forward loop then
            // scans from index 0 and the backward loop starts at -2, so it does not run.
            int currentIndex = list.indexOf(currentFileInfo);

            for (int index = currentIndex + 1; index >= 0 && index < list.size(); index++) {
                FileInfo fileInfo = list.get(index);
                if (fileInfo != null && !selectionList.contains(fileInfo)) {
                    return Optional.of(fileInfo);
                }
            }

            for (int index = currentIndex - 1; index >= 0 && index < list.size(); index--) {
                FileInfo fileInfo = list.get(index);
                if (fileInfo != null && !selectionList.contains(fileInfo)) {
                    return Optional.of(fileInfo);
                }
            }
        }
        return Optional.empty();
    }


    public void setSelectionMode(boolean isSelectionMode) {
        // Always posted, so the new value arrives asynchronously even when called on the main
        // thread.
        mIsSelectionMode.postValue(isSelectionMode);
    }

    public LiveData<Boolean> getSelectionMode() {
        return Transformations.distinctUntilChanged(mIsSelectionMode);
    }

    public void setSearchingEmpty(boolean isSearchingEmpty) {
        mIsSearchingEmpty.postValue(isSearchingEmpty);
    }

    public LiveData<Boolean> getSearchingEmptyLiveData() {
        return Transformations.distinctUntilChanged(mIsSearchingEmpty);
    }

    /**
     * Removes entries by equality from the live list instances. Only a category that actually lost
     * an entry gets its new size stored and its list republished.
     */
    public void removeFileInfoList(List<FileInfo> selectedFileInfoList) {
        if (selectedFileInfoList == null || selectedFileInfoList.size() == 0) {
            return;
        }
        boolean removeRecord = false;
        boolean removeCallRecord = false;

        List<FileInfo> recordFileList = mRecordFileInfoList.getValue();
        List<FileInfo> callRecordFileList = mCallRecordFileInfoList.getValue();
        for (FileInfo fileInfo : selectedFileInfoList) {
            if (fileInfo == null) {
                continue;
            }
            if (fileInfo.isFileFromCall()) {
                if (callRecordFileList != null && callRecordFileList.remove(fileInfo)) {
                    removeCallRecord = true;
                }
            } else {
                if (recordFileList != null && recordFileList.remove(fileInfo)) {
                    removeRecord = true;
                }
            }
        }
        if (removeRecord) {
            // The count is stored before the republish, so the database helper already has the new
            // count when observers run.
            NormalRecorderDatabaseHelper.getInstance().setNormalRecordNum(recordFileList.size());
            if (AppUtils.isMainThread()) {
                mRecordFileInfoList.setValue(recordFileList);
            } else {
                mRecordFileInfoList.postValue(recordFileList);
            }
        }

        if (removeCallRecord) {
            FileListCache.getInstance().setCallRecordSize(callRecordFileList.size());
            if (AppUtils.isMainThread()) {
                mCallRecordFileInfoList.setValue(callRecordFileList);
            } else {
                mCallRecordFileInfoList.postValue(callRecordFileList);
            }
        }
    }

    /**
     * Must be called before the first call-record callback, because prepareToPlayCallRecord runs
     * only on that first delivery. Nothing here resets the flag.
     */
    public void setStartFromCall(String callFilePath) {
        mIsStartFromCall = true;
        mCallFilePath = callFilePath;
    }


    /**
     * Record update badge in the mine model
     *
     * @param showBadge true when showing badge
     */
    public void setBadgeState(boolean showBadge) {
        mShowBadge = showBadge;
    }

    public boolean getBadgeState() {
        return mShowBadge;
    }

    public void addFoldFlag(int flag) {
        // Fold flags are combined in FoldPolicy, and getFoldPolicy reads back the result.
        mFoldPolicy.addFlag(flag);
    }

    public void removeFoldFlag(int flag) {
        mFoldPolicy.removeFlag(flag);
    }

    public void clearFocusRelatedFoldFlag() {
        mFoldPolicy.clearFocusRelatedFlag();
    }

    public int getFoldPolicy() {
        return mFoldPolicy.getPolicy();
    }

    /**
     * Searches normal recordings first, then call recordings, by exact path; if neither list has
     * the path, the result is null.
     */
    public FileInfo getFileInfo(String path) {
        List<FileInfo> recordFileList = getRecordFileInfoList().getValue();
        if (recordFileList != null) {
            Optional<FileInfo> optional = recordFileList.stream()
                    .filter(fileInfo -> Objects.equals(path, fileInfo.getFilePath()))
                    .findFirst();
            if (optional.isPresent()) {
                return optional.get();
            }
        }

        List<FileInfo> callRecordFileList = getCallRecordFileInfoList().getValue();
        if (callRecordFileList != null) {
            Optional<FileInfo> optional = callRecordFileList.stream()
                    .filter(fileInfo -> Objects.equals(path, fileInfo.getFilePath()))
                    .findFirst();
            if (optional.isPresent()) {
                return optional.get();
            }
        }
        return null;
    }

    public boolean containsCurrentFile(List<FileInfo> fileInfos) {
        FileInfo currentFileInfo = mCurrentFileInfo.getValue();

        // fileInfos must not be null whenever a current file is set; a null current file returns
        // false without touching it.
        return currentFileInfo != null && fileInfos.contains(currentFileInfo);
    }

    public LiveData<Integer> getConnectionState() {
        return mConnectionState;
    }

    public LiveData<List<RecognizeRequest>> getRecognizeRequests() {
        return mRecognizeRequests;
    }

    public LiveData<Event<String>> getRemainMature() {
        return mRemainMature;
    }

    public void loadActivityChangeInfo(final boolean isLaunchInitRequest) {
        HwLog.info(TAG, "loadActivityChangeInfo");
        // In ZX regions it returns without asking the repository, so mActivityChangeInfo keeps its
        // old value.
        if (CopyRightHelper.isZxRegions()) {
            HwLog.error(TAG, " in the ZX region ");
            return;
        }

        Repository.getInstance().getActivityInfo((code, activityChangeInfo) -> {
            // A non-zero code only reports an error and leaves mActivityChangeInfo unchanged.
            if (code != 0) {
                mError.setValue("loadActivityChangeInfo. error: " + code);
            } else {
                // On the launch request, the server refresh time is stored, or the current time
                // when no info came back, before the info is published.
                if (isLaunchInitRequest) {
                    if (activityChangeInfo != null) {
                        PreferenceUtil.getInstance().putLong("event_time_stamp",
                                activityChangeInfo.getRefreshTime());
                    } else {
                        PreferenceUtil.getInstance().putLong("event_time_stamp",
                                System.currentTimeMillis());
                    }
                }
                mActivityChangeInfo.setValue(activityChangeInfo);
            }
        });
    }

    public void loadRemainTime() {
        HwLog.info(TAG, "loadRemainTime");
        // Runs on a background thread, so errors are reported with postValue. A successful result
        // is only logged here.
        CompletableFuture.runAsync(() -> {
            if (CopyRightHelper.getInstance().isShowCopyright()) {
                return;
            }
            if (!NetworkState.isConnected()) {
                return;
            }
            Repository.getInstance().getRemain((code, remainList) -> {
                if (code != 0 || remainList == null) {
                    mError.postValue("loadRemainTime. error: " + code);
                } else {
                    HwLog.info(TAG, "remainList = " + remainList);
                }
            });
        });
    }

    /**
     * @param isAnimating true if animating
     */
    public void setAnimating(boolean isAnimating) {
        // Setting true restarts the timeout; setting false does not cancel a pending timeout,
        // which later just sets false again.
        mIsAnimating.set(isAnimating);
        if (isAnimating) {
            mMainHandler.sendAnimationTimeoutMessage();
        }
    }

    public boolean isAnimating() {
        return mIsAnimating.get();
    }

    public interface OnFoldFullListener {
        void onFoldFullChanged(boolean isFoldFull);
    }

    /**
     * Holds the ViewModel weakly, so queued messages don't keep it reachable; it runs on the main
     * looper.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<RecordListViewModel> mReference;

        private MainHandler(@NonNull RecordListViewModel viewModel) {
            super(Looper.getMainLooper());
            mReference = new WeakReference<>(viewModel);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            RecordListViewModel viewModel = mReference.get();
            if (viewModel == null) {
                HwLog.warn(TAG, "handleMessage: host is null");
                return;
            }
            if (msg.what == MSG_ANIMATION_TIMEOUT) {
                viewModel.setAnimating(false);
            }
        }

        // Resets the animating flag once the scale-up duration has passed
        private void sendAnimationTimeoutMessage() {
            // Removing first keeps a single pending timeout, measured from the latest
            // setAnimating(true).
            removeMessages(MSG_ANIMATION_TIMEOUT);
            sendEmptyMessageDelayed(MSG_ANIMATION_TIMEOUT, AnimateConfig.getScaleUpDuration());
        }
    }
}
