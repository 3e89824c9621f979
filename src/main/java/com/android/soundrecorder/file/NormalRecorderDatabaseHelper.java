package com.android.soundrecorder.file;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.speechcommon.SpeechResult;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.android.soundrecorder.visual.MultiTag;
import com.huawei.soundrecorder.model.local.AppDatabaseHelper;
import com.huawei.soundrecorder.model.local.DirectionDao;
import com.huawei.soundrecorder.model.local.FileInfoDao;
import com.huawei.soundrecorder.model.local.LrcRowCursor;
import com.huawei.soundrecorder.model.local.OrderInfoDao;
import com.huawei.soundrecorder.model.local.RecognizeDao;
import com.huawei.soundrecorder.model.local.RecorderTagCursor;
import com.huawei.soundrecorder.model.local.SpeechDao;
import com.huawei.soundrecorder.model.local.SubIdDao;
import com.huawei.soundrecorder.model.local.TagDao;
import com.huawei.soundrecorder.util.AppExecutors;
import com.huawei.soundrecorder.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Database for normal record files.
 */
public final class NormalRecorderDatabaseHelper {

    /**
     * mIsUpdatingFinished and mPendingRequestsCount are only touched under mUpdateThreadLock.
     * mLock serialises single saves with the bulk table update.
     */
    private boolean mIsUpdatingFinished = true;
    private boolean mIsDataBaseUpdatedOnce = false;
    private final AtomicBoolean mIsInUpdate = new AtomicBoolean(false);
    private final Object mLock = new Object();
    private final Object mUpdateThreadLock = new Object();
    private int mPendingRequestsCount = 0;
    private int mNormalRecordNumber;

    private NormalRecorderDatabaseHelper() {

    }

    /**
     * get the Instance of NormalRecorderDatabaseHelper
     *
     * @return the Instance of NormalRecorderDatabaseHelper
     */
    public static NormalRecorderDatabaseHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Get readable database.
     *
     * @return readable database
     */
    public SQLiteDatabase getReadableDatabase() {
        return AppDatabaseHelper.getInstance().getReadableDatabase();
    }

    /**
     * Get writable database.
     *
     * @return writable database
     */
    public SQLiteDatabase getWritableDatabase() {
        return AppDatabaseHelper.getInstance().getWritableDatabase();
    }

    /**
     * Query all rows of the normal record table.
     *
     * @param database which database is offered to get the data by query
     * @return the data from db
     */
    public List<FileInfo> queryNormalTable(SQLiteDatabase database) {
        // The empty list returned on null database, null cursor or zero rows is immutable. Only a
        // non-empty result may be modified.
        List<FileInfo> normalRecordList = Collections.emptyList();
        if (database == null) {
            HwLog.error("RecorderDBHelper", "query db is null");
            return normalRecordList;
        }

        Cursor cursor = database.query("normal_record_table", null, null,
                null, null, null, null);
        if (cursor == null) {
            HwLog.error("RecorderDBHelper", "query NORMAL_RECORD_TABLE error.");
            return normalRecordList;
        }

        try {
            int count = cursor.getCount();
            // Both checks are needed: a zero count returns early, and moveToFirst guards the
            // do-while from reading a cursor with no row.
            if (count <= 0 || !cursor.moveToFirst()) {
                return normalRecordList;
            }
            normalRecordList = new ArrayList<>(count);
            do {
                normalRecordList.add(FileInfoDao.getInstance().fillFileInfo(cursor));
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return normalRecordList;
    }

    /**
     * Query the usable record list from database.
     *
     * @param normalRecordPath specified path to query the normal record file
     * @param callRecordPath   specified path to query the call record file
     * @return the usable record list
     */
    public List<FileInfo> queryRecordListDatabase(String normalRecordPath, String callRecordPath) {
        // While a bulk update holds the table, this returns null rather than an empty list, so
        // callers must treat null as "try again later", not as "no records".
        if (mIsInUpdate.get()) {
            HwLog.verbose("RecorderDBHelper", "queryRecordListDatabase return");
            return null;
        }

        List<FileInfo> recordList = new ArrayList<>(FileInfoDao.getInstance()
                .getAllFileInfoList(normalRecordPath));
        if (callRecordPath != null) {
            List<FileInfo> callRecordList = FileInfoDao.getInstance().getAllFileInfoList(callRecordPath);
            // Rows with an empty path are dropped. If two rows share a path, the one later in the
            // list wins.
            Map<String, FileInfo> callRecordMap = callRecordList.stream().filter(
                    item -> !TextUtils.isEmpty(item.getFilePath()))
                    .collect(Collectors.toMap(FileInfo::getFilePath, Function.identity(),
                            (old, newValue) -> newValue));
            handleRepeatStorage(callRecordMap, callRecordPath);
            recordList.addAll(callRecordMap.values());
        }
        return recordList;
    }

    private void handleRepeatStorage(Map<String, FileInfo> recordListMap, String oldPath) {
        // When the replacement path equals the given path there is nothing stored elsewhere to
        // merge.
        String newPath = RemainingTimeCalculator.externalStorageReplacePathAtO(oldPath);
        if (oldPath.equals(newPath)) {
            return;
        }
        List<FileInfo> callRecordList = FileInfoDao.getInstance().getAllFileInfoList(newPath);
        for (FileInfo fileInfo : callRecordList) {
            String newName = RemainingTimeCalculator.externalStorageReplacePath(fileInfo.getFilePath());
            // Same migration as in updateRecordList. An existing row at the target path is deleted
            // before the rename so that path ends up with a single row, and the map entry is
            // overwritten by the moved one.
            if (recordListMap.get(newName) != null) {
                deleteRecord(newName);
            }
            updatePathInNormalTable(fileInfo.getFilePath(), newName);
            fileInfo.setFilePath(newName);
            recordListMap.put(fileInfo.getFilePath(), fileInfo);
        }
    }

    /**
     * save file info to db.
     *
     * @param fileInfo file info
     */
    public void saveRecord(FileInfo fileInfo) {
        // Held under mLock so a save cannot land inside the bulk update transaction.
        synchronized (mLock) {
            FileInfoDao.getInstance().saveRecord(fileInfo);
        }
    }

    /**
     * Delete one record from NORMALRECORDTABLE.
     *
     * @param selectionPath Record file path
     */
    public void deleteRecord(String selectionPath) {
        FileInfoDao.getInstance().deleteRecord(selectionPath);
    }

    /**
     * Update data in the NORMALRECORDTABLE.
     *
     * @param oldPath   old path in database to be updated
     * @param updatePath new path in database for updating
     */
    public void updatePathInNormalTable(String oldPath, String updatePath) {
        FileInfoDao.getInstance().updatePathInNormalTable(oldPath, updatePath);
    }

    /**
     * Update the speechFlag of a file in the db.
     *
     * @param filePath    file path
     * @param speechState state
     */
    public void updateSpeechFlag(String filePath, long speechState) {
        synchronized (mLock) {
            FileInfoDao.getInstance().updateSpeechFlag(filePath, speechState);
        }
    }

    /**
     * The other func updating the speechFlag in the db.
     *
     * @param filePath    file path
     * @param speechState state
     */
    public void updateSpeechFlagByTransferVoice(String filePath, long speechState) {
        FileInfoDao.getInstance().updateSpeechFlagByTransferVoice(filePath, speechState);
    }

    /**
     * query the FileInfo from db depending on the speechRecId.
     *
     * @param speechRecId id
     * @return the special fileInfo if found
     */
    public FileInfo getRecIdFileInfo(String speechRecId) {
        return FileInfoDao.getInstance().getRecIdFileInfo(speechRecId);
    }

    /**
     * get record Files By Enhance File.
     *
     * @param filePath file path
     * @return FileInfo
     */
    public FileInfo getRecordsByEnhanceFile(String filePath) {
        return FileInfoDao.getInstance().getRecordsByEnhanceFile(filePath);
    }

    /**
     * Remove redundant data from database and backup file.
     */
    public void removeRedundantData() {
        long start = System.currentTimeMillis();
        List<FileInfo> fileInfoList = queryNormalTable(getWritableDatabase());
        // Only rows whose path is non-null and whose file no longer exists on disk are purged.
        fileInfoList.stream()
                .map(FileInfo::getFilePath)
                .filter(Objects::nonNull)
                .filter(path -> !new File(path).exists())
                .forEach(mediaFilePath -> {
                    FileInfoDao.getInstance().deleteRecord(mediaFilePath);
                    SpeechDao.getInstance().deleteSpeechs(mediaFilePath);
                    List<String> tagPictures = TagDao.getInstance().queryTagPictures(mediaFilePath);
                    TagDao.getInstance().deleteTags(mediaFilePath);
                    // This return only leaves the lambda, so the next missing file is still
                    // handled. The database rows above are already gone by then; only the file
                    // cleanup below needs storage permission.
                    if (!PermissionUtils.hasStoragePermission(AppUtils.getApp())) {
                        return;
                    }
                    RecordBackupUtils.deleteBackupFiles(mediaFilePath);
                    RecorderUtils.deleteTempVtFile(mediaFilePath);
                    // Delete tag picture.
                    for (String picturePath : tagPictures) {
                        File file = new File(picturePath);
                        if (file.exists() && file.isFile()) {
                            boolean isDeleted = file.delete();
                            HwLog.debug("RecorderDBHelper", "removeRedundantData: isDeleted = " + isDeleted);
                        }
                    }
                });

        HwLog.info("RecorderDBHelper", "removeRedundantData: delta(ms) = " + (System.currentTimeMillis() - start));
    }

    /**
     * startRecordUpdateThread.
     */
    public void startRecordUpdateThread() {
        // dir moving can't execute
        boolean isDirMoving = RecorderUtils.isDirMoving();
        HwLog.info("RecorderDBHelper", "startRecordUpdateThread. isDirMoving = " + isDirMoving);
        if (isDirMoving) {
            return;
        }

        // Requests are coalesced. If no run is active, one starts and the pending count resets.
        // Otherwise the request only bumps the count, and however many arrive, a single extra run
        // follows when the current one ends.
        synchronized (mUpdateThreadLock) {
            if (mIsUpdatingFinished) {
                mIsUpdatingFinished = false;
                mPendingRequestsCount = 0;
                // Both stages run on the database executor. The second stage starts only after
                // dealRecorderData completes normally.
                CompletableFuture.runAsync(this::dealRecorderData, AppExecutors.databaseExecutor())
                        .thenRunAsync(this::updateUIOrUpdateData, AppExecutors.databaseExecutor());
            } else {
                mPendingRequestsCount++;
            }
        }
    }

    /**
     * getNormalRecordNum .
     *
     * @return NormalRecordNum
     */
    public int getNormalRecordNum() {
        // This is the size of the last full scan of normal recordings, before the 1500 cap
        // applies.
        return mNormalRecordNumber;
    }

    /**
     * setNormalRecordNum .
     *
     * @param normalRecordNum Number of Normal records
     */
    public void setNormalRecordNum(int normalRecordNum) {
        this.mNormalRecordNumber = normalRecordNum;
    }

    /**
     * Becomes true once a run is queued and false again once the run ends.
     */
    public boolean isUpdating() {
        synchronized (mUpdateThreadLock) {
            return !mIsUpdatingFinished;
        }
    }

    public boolean isDataBaseUpdatedOnce() {
        return mIsDataBaseUpdatedOnce;
    }

    private void dealRecorderData() {
        HwLog.info("RecorderDBHelper", "run FILECHANGE " + Thread.currentThread().getName());

        // The flag is already false from when startRecordUpdateThread queued this task; it is
        // set again here.
        synchronized (mUpdateThreadLock) {
            mIsUpdatingFinished = false;
        }

        List<FileInfo> normalRecordList = FileOperator.getRecordFileList("Sounds", true);
        List<FileInfo> callRecordList = FileOperator.getRecordFileList(Config.CALL_RECORD_DIR, true);
        HwLog.info("RecorderDBHelper", "callRecordList size = " + callRecordList.size());
        mNormalRecordNumber = normalRecordList.size();
        // Only the first 1500 normal recordings are synchronised into the table.
        // mNormalRecordNumber above still holds the full scanned count.
        List<FileInfo> maxList = normalRecordList.stream().limit(1500L).collect(Collectors.toList());
        HwLog.info("RecorderDBHelper", "maxList size = " + maxList.size());
        try {
            updateRecordListDatabase(getWritableDatabase(), maxList, callRecordList);
        } catch (IllegalArgumentException | IllegalStateException | SQLiteException ex) {
            HwLog.error("RecorderDBHelper", "Exception in dealRecorderData");
        } finally {
            // Set even when the update threw, so this flag means "one attempt finished", not "the
            // table is current".
            mIsDataBaseUpdatedOnce = true;
        }
    }

    private void updateUIOrUpdateData() {
        HwLog.info("RecorderDBHelper", "Updating record list Finished");
        int count;
        synchronized (mUpdateThreadLock) {
            mIsUpdatingFinished = true;
            count = mPendingRequestsCount;
        }

        // A request that arrived during the run triggers a fresh run instead of a cache refresh.
        // The file list is refreshed only after a run that saw no new requests.
        if (count > 0) {
            HwLog.info("RecorderDBHelper", count + " pending requests waiting..");
            startRecordUpdateThread();
        } else {
            rebuildFileList();
        }
        HwLog.info("RecorderDBHelper", "run end FILECHANGE " + Thread.currentThread().getName());
    }

    private void updateRecordListDatabase(SQLiteDatabase db, List<FileInfo> recordList,
            List<FileInfo> callRecordList) {
        synchronized (mLock) {
            HwLog.info("RecorderDBHelper", "Starting updateRecordListDatabase");
            List<FileInfo> newFiles = new ArrayList<>(50);
            try {
                // Raised for the whole transaction and the duration flush that follows, so
                // queryRecordListDatabase backs off until the table is consistent again.
                mIsInUpdate.getAndSet(true);
                db.beginTransaction();
                // Only when both scans find nothing are the record, tag and speech tables all
                // wiped. Call records alone never write rows here.
                if (recordList.size() == 0 && callRecordList.size() == 0) {
                    clearDatabase(db);
                } else {
                    updateRecordList(db, recordList, newFiles);
                }
                // Caught exceptions skip setTransactionSuccessful, so endTransaction rolls back
                // every delete and path change from this pass. The duration flush below still
                // runs, in its own transaction.
                db.setTransactionSuccessful();
            } catch (IllegalArgumentException | IllegalStateException | SQLiteFullException e) {
                HwLog.error("RecorderDBHelper", "UpdateRecordListDatabase error");
            } catch (Exception e) {
                HwLog.error("RecorderDBHelper", "catch Exception for security purpose");
            } finally {
                db.endTransaction();
            }

            flushNewFilesDuration(recordList, newFiles, db);
            mIsInUpdate.getAndSet(false);
            HwLog.info("RecorderDBHelper", "ending to update database");
        }
    }

    private void updateRecordList(SQLiteDatabase db, List<FileInfo> recordList, List<FileInfo> newFiles) {
        List<FileInfo> normalRecordList = queryNormalTable(db);
        // Rows stored under the external-storage-at-O location are split out and moved to the
        // replaced path. removeAll relies on FileInfo.equals to take exactly those rows out of the
        // normal list.
        List<FileInfo> callRecordList = normalRecordList.stream().filter(
                item -> !TextUtils.isEmpty(item.getFilePath()))
                .filter(item -> RemainingTimeCalculator.isExternalStorageAtO(item.getFilePath()))
                .collect(Collectors.toList());
        normalRecordList.removeAll(callRecordList);
        Map<String, FileInfo> normalRecordListMap = normalRecordList.stream().filter(
                item -> !TextUtils.isEmpty(item.getFilePath()))
                .collect(Collectors.toMap(FileInfo::getFilePath, Function.identity(),
                        (old, newValue) -> newValue));
        for (FileInfo fileInfo : callRecordList) {
            String newName = RemainingTimeCalculator.externalStorageReplacePath(fileInfo.getFilePath());
            // If a row already exists at the target path it is deleted first, so the renamed row
            // is the only one left for that path. The map entry is then replaced by the moved row.
            if (normalRecordListMap.get(newName) != null) {
                deleteRecord(newName);
            }
            updatePathInNormalTable(fileInfo.getFilePath(), newName);
            fileInfo.setFilePath(newName);
            normalRecordListMap.put(fileInfo.getFilePath(), fileInfo);
        }
        if (!callRecordList.isEmpty()) {
            AppUtils.sendHicloudSyncBroadcast();
        }

        // Rows whose file is still in the scanned list are kept and collected into newFiles
        // (judged by FileInfo.equals). All other rows are deleted, including those for files past
        // the 1500-entry cap. newFiles therefore holds files that already have a row, and
        // flushNewFilesDuration skips them.
        for (FileInfo fileInfo : normalRecordListMap.values()) {
            if (recordList.contains(fileInfo)) {
                newFiles.add(fileInfo);
            } else {
                deleteRecord(fileInfo.getFilePath());
            }
        }
    }

    private void clearDatabase(SQLiteDatabase db) {
        HwLog.warn("RecorderDBHelper", "clearDatabase");
        db.delete("normal_record_table", null, new String[]{});
        db.delete("tag", null, new String[]{});
        db.delete("speech", null, new String[]{});
    }

    private void flushNewFilesDuration(List<FileInfo> recordList, List<FileInfo> newFiles, SQLiteDatabase db) {
        HwLog.info("RecorderDBHelper", "compute the added file duration start " + recordList.size());
        // Only scanned files with no kept row get their duration read, in parallel. Each element
        // is a distinct FileInfo, so the setter in peek touches no shared object. Files whose
        // duration comes back 0 or below are dropped and get no row.
        List<FileInfo> fileList = recordList.parallelStream()
                .filter(fileInfo -> !newFiles.contains(fileInfo))
                .peek(fileInfo -> fileInfo.setDuration(RecorderUtils.getFileDuration(fileInfo.getFilePath())))
                .filter(fileInfo ->  fileInfo.getDuration() > 0)
                .collect(Collectors.toList());
        HwLog.info("RecorderDBHelper", "compute the added file duration end.");

        flushFileList(db, fileList);
    }

    private void flushFileList(SQLiteDatabase db, List<FileInfo> fileList) {
        if (fileList == null || fileList.size() == 0) {
            return;
        }
        // Backup entries are looked up by file path. A file with no backup entry gets a null,
        // which checkFileInfo ignores.
        Map<String, FileInfo> fileInfoMap = RecordBackupUtils.restoreFileInfoFromBackupFile();
        HwLog.info("RecorderDBHelper", "flushFileList: fileList size = "
                + fileList.size() + ", fileInfoMap size = " + fileInfoMap.size());
        // All new rows go in as one transaction, so a full disk or any other exception leaves none
        // of them saved.
        db.beginTransaction();
        try {
            fileList.forEach(file -> {
                checkFileInfo(file, fileInfoMap.get(file.getFilePath()));
                FileInfoDao.getInstance().saveRecord(file);
            });
            db.setTransactionSuccessful();
            HwLog.info("RecorderDBHelper", "flushFileList:sendHicloudSyncBroadcast");
            AppUtils.sendHicloudSyncBroadcast();
        } catch (SQLiteFullException e) {
            HwLog.error("RecorderDBHelper", "flushFileList SQLiteFullException msg");
        } catch (Exception e) {
            HwLog.error("RecorderDBHelper", "catch Exception for security purpose");
        } finally {
            db.endTransaction();
        }
    }

    // Takes over values from the backup info where the file info still holds its defaults.
    private void checkFileInfo(FileInfo fileInfo, FileInfo backupFileInfo) {
        if (fileInfo == null || backupFileInfo == null) {
            return;
        }

        long mode = backupFileInfo.getRecordMode();
        String anglePath = backupFileInfo.getAnglePath();
        long isFileUploaded = backupFileInfo.getIsFileUploaded();
        long speechFlag = backupFileInfo.getSpeechFlag();
        if (fileInfo.getRecordMode() == -1L && mode != -1L) {
            fileInfo.setRecordMode(mode);
        }
        if (TextUtils.isEmpty(fileInfo.getAnglePath()) && !TextUtils.isEmpty(anglePath)) {
            fileInfo.setAnglePath(anglePath);
        }
        if (fileInfo.getIsFileUploaded() == 0L && isFileUploaded != 0L) {
            fileInfo.setIsFileUploaded(isFileUploaded);
        }
        String transferVoice = backupFileInfo.getTransferVoice();
        if (TextUtils.isEmpty(fileInfo.getTransferVoice()) && !TextUtils.isEmpty(transferVoice)) {
            fileInfo.setTransferVoice(transferVoice);
        }
        long isSupportSessionCalibration = backupFileInfo.getIsSupportSessionCalibration();
        // The stored value is taken from the backup only while the current one is still -1.
        if (fileInfo.getIsSupportSessionCalibration() == -1L && isSupportSessionCalibration != -1L) {
            fileInfo.setIsSupportSessionCalibration(isSupportSessionCalibration);
        }
        // The speech flag is taken over only when the current flag is -1 and the backup has a real
        // value.
        if (fileInfo.getSpeechFlag() != -1L
                || speechFlag == -1L) {
            return;
        }
        // A backup flag of 1 or more is not copied as is. It is recomputed from the speech rows
        // that have text: for example, 3 such rows give 1 and none gives 0. A backup flag of 0 or
        // below (other than -1) is copied unchanged.
        if (speechFlag >= 1L) {
            if (querySpeechWithTextCount(fileInfo.getFilePath()) > 0) {
                fileInfo.setSpeechFlag(1L);
            } else {
                fileInfo.setSpeechFlag(0L);
            }
        } else {
            fileInfo.setSpeechFlag(speechFlag);
        }
    }

    private void rebuildFileList() {
        HwLog.info("RecorderDBHelper", "OnUpdateListFinished");
        FileListCache.getInstance().refresh(2);
    }

    /**
     * Save the tags of a record.
     *
     * @param path record path
     * @param duration record duration
     * @param taglist tags to save
     */
    public void saveTags(String path, long duration, List<MultiTag> taglist) {
        TagDao.getInstance().saveTags(path, duration, taglist);
    }

    /**
     * Insert one tag.
     *
     * @param recordPath record path
     * @param tag tag to insert
     */
    public void insertTag(String recordPath, MultiTag tag) {
        TagDao.getInstance().insertTag(recordPath, tag);
    }

    /**
     * Insert tags from the backup file.
     *
     * @param file record file
     */
    public void insertTagFromBackupFile(String file) {
        TagDao.getInstance().insertTagFromBackupFile(file);
    }

    /**
     * Delete all tags of a record.
     *
     * @param recordPath record path
     */
    public void deleteTags(String recordPath) {
        TagDao.getInstance().deleteTags(recordPath);
    }

    /**
     * Delete one tag.
     *
     * @param startTime tag start time
     * @param recordPath record path
     */
    public void deleteTag(long startTime, String recordPath) {
        TagDao.getInstance().deleteTag(startTime, recordPath);
    }

    /**
     * Update one tag.
     *
     * @param recordPath record path
     * @param newTag new tag
     */
    public void updateTag(String recordPath, MultiTag newTag) {
        TagDao.getInstance().updateTag(recordPath, newTag);
    }

    /**
     * Update the record path of tags.
     *
     * @param srcPath old path
     * @param desPath new path
     */
    public void updateTag(String srcPath, String desPath) {
        TagDao.getInstance().updateTag(srcPath, desPath);
    }

    /**
     * @param recordPath file filePath
     * @return RecorderTagCursor
     */
    public RecorderTagCursor queryTags(String recordPath) {
        return TagDao.getInstance().queryTags(recordPath);
    }

    /**
     * @param filePath record path
     * @return tags of the record
     */
    public List<MultiTag> getTagList(String filePath) {
        return TagDao.getInstance().getTagList(filePath);
    }

    /**
     * @param recordPath record path
     * @return text tags of the record
     */
    public List<String> queryTextTags(String recordPath) {
        return TagDao.getInstance().queryTextTags(recordPath);
    }

    /**
     * @param recordPath record path
     * @return tag picture paths of the record
     */
    public List<String> queryTagPictures(String recordPath) {
        return TagDao.getInstance().queryTagPictures(recordPath);
    }

    /**
     * @param startTime tag start time
     * @param recordPath record path
     * @return the matching tag
     */
    public MultiTag querySpecificTag(long startTime, String recordPath) {
        return TagDao.getInstance().querySpecificTag(startTime, recordPath);
    }

    /**
     * @param theFilePath record path
     */
    public void deleteDirections(String theFilePath) {
        DirectionDao.getInstance().deleteDirections(theFilePath);
    }

    /**
     * saveSpeechRecord.
     *
     * @param taskInfo speech task info
     */
    public void saveSpeechRecord(SpeechResult taskInfo) {
        synchronized (mLock) {
            SpeechDao.getInstance().saveSpeechRecord(taskInfo);
        }
    }

    /**
     * delete speechs.
     *
     * @param filePath file patch
     */
    public void deleteSpeechs(String filePath) {
        SpeechDao.getInstance().deleteSpeechs(filePath);
    }

    /**
     * update Speech.
     *
     * @param row row bean
     */
    public void updateLrcRow(LrcRow row) {
        SpeechDao.getInstance().updateLrcRow(row);
    }

    /**
     * update Speech.
     *
     * @param oldPath old patch
     * @param desPath desc patch
     */
    public void updateSpeechFilePath(String oldPath, String desPath) {
        SpeechDao.getInstance().updateSpeechFilePath(oldPath, desPath);
    }

    /**
     * Update recognize task info.
     */
    public void updateRecognizeFilePath(String oldFilePath, String newFilePath) {
        RecognizeDao.getInstance().updateFilePath(oldFilePath, newFilePath);
    }

    /**
     * Renames the path in the record, tag and speech tables through three separate calls, in that
     * order.
     */
    public void updatePathInDataBase(String path, String newPathName) {
        updatePathInNormalTable(path, newPathName);
        updateTag(path, newPathName);
        updateSpeechFilePath(path, newPathName);
    }

    /**
     * querySpeechsWithText.
     *
     * @param recordPath record path
     * @return LrcRowCursor
     */
    public LrcRowCursor querySpeechsWithText(String recordPath) {
        return SpeechDao.getInstance().querySpeechsWithText(recordPath);
    }

    /**
     * querySpeechWithTextCount.
     *
     * @param recordPath record path
     * @return Count of speech text
     */
    public int querySpeechWithTextCount(String recordPath) {
        return SpeechDao.getInstance().querySpeechWithTextCount(recordPath);
    }

    /**
     * delete session info.
     *
     * @param recordPath record path
     */
    public void deleteSessionInfo(String recordPath) {
        SubIdDao.getInstance().deleteSessionInfo(recordPath);
    }

    /**
     * Update session info.
     *
     * @param oldFilePath old file path
     * @param newFilePath new file path
     */
    public void updateSessionFilePath(String oldFilePath, String newFilePath) {
        SubIdDao.getInstance().updateSessionFilePath(oldFilePath, newFilePath);
    }

    /**
     * delete order info
     *
     * @param recordPath record path to delete
     */
    public void deleteOrderInfo(String recordPath) {
        OrderInfoDao.getInstance().deleteOrderInfo(recordPath);
    }

    /**
     * Query speech recognize state.
     *
     * @param filePath file path
     * @return state value
     */
    public int querySpeechStateByFilePath(String filePath) {
        return RecognizeDao.getInstance().queryStateByFilePath(filePath);
    }

    /**
     * encSpeechText.
     *
     * @param encMap encMap
     */
    public void encSpeechText(Map<Integer, String> encMap) {
        HwLog.info("RecorderDBHelper", "encSpeechText");
        // A null map is ignored. Each entry is written with its own call, keyed by the integer id.
        if (encMap == null) {
            return;
        }
        HwLog.info("RecorderDBHelper", "speechResults size = " + encMap.size());
        for (Map.Entry<Integer, String> entry : encMap.entrySet()) {
            SpeechDao.getInstance().encSpeechText(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Holder class, so the instance is created on first getInstance call and class loading makes
     * that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final NormalRecorderDatabaseHelper INSTANCE = new NormalRecorderDatabaseHelper();
    }
}
