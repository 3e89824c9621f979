/*
 * Scrolls a list of transcript rows so it follows playback, and shares touch scrolling with an
 * enclosing ScrollView. Events received through onChange reset, clear, reload the list or start a
 * one-second Handler loop. That loop reads the current line from SpeechManager and scrolls the row
 * so that line stays centred. The loop reschedules itself only while SpeechManager's scroll-enable
 * and scroll-start flags are set. Every list scroll broadcasts the playing position, which
 * LrcTextView uses to recolour its lines.
 */
package com.android.soundrecorder.speech.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.speech.model.SpeechManager;
import com.android.soundrecorder.util.HwLog;

import java.lang.ref.WeakReference;

public class LrcPlayListView extends LrcBaseListView implements AbsListView.OnScrollListener {
    private static final String TAG = "LrcPlayListView";
    private static final String EVENT_SCROLL_TO_TOP = "scroll_to_top";
    private static final String EVENT_PLAY_ON_CLEAR = "play_on_clear";
    private static final String EVENT_SCROLL_TO_MIDDLE = "scroll_to_middle";
    private static final String EVENT_RELOAD = "event_reload";
    private static final int CASE_SCROLL_PLAY_TEXT = 1;
    private Handler mMainHandler;
    /**
     * Last line scrolled to by the handler loop; -1 means none yet.
     */
    private int mLastLine = -1;
    /**
     * List position last centred by scrollToPosition; the handler loop scrolls within this row.
     */
    private int mLastPosition = -1;
    private ScrollView mScrollView;
    /**
     * Raw Y at ACTION_DOWN; each move is measured against this point, not against the previous
     * move.
     */
    private float mDownY;

    public LrcPlayListView(Context context) {
        super(context);
    }

    public LrcPlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LrcPlayListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        setOnScrollListener(this);
        mMainHandler = new MainHandler(this);
        super.init();
    }

    @Override
    public void onChange(String eventType, Object object) {
        if (EVENT_SCROLL_TO_TOP.equals(eventType)) {
            reset();
        } else if (EVENT_PLAY_ON_CLEAR.equals(eventType)) {
            clear();
        } else if (EVENT_SCROLL_TO_MIDDLE.equals(eventType)) {
            // Clearing the last line forces the first handler pass to scroll, since any real line
            // number differs from -1.
            mLastLine = -1;
            mMainHandler.sendEmptyMessage(CASE_SCROLL_PLAY_TEXT);
        } else if (EVENT_RELOAD.equals(eventType)) {
            restartLoad(mFilePath);
        } else {
            HwLog.debug(TAG, "onChange: do nothing");
        }
    }

    @Override
    public String[] getObserverEventType() {
        return new String[] {
                EVENT_SCROLL_TO_TOP,
                EVENT_PLAY_ON_CLEAR,
                EVENT_SCROLL_TO_MIDDLE,
                EVENT_RELOAD
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued loop message so it does not fire after the view leaves the window.
        mMainHandler.removeMessages(CASE_SCROLL_PLAY_TEXT);
    }

    /**
     * Fires on every scroll callback; the playing position is sent boxed as a Long because
     * LrcTextView only accepts Long payloads.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // notify observers of the current playing position
        SpeechManager.getInstance().notifyObserver("update_play_text_color",
                Long.valueOf(PlayController.getInstance().getPlayingPosition()));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * A new row is centred at (height - text size) / 2 from the top; for example, height 1000 and
     * text size 40 give 480. The pending line loop is cancelled and the current line is reset to
     * 0. For the same row, the offset comes from the current line instead.
     */
    @Override
    public void scrollToPosition(int position) {
        if (position != mLastPosition) {
            mMainHandler.removeMessages(CASE_SCROLL_PLAY_TEXT);
            smoothScrollToPositionFromTop(position, 
                  (getHeight() - mLrcTextSize) / 2);
            SpeechManager.getInstance().setCurLrcRowLine(0);
            mLastPosition = position;
        } else {
            smoothScrollToPositionFromTop(position,
                    getFromTop(SpeechManager.getInstance().getCurLrcRowLine()));
        }
    }

    @Override
    public void setBackground(Drawable background) {
        if (mAdapter != null) {
            mAdapter.setBackground(background);
            mAdapter.notifyDataSetChanged();
        }
    }

    private int getFromTop(int lineCount) {
        return (getHeight() - mLrcTextSize) / 2 - lineCount * mScrollOneLine - mScrollOffset;
    }

    public void reloadMuteRole() {
        restartLoad(mFilePath);
    }

    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a parent ScrollView to coordinate with, touches follow the normal list path.
        if (mScrollView == null || event == null) {
            return super.dispatchTouchEvent(event);
        }
        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getRawY();
                mScrollView.requestDisallowInterceptTouchEvent(true); // parent View does not intercept touch event
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * If the content fits between both edges, the parent may always scroll. At the top edge, a
     * drag down of more than 10 px goes to the parent and a drag up stays with the list. At the
     * bottom edge these are reversed. Elsewhere the flag set at ACTION_DOWN is kept.
     */
    private void handleActionMove(MotionEvent event) {
        float moveY = event.getRawY();
        if (isListViewReachBottomEdge() && isListViewReachTopEdge()) {
            mScrollView.requestDisallowInterceptTouchEvent(false);
        } else if (isListViewReachTopEdge()) {
            if (moveY - mDownY > 10) {
                mScrollView.requestDisallowInterceptTouchEvent(false);
            } else if (mDownY - moveY > 10) {
                mScrollView.requestDisallowInterceptTouchEvent(true);
            } else {
                HwLog.debug(TAG, "do nothing");
            }
        } else if (isListViewReachBottomEdge()) {
            if (moveY - mDownY > 10) {
                mScrollView.requestDisallowInterceptTouchEvent(true);
            } else if (mDownY - moveY > 10) {
                mScrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                HwLog.debug(TAG, "do nothing");
            }
        } else {
            HwLog.debug(TAG, "do nothing");
        }
    }

    /**
     * True only when the last item is visible and its bottom lies within the view height; a
     * missing child counts as being at the edge.
     */
    private boolean isListViewReachBottomEdge() {
        boolean result = false;
        if (getLastVisiblePosition() == getCount() - 1) {
            final View bottomChildView = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            if (bottomChildView == null) {
                result = true;
            } else {
                result = (getHeight() >= bottomChildView.getBottom());
            }
        }
        return result;
    }

    /**
     * True only when item 0 is first visible and its top is exactly 0; a missing child counts as
     * being at the edge.
     */
    private boolean isListViewReachTopEdge() {
        boolean result = false;
        if (getFirstVisiblePosition() == 0) {
            final View topChildView = getChildAt(0);
            if (topChildView == null) {
                result = true;
            } else {
                result = (topChildView.getTop() == 0);
            }
        }
        return result;
    }

    /**
     * Holds the view weakly, so a queued message does not keep a detached view reachable.
     */
    private static class MainHandler extends Handler {
        private WeakReference<LrcPlayListView> mReference;

        MainHandler(LrcPlayListView view) {
            mReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            LrcPlayListView view = mReference.get();
            if (view == null) {
                return;
            }
            // When scrolling is disabled the message is dropped without rescheduling, which ends
            // the loop.
            if (!SpeechManager.getInstance().getScrollEnable()) {
                return;
            }
            switch (msg.what) {
                case CASE_SCROLL_PLAY_TEXT:
                    int line = SpeechManager.getInstance().getCurLrcRowLine();
                    // Scrolls only when the line has changed, so repeated ticks on the same line
                    // do nothing.
                    if (view.mLastLine != line) {
                        view.mLastLine = line;
                        view.smoothScrollToPositionFromTop(view.mLastPosition, view.getFromTop(line));
                    }
                    // LrcTextView clears scroll-start on a row's last line or on a single-line
                    // row, which stops the loop here.
                    if (!SpeechManager.getInstance().getScrollStart()) {
                        return;
                    }
                    sendEmptyMessageDelayed(CASE_SCROLL_PLAY_TEXT, 1000L);
                    break;
                default:
                    break;
            }
        }
    }
}
