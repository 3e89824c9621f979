/*
 * Base list view for a recording's transcript rows, fed by an LrcCursorAdapter. Playback positions
 * arrive through setCurrentPosition, which finds the row with SpeechManager's binary search and
 * refreshes and scrolls only when the row changes. Tapping a row either hands it to the
 * LrcListener for editing, when the player reports state 2, or starts playback if needed and seeks
 * to the row's start. While attached, the view observes SpeechManager and listens for the local
 * edit broadcast, reloading through restartLoad; subclasses supply the event types and handling,
 * which are empty here.
 */
package com.android.soundrecorder.speech.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.MultiPlayer;
import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.common.observer.EventObserver;
import com.android.soundrecorder.speech.adapter.LrcCursorAdapter;
import com.android.soundrecorder.speech.model.SpeechManager;
import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.speech.model.bean.LrcTime;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 歌词列表
 */
public abstract class LrcBaseListView extends ListView
        implements AdapterView.OnItemClickListener, EventObserver {
    // 歌词适配器
    protected LrcCursorAdapter mAdapter;
    // 歌词文件的路径
    protected String mFilePath;
    // 歌词编辑的监听器
    protected LrcListener mLrcListener;

    protected int mLrcTextSize;
    protected int mScrollOneLine = 0;
    /**
     * Read from a dimension resource in init; mScrollOneLine starts at 0 and is not changed here.
     */
    protected int mScrollOffset;
    // 当前时刻歌词的位置，用来查找到对应的歌词
    private int mLastLrcPosition = -1;
    // 歌词编辑后刷新歌词列表的广播
    private final BroadcastReceiver mBroadcastReceiver = new LrcBroadcastReceiver(this);

    public LrcBaseListView(Context context) {
        super(context);
        init();
    }

    public LrcBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LrcBaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor, so each instance gets its text size, scroll offset, adapter
     * and click listener before use.
     */
    protected void init() {
        Resources resources = getResources();
        // On Q and newer, the text size comes from a theme attribute, with the app dimension as
        // the fallback.
        if (AppUtils.isAtLeastQ()) {
            // 33620200 is an EMUI theme size; other themes keep the app dimension.
            mLrcTextSize = (int) AppUtils.getDimenByAttributeId(getContext(), 33620200,
                    resources.getDimensionPixelSize(R.dimen.lrc_list_view_item_text_size));
        } else {
            mLrcTextSize = resources.getDimensionPixelSize(R.dimen.lrc_list_view_item_text_size);
        }
        mScrollOffset = resources.getDimensionPixelSize(R.dimen.lrc_list_view_scroll_offset);
        mAdapter = new LrcCursorAdapter(getContext(), R.layout.lrc_list_item);
        setAdapter(mAdapter);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setOnItemClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment, so a detached view neither reloads on edit
        // broadcasts nor receives SpeechManager events.
        registerBroadcast();
        SpeechManager.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterBroadcast();
        SpeechManager.getInstance().removeObserver(this);
    }

    /**
     * 根据播放进度来查找到对应的歌词
     * @param currentPosition
     */
    public void setCurrentPosition(long currentPosition) {
        List<LrcTime> lrcTimes = mAdapter.getLrcTimes();
        if ((lrcTimes == null) || lrcTimes.isEmpty()) {
            return;
        }
        // Searches the whole list. A result of -1 means the position is before the first row or
        // after the last, and the view keeps its current row.
        int newLrcPosition = SpeechManager.getInstance().findPositionByTime(lrcTimes, 0,
                lrcTimes.size() - 1, currentPosition);
        if (newLrcPosition == -1) {
            return;
        }
        // mLastLrcPosition starts at -1, so the first valid lookup always refreshes; after that,
        // updates within the same row cause no redraw or scroll.
        if (mLastLrcPosition == newLrcPosition) {
            // 相同时不变化
            return;
        } else {
            mLastLrcPosition = newLrcPosition;
        }
        // The adapter is refreshed before scrolling so the highlighted row is redrawn.
        notifyDataChange();
        scrollToPosition(newLrcPosition);
    }

    public void notifyDataChange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 把位置移动到给定的位置
     * @param newLrcPosition
     */
    public void scrollToPosition(int newLrcPosition) {
        // Skips scrolling while no child views are laid out; otherwise the target row is placed at
        // the top edge.
        if (getChildCount() > 0) {
            this.smoothScrollToPositionFromTop(newLrcPosition, 0);
        }
    }

    /**
     * 清空歌词列表
     */
    public void clear() {
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }

    /**
     * edit internal lrc text
     */
    public interface LrcListener {
        /**
         * 歌词编辑的回调方法
         * @param lrcRow 被编辑的lrcRow
         * @param checkedPosition 被编辑的位置信息
         * @param childCount 行数
         * @param isHeaderview 是否带有头部
         */
        void onLrcTextEdit(LrcRow lrcRow, int checkedPosition, int childCount,
                           boolean isHeaderview);

        /**
         * 改变歌词区域的可见性
         */
        void changeLrcListViewVisibility();

        void initListScroll();
    }

    /**
     * 设置编辑的监听器
     * @param lrcListener 监听器
     */
    public void setOnLrcEditListener(LrcListener lrcListener) {
        mLrcListener = lrcListener;
    }

    public LrcListener getmLrcListener() {
        return mLrcListener;
    }

    /**
     * 重新加载歌词列表
     * @param filePath 文件路径
     */
    public void restartLoad(String filePath) {
        HwLog.info("LrcBaseListView", "restartLoad (filePath == null) = " + (filePath == null));
        // The path is stored even when null, so the broadcast receiver always reloads with the
        // latest value.
        mFilePath = filePath;
        if (filePath == null) {
            return;
        }
        // 延迟设置文件路径
        if (mAdapter != null) {
            // The lambda reads mFilePath after 128 ms, so a later restartLoad within that window
            // decides which path is loaded.
            postDelayed(() -> mAdapter.setFilePath(mFilePath), 128);
        }
        if (mLrcListener == null) {
            return;
        }
        // Visibility is toggled only when it disagrees with whether the list has items; getCount
        // still reflects the contents from before the delayed load.
        if (isValidValue()) {
            // 改变歌词列表的可见性
            mLrcListener.changeLrcListViewVisibility();
        }
        if (getCount() > 0) {
            mLrcListener.initListScroll();
        }
    }

    public LrcRow getLrcRowByPosition(int position) {
        if (mAdapter == null) {
            // Callers get an empty row rather than null when no adapter exists.
            return LrcRow.EMPTY_INSTANCE;
        }
        return mAdapter.getItem(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HwLog.info("LrcBaseListView", "onItemClick");
        LrcTextView lrcTextView = view.findViewById(R.id.lrc_row_text);
        LrcRow lrcRow = getLrcRowByPosition(position);
        if (lrcRow == null) {
            HwLog.info("LrcBaseListView", "onItemClick lrcRow == null   ");
            return;
        }
        String filePath = lrcRow.getFilePath();
        PlayController playController = PlayController.getInstance();
        SpeechManager speechManager = SpeechManager.getInstance();
        // A row without a file path, including EMPTY_INSTANCE, is only logged.
        if (!TextUtils.isEmpty(filePath)) {
            long fromSeek = lrcRow.getStartTime();
            long endSeek = lrcRow.getEndTime();
            int playingState = playController.getPlayingState();
            HwLog.info("LrcBaseListView", "onItemClick lrcRow startTime " + fromSeek + " , endTime "
                    + endSeek + " , playingState " + playingState);
            // In state 2 the tap opens the editor instead of seeking. The text view's dialog text
            // and selection span are copied into the row for EditAlertDialog's splice, and this
            // branch expects a listener set through setOnLrcEditListener.
            if (playController.getPlayingState() == 2) {
                // 打开编辑框
                lrcRow.setDialogEditText(lrcTextView.getDialogEditText());
                lrcRow.setStartIndex(lrcTextView.getStart());
                lrcRow.setEndIndex(lrcTextView.getEnd());
                int childItemCount = getChildItemCount();
                int headCount = getHeaderViewsCount();
                mLrcListener.onLrcTextEdit(lrcRow, position, childItemCount, headCount > 0);
            } else {
                // Starts playback only when nothing is playing, then reloads the list and moves
                // the highlight to the row before the player seeks.
                if (!playController.isPlaying()) {
                    // 启动播放
                    playController.startPlayback(filePath, false);
                    HwLog.info("LrcBaseListView", "onItemClick  != isPlaying " + playingState);
                    MultiPlayer.getInstance().start();
                }
                restartLoad(filePath);
                // 定位到跳转的地方
                setCurrentPosition(fromSeek);
                // 定位高亮的地方和播放的地方
                long currentHighlightStartTime = speechManager.getCurrentHighlightStartTime();
                HwLog.info("LrcBaseListView", "onItemClick is currentHighlightStartTime "
                        + currentHighlightStartTime);
                lrcTextView.updatePlayLrcColor(currentHighlightStartTime);
                MultiPlayer.getInstance().seek(fromSeek);
                // Observers get the seek time under this event name so they can recolor the played
                // text.
                SpeechManager.getInstance().notifyObserver("update_play_text_color", fromSeek);
            }
        } else {
            HwLog.info("LrcBaseListView", "onItemClick filPath is null");
        }
    }

    /**
     * Refreshes the adapter and jumps back to the first item.
     */
    protected void reset() {
        notifyDataChange();
        setSelection(0);
    }

    /**
     * 判断可见状态与是否有数据不一致
     * @return true:不可见但有数据，或可见但无数据
     */
    private boolean isValidValue() {
        // Returns true when the list is hidden with items or shown with none, for example hidden
        // with 3 items or visible with 0.
        int count = getCount();
        int visibility = getVisibility();
        boolean isShow = visibility == View.VISIBLE;
        if (!isShow && (count > 0)) {
            return true;
        } else if (isShow && (count <= 0)) {
            return true;
        }
        return false;
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter("com.android.soundrecorder.ACTION_LRC_EDITED");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(mBroadcastReceiver);
    }

    public int getChildItemCount() {
        // Counts on-screen child views minus header views.
        return getChildCount() - getHeaderViewsCount();
    }

    @Override
    public String[] getObserverEventType() {
        // No event types here; subclasses override this to receive SpeechManager events.
        return new String[0];
    }

    @Override
    public void onChange(String eventType, Object eventData) {

    }

    private static class LrcBroadcastReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so the registered receiver does not keep the view from being garbage
         * collected.
         */
        private final WeakReference<LrcBaseListView> mReference;

        LrcBroadcastReceiver(LrcBaseListView view) {
            mReference = new WeakReference<>(view);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LrcBaseListView view = mReference.get();
            if (view == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            // Reloads with the view's stored path; restartLoad returns early if that path is null.
            if ("com.android.soundrecorder.ACTION_LRC_EDITED".equals(action)) {
                view.restartLoad(view.mFilePath);
            }
        }
    }
}
