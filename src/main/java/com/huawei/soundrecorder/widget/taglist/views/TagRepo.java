/*
 * Keeps the tags of one recording file as a single shared instance that holds two lists. mTags is
 * the working list that syncTags, addItem, removeItem and cutOut edit. mSnapshots is a copy that
 * notifyChange publishes, and getCount, getItem, getTags and getAdjacentTags read only that copy.
 * syncTags loads tags off the main thread through loadTags, then replaces the working list on the
 * main thread and calls back. Callers must call notifyChange after an edit before the
 * position-based readers see it.
 */
package com.huawei.soundrecorder.widget.taglist.views;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speech.model.SpeechManager;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.visual.ImageMemoryCacheManager;
import com.android.soundrecorder.visual.MultiTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class TagRepo {

    public static final TagRepo INSTANCE = new TagRepo();
    private static final String TAG = TagRepo.class.getSimpleName();

    /**
     * Copy of mTags taken by notifyChange, so readers keep stable positions while mTags is being
     * edited.
     */
    private List<MultiTag> mSnapshots = new CopyOnWriteArrayList<>();
    /**
     * Working list; isEmpty, isNeedSyncTags and the one-second checks read it directly, not the
     * snapshot.
     */
    private List<MultiTag> mTags = new CopyOnWriteArrayList<>();
    /**
     * Index reported after the last addItem; it is 0 unless the new tag started before the
     * previous first tag.
     */
    private int latestAddPosition = 0;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    /**
     * Set by syncTags and cleared only by reload; while it is true, a second sync and addItem are
     * refused.
     */
    private boolean mIsTagsSyncing = false;

    private TagRepo() {
    }

    /**
     * Does nothing when tags for curFile are already loaded or a load is still running. Passing
     * mMainHandler::post as the executor makes the completion, reload and callback run on the main
     * thread.
     */
    public void syncTags(String curFile, SyncDataCallBack syncDataCallBack) {
        if (!isNeedSyncTags(curFile)) {
            HwLog.info(TAG, "Tags had synced.");
            return;
        }
        if (mIsTagsSyncing) {
            HwLog.info(TAG, "Not to sync tags is syncing .");
            return;
        }
        // Has to be set before the async load starts, because loadTags reads mPath rather than
        // taking a parameter.
        mPath = curFile;
        mIsTagsSyncing = true;
        CompletableFuture.supplyAsync(this::loadTags)
                .handleAsync((loadedTags, throwable) -> {
                    List<MultiTag> dbTags = loadedTags;
                    // A failed or null load becomes an empty list so reload still runs and clears
                    // mIsTagsSyncing; otherwise addItem would keep returning false.
                    if (throwable != null || dbTags == null) {
                        HwLog.info(TAG, "Load tags failed.");
                        dbTags = Collections.emptyList();
                    }
                    reload(dbTags);
                    if (syncDataCallBack != null) {
                        syncDataCallBack.onSyncDataCallBack();
                    }
                    return dbTags;
                }, mMainHandler::post);
    }

    /**
     * Queries the database for mPath. Only when that gives nothing does it look for a backup named
     * from the path's disk hash plus "_tag". If rewriting that backup into the database succeeds,
     * it queries again; otherwise it returns the empty result.
     */
    public List<MultiTag> loadTags() {
        NormalRecorderDatabaseHelper dbHelper = NormalRecorderDatabaseHelper.getInstance();
        List<MultiTag> dbTags = dbHelper.getTagList(mPath);
        if (dbTags.isEmpty()) {
            String backupFile = RecordBackupUtils.isFileInBackupDirectory(
                    ImageMemoryCacheManager.hashKeyForDisk(mPath) + "_tag");
            if (backupFile != null) {
                HwLog.debug(TAG, "load tag have backup file");
                if (RecordBackupUtils.rewriteToDbFromBackupFile(backupFile)) {
                    dbTags = dbHelper.getTagList(mPath);
                }
            }
        }
        return dbTags;
    }

    public int getCount() {
        return mSnapshots.size();
    }

    /**
     * True when any working tag starts strictly less than 1000 ms from the given time: a tag at
     * 5000 matches 5999 but not 6000.
     */
    public boolean isInOneSecondInsertTag(long startInSession) {
        if (isEmpty()) {
            HwLog.info(TAG, "There is no tag.");
            return false;
        }
        return mTags.stream()
                .anyMatch(tag -> Math.abs(tag.getStartInSession() - startInSession) < 1000);
    }

    /**
     * Returns false only while syncing. A null tag returns true without changing anything.
     */
    public boolean addItem(MultiTag multiTag) {
        if (mIsTagsSyncing) {
            return false;
        }
        // Captured before the insert and sort. With an empty list it is the new tag itself, so the
        // comparison below is false and the position stays 0.
        MultiTag originTag = mTags.isEmpty() ? multiTag : mTags.get(0);
        if (multiTag != null) {
            mTags.add(multiTag);
            Collections.sort(mTags);
            latestAddPosition = multiTag.getStartInSession() < originTag.getStartInSession()
                    ? mTags.indexOf(multiTag) : 0;
        }
        return true;
    }

    public MultiTag getItem(int position) {
        return position >= 0 && position < mSnapshots.size()
                ? mSnapshots.get(position) : null;
    }

    /**
     * Looks only at the tag at index 0 of mTags and is false when there are none. For a first tag
     * at 4000, 5000 gives true (difference 1000) and 5001 gives false. An earlier time gives a
     * negative difference and so also counts as true.
     */
    public boolean isTimeLessThanOneSecond(long startInSession) {
        return mTags.stream().findFirst()
                .map(t -> startInSession - t.getStartInSession() <= 1000)
                .orElse(false);
    }

    /**
     * Removes the first working tag whose start matches exactly and returns it, or null if there
     * is none; the snapshot keeps it until notifyChange.
     */
    public MultiTag removeItem(long startInSession) {
        Optional<MultiTag> multiTag = mTags.stream()
                .filter(t -> t.getStartInSession() == startInSession).findFirst();
        multiTag.ifPresent(mTags::remove);
        return multiTag.orElse(null);
    }

    /**
     * Runs on the main thread from syncTags and replaces the working list wholesale.
     */
    private void reload(List<MultiTag> dbTags) {
        clear();
        mTags.addAll(dbTags);
        mIsTagsSyncing = false;
    }

    /**
     * Keeps only the tags inside the given (start, end) ranges, which are in microseconds, both
     * ends inclusive after conversion to ms. It moves those tags to filePath and shifts them
     * earlier by the time cut before each range. For ranges (2000000, 5000000) and (8000000,
     * 10000000), the offset is 2000 ms for the first range, so 2000–5000 becomes 0–3000. It then
     * grows by the 3000 ms gap for the second range, so 8000–10000 becomes 3000–5000. Tags outside
     * every range are dropped.
     */
    public void cutOut(String filePath, List<Pair<Long, Long>> milliseconds) {
        if (milliseconds == null || milliseconds.isEmpty()) {
            return;
        }
        List<MultiTag> tempList = new ArrayList<>(mTags.size());
        long detaInSession = TimeUnit.MICROSECONDS.toMillis(milliseconds.get(0).first);
        for (int i = 0, size = milliseconds.size(); i < size; i++) {
            Pair<Long, Long> temp = milliseconds.get(i);
            if (i - 1 >= 0) {
                detaInSession += TimeUnit.MICROSECONDS.toMillis(
                        // real delta = last delta + this delta
                        temp.first - milliseconds.get(i - 1).second);
            }
            // The lambda needs an effectively final copy of the running offset.
            long finalDetaInSession = detaInSession;
            List<MultiTag> mutiList = mTags.stream()
                    .filter(
                            t -> t.getStartInSession() >= TimeUnit.MICROSECONDS.toMillis(temp.first)
                                    && t.getStartInSession()
                                    <= TimeUnit.MICROSECONDS.toMillis(temp.second)
                    )
                    .peek(t -> {
                        t.setCurFile(filePath);
                        // Changes the existing tag objects in place rather than copies.
                        t.setStartInSession(t.getStartInSession() - finalDetaInSession);
                    }).collect(Collectors.toList());
            tempList.addAll(mutiList);
        }
        Collections.sort(tempList);
        // Switching mPath means isNeedSyncTags treats the cut file as already synced, as long as
        // some tags survived.
        mPath = filePath;
        mTags.clear();
        mTags.addAll(tempList);
    }

    public void clear() {
        HwLog.info(TAG, "clear");
        mTags.clear();
    }

    public List<MultiTag> getTags() {
        return Collections.unmodifiableList(mSnapshots);
    }

    public int getLatestAddPosition() {
        return latestAddPosition;
    }

    public boolean isEmpty() {
        return mTags.isEmpty();
    }

    /**
     * An empty working list always counts as needing a sync, so a file with no tags is reloaded on
     * every syncTags call.
     */
    public boolean isNeedSyncTags(String curFile) {
        return mTags.isEmpty() || !Objects.equals(mPath, curFile);
    }

    /**
     * Publishes the working list to the snapshot readers, then signals observers with
     * "refresh_invalidate".
     */
    public void notifyChange() {
        mSnapshots.clear();
        mSnapshots.addAll(mTags);
        SpeechManager.getInstance().notifyObserver("refresh_invalidate");
    }

    /**
     * Finds the snapshot neighbours of a time. With snapshot starts [9000, 6000, 3000], a time of
     * 10000 sets only left to 0, and 1000 sets only right to 2. For 5000 the backward scan stops
     * at 6000 with left 2 and right 1. For 6000 it stops on the exact match with left 1 and right
     * 0.
     */
    public AdjacentTags getAdjacentTags(long startInSession) {
        AdjacentTags adjacentTags = new AdjacentTags();
        int count = mSnapshots.size();
        if (count <= 0) {
            return new AdjacentTags();
        }
        if (mSnapshots.get(0).getStartInSession() < startInSession) {
            adjacentTags.setLeftPosition(0);
        } else if (mSnapshots.get(count - 1).getStartInSession() <= startInSession) {
            int rightPosition = count - 1;
            // The scan always breaks by index 0, because reaching this branch means the first
            // snapshot start is not below startInSession.
            while (rightPosition >= 0) {
                if (mSnapshots.get(rightPosition).getStartInSession() == startInSession) {
                    adjacentTags.setLeftPosition(rightPosition--);
                    adjacentTags.setRightPosition(rightPosition);
                    break;
                } else if (mSnapshots.get(rightPosition).getStartInSession() > startInSession) {
                    adjacentTags.setLeftPosition(rightPosition + 1);
                    adjacentTags.setRightPosition(rightPosition);
                    break;
                }
                HwLog.debug(TAG, "getAdjacentTags: do nothing.");
                rightPosition--;
            }
        } else {
            adjacentTags.setRightPosition(count - 1);
        }
        // Only non-negative positions are turned into tags.
        if (adjacentTags.getLeftPosition() >= 0) {
            adjacentTags.setLeft(mSnapshots.get(adjacentTags.getLeftPosition()));
        }
        if (adjacentTags.getRightPosition() >= 0) {
            adjacentTags.setRight(mSnapshots.get(adjacentTags.getRightPosition()));
        }
        return adjacentTags;
    }

    @FunctionalInterface
    public interface SyncDataCallBack {
        void onSyncDataCallBack();
    }
}
