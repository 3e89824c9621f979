/*
 * Keeps a suspended view laid over a ListView and slides it out of sight or back as the list is
 * dragged. A blank list header of the same height reserves room for it. Each vertical scroll step
 * from the gesture detector moves the view's content within 0 to its height and shrinks the header
 * to match. On finger lift or a fast fling, the view snaps fully open or fully closed with a 280
 * ms animation. Call setListView and setSuspentionView or setSuspentionViewHeight before init,
 * since init reads both the list and the height.
 */
package com.android.soundrecorder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.soundrecorder.util.HwLog;

public class SuspentionScroller extends RelativeLayout implements GestureDetector.OnGestureListener,View.OnTouchListener{
    private Context mContext;
    private View mHeadView;
    private View mSuspentionView;
    private GestureDetector detector;
    private ListView mListView;
    /**
     * Holds HEAD_VIEW_VISIBLE while the view sits between its bounds, SUSPENTIONVIEW_INVISIBLE at
     * scroll offset 0 and SUSPENTIONVIEW_VISIBLE at full height; startAnimation compares against
     * it to skip a snap that is already made.
     */
    private int mVisibility;
    private int mSuspentionViewHeight;
    private static final float FLING_VELOCITY = 600;
    private static final int SLOPPY_PIXELS=50;
    private static final int HEAD_VIEW_VISIBLE = -1;
    private static final int SUSPENTIONVIEW_VISIBLE = 2;
    private static final int SUSPENTIONVIEW_INVISIBLE = 1;
    private AbsListView.LayoutParams layoutParams;
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private boolean mIsInterceptTouch=false;
    private boolean mIsSuspendViewEnable=true;
    private SuspentionViewTouchListenr mSuspentionViewTouchListenr = new SuspentionViewTouchListenr();

    public SuspentionScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, this);
        mContext = context;
        // Starts at height 0; the same params object is later given to the header view, so
        // setViewHeight edits it in place.
        layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        // Placeholder so the field is non-null until setSuspentionView supplies the real view.
        mSuspentionView = new View(context);
    }

    private View addHeaderView() {
        View headView = new View(mContext);
        // Header space equals the part of the suspended view still showing; e.g. height 120 with
        // scroll offset 0 gives a 120 px header.
        layoutParams.height = mSuspentionViewHeight - mSuspentionView.getScrollY();
        headView.setLayoutParams(layoutParams);
        return headView;
    }

    private void setViewHeight(int height) {
        if (layoutParams != null && mHeadView != null) {
            layoutParams.height = height;
            mHeadView.setLayoutParams(layoutParams);
        } else {
            HwLog.warn("SuspentionScroller", "layoutParams IS NULL or mHeadView is NULL");
        }
    }

    public void setSuspentionView(View suspentionView) {
        mSuspentionView = suspentionView;
        // The view must already be measured, or the height is 0; setSuspentionViewHeight can set
        // the height directly instead.
        mSuspentionViewHeight = mSuspentionView.getMeasuredHeight();
    }

    public void setSuspentionViewHeight(int height){
        mSuspentionViewHeight = height;
    }

    public void init() {
        mListView.setOnTouchListener(this);
        mHeadView = addHeaderView();
        mListView.addHeaderView(mHeadView, null, false);
        // Removing and then adding makes the view the last child, so it draws over the list.
        removeView(mSuspentionView);
        addView(mSuspentionView);
    }

    public void setListView(boolean fastScroll, ListView listView) {
        mListView = listView;
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        if (lp instanceof LayoutParams) {
            ((LayoutParams)lp).removeRule(BELOW);
        }
        if (!fastScroll) {
            return;
        }
        mListView.setFastScrollEnabled(true);
    }

    private void applyTransformation(int dy) {

        boolean isListViewReachBottom = true;
        if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            isListViewReachBottom = false;
        }
        // Steps larger than SLOPPY_PIXELS (50) are ignored; otherwise a step is taken while touch
        // scrolling or whenever the list does not fit on screen.
        if ((!isListViewReachBottom || !showTotalItem()) && Math.abs(dy) <= SLOPPY_PIXELS && mSuspentionView != null) {
            // True unless the step pushes past a bound already reached: with height 120, offset
            // 120 and dy 10 fall to the collapse branch, and offset 0 with dy -10 falls to the
            // last branch.
            if ((mSuspentionView.getScrollY() < mSuspentionViewHeight || dy <= 0)
                    && (mSuspentionView.getScrollY() > 0 || dy >= 0)) {
                confineSuspentionViewScrollBy(mSuspentionView, dy);
                // The header tracks the part still showing, so offset 30 of 120 leaves a 90 px
                // header; the resize is skipped while the header is at full height.
                if (mHeadView != null && layoutParams.height != mSuspentionViewHeight) {
                    setViewHeight(mSuspentionViewHeight - mSuspentionView.getScrollY());
                }
                mVisibility = HEAD_VIEW_VISIBLE;
            } else if (dy > 0) {
                // to prevent scroll continuous
                setViewHeight(0);
                mSuspentionView.scrollTo(0, mSuspentionViewHeight);
                // Fully scrolled away, so the touch-swallowing listener is removed.
                mSuspentionView.setOnTouchListener(null);
                mVisibility = SUSPENTIONVIEW_VISIBLE;
            } else {
                mSuspentionView.scrollTo(0, 0);
                // Fully shown, so the listener swallows every touch on the view.
                mSuspentionView.setOnTouchListener(mSuspentionViewTouchListenr);
                mVisibility = SUSPENTIONVIEW_INVISIBLE;
            }
        }
    }

    private void confineSuspentionViewScrollBy(View child, int y) {
        // Clamps the new offset to 0..mSuspentionViewHeight; e.g. height 120, offset 100 and y 30
        // give 130, so the offset is set to 120.
        if (child.getScrollY() + y < 0) {
            child.scrollTo(0, 0);
        } else if (child.getScrollY() + y > mSuspentionViewHeight) {
            child.scrollTo(0, mSuspentionViewHeight);
        } else {
            child.scrollBy(0, y);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(mIsSuspendViewEnable == false){
           return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On lift, snap open when less than half is scrolled away (offset under 60 of 120), or
            // when the list is at its first row and not already collapsed; otherwise snap closed.
            if ((mSuspentionView.getScrollY() < mSuspentionViewHeight / 2) || (mListView.getFirstVisiblePosition() == 0 && mVisibility != SUSPENTIONVIEW_VISIBLE)) {
                startAnimation(SuspentionAnimation.EXPAND);
            } else {
                startAnimation(SuspentionAnimation.COLLAPSE);
            }
        }

        // The detector is fed after the lift check, so a fling on the same event may request
        // another snap, which startAnimation drops when the target state is unchanged. Returning
        // false leaves the event to the list's own scrolling.
        if (mSuspentionView != null && !mIsInterceptTouch && (!showTotalItem() || layoutParams.height != mSuspentionViewHeight)) {
            detector.onTouchEvent(event);
        }
        return false;
    }

    private void startAnimation(int type) {
        if (null == mSuspentionView){
            return;
        }
        int visibility = -1;
        if (type == SuspentionAnimation.EXPAND) {
            visibility = SUSPENTIONVIEW_INVISIBLE;
        } else {
            visibility = SUSPENTIONVIEW_VISIBLE;
        }
        // Already in the target state: no animation runs and the header is left as it is.
        if (mVisibility == visibility)
            return;

        int distance = 0;
        if (type == SuspentionAnimation.EXPAND) {
            distance = mSuspentionView.getScrollY();
            HwLog.debug("SuspentionScroller","EXPAND");
            mSuspentionView.setOnTouchListener(mSuspentionViewTouchListenr);
            // The header jumps to its final height at once while the view itself animates from its
            // current offset.
            setViewHeight(mSuspentionViewHeight);
        } else {
            distance = mSuspentionView.getScrollY();
            mSuspentionView.setOnTouchListener(null);
            setViewHeight(0);
            HwLog.debug("SuspentionScroller", "COLLAPSE");
        }

        // State is set before the animation runs, so a repeated request for the same snap returns
        // early.
        mVisibility = (type == SuspentionAnimation.EXPAND ? SUSPENTIONVIEW_INVISIBLE : SUSPENTIONVIEW_VISIBLE);
        SuspentionAnimation animation = new SuspentionAnimation(mSuspentionView, type, distance, mSuspentionViewHeight);
        animation.setDuration(280);
        mSuspentionView.startAnimation(animation);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceY is the previous position minus the current one, so dragging the finger up
        // gives a positive step that scrolls the view away.
        applyTransformation((int)distanceY);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings under 600 px/s leave the snap to the ACTION_UP check; a downward fling (positive
        // velocity) expands.
        if (Math.abs(velocityY) < FLING_VELOCITY) {
            return false;
        }
        if (velocityY > 0) {
            startAnimation(SuspentionAnimation.EXPAND);
        } else {
            startAnimation(SuspentionAnimation.COLLAPSE);
        }
        return false;
    }

    public class SuspentionAnimation extends Animation {
        public static final int COLLAPSE = 1;
        public static final int EXPAND = 0;
        private View mAnimatedView;
        // Final scroll offset of the animated view: EXPAND->0, COLLAPSE->animateHeight
        private int mAnimateViewHeight;
        private int mType;
        private int mdistance;

        public SuspentionAnimation(View view, int type, int distance, int animateHeight) {
            mAnimatedView = view;
            mAnimateViewHeight = animateHeight;
            mType = type;
            mdistance = distance;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transform) {
            super.applyTransformation(interpolatedTime, transform);
            // Reads the outer layout's flag, so once it is disabled, later frames no longer move
            // the view.
            if(mIsSuspendViewEnable == false){
              return;
            }
            // Linear interpolation from the start offset: EXPAND with distance 80 at t 0.5 scrolls
            // to 40, and COLLAPSE with height 120 and distance 40 at t 0.5 scrolls to 80. At t 1
            // the exact end offset is set.
            if (interpolatedTime < 1.0f) {
                if (mType == EXPAND) {
                    int scroll = (int) (mdistance * interpolatedTime);
                    mAnimatedView.scrollTo(0, mdistance - scroll);
                } else {
                    int scroll = (int) (mAnimateViewHeight * (interpolatedTime) + mdistance * (1 - interpolatedTime));
                    mAnimatedView.scrollTo(0, scroll);
                }
            } else {
                if (mType == EXPAND) {
                    mAnimatedView.scrollTo(0, 0);
                } else {
                    mAnimatedView.scrollTo(0, mAnimateViewHeight);
                }
            }
        }
    }

    private boolean showTotalItem() {
        // True when every row, the header included, is on screen; e.g. count 5, first 0 and last 4
        // give 4 == 4.
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        return (last - first == mListView.getCount() - 1);
    }

    /**
     * Returning true consumes each touch on the view it is set on, so those events go no further.
     */
    private static class SuspentionViewTouchListenr implements OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

}
