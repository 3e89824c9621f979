// Stands in for the EMUI SwipeLayout widget: a list row whose surface (the child not given to addDrag) is
// dragged sideways to pull out the bottom view (the row's buttons); it opens, closes, and reports its Status
// to drag listeners (every move) and swipe listeners (start/end of opening and closing).
package huawei.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {
    /** The edge the bottom view comes out from. */
    public enum DragEdge { Left, Right }

    /** Only the pull-out mode is drawn here: the bottom view moves along with the surface. */
    public enum ShowMode { PullOut }

    /** LINKAGE springs back from any overshoot; ACTION stays put at Limit/Full so the row can be deleted. */
    public enum SwipeMode { LINKAGE, ACTION }

    /**
     * Close: shut; Middle: partly open; Open: bottom view fully out; Viscous: dragged past it (with
     * resistance); Limit: past the action threshold; Full: surface pushed out entirely.
     */
    public enum Status { Close, Middle, Open, Viscous, Limit, Full }

    /** Opening and closing callbacks. */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    /** Every move: the surface's leading edge as a fraction of the width, the status, and whether a finger drags. */
    public interface OnDragListener {
        void onDrag(float dragRatio, Status status, boolean isTouched);
    }

    private final Map<DragEdge, View> mBottomViews = new EnumMap<>(DragEdge.class);
    private final boolean[] mEdgeEnabled = {true, true};
    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private final List<OnDragListener> mDragListeners = new ArrayList<>();
    private final int mTouchSlop;
    private DragEdge mDragEdge = DragEdge.Right;
    private SwipeMode mSwipeMode = SwipeMode.LINKAGE;
    private boolean mSwipeEnabled = true;
    private boolean mClickToClose;
    private boolean mDragging;
    /** 1 open, 0 closed, -1 moving: the last state told to the swipe listeners. */
    private int mReported;
    private int mOffset;
    private int mStartOffset;
    private float mDownX;
    private float mDownY;
    private ValueAnimator mSettle;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addDrag(DragEdge edge, View bottomView) {
        mBottomViews.put(edge, bottomView);
        mDragEdge = edge;
        requestLayout();
    }

    public DragEdge getDragEdge() {
        return mDragEdge;
    }

    /**
     * The mode is dropped in this stub, so the bottom view is always pulled along with the
     * surface, whereas the EMUI SwipeLayout keeps the mode it is given and lays the bottom view
     * out by it.
     */
    public void setShowMode(ShowMode mode) {
    }

    public void setSwipeMode(SwipeMode mode) {
        mSwipeMode = mode;
    }

    public SwipeMode getSwipeMode() {
        return mSwipeMode;
    }

    public void setClickToClose(boolean isClickToClose) {
        mClickToClose = isClickToClose;
    }

    public void setSwipeEnabled(boolean isEnabled) {
        mSwipeEnabled = isEnabled;
    }

    public void setLeftSwipeEnabled(boolean isEnabled) {
        mEdgeEnabled[DragEdge.Left.ordinal()] = isEnabled;
    }

    public void setRightSwipeEnabled(boolean isEnabled) {
        mEdgeEnabled[DragEdge.Right.ordinal()] = isEnabled;
    }

    /** Vertical swipes do not exist here. */
    public void setTopSwipeEnabled(boolean isEnabled) {
    }

    public void setBottomSwipeEnabled(boolean isEnabled) {
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    public void addOnDragListener(OnDragListener listener) {
        mDragListeners.add(listener);
    }

    /** The last child that is not a bottom view. */
    public View getSurfaceView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (!mBottomViews.containsValue(getChildAt(i))) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public View getCurrentBottomView() {
        return mBottomViews.get(mDragEdge);
    }

    /** How far the surface moves to show the whole bottom view. */
    public int getDragDistance() {
        View bottom = getCurrentBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    /** Overshoot past the open position at which the row reaches Limit: half the remaining width. */
    public int getActionModeThreshold() {
        return Math.max(1, (getInnerWidth() - getDragDistance()) / 2);
    }

    /** Close, Middle or Open. */
    public Status getOpenStatus() {
        if (mOffset <= 0) {
            return Status.Close;
        }
        return mOffset >= getDragDistance() ? Status.Open : Status.Middle;
    }

    public void close() {
        close(true);
    }

    public void close(boolean isSmooth) {
        if (mOffset > 0) {
            mReported = -1;
            for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
                listener.onStartClose(this);
            }
            settle(0, isSmooth);
        }
    }

    private int getInnerWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private Status getStatus() {
        int distance = getDragDistance();
        if (mOffset <= 0 || mOffset < distance) {
            return getOpenStatus();
        }
        if (mOffset == distance) {
            return Status.Open;
        }
        if (mOffset >= getInnerWidth()) {
            return Status.Full;
        }
        return mOffset - distance < getActionModeThreshold() ? Status.Viscous : Status.Limit;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutByOffset();
    }

    /** Surface shifted by the offset; the bottom view sits against it, stretched when overshot. */
    private void layoutByOffset() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        boolean isRight = mDragEdge == DragEdge.Right;
        int surfaceLeft = getPaddingLeft() + (isRight ? -mOffset : mOffset);
        surface.layout(surfaceLeft, surface.getTop(), surfaceLeft + surface.getMeasuredWidth(), surface.getBottom());
        View bottom = getCurrentBottomView();
        if (bottom != null) {
            int width = Math.max(getDragDistance(), mOffset);
            int start = isRight ? surface.getRight() : surface.getLeft() - width;
            bottom.layout(start, bottom.getTop(), start + width, bottom.getBottom());
        }
    }

    private void setOffset(int offset, boolean isTouched) {
        mOffset = offset;
        layoutByOffset();
        View surface = getSurfaceView();
        if (surface == null || getWidth() == 0) {
            return;
        }
        float edge = mDragEdge == DragEdge.Right ? surface.getRight() : surface.getLeft();
        Status status = getStatus();
        for (OnDragListener listener : new ArrayList<>(mDragListeners)) {
            listener.onDrag(edge / getWidth(), status, isTouched);
        }
    }

    private boolean isSwipeAllowed() {
        return mSwipeEnabled && isEnabled() && getCurrentBottomView() != null && getSurfaceView() != null
                && mEdgeEnabled[mDragEdge.ordinal()];
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isSwipeAllowed()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                return mDragging;
            case MotionEvent.ACTION_UP:
                if (!mDragging && mClickToClose && mOffset > 0 && isOnSurface(ev)) {
                    close(true);
                    return true;
                }
                return mDragging;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSwipeAllowed()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                if (mDragging) {
                    int moved = (int) (ev.getX() - mDownX) * (mDragEdge == DragEdge.Right ? -1 : 1);
                    int raw = Math.max(0, mStartOffset + moved);
                    int distance = getDragDistance();
                    // past the open position the row follows the finger at half speed (viscous)
                    setOffset(Math.min(getInnerWidth(), raw > distance ? distance + (raw - distance) / 2 : raw), true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    onTap(ev);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void onDown(MotionEvent ev) {
        if (mSettle != null) {
            mSettle.cancel();
        }
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartOffset = mOffset;
        mDragging = false;
    }

    private boolean isOnSurface(MotionEvent ev) {
        View surface = getSurfaceView();
        return surface != null && ev.getX() >= surface.getLeft() && ev.getX() < surface.getRight();
    }

    /** A tap on the row: closes it when open (click-to-close), else clicks the list item holding the row. */
    private void onTap(MotionEvent ev) {
        if (mOffset > 0) {
            if (mClickToClose && isOnSurface(ev)) {
                close(true);
            }
            return;
        }
        View item = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            item = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(item);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }

    private void checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (mDragging || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
            return;
        }
        boolean isOpening = (dx < 0) == (mDragEdge == DragEdge.Right);
        if (!isOpening && mOffset == 0) {
            return;
        }
        mDragging = true;
        mReported = -1;
        mDownX = ev.getX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
            if (mOffset == 0) {
                listener.onStartOpen(this);
            } else {
                listener.onStartClose(this);
            }
        }
    }

    private void release() {
        Status status = getStatus();
        if (mSwipeMode == SwipeMode.ACTION && (status == Status.Limit || status == Status.Full)) {
            setOffset(mOffset, false);
            return;
        }
        settle(mOffset > getDragDistance() / 2 ? getDragDistance() : 0, true);
    }

    private void settle(int target, boolean isSmooth) {
        if (mSettle != null) {
            mSettle.cancel();
        }
        if (!isSmooth) {
            setOffset(target, false);
            onSettled();
            return;
        }
        mSettle = ValueAnimator.ofInt(mOffset, target).setDuration(200);
        mSettle.addUpdateListener(animation -> setOffset((int) animation.getAnimatedValue(), false));
        mSettle.addListener(new AnimatorListenerAdapter() {
            private boolean mIsCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mIsCanceled) {
                    onSettled();
                }
            }
        });
        mSettle.start();
    }

    private void onSettled() {
        boolean isOpen = mOffset > 0;
        if ((isOpen ? 1 : 0) == mReported) {
            return;
        }
        mReported = isOpen ? 1 : 0;
        for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
            if (isOpen) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }
}
