/*
 * A singleton that loads the LRC rows of one recording from the database and decrypts each row in
 * the background, reporting how many are done to listeners on the main executor. startBuildLrcRows
 * bumps a build id and queues a query; the query fills mLrcRows in cursor order and submits one
 * decrypt task per row, each followed by a recount on the main executor. Once the count of
 * decrypted rows reaches the row count, or stop or clear is called, the build ends. mLock guards
 * the build state, mQueryLock lets only one query run at a time, and mBuildId lets older queries
 * quit.
 */
package com.huawei.soundrecorder.share;

import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.speech.model.bean.LrcTime;
import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.model.local.LrcRowCursor;
import com.huawei.soundrecorder.util.AppExecutors;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

/**
 * 查询录音的Lrc行内容，并在内存中解密
 */
public class LrcRowsManager {
    private static final String TAG = "LrcRowsManager";
    /**
     * Runs only the per-row decrypt tasks and is shared across builds.
     */
    private static final ThreadPoolExecutor TASK_EXECUTOR = new ScheduledThreadPoolExecutor(6);
    /**
     * Filled only while list-view mode is on, and cleared at the start of each query.
     */
    private final List<LrcTime> mLrcTimes = new ArrayList<>(16);
    private LrcRowCursor mCursor;
    private String mFilePath;
    private int mCount = 0;
    private LrcRow[] mLrcRows;
    private boolean mIsShowInListView = false;
    private boolean mIsQueried = false;
    private boolean mIsStop = false;
    private Set<LrcRowsUpdateListener> mLrcRowsUpdateListeners;
    private final Object mLock = new Object();
    /**
     * The count last sent to listeners; updateLrcRows compares against it to skip repeated
     * notifications.
     */
    private int mLrcRowsCompleteBuiltCount = 0;
    private final Object mQueryLock = new Object();
    /**
     * Volatile, so a query loop on another thread sees the increment made by a newer build.
     */
    private volatile int mBuildId = 0;

    /**
     * Get instance
     *
     * @return LrcRowsManager
     */
    public static LrcRowsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取Lrc行内容，这个LrcRows是将内容解密后的
     *
     * @return LrcRow[]
     */
    public LrcRow[] getLrcRows() {
        LrcRow[] lrcRows = mLrcRows;
        // A clone keeps callers from replacing entries in the internal array, though the row
        // objects themselves are shared.
        return lrcRows == null ? new LrcRow[0] : lrcRows.clone();
    }

    /**
     * 开始构建Lrc行内容
     *
     * @param filePath 音频文件路径
     */
    public void startBuildLrcRows(String filePath) {
        synchronized (mLock) {
            // The same path is ignored while its build is running; after a stop, the same path
            // builds again.
            if (!mIsStop && Objects.equals(mFilePath, filePath)) {
                HwLog.info(TAG, "Is building this audio's lrc rows, do nothing.");
                return;
            }
            mFilePath = filePath;
            mIsQueried = false;
            mIsStop = false;
            mLrcRowsCompleteBuiltCount = 0;
            final int buildId = ++mBuildId;
            // The query runs on the common pool, outside the lock. Queries run one at a time, and an
            // older one ends its loop once a newer build starts.
            CompletableFuture.runAsync(() -> {
                synchronized (mQueryLock) {
                    // A query queued before a newer build started skips its work.
                    if (buildId == mBuildId) {
                        query(buildId);
                    }
                }
            });
        }
    }

    /**
     * 添加LrcRow解密更新监听器
     *
     * @param listener listener
     */
    public void addLrcRowsUpdateListener(LrcRowsUpdateListener listener) {
        if (mLrcRowsUpdateListeners == null) {
            mLrcRowsUpdateListeners = new HashSet<>();
        }
        synchronized (mLock) {
            mLrcRowsUpdateListeners.add(listener);
        }
    }

    /**
     * 移除LrcRow解密更新监听器
     *
     * @param listener listener
     */
    public void removeLrcRowsUpdateListener(LrcRowsUpdateListener listener) {
        if (mLrcRowsUpdateListeners == null) {
            return;
        }
        mLrcRowsUpdateListeners.remove(listener);
    }

    private void query(int buildId) {
        HwLog.info(TAG, "query");
        if (mFilePath == null) {
            HwLog.warn(TAG, "filePath is null");
            return;
        }
        // Kept in a field so that stop() can close the cursor from another thread.
        mCursor = NormalRecorderDatabaseHelper.getInstance().querySpeechsWithText(mFilePath);
        if (mCursor == null) {
            return;
        }
        mCount = mCursor.getCount();
        HwLog.info(TAG, "mCount = " + mCount);
        mIsQueried = true;
        // With no rows the build stops at once and listeners are told 0; isComplete() is then
        // true because 0 >= 0.
        if (mCursor.getCount() == 0) {
            HwLog.info(TAG, "Lrc count is 0, stop encrypt.");
            synchronized (mLock) {
                closeCursor();
                if (buildId == mBuildId) {
                    mLrcRows = null;
                    stop();
                    CompletableFuture.runAsync(() -> {
                        if (mLrcRowsUpdateListeners != null) {
                            for (LrcRowsUpdateListener listener : new ArrayList<>(mLrcRowsUpdateListeners)) {
                                listener.onLrcRowsUpdate(0);
                            }
                        }
                    }, AppExecutors.main());
                }
            }
            return;
        }
        // 上报翻译状态
        HiAnalyticsReporter.reportTranslateState(0);
        mLrcTimes.clear();
        // Sized to the row count and indexed by cursor position, so rows that come back null leave
        // null slots that are never counted as decrypted.
        mLrcRows = new LrcRow[mCount];
        // Ends early once stop() sets mIsStop or a newer build starts.
        while (!mIsStop && buildId == mBuildId && mCursor.moveToNext()) {
            final LrcRow lrcRow = mCursor.getLrcRow();
            if (lrcRow == null) {
                continue;
            }
            mLrcRows[mCursor.getPosition()] = lrcRow;
            if (mIsShowInListView) {
                mLrcTimes.add(new LrcTime(lrcRow.getStartTime(), lrcRow.getEndTime()));
            }
            // Each row is decrypted on the pool, then the recount runs on the main executor, so
            // listeners are called there.
            CompletableFuture.runAsync(() -> decryptContent(lrcRow), TASK_EXECUTOR).thenRunAsync(
                    this::updateLrcRows, AppExecutors.main());
        }
        closeCursor();
    }

    private void updateLrcRows() {
        // Recounts the whole array instead of incrementing, so when several rows finish before the
        // main thread runs, the later calls see an unchanged count and return early.
        final int lrcRowsCompleteBuiltCount = lrcRowsCompleteBuiltCount();
        if (mLrcRowsCompleteBuiltCount == lrcRowsCompleteBuiltCount) {
            return;
        }
        if (lrcRowsCompleteBuiltCount < 0 || lrcRowsCompleteBuiltCount > mCount) {
            HwLog.warn(TAG, "invalid lrcRowsCompleteBuiltCount.");
            return;
        }
        mLrcRowsCompleteBuiltCount = lrcRowsCompleteBuiltCount;
        // E.g. with mCount 12, the twelfth decrypted row stops the build and listeners get 12.
        if (lrcRowsCompleteBuiltCount == mCount) {
            HwLog.info(TAG, "Complete encrypt, stop.");
            stop();
        }
        if (mLrcRowsUpdateListeners == null || mLrcRowsUpdateListeners.size() <= 0) {
            return;
        }
        // A copy: a listener may remove itself when called (ShareAsText does once it has shared).
        for (LrcRowsUpdateListener listener : new ArrayList<>(mLrcRowsUpdateListeners)) {
            listener.onLrcRowsUpdate(mLrcRowsCompleteBuiltCount);
        }
    }

    private void decryptContent(LrcRow lrcRow) {
        // Tasks still queued for a stopped build return without decrypting.
        if (mIsStop) {
            return;
        }
        lrcRow.decryptContent();
    }

    private int lrcRowsCompleteBuiltCount() {
        LrcRow[] lrcRows = mLrcRows;
        // Counts the non-null rows whose isDecrypt is true; a null or empty array counts as 0.
        return lrcRows == null || lrcRows.length == 0 ? 0 : (int) Stream.of(lrcRows).parallel().filter(
                Objects::nonNull).filter(LrcRow::isDecrypt).count();
    }

    /**
     * 获取Lrc内容行的个数
     *
     * @return Lrc行数量
     */
    public int getCount() {
        return mCount;
    }

    boolean isShowInListView() {
        return mIsShowInListView;
    }

    /**
     * 设置是否处于列表显示模式
     *
     * @param isShowInListView 是否处于列表显示模式
     */
    public void setIsShowInListView(boolean isShowInListView) {
        this.mIsShowInListView = isShowInListView;
    }

    private void closeCursor() {
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    /**
     * 获取Lrc是否解密完成
     *
     * @return 是否解密完成
     */
    public boolean isComplete() {
        // False until a query has read the row count; clear and each new build reset it.
        return mIsQueried && mLrcRowsCompleteBuiltCount >= mCount;
    }

    /**
     * 清除当前状态
     */
    public void clear() {
        synchronized (mLock) {
            HwLog.info(TAG, "clear");
            stop();
            // Unlike stop, clear also drops the rows, the path and every listener.
            mLrcRows = null;
            mFilePath = null;
            mIsQueried = false;
            if (mLrcRowsUpdateListeners != null) {
                mLrcRowsUpdateListeners.clear();
            }
            mLrcRowsCompleteBuiltCount = 0;
        }
    }

    /**
     * 停止构建
     */
    public void stop() {
        synchronized (mLock) {
            HwLog.info(TAG, "stop");
            mIsStop = true;
            // Stopping also leaves list-view mode, so later builds collect no times until
            // setIsShowInListView(true) is called again.
            mIsShowInListView = false;
            // purge removes only queued tasks that were cancelled; rows already submitted still
            // run, but decryptContent returns early now that mIsStop is set.
            TASK_EXECUTOR.purge();
            closeCursor();
        }
    }

    /**
     * 获取Lrc时间列表
     *
     * @return Lrc时间列表
     */
    public List<LrcTime> getLrcTimes() {
        // Returns the live list, which the next query clears and refills.
        return mLrcTimes;
    }

    /**
     * Lrc行解密状态更新监听器
     */
    public interface LrcRowsUpdateListener {
        /**
         * Lrc行解密完成了builtCount个
         *
         * @param builtCount builtCount
         */
        void onLrcRowsUpdate(int builtCount);
    }

    private static class SingletonHolder {
        private static final LrcRowsManager INSTANCE = new LrcRowsManager();
    }
}
