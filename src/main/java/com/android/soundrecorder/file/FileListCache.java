/*
 * Caches the normal and call recording lists, plus per-path duration, create time, record mode and
 * speech flag, in a process-wide singleton. All rebuilds run on one background handler thread.
 * refresh() throttles requests per type and posts a message whose what equals the type. The worker
 * first rebuilds the metadata (normal records from the database helper, call records from the
 * call-recording content provider), then rescans normal files if needed and notifies the listeners
 * for that type. Until syncFileDir's message 1002 has let the database update once, or the
 * metadata maps have been built, refresh requests are dropped. RECORD_LIST_LOCK guards both lists
 * between the worker and callers that delete entries.
 */
package com.android.soundrecorder.file;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.OperationCanceledException;
import android.os.SystemClock;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.huawei.soundrecorder.util.CallRecorderHelper;
import com.huawei.soundrecorder.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All sound recording, and incoming recording is cached.
 */
public final class FileListCache {
    private static final String TAG = "FileListCache";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile FileListCache sInstance;
    /**
     * Columns requested from the call-recording provider; handDuration looks up DATA, DURATION and
     * DATE_ADDED by name.
     */
    private static final String[] CALL_RECORD_PROJECTIONS = {
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns._ID
    };
    /**
     * Guards reassignment and in-place removal of mRecordList and mCallRecordList; listeners are
     * notified while it is held, so their callbacks run under this lock.
     */
    private static final Object RECORD_LIST_LOCK = new Object();
    /**
     * Interface to notify file list change.
     */
    public interface OnChangedListener {
        /**
         * Called on file list changed.
         *
         * @param list latest {@code List<FileInfo>} records list
         */
        void onFileListChanged(List<FileInfo> list);
    }

    /**
     * Runs on the "rebuild_worker" thread; what 0 and 1 are record types (normal, call) and 1002
     * starts the first database update.
     */
    private class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            HwLog.info(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                // normal records, call records
                case 0:
                case 1:
                    final int type = msg.what;
                    // Metadata is rebuilt before the list is published, so listeners reading
                    // getDurationFromDb and similar lookups see values from the same pass; for
                    // type 1 this step also produces the mCallRecordList that rebuildCache then
                    // publishes.
                    rebuildDurationCacheByType(type);
                    rebuildCache(type);
                    break;
                // first database update
                case 1002:
                    // Resetting the timestamp means the next normal-record refresh after the
                    // database update is not held back by the 400 ms window.
                    mLastRecordRefreshTime = 0;
                    NormalRecorderDatabaseHelper.getInstance().startRecordUpdateThread();
                    break;
                default:
                    break;
            }

        }
    }

    private final NormalRecorderDatabaseHelper mNormalRecorderDatabaseHelper;
    /**
     * The four maps are keyed by absolute file path, refilled together by
     * rebuildNormalRecordDurationCache and extended on rename by updateCache.
     */
    private final ConcurrentHashMap<String, Long> mRecordModeMap;

    private final ConcurrentHashMap<String, Long> mRecordCreateTimeMap;

    private final ConcurrentHashMap<String, Long> mHasSpeechTextMap;

    private final ConcurrentHashMap<String, Long> mRecordDurationMap;

    private final Set<OnChangedListener> mRecordChangeListeners;

    private final Set<OnChangedListener> mCallRecordChangeListeners;

    private final WorkerHandler mWorkHandler;

    /**
     * Flipped once by syncFileDir; nothing here resets it, so message 1002 is scheduled at most
     * once per process.
     */
    private final AtomicBoolean mIsSynchronized;

    private final MutableLiveData<Integer> mCallRecordSizeLiveData;
    /**
     * Last size handed to postValue; because postValue delivers later, comparing against getValue
     * could miss a pending post, so this field is used for de-duplication instead.
     */
    private volatile int mLastPostedCallSize;
    private final MutableLiveData<Long> mReadRecordsTimeMillisLiveData;
    /**
     * elapsedRealtime of the last accepted normal-record refresh, used for the 400 ms throttle.
     */
    private long mLastRecordRefreshTime;

    /**
     * Same throttle timestamp for call records.
     */
    private long mLastCallRecordRefreshTime;

    private boolean mIsDelete;

    /**
     * Set after the first metadata rebuild; one of the two conditions that lets refreshRecordList
     * proceed.
     */
    private boolean mIsNormalRecordDurationCacheBuilt;

    private List<FileInfo> mRecordList;

    private List<FileInfo> mCallRecordList;

    private FileListCache() {
        mNormalRecorderDatabaseHelper = NormalRecorderDatabaseHelper.getInstance();
        mRecordDurationMap = new ConcurrentHashMap<>(16);
        mReadRecordsTimeMillisLiveData = new MutableLiveData<>();
        mCallRecordSizeLiveData = new MutableLiveData<>();
        mRecordChangeListeners = Collections.synchronizedSet(new HashSet<>(1));
        mCallRecordChangeListeners = Collections.synchronizedSet(new HashSet<>(1));
        mRecordModeMap = new ConcurrentHashMap<>(16);
        mRecordCreateTimeMap = new ConcurrentHashMap<>(16);
        mHasSpeechTextMap = new ConcurrentHashMap<>(16);
        mIsSynchronized = new AtomicBoolean(false);
        mLastRecordRefreshTime = 0;
        mLastCallRecordRefreshTime = 0;
        mIsDelete = false;
        mIsNormalRecordDurationCacheBuilt = false;
        mRecordList = new ArrayList<>(16);
        mCallRecordList = new ArrayList<>(16);
        // A single worker thread serialises every rebuild, so two rebuilds never run at once.
        HandlerThread handlerThread = new HandlerThread("rebuild_worker");
        handlerThread.start();
        mWorkHandler = new WorkerHandler(handlerThread.getLooper());
    }

    /**
     * Return this singleton instance of cache class
     *
     * @return {@link FileListCache} singleton instance of cache class
     */
    public static FileListCache getInstance() {
        if (sInstance == null) //for performance
        {
            synchronized (FileListCache.class) {
                if (sInstance == null) {
                    sInstance = new FileListCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * Return the count of all recorder file
     * @return count of all recorder file
     */
    public int allRecorderCount() {
        // Call count comes from the LiveData (0 before anything is posted); normal count is what
        // rebuildRecordCache last stored in the database helper.
        return getCallRecordFileSize() + NormalRecorderDatabaseHelper.getInstance().getNormalRecordNum();
    }

    /**
     * Set call record file size
     *
     * @param callSize the size of call record
     */
    public void setCallRecordSize(int callSize) {
        // Avoid unnecessary refresh.
        if (callSize == mLastPostedCallSize) {
            return;
        }
        // Stored before posting, so a second identical call from another thread returns early even
        // before the LiveData has delivered.
        mLastPostedCallSize = callSize;
        mCallRecordSizeLiveData.postValue(callSize);
    }

    /**
     * Get call record file size
     *
     * @return call record file size
     */
    public int getCallRecordFileSize() {
        // getValue only reflects a postValue after the main thread has processed it, so this can
        // briefly return the previous size.
        Integer callSize = mCallRecordSizeLiveData.getValue();
        return callSize == null ? 0 : callSize;
    }

    /**
     * Observe call recorder file size change
     *
     * @return LiveData
     */
    public LiveData<Integer> getCallRecordFileSizeLiveData() {
        return mCallRecordSizeLiveData;
    }

    /**
     * Monitors the changes of the records file.
     *
     * @param listener Listener
     */
    public void addOnRecordChangedListener(final OnChangedListener listener) {
        mRecordChangeListeners.add(listener);
    }

    /**
     * Remove the listener.
     *
     * @param listener Listener
     */
    public void removeOnRecordChangedListener(final OnChangedListener listener) {
        mRecordChangeListeners.remove(listener);
    }

    /**
     * Monitors the changes of the call records file.
     *
     * @param listener Listener
     */
    public void addOnCallRecordChangedListener(final OnChangedListener listener) {
        mCallRecordChangeListeners.add(listener);
    }

    /**
     * Remove the listener.
     *
     * @param listener Listener
     */
    public void removeOnCallRecordChangedListener(final OnChangedListener listener) {
        mCallRecordChangeListeners.remove(listener);
    }

    /**
     * Call record file synchronization.
     *
     * @param context {@link Context}
     */
    public void syncFileDir(Context context) {
        if (!PermissionUtils.hasStoragePermission(context)) {
            HwLog.warn(TAG, "syncFileDir: permission denied.");
            return;
        }
        // compareAndSet lets only the first permitted call schedule the update; a call refused for
        // lack of permission leaves the flag false, so a later call can still schedule it.
        if (mIsSynchronized.compareAndSet(false, true) && !mWorkHandler.hasMessages(1002)) {
            mWorkHandler.sendEmptyMessageDelayed(1002, 200);
        }
    }

    /**
     * Gets the directory to store the recording file.
     *
     * @param type the recorder type
     * @return The directory stored.
     */
    public static String getRecordScannerDir(final int type) {
        // Type 0 is normal recordings and 1 is call recordings; any other value falls back to the
        // normal directory.
        if (type == 0) {
            return "Sounds";
        } else if (type == 1) {
            return Config.CALL_RECORD_DIR;
        }
        HwLog.debug(TAG, "getRecordScannerDir: do nothing");
        return "Sounds";
    }

    private static String getRecordScannerPath(final String storagePath, final int type) {
        // For example storagePath "/a" and type 0 give "/a/Sounds".
        return storagePath + File.separator + getRecordScannerDir(type);
    }

    /**
     * Gets the directory to store the recording file in internal storage.
     *
     * @param type the recorder type
     * @return The directory stored.
     */
    public static String getInternalStorageScannerPath(final int type) {
        return getRecordScannerPath(RemainingTimeCalculator.getInternalStorage(), type);
    }

    /**
     * Gets the directory to store the recording file in SD card.
     *
     * @param type the recorder type
     * @return The directory stored.
     */
    public static String getExternalStorageScannerPath(final int type) {
        return getRecordScannerPath(RemainingTimeCalculator.getExternalStorage(), type);
    }

    /**
     * Refresh file cache from {@link MediaStore}.
     *
     * @param type the recorder type
     */
    public synchronized void refresh(final int type) {
        // Not forced, so it is subject to the 400 ms throttle.
        refresh(type, false);
    }

    /**
     * Refresh file cache from {@link MediaStore}.
     *
     * @param type          the recorder type
     * @param isForceUpdate the record update flag
     */
    public synchronized void refresh(final int type, final boolean isForceUpdate) {
        HwLog.info(TAG, "refresh: " + type + "; " + isForceUpdate);
        // type 2 refreshes both normal and call records
        if (type == 2) {
            // Type 2 splits into both types, each throttled and queued separately.
            refreshRecordList(0, isForceUpdate);
            refreshRecordList(1, isForceUpdate);
        } else {
            refreshRecordList(type, isForceUpdate);
        }
    }

    private void refreshRecordList(int type, final boolean isForceUpdate) {
        HwLog.info(TAG, "refreshRecordList start");
        final long currentTime = SystemClock.elapsedRealtime();
        // Any type other than 0 uses the call-record timestamp.
        long lastRefreshTime = type == 0 ? mLastRecordRefreshTime : mLastCallRecordRefreshTime;
        // Nothing is queued until the database has been updated once or the metadata maps exist,
        // because the worker's results would be incomplete.
        if (!(mNormalRecorderDatabaseHelper.isDataBaseUpdatedOnce() || mIsNormalRecordDurationCacheBuilt)) {
            HwLog.warn(TAG, "lack of necessary data!");
            return;
        }
        // Example: last accepted at 1000 ms, request at 1300 ms gives 300 < 400 and is dropped; at
        // 1450 ms it passes. A dropped request queues nothing, so a change inside the window shows
        // only after a later refresh.
        if (!isForceUpdate && currentTime - lastRefreshTime < 400L) {
            return;
        }
        HwLog.info(TAG, "refreshRecordList continue");
        if (type == 0) {
            // The timestamp marks when the request was accepted, not when the rebuild finished.
            mLastRecordRefreshTime = SystemClock.elapsedRealtime();
        } else {
            mLastCallRecordRefreshTime = SystemClock.elapsedRealtime();
        }
        // Remove repetitive update operations
        mWorkHandler.removeMessages(type);
        mWorkHandler.sendEmptyMessage(type);
    }

    /**
     * Rebuild the cache by {@link MediaStore}
     * and notify the listeners
     *
     * @param type the recorder type
     */
    private void rebuildCache(final int type) {
        HwLog.info(TAG, "rebuildCache: type = " + type);
        // Normal records rescan files here; call records were already rebuilt by recordCache in
        // the same message, so they are only published.
        if (type == 0) {
            rebuildRecordCache();
            synchronized (RECORD_LIST_LOCK) {
                notifyChangeListeners(0, mRecordList);
            }
        } else if (type == 1) {
            synchronized (RECORD_LIST_LOCK) {
                notifyChangeListeners(1, mCallRecordList);
            }
        } else {
            HwLog.debug(TAG, "rebuildCache: do nothing");
        }
    }

    private void rebuildDurationCacheByType(int type) {
        // Checks permission against the application context, since the worker has no caller
        // context.
        if (!PermissionUtils.hasStoragePermission(AppUtils.getApp())) {
            HwLog.warn(TAG,"rebuildDurationCacheByType: permission denied");
            return;
        }
        HwLog.info(TAG, "rebuildDurationCacheByType: " + type);
        if (type == 0) {
            // Skip while the database is being updated
            if (!mNormalRecorderDatabaseHelper.isUpdating()) {
                rebuildNormalRecordDurationCache();
            }
        } else if (type == 1) {
            recordCache();
        } else if (type == 2) {
            recordCache();
            if (!mNormalRecorderDatabaseHelper.isUpdating()) {
                rebuildNormalRecordDurationCache();
            }
        } else {
            HwLog.debug(TAG, "rebuildDurationCacheByType: unknown type");
        }
    }

    private void rebuildRecordCache() {
        HwLog.info(TAG, "rebuildRecordCache");
        synchronized (RECORD_LIST_LOCK) {
            // The list is replaced wholesale, and its size becomes the normal count that
            // allRecorderCount reads.
            mRecordList = FileOperator.getRecordFileList(getRecordScannerDir(0), false);
            HwLog.debug(TAG, "rebuildRecordCache list size = " + mRecordList.size());
            NormalRecorderDatabaseHelper.getInstance().setNormalRecordNum(mRecordList.size());
        }
    }

    /**
     * Runs on the calling thread (the worker or a deleting caller); listeners receive the cached
     * list object itself, which later deletions change in place.
     */
    private void notifyChangeListeners(int type, List<FileInfo> fileList) {
        HwLog.info(TAG, "notifyChangeListeners. type = " + type);
        if (type == 0) {
            mRecordChangeListeners.forEach(rListener -> rListener.onFileListChanged(fileList));
        } else if (type == 1) {
            mCallRecordChangeListeners.forEach(cListener -> cListener.onFileListChanged(fileList));
        } else {
            HwLog.warn(TAG, "unknown type");
        }
    }

    /**
     * Sort the file list.
     *
     * @see FileOperator#sort(List, int)
     */
    public static void sortFileInfoList(final List<FileInfo> fileInfos, final int sortOrderType) {
        FileOperator.sort(fileInfos, sortOrderType);
    }

    /**
     * Get the recording duration from database.
     *
     * @return The duration time, 0 if not exists.
     */
    public long getDurationFromDb(final String filePath) {
        // Lookup needs the exact path string used as the key; unknown paths give 0.
        final Long duration = mRecordDurationMap.get(filePath);
        return duration == null ? 0 : duration;
    }

    /**
     * Copies only when the old path was cached, and leaves the old entry in place; the other three
     * update helpers follow the same rule.
     */
    private void updateRecordDuration(final String newPath, final String oldPath, final long duration) {
        if (mRecordDurationMap.containsKey(oldPath)) {
            mRecordDurationMap.put(newPath, duration);
        }
    }

    /**
     * Get the recording mode from database.
     *
     * @return The record mode, -1 if not exists.
     */
    public int getRecordModeFromDb(final String filePath) {
        final Long recordMode = mRecordModeMap.get(filePath);
        // -1 marks an unknown path, matching the record mode given to call recordings.
        return (int) (recordMode == null ? -1 : recordMode);
    }

    private void updateRecordModeFromDb(final String newPath, final String oldPath, final long recordMode) {
        if (mRecordModeMap.containsKey(oldPath)) {
            mRecordModeMap.put(newPath, recordMode);
        }
    }

    /**
     * Get the create time of the record from database.
     *
     * @return The time of created, 0 if not exists.
     */
    public long getCreateTimeFromDb(final String filePath) {
        final Long hasExistDate = mRecordCreateTimeMap.get(filePath);
        return hasExistDate == null ? 0 : hasExistDate;
    }

    private void updateCreateTimeFromDb(final String newPath, final String oldPath, final long createAt) {
        if (mRecordCreateTimeMap.containsKey(oldPath)) {
            mRecordCreateTimeMap.put(newPath, createAt);
        }
    }

    /**
     * Get the speech record speech flag from database.
     *
     * @return if exists the flag value,else the default is 0.
     */
    public long getRecordSpeechFlagFromDb(final String filePath) {
        final Long hasSpeech = mHasSpeechTextMap.get(filePath);
        return hasSpeech == null ? 0 : hasSpeech;
    }

    private void updateRecordSpeechFlagFromDb(final String newPath, final String oldPath, final long hasSpeech) {
        if (mHasSpeechTextMap.containsKey(oldPath)) {
            mHasSpeechTextMap.put(newPath, hasSpeech);
        }
    }

    /**
     * Used when a file's path changes: each map copies the new FileInfo values to newPath only if
     * it already held oldPath, and old keys stay, so both paths resolve afterwards.
     */
    public void updateCache(String newPath, String oldPath, FileInfo fileInfo) {
        if (fileInfo == null) {
            HwLog.error(TAG, "updateCache fileInfo is null");
            return;
        }
        updateCreateTimeFromDb(newPath, oldPath, fileInfo.getCreateTime());
        updateRecordDuration(newPath, oldPath, fileInfo.getDuration());
        updateRecordModeFromDb(newPath, oldPath, fileInfo.getRecordMode());
        updateRecordSpeechFlagFromDb(newPath, oldPath, fileInfo.getSpeechFlag());
    }

    private void recordCache() {
        HwLog.info(TAG, "recordCache");
        // Without an installed system call recorder the query is skipped, and mCallRecordList and
        // the size keep their previous values.
        if (!CallRecorderHelper.isCallRecorderInstalled() || !CallRecorderHelper.isCallRecorderIsSystemApp()) {
            return;
        }
        final long startQueryTime = System.currentTimeMillis();
        try (Cursor cursor = AppUtils.getApp().getContentResolver().query(
                Config.PHONE_AUTORECORD_URI, CALL_RECORD_PROJECTIONS,
                getCallRecordWhereClause(), null, null)) {
            if (cursor == null) {
                HwLog.warn(TAG, "rebuildDurationCache: cursor is null");
                return;
            }

            // When no size is known yet, an estimate is posted first: the smaller of provider rows
            // and local call files, for example 12 rows and 10 files give 10; handDuration later
            // replaces it with the exact count.
            int callSize = getCallRecordFileSize();
            if (callSize <= 0) {
                final int localCallCount = FileOperator.getLocalRecordCount(1);
                callSize = Math.min(cursor.getCount(), localCallCount);
                setCallRecordSize(callSize);
            }
            // A fresh list is filled outside the lock and swapped in under it, so readers never
            // see a half-filled list.
            final List<FileInfo> list = new ArrayList<>(cursor.getCount());
            handDuration(cursor, list);
            synchronized (RECORD_LIST_LOCK) {
                mCallRecordList = list;
            }
            HwLog.info(TAG, "recordCache : " + (System.currentTimeMillis() - startQueryTime));
        } catch (OperationCanceledException | NumberFormatException e) {
            HwLog.error(TAG, "recordCache: error");
        }
    }

    /**
     * Walks every provider row, turns the speech state from the database helper into a speech
     * flag, keeps only rows that pass the duration and file checks, and posts the number kept.
     */
    private void handDuration(final Cursor cursor, final List<FileInfo> list) {
        int callSize = 0;
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            int state = NormalRecorderDatabaseHelper.getInstance().querySpeechStateByFilePath(path);
            long flag = -1L;
            // State 3 maps to flag 2 and state -1 to flag -2; any other state keeps flag -1 and is
            // logged.
            if (state == 3) {
                flag = 2L;
            } else if (state == -1) {
                flag = -2L;
            } else {
                HwLog.info(TAG, "state is unknown: " + state);
            }
            File file = new File(path);
            final long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION));
            long dateAdd = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
            // Rows with zero or negative duration, or whose file is gone, are neither listed nor
            // counted.
            if (duration > 0 && file.exists()) {
                final FileInfo fileInfo = getCallRecordInfo(file, path, duration, dateAdd);
                fileInfo.setSpeechFlag(flag);
                list.add(fileInfo);
                callSize++;
            }
        }
        // The exact kept count replaces any estimate, and setCallRecordSize skips posting it if
        // unchanged.
        setCallRecordSize(callSize);
    }

    private FileInfo getCallRecordInfo(File file, String path, long duration, long dateAdd) {
        FileInfo info = new FileInfo();
        info.setFileName(file.getName());
        // File size is stored as a decimal string.
        info.setFileSize(file.length() + "");
        info.setRecordMode(-1L);
        info.setFileFromCall(true);
        info.setFilePath(path);
        info.setDuration(duration);
        // Takes the earlier of file modification time and DATE_ADDED; if that is 0 the larger is
        // used instead, for example 0 and 500 give 500.
        long createTime = Math.min(file.lastModified(), dateAdd);
        info.setCreateTime(createTime == 0 ? Math.max(file.lastModified(), dateAdd) : createTime);
        return info;
    }

    /**
     * Matches call recordings by path prefix, for example "_data like '<internal>/<call dir>%' or
     * _data like '<external>/<call dir>%'"; without internal storage only the external clause is
     * emitted.
     */
    private String getCallRecordWhereClause() {
        final StringBuilder whereClause = new StringBuilder(100);
        if (RemainingTimeCalculator.hasInternalStorage()) {
            whereClause.append(MediaStore.MediaColumns.DATA).append(" like ")
                    .append(" '")
                    .append(getInternalStorageScannerPath(1))
                    .append("%' ");
            whereClause.append(" or ");
        }
        whereClause.append(MediaStore.MediaColumns.DATA).append(" like ")
                .append(" '")
                .append(getExternalStorageScannerPath(1))
                .append("%' ");
        return whereClause.toString();
    }

    /**
     * Maps are cleared before the query, so lookups made during the rebuild return their defaults;
     * a null result leaves them empty but still marks the cache built.
     */
    private void rebuildNormalRecordDurationCache() {
        HwLog.info(TAG, "rebuildNormalRecordDurationCache");
        mRecordModeMap.clear();
        mRecordCreateTimeMap.clear();
        mRecordDurationMap.clear();
        mHasSpeechTextMap.clear();
        List<FileInfo> allFileInfoList = getAllFileInfoList();
        if (allFileInfoList != null) {
            allFileInfoList.forEach(info -> {
                String filePath = info.getFilePath();
                mRecordDurationMap.put(filePath, info.getDuration());
                mRecordCreateTimeMap.put(filePath, info.getCreateTime());
                mRecordModeMap.put(filePath, info.getRecordMode());
                mHasSpeechTextMap.put(filePath, info.getSpeechFlag());
            });
        }
        // Set even when the query returned null, which is enough to unblock refreshRecordList.
        mIsNormalRecordDurationCacheBuilt = true;
    }

    /**
     * Get all records from database, including external SD card which is mounted.
     *
     * @return The file information list, or null if is not available.
     */
    public List<FileInfo> getAllFileInfoList() {
        final long startQueryTime = System.currentTimeMillis();
        HwLog.info(TAG, "getAllFileInfoList");
        final String internalPath = getInternalStorageScannerPath(0);
        // External path is null when no external storage is present, and is passed to the query as
        // such.
        final String externalPath = RemainingTimeCalculator.hasExternalStorage()
                ? getExternalStorageScannerPath(0) : null;
        List<FileInfo> normalInfoFomDb = mNormalRecorderDatabaseHelper
                .queryRecordListDatabase(internalPath, externalPath);
        final long getFileInfoFromDbTime = System.currentTimeMillis() - startQueryTime;
        HwLog.info(TAG, "time differ " + getFileInfoFromDbTime);
        // Query time in milliseconds is posted for observers; it measures only the database read.
        mReadRecordsTimeMillisLiveData.postValue(getFileInfoFromDbTime);
        return normalInfoFomDb;
    }

    /**
     * Find the {@link FileInfo} via filePath, from loaded call records.
     *
     * @param filePath The file absolute path
     * @return The optional file information
     */
    public Optional<FileInfo> findFromCalls(final String filePath) {
        // Linear scan under the lock returning the first path match; empty when call records have
        // not been loaded.
        synchronized (RECORD_LIST_LOCK) {
            return mCallRecordList.stream()
                    .filter(info -> info.getFilePath().equals(filePath))
                    .findFirst();
        }
    }

    /**
     * delete a file info from cache list.
     *
     * @param info the deleted file info
     */
    public void deleteFileInfo(FileInfo info) {
        // Null is ignored, and no listener is called.
        if (info == null) {
            return;
        }
        synchronized (RECORD_LIST_LOCK) {
            // The entry's call flag picks the list; removal relies on FileInfo equality, and
            // listeners are notified only when something was removed.
            if (info.isFileFromCall()) {
                final List<FileInfo> fileList = mCallRecordList;
                if (fileList != null && fileList.remove(info)) {
                    notifyChangeListeners(1, fileList);
                }
            } else {
                final List<FileInfo> fileList = mRecordList;
                if (fileList != null && fileList.remove(info)) {
                    notifyChangeListeners(0, fileList);
                }
            }
        }
    }

    /**
     * Delete the list of file records in the cache list.
     *
     * @param deletedRecords the deleted file information list
     */
    public void deleteFileInfoList(List<FileInfo> deletedRecords) {
        if (deletedRecords == null || deletedRecords.isEmpty()) {
            return;
        }
        // Splits the batch by the call flag so each cached list is changed once.
        final List<FileInfo> deletedInNormal = new ArrayList<>();
        final List<FileInfo> deletedInCall = new ArrayList<>();
        deletedRecords.forEach(info -> {
            if (info.isFileFromCall()) {
                deletedInCall.add(info);
            } else {
                deletedInNormal.add(info);
            }
        });

        synchronized (RECORD_LIST_LOCK) {
            final List<FileInfo> callList = mCallRecordList;
            // Each list notifies its own listeners only if it actually changed; call records are
            // handled before normal ones.
            if (callList != null && callList.removeAll(deletedInCall)) {
                notifyChangeListeners(1, callList);
            }
            final List<FileInfo> normalList = mRecordList;
            if (normalList != null && normalList.removeAll(deletedInNormal)) {
                notifyChangeListeners(0, normalList);
            }
        }
    }

    /**
     * Get whether delete operation or not.
     *
     * @return true if delete operation or not
     */
    public boolean isIsDelete() {
        // Only stored and returned here; the caller that sets it decides what it means.
        return mIsDelete;
    }

    /**
     * Delete operation result.
     *
     * @param isDelete whether delete operation or not
     */
    public void setIsDelete(boolean isDelete) {
        this.mIsDelete = isDelete;
    }
}
