// Stands in for the uikit over-scroll layout: children stack vertically (head child, e.g. a search bar,
// above the body child, e.g. a list); pulling the body past its top or bottom moves it by a damped distance,
// reported to the listener, and it springs back on release.
package com.huawei.uikit.hwoverscrolllayout.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class HwOverScrollLayout extends LinearLayout {
    private static final int DAMPING_DIVISOR = 3;

    private final int mTouchSlop;
    private final Rect mBodyTouchInsets = new Rect();
    private View mHeadChild;
    private View mBodyChild;
    private HwOnOverScrollListener mListener;
    private boolean mIsHeadScrollWithBody;
    private boolean mIsDisallowIntercept;
    private boolean mIsIgnored;
    private boolean mIsOverScrolling;
    private float mDownY;
    private float mStartY;
    private int mOverScroll;

    public HwOverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getHeadChild() {
        return mHeadChild;
    }

    public void setHeadChild(View headChild) {
        mHeadChild = headChild;
    }

    public void setBodyChild(View bodyChild) {
        mBodyChild = bodyChild;
    }

    /** The head child is never hidden by this layout, so there is nothing to adapt. */
    public void isHeadChildHideAdaptationEnable(boolean isEnable) {
    }

    /** When set, the head child moves down along with the body on a top over-scroll. */
    public void setHeadChildScrollWithBodyChildEnable(boolean isEnable) {
        mIsHeadScrollWithBody = isEnable;
    }

    /** Touches starting within these insets of the body's edges (e.g. over a scrollbar) never over-scroll. */
    public void setBodyChildTouchInsets(Rect insets) {
        mBodyTouchInsets.set(insets);
    }

    /** Not asked here: the listener's caller forwards top over-scroll to the linked app bar itself. */
    public void setLinkageViewInfoCallBack(HwLinkageViewInfoCallBack callBack) {
    }

    public void setOnHwOverScrollListener(HwOnOverScrollListener listener) {
        mListener = listener;
    }

    /** While set (e.g. a row is being swiped) the layout leaves every touch to its children. */
    public void setDisallowInterceptTouchEvent(boolean isDisallow) {
        mIsDisallowIntercept = isDisallow;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsDisallowIntercept || mBodyChild == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mIsOverScrolling = false;
            Rect body = new Rect(mBodyTouchInsets.left, mBodyTouchInsets.top,
                    mBodyChild.getWidth() - mBodyTouchInsets.right, mBodyChild.getHeight() - mBodyTouchInsets.bottom);
            offsetDescendantRectToMyCoords(mBodyChild, body);
            mIsIgnored = !body.contains((int) ev.getX(), (int) ev.getY());
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mIsOverScrolling && !mIsIgnored) {
            float dy = ev.getY() - mDownY;
            if (Math.abs(dy) > mTouchSlop && !mBodyChild.canScrollVertically(dy > 0 ? -1 : 1)) {
                mIsOverScrolling = true;
                mStartY = ev.getY();
            }
        }
        return mIsOverScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsOverScrolling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // damped, and kept on the side of the edge it started at
                int overScroll = (int) ((ev.getY() - mStartY) / DAMPING_DIVISOR);
                setOverScroll(mStartY > mDownY ? Math.max(0, overScroll) : Math.min(0, overScroll));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsOverScrolling = false;
                ValueAnimator back = ValueAnimator.ofInt(mOverScroll, 0).setDuration(250);
                back.addUpdateListener(animation -> setOverScroll((int) animation.getAnimatedValue()));
                back.start();
                break;
            default:
                break;
        }
        return true;
    }

    private void setOverScroll(int overScroll) {
        mOverScroll = overScroll;
        mBodyChild.setTranslationY(overScroll);
        if (mIsHeadScrollWithBody && mHeadChild != null) {
            mHeadChild.setTranslationY(Math.max(0, overScroll));
        }
        if (mListener != null) {
            if (overScroll >= 0) {
                mListener.onTopOverScroll(overScroll);
            } else {
                mListener.onBottomOverScroll(-overScroll);
            }
        }
    }
}
