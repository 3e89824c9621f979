/*
 * Starts paged loading when a list using a LinearLayoutManager stops scrolling with its last
 * adapter position visible. loadMore sets a busy flag, posts this object as a timeout runnable and
 * calls the listener. The owner calls loadMoreFinish when the page arrives, which clears the flag
 * and cancels the timeout; otherwise the timeout clears the flag after mLoadingTimeout.
 * loadAllFinish turns the trigger off, and no shown code turns it back on.
 */
package com.huawei.soundrecorder.ui.adapter;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.util.HwLog;

import java.util.concurrent.TimeUnit;

/**
 * 刷新
 */
public class RefreshController extends RecyclerView.OnScrollListener implements Runnable {
    private static final String TAG = "RefreshController";

    /**
     * 默认超时
     */
    private static final long DEFAULT_TIME_OUT = TimeUnit.SECONDS.toMillis(10);

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the controller
     * must be created on a thread that has one; the timeout runs on that thread.
     */
    private Handler mHandler = new Handler();

    private long mLoadingTimeout = DEFAULT_TIME_OUT;

    private OnRefreshListener mRefreshListener;

    /**
     * Blocks further triggers while a page request is in flight.
     */
    private boolean mIsRefreshing = false;

    /**
     * 是否开启【加载更多】
     */
    private boolean mIsRefreshOn = true;

    /**
     * 加载回调
     */
    public interface OnRefreshListener {
        /**
         * 加载更多
         */
        void onLoadMore();
    }

    /**
     * 构造
     *
     * @param recyclerView 列表
     * @param listener 监听
     */
    public RefreshController(RecyclerView recyclerView, OnRefreshListener listener) {
        recyclerView.addOnScrollListener(this);
        mRefreshListener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (!mIsRefreshOn) {
            return;
        }
        // Checking only when scrolling stops triggers once per scroll gesture, not on every scroll
        // frame.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // With an empty adapter the last visible position is NO_POSITION (-1), which equals 0 - 1,
        // so this case also starts a load.
        if (adapter != null && lastVisibleItemPosition == adapter.getItemCount() - 1) {
            loadMore();
        }
    }

    private void loadMore() {
        HwLog.info(TAG, "loadMore. mIsRefreshing = " + mIsRefreshing);
        if (mIsRefreshing) {
            return;
        }
        mIsRefreshing = true;
        // The timeout is posted before the listener is called, so a listener that calls
        // loadMoreFinish synchronously still removes it.
        mHandler.postDelayed(this, mLoadingTimeout);
        if (mRefreshListener != null) {
            mRefreshListener.onLoadMore();
        }
    }

    private void loadMoreTimeout() {
        HwLog.info(TAG, "loadMoreTimeout");
        mIsRefreshing = false;
    }

    /**
     * 结束了加载更多
     */
    public void loadMoreFinish() {
        HwLog.info(TAG, "loadMoreFinish");
        mIsRefreshing = false;
        // Cancels the pending timeout so it cannot clear the flag during a later request.
        mHandler.removeCallbacks(this);
    }

    /**
     * 全部加载完成，不再加载更多
     */
    public void loadAllFinish() {
        HwLog.info(TAG, "loadAllFinish");
        // Stops future triggers; a request already in flight still ends through loadMoreFinish or
        // the timeout.
        mIsRefreshOn = false;
    }

    @Override
    public void run() {
        // The timeout path releases the flag so the next stop at the bottom of the list can try
        // again.
        loadMoreTimeout();
    }
}
