/*
 * Animates the child items inside a SwipeLayout's current bottom view while the layout is dragged,
 * driven by its drag callbacks. Each callback's status is mapped to a numeric stage. Measured
 * limits, visible items, origin margins and the delete item are (re)built on the first drag and
 * whenever cached widths change. In the viscous stage the extra drag distance is spread over the
 * item margins and the delete item grows. In the limit and full stages the items slide toward the
 * centre while the others fade, and on release either an OnDeleteListener takes over or a delete
 * animator slides the surface view away. A margin, an alpha and a scale animator share the start,
 * end and current margin lists and the scale and alpha fields, and play together through one
 * AnimatorSet.
 */
package com.huawei.soundrecorder;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.android.soundrecorder.util.HwLog;
import com.huawei.drawable.delete.DeleteDrawable;
import com.huawei.soundrecorder.util.RtlJudger;

import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * Item view swipe animation helper.
 */

public class SwipeViewAnimationHelper {
    private static final String TAG = "SwipeViewAnimationHelper";

    /**
     * Extra scale given to the delete item when currentDistance equals mActionModeThreshold, so it
     * reaches about 1.05 there; this scale is also where updateDeleteProgress switches formulas.
     */
    private static final float RATIO_FOR_VISIOUS_TO_ACTION_SCALE = 0.049999952f;

    /**
     * Delete drawable progress reached at the switch scale; progress runs 0 to this value below it
     * and from this value to 1 above it.
     */
    private static final float RATIO_FOR_DELETE_TO_ACTION_SCALE = 0.5f;

    private static final float SCALE_START = 1f;

    private SwipeLayout mSwipeLayout;

    private View mSurfaceView;

    private View mCurrentBottomView;

    /**
     * Read from the layout in initLimitStatus; it is the offset between mCloseLimit and
     * mOpenLimit.
     */
    private int mDragDistance;

    private int mCloseLimit;  //swipe layout close stage offset range from left start
    private int mOpenLimit;   //swipe layout open stage offset range from left start

    /**
     * Divisor in the viscous scale formulas: at this distance past the open limit the delete item
     * reaches its viscous scale.
     */
    private int mActionModeThreshold;

    /**
     * Must match the layout's drag edge, or onDrag returns right after init; it also picks the
     * delete item's side and the surface slide direction.
     */
    private SwipeLayout.DragEdge mDragEdge;

    // previous swipe status
    private int mPreStage = 0;
    // child view under bottom view in swipe layout
    private List<View> mItemViews = new ArrayList<>();
    // deleted item view index in mItemViews
    private int mDelMarginIndex;
    /**
     * mDelMarginIndex indexes mOriginMargins, which holds one entry more than mItemViews, while
     * mDelItemViewIndex indexes mItemViews.
     */
    private int mDelItemViewIndex;

    // animation control
    private ValueAnimator mValueAnimator;
    private ValueAnimator mAlphaAnimator;
    private ValueAnimator mScaleAnimator;
    private ValueAnimator mDeleteAnimator;
    /**
     * Holds mValueAnimator, mAlphaAnimator and mScaleAnimator (see constructor); the delete
     * animator is started on its own.
     */
    private AnimatorSet mAnimatorSet = new AnimatorSet();
    // Swiped link item does not join in delete animation
    private View mDelItemView;
    // List internal item view margin calculated when layout init
    private List<Integer> mOriginMargins = new ArrayList<>();
    /**
     * Sum of all origin margins minus the delete margin, so each other margin divided by it gives
     * a share, and the shares add up to 1.
     */
    private int mAllItemMargin;
    // Save item view current margin
    private List<Float> mCurrentMargins = new ArrayList<>();
    // Save item view start margin when animation starts
    private List<Float> mAllStageStartMargins;
    // Save item view end margin when animation ends
    private List<Float> mAllStageEndMargins;
    // animation durations
    private int mDeleteAnimatorTime = 400;
    /**
     * Durations in milliseconds are read only when the constructor builds the animators, so
     * changing them afterwards has no effect.
     */
    private int mAnimationTime = 200;
    private int mAlphaAnimationTime = 50;
    private int mScaleAnimationTime = 200;
    // surface view start and end positions of the delete animation
    private int mSurfaceViewEndPos;
    /**
     * Set on release in processLimitHandleUp and interpolated by updateSurfaceAndBottomView while
     * the delete animator runs.
     */
    private int mSurfaceViewStartPos;

    // link alpha values
    private float mStartAlpha;
    private float mEndAlpha;
    // current alpha value
    private float mCurrentAlpha;

    /**
     * When true, margins are measured from the bottom view's right edge instead of its left.
     */
    private boolean mIsRtlMode = false;

    // viscous scene scale
    private float mScaleStart;
    private float mScaleEnd;

    // delete icon drawable of the deleted item
    private DeleteDrawable mDeleteDrawable;

    /**
     * Set just before onDelete is called; nothing in this class clears it, so later drags are
     * ignored once it is set.
     */
    private boolean mIsDeleteAnimationStarted = false;
    /**
     * Consumed by isNeedInit, which clears it after forcing one re-init.
     */
    private boolean mIsOrientationChanged = false;

    /**
     * Latest touch state from onDrag; the margin animator's listener only writes margins while
     * this is true.
     */
    private boolean mIsTouched;

    /**
     * Stays false until initLimitStatus finishes, which makes the first drag callback run the init
     * path.
     */
    private boolean mIsInitialized = false;

    private OnDeleteListener mListener;

    /**
     * Widths cached at init; isNeedInit compares them with fresh measurements to detect a layout
     * change.
     */
    private int mSwipeLayoutWidth;
    private int mSurfaceViewWidth;
    private int mBottomViewWidth;

    /**
     * OnDeleteListener.
     */
    public interface OnDeleteListener {
        /**
         * Called instead of the delete animation when the item is swiped to delete.
         * @param view SwipeLayout
         */
        void onDelete(SwipeLayout view);
    }

    /**
     * The drag listener is registered first, then each animator is built before its update
     * listener is added. setDragEdge should be called with the layout's edge before the first
     * drag.
     */
    public SwipeViewAnimationHelper(Context context, SwipeLayout swipeLayout) {
        // add drag lister to swipe layout
        mSwipeLayout = swipeLayout;
        mSwipeLayout.addOnDragListener(mOnDragListener);
        initAnimation(context);
        initAnimationListener();
        initAlphaAnimation();
        initAlphaAnimationListener();
        initScaleAnimator(context);
        initScaleAnimationListener();
        initDeleteAnimator(context);
        initDeleteAnimationListener();
        // Only these three run as a set, so cancelling or starting the set covers margins, alpha
        // and scale in one call.
        mAnimatorSet.playTogether(mValueAnimator, mAlphaAnimator, mScaleAnimator);
    }

    /**
     * Returns true before the first init, or when any cached width no longer matches, or once
     * after the orientation flag is set; returns false when a needed view is null.
     */
    private boolean isNeedInit() {
        if (!mIsInitialized) {
            return true;
        }
        //If SwipeLayout has been removed, nothing need to do.
        if (mSwipeLayout == null) {
            return false;
        }

        if (mSurfaceView == null) {
            return false;
        }

        if (mCurrentBottomView == null) {
            return false;
        }

        HwLog.info(TAG, "mSwipeLayoutWidth = " + mSwipeLayoutWidth);
        HwLog.info(TAG, "getMeasuredWidth() = " + mSwipeLayout.getMeasuredWidth());
        // The widths are checked before the orientation flag, so the flag is only consumed when
        // all widths still match.
        if (mSwipeLayoutWidth != mSwipeLayout.getMeasuredWidth()) {
            return true;
        }

        HwLog.info(TAG, "mSurfaceViewWidth = " + mSurfaceViewWidth);
        HwLog.info(TAG, "getMeasuredWidth() = " + mSurfaceView.getMeasuredWidth());
        if (mSurfaceViewWidth != mSurfaceView.getMeasuredWidth()) {
            return true;
        }

        HwLog.info(TAG, "mBottomViewWidth = " + mBottomViewWidth);
        HwLog.info(TAG, "getMeasuredWidth() = " + mCurrentBottomView.getMeasuredWidth());
        if (mBottomViewWidth != mCurrentBottomView.getMeasuredWidth()) {
            return true;
        }

        if (mIsOrientationChanged) {
            mIsOrientationChanged = false;
            return true;
        }

        return false;
    }

    /**
     * Each drag callback may re-init, then returns early when there is no delete item, the edge
     * differs, or a delete is in progress, and otherwise dispatches on the stage.
     */
    private SwipeLayout.OnDragListener mOnDragListener = new SwipeLayout.OnDragListener() {

        @Override
        public void onDrag(float dragRatio, SwipeLayout.Status status, boolean isTouched) {
            HwLog.info(TAG, "SwipeLayout status is " + status);
            //If Configuration has been changed ,must reinit
            if (isNeedInit()) {
                HwLog.info(TAG, "SwipeLayout isNeedInit");
                // reset must run before initLimitStatus, because the init code appends to lists
                // and adds to mAllItemMargin without clearing them.
                reset();
                initLimitStatus();
            }

            //If first init has failed, nothing need to do
            if (mDelItemView == null) {
                HwLog.info(TAG, "mDelItemView is null");
                return;
            }

            //If the swipe direction has been changed ,nothing need to do
            if (mSwipeLayout.getDragEdge() != mDragEdge) {
                return;
            }

            //If delete animation has started ,nothing need to do
            if (mIsDeleteAnimationStarted) {
                return;
            }

            // While the surface is sliding away, drag callbacks must not change margins the delete
            // animator is writing.
            if (mDeleteAnimator.isRunning()) {
                return;
            }

            mIsTouched = isTouched;
            int stage = getValue(status);
            // get dragDistance value which needs to be processed (between mOpenLimit and mCloseLimit)
            int currentDistance = Math
                    .abs((int) (dragRatio * mSwipeLayout.getMeasuredWidth()) - mOpenLimit);
            // Stages 0 to 2 restore alpha and pass distance 0, which turns every margin back into
            // its origin margin and the scale into 1. Example for currentDistance: width 1000,
            // Left edge, padding 0, drag distance 300 gives mOpenLimit 300; dragRatio 0.45 gives
            // |450 - 300| = 150.
            if (stage <= 2) {
                // when in init stage, close stage and middle stage
                mEndAlpha = 1;
                updateAlpha();
                updateValueAnimation(isTouched, 0);
                updateScaleAnimation(isTouched, 0);
                mPreStage = stage;
            } else if (stage > 2 && stage <= 3) {
                // when in viscous state
                processViscousAnimation(isTouched, currentDistance);
                mPreStage = stage;
            } else {
                // when in limit and full state
                // link start, max state
                processLimitAnimation(isTouched, currentDistance, stage);
                mPreStage = stage;
            }
        }
    };

    /**
     * Maps statuses to ordered stages so onDrag can compare them; any status not listed gives 0,
     * the same as the lowest stage.
     */
    private int getValue(SwipeLayout.Status status) {
        int value = 0;
        switch (status) {
            case Middle:
                value = 1;
                break;
            case Open:
                value = 2;
                break;
            case Viscous:
                value = 3;
                break;
            case Limit:
                value = 4;
                break;
            case Full:
                value = 5;
                break;

            default:
                break;
        }
        return value;
    }

    /**
     * Skipped while the alpha animator runs or with at most one item. The first item that is not
     * the delete item stands in for all of them: if its alpha is already 1, nothing is done,
     * otherwise every item, the delete item included, is set to 1.
     */
    private void updateAlpha() {
        if (mAlphaAnimator.isRunning()) {
            return;
        }
        if (mItemViews.size() <= 1) {
            return;
        }

        int index = 0;
        for (int i = 0; i < mItemViews.size(); i++) {
            if (i != mDelItemViewIndex) {
                index = i;
                break;
            }
        }
        if (Math.abs(mItemViews.get(index).getAlpha() - 1.0f) < 0.00001f) {
            return;
        }
        Iterator iterator = mItemViews.iterator();
        while (iterator.hasNext()) {
            View view = (View) iterator.next();
            view.setAlpha(1.0f);
        }
    }

    public void setDragEdge(SwipeLayout.DragEdge dragEdge) {
        this.mDragEdge = dragEdge;
    }

    /**
     * Snapshots views, distances and widths, derives the limits, then builds items and margins.
     * Example for the Right edge: width 1080, right padding 0, drag distance 400 gives mCloseLimit
     * 1080 and mOpenLimit 680.
     */
    private void initLimitStatus() {
        if (mSwipeLayout == null) {
            return;
        }
        mSurfaceView = mSwipeLayout.getSurfaceView();
        //Get the bottomView which is showing currently
        mCurrentBottomView = mSwipeLayout.getCurrentBottomView();

        mDragDistance = mSwipeLayout.getDragDistance();
        mActionModeThreshold = mSwipeLayout.getActionModeThreshold();

        mSwipeLayoutWidth = mSwipeLayout.getMeasuredWidth();
        mSurfaceViewWidth = mSurfaceView.getMeasuredWidth();
        mBottomViewWidth = mCurrentBottomView.getMeasuredWidth();

        if (mDragEdge == SwipeLayout.DragEdge.Right) {
            mCloseLimit = mSwipeLayout.getMeasuredWidth() - mSwipeLayout.getPaddingRight();
            mOpenLimit = mCloseLimit - mDragDistance;
        } else {
            mCloseLimit = mSwipeLayout.getPaddingLeft();
            mOpenLimit = mCloseLimit + mDragDistance;
        }

        if (RtlJudger.isLayoutRtl()) {
            mIsRtlMode = true;
        } else {
            mIsRtlMode = false;
        }

        // initItemView must run first, because the margins and delete index are computed from
        // mItemViews.
        initItemView();
        initItemLimit();
        mIsInitialized = true;
    }

    /**
     * Returns empty for an index outside mItemViews, e.g. when no child is visible and the list is
     * empty.
     */
    private Optional<View> getDelView(int index) {
        if (index < 0 || index >= mItemViews.size()) {
            return Optional.empty();
        } else {
            return Optional.of(mItemViews.get(index));
        }
    }

    /**
     * Only visible children become items; when the bottom view is not a ViewGroup the list keeps
     * whatever reset left in it, which is empty.
     */
    private void initItemView() {
        if (!(mCurrentBottomView instanceof ViewGroup)) {
            return;
        }
        mItemViews.clear();
        ViewGroup viewGroup = (ViewGroup) mCurrentBottomView;
        int childCount = viewGroup.getChildCount();
        HwLog.info(TAG, "child count = " + childCount);
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView.getVisibility() == View.VISIBLE) {
                mItemViews.add(childView);
            }
        }
    }

    /**
     * When no delete item is found it returns before sizing the start and end lists, and
     * mDelItemView keeps its earlier value.
     */
    private void initItemLimit() {
        initOriginMargin();
        updateDelItemIndex();
        Optional<View> viewOpt = getDelView(mDelItemViewIndex);
        HwLog.info(TAG, "mDelItemViewIndex is " + mDelItemViewIndex);

        if (viewOpt.isPresent()) {
            mDelItemView = viewOpt.get();
        } else {
            HwLog.info(TAG, "viewOpt not exist");
            return;
        }

        if (mDelItemView instanceof ImageView) {
            Drawable drawable = ((ImageView) mDelItemView).getDrawable();
            if (drawable instanceof DeleteDrawable) {
                mDeleteDrawable = (DeleteDrawable) drawable;
            }
        }

        // remove item view width which to be deleted margin from all item view margins
        int allSize = mOriginMargins.size();
        // Removing the delete margin from the sum means computeViscousItemMargin and
        // computeLimitItemMargin share distance only among the other margins.
        if (mDelMarginIndex >= 0 && mDelMarginIndex < allSize) {
            mAllItemMargin -= mOriginMargins.get(mDelMarginIndex);
        }
        // Arrays.asList over an array gives fixed-size lists of nulls: set works, add would throw,
        // and entries stay null until a start or end margin computation fills them.
        mAllStageStartMargins = Arrays.asList(new Float[allSize]);
        mAllStageEndMargins = Arrays.asList(new Float[allSize]);
    }

    /**
     * N items give N+1 margins: each gap before an item plus the gap after the last one. Example,
     * left to right: bottom width 300, items at 20-80 and 100-160 give margins 20, 20 and 140,
     * summing to 180. In RTL the same gaps are listed from the right edge.
     */
    private void initOriginMargin() {
        // only calculate item view margin when swipe layout init
        if (!mIsRtlMode) {
            int previousRight = 0;
            Iterator iterator = mItemViews.iterator();
            while (iterator.hasNext()) {
                View itemView = (View) iterator.next();
                int margin = itemView.getLeft() - previousRight;
                mAllItemMargin += margin;
                mOriginMargins.add(margin);
                // link start stage, current margin is equal to origin margin
                mCurrentMargins.add((float) margin);
                previousRight = itemView.getRight();
            }
            int margin = mCurrentBottomView.getWidth() - previousRight;
            mOriginMargins.add(margin);
            // link start stage, current margin is equal to origin margin
            mCurrentMargins.add((float) margin);
            mAllItemMargin += margin;
        } else {
            int previousLeft = mCurrentBottomView.getWidth();
            Iterator iterator = mItemViews.iterator();
            while (iterator.hasNext()) {
                View itemView = (View) iterator.next();
                int margin = previousLeft - itemView.getRight();
                mAllItemMargin += margin;
                mOriginMargins.add(margin);
                // link start stage, current margin is equal to origin margin
                mCurrentMargins.add((float) margin);
                previousLeft = itemView.getLeft();
            }
            mOriginMargins.add(previousLeft);
            mCurrentMargins.add((float) previousLeft);
            mAllItemMargin += previousLeft;
        }
    }

    /**
     * The delete item sits on the side of the drag edge, and its margin is the outer gap on that
     * side. In RTL the lists run from the right, so the index choice is mirrored.
     */
    private void updateDelItemIndex() {
        if (mIsRtlMode) {
            if (mDragEdge == SwipeLayout.DragEdge.Right) {
                mDelMarginIndex = 0;
                mDelItemViewIndex = 0;
            } else {

                mDelMarginIndex = mOriginMargins.size() - 1;
                mDelItemViewIndex = mItemViews.size() - 1;
            }
        } else {
            if (mDragEdge == SwipeLayout.DragEdge.Right) {
                mDelMarginIndex = mOriginMargins.size() - 1;
                mDelItemViewIndex = mItemViews.size() - 1;
            } else {
                mDelMarginIndex = 0;
                mDelItemViewIndex = 0;
            }
        }
    }

    /*
     * when in viscous state, the current item margin and delete item scale are calculated
     */
    private void processViscousAnimation(boolean isTouched, int currentDistance) {
        // when coming back from limit or full state, animate back to the viscous state
        if (mPreStage >= 4) {
            // mPreStage 4 or more means the items were at limit positions, so the set animates
            // them back instead of jumping.
            startViscousAnimation(currentDistance);
        } else {
            updateValueAnimation(isTouched, currentDistance);
            if (mSwipeLayout.getSwipeMode() == SwipeLayout.SwipeMode.ACTION) {
                updateScaleAnimation(isTouched, currentDistance);
            }
        }
    }

    /**
     * mScaleEnd is always recomputed. On release the scale animator is cancelled and the
     * spring-back scale set at once; while touched the scale follows the distance only in ACTION
     * mode and when no scale animation is running.
     */
    private void updateScaleAnimation(boolean isTouched, int currentDistance) {
        mScaleEnd = computeViscousItemScale(currentDistance);
        if (!isTouched) {
            mScaleAnimator.cancel();
            computeScaleSpringBack(currentDistance);
        } else {

            if (mScaleAnimator.isRunning()) {
                return;
            }
            if (mSwipeLayout.getSwipeMode() != SwipeLayout.SwipeMode.ACTION) {
                return;
            }
            updateScaleWithDistance(currentDistance);
        }
    }

    /**
     * Scale = 1 + (mScaleEnd - 1) * distance / threshold. Example: threshold 200 and distance 100
     * give mScaleEnd 1.025 and scale 1.0125.
     */
    private void computeScaleSpringBack(int currentDistance) {
        float scale = SCALE_START
                + (mScaleEnd - SCALE_START) * currentDistance / mActionModeThreshold;
        mDelItemView.setScaleX(scale);
        mDelItemView.setScaleY(scale);
        updateDeleteProgress(scale);
    }

    /**
     * While the margin animator runs, only its end targets are retargeted; on release the current
     * margins jump to the interpolated value, since the listener writes only while touched. When
     * it is idle, the margins are written directly.
     */
    private void updateValueAnimation(boolean isTouched, int currentDistance) {
        if (mValueAnimator.isRunning()) {
            computeViscousItemMargin(currentDistance, mAllStageEndMargins);
            if (!isTouched) {
                updateCurrentMargin(mValueAnimator.getAnimatedFraction());
                updateItemsPosition();
            }
        } else {
            computeViscousItemMargin(currentDistance, mCurrentMargins);
            updateItemsPosition();
        }
    }

    /**
     * In ACTION mode the set animates from the current margins, scale and alpha to the viscous
     * targets with alpha going to 1; other modes jump straight to the viscous margins.
     */
    private void startViscousAnimation(int currentDistance) {
        if (mSwipeLayout.getSwipeMode() == SwipeLayout.SwipeMode.ACTION) {
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
            initStartMargins(mAllStageStartMargins);
            computeViscousItemMargin(currentDistance, mAllStageEndMargins);
            mScaleStart = mDelItemView.getScaleX();
            mScaleEnd = computeViscousItemScale(currentDistance);
            mStartAlpha = mCurrentAlpha;
            mEndAlpha = 1;
            mAnimatorSet.start();
        } else {
            computeViscousItemMargin(currentDistance, mCurrentMargins);
            updateItemsPosition();
        }
    }

    /**
     * A sixth of the distance goes to the delete margin and the rest is split by share. Example:
     * distance 120 and margins 20, 20, 140 with delete index 2 give 140 + 20 = 160, and
     * mAllItemMargin 40 gives shares 0.5, so the other two become 20 + 50 = 70. The added amounts
     * total the distance.
     */
    private void computeViscousItemMargin(int currentDistance, List<Float> nextMargins) {
        float viscousDistance = currentDistance / 6f;

        for (int i = 0; i < mOriginMargins.size(); i++) {
            //scaleDelItem do not participate in linkage
            float originMargin = mOriginMargins.get(i);
            if (i == mDelMarginIndex) {
                float viscousMargin = originMargin + viscousDistance;
                nextMargins.set(i, viscousMargin);
            } else {
                float ratio = originMargin / mAllItemMargin;
                float changedMargin = (currentDistance - viscousDistance) * ratio;
                float viscousMargin = originMargin + changedMargin;
                nextMargins.set(i, viscousMargin);
            }
        }
    }

    /**
     * Linear in distance: 0 gives 1, and distance equal to the threshold gives about 1.05.
     */
    private float computeViscousItemScale(int currentDistance) {
        float scale =
                SCALE_START + RATIO_FOR_VISIOUS_TO_ACTION_SCALE * currentDistance / mActionModeThreshold;
        return scale;
    }

    private void updateScaleWithDistance(int currentDistance) {
        float scaleValue = computeViscousItemScale(currentDistance);
        mDelItemView.setScaleX(scaleValue);
        mDelItemView.setScaleY(scaleValue);
        updateDeleteProgress(scaleValue);
    }

    /**
     * Piecewise linear mapping from scale to progress: 1 gives 0, about 1.05 gives 0.5, and 1.2,
     * the limit scale, gives 1. Example: scale 1.125 gives 0.5 * 0.075 / 0.15 + 0.5 = 0.75.
     */
    private void updateDeleteProgress(float scaleValue) {
        if (mDeleteDrawable != null) {
            if (scaleValue < (SCALE_START + RATIO_FOR_VISIOUS_TO_ACTION_SCALE)) {
                float progress = RATIO_FOR_DELETE_TO_ACTION_SCALE * (scaleValue - SCALE_START)
                        / RATIO_FOR_VISIOUS_TO_ACTION_SCALE;
                mDeleteDrawable.setProgress(progress);
            } else {
                float scaleStart = SCALE_START + RATIO_FOR_VISIOUS_TO_ACTION_SCALE;
                float progressScale = 1 - RATIO_FOR_DELETE_TO_ACTION_SCALE;
                float ratioActScale = 1.2f - scaleStart;
                float scaleProgress =
                        (progressScale * (scaleValue - scaleStart)) / ratioActScale + RATIO_FOR_DELETE_TO_ACTION_SCALE;
                mDeleteDrawable.setProgress(scaleProgress);
            }
        }
    }

    /**
     * Items are placed one after another: each position adds the item's margin, rounds by adding
     * 0.5 before the int cast, then adds the item's width. Top and bottom are kept, and the last
     * trailing margin is not used for placement.
     */
    private void updateItemsPosition() {
        if (mIsRtlMode) {
            float rightPos = mCurrentBottomView.getWidth();
            for (int i = 0; i < mItemViews.size(); i++) {
                View itemView = mItemViews.get(i);
                rightPos = rightPos - mCurrentMargins.get(i);
                int rightArgs = (int) (rightPos + 0.5f);
                int leftArgs = rightArgs - itemView.getWidth();
                itemView.layout(leftArgs, itemView.getTop(), rightArgs, itemView.getBottom());
                rightPos = rightPos - itemView.getWidth();
            }
        } else {
            float leftPos = 0;
            for (int i = 0; i < mItemViews.size(); i++) {
                View itemView = mItemViews.get(i);
                leftPos = leftPos + mCurrentMargins.get(i);
                int leftArgs = (int) (leftPos + 0.5f);
                int rightArgs = leftArgs + itemView.getWidth();
                itemView.layout(leftArgs, itemView.getTop(), rightArgs, itemView.getBottom());
                leftPos = leftPos + itemView.getWidth();
            }
        }
    }

    /*
     * Calculate distance to be deleted, and reach the delete state
     */
    private void processLimitAnimation(boolean isTouched, int currentDistance, int stage) {
        if (isTouched) {
            processLimitHandleDown(currentDistance, stage);
        } else {
            processLimitHandleUp(currentDistance, stage);
        }
        mPreStage = stage;
    }

    /**
     * LINKAGE mode keeps the viscous layout. In other modes, entering from stage 3 or below starts
     * the set toward limit margins, scale 1.2 and alpha 0; once in the limit stage, the targets
     * are refreshed and, when the set is idle, the margins snap to them.
     */
    private void processLimitHandleDown(int currentDistance, int stage) {
        // entering limit state from viscous state or below
        if (mPreStage <= 3) {
            // event handle down
            if (mSwipeLayout.getSwipeMode() == SwipeLayout.SwipeMode.LINKAGE) {
                computeViscousItemMargin(currentDistance, mCurrentMargins);
                updateItemsPosition();
                mPreStage = stage;
                return;
            }

            // cancel running value, alpha and scale animations
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }

            computeLimitItemMargin(mAllStageEndMargins);
            initStartMargins(mAllStageStartMargins);
            mScaleStart = mDelItemView.getScaleX();
            mScaleEnd = 1.2f;
            mStartAlpha = 1;
            mEndAlpha = 0;
            mAnimatorSet.start();
        } else { // already in limit or full state
            computeLimitItemMargin(mAllStageEndMargins);
            if (!mAnimatorSet.isRunning()) {
                for (int i = 0; i < mCurrentMargins.size(); i++) {
                    mCurrentMargins.set(i, mAllStageEndMargins.get(i));
                }
                updateItemsPosition();
            }
        }
    }

    /**
     * Like the other animators it yields the fraction from 0 to 1; the update listener turns it
     * into positions.
     */
    private void initDeleteAnimator(Context context) {
        mDeleteAnimator = ValueAnimator.ofFloat(0, 1);
        mDeleteAnimator.setInterpolator(
                loadInterpolator(context));
        mDeleteAnimator.setDuration(mDeleteAnimatorTime);
    }

    private void initDeleteAnimationListener() {
        // Each frame moves the surface and bottom view, recomputes the limit targets, and
        // interpolates the margins from the start values captured on release.
        mDeleteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float fraction = (float) animation.getAnimatedValue();
                updateSurfaceAndBottomView(fraction);
                computeLimitItemMargin(mAllStageEndMargins);
                // swipe item view
                for (int i = 0; i < mAllStageStartMargins.size(); i++) {
                    float start = mAllStageStartMargins.get(i);
                    float end = mAllStageEndMargins.get(i);
                    float current = start + fraction * (end - start);
                    mCurrentMargins.set(i, current);
                }
                updateItemsPosition();
            }

        });
    }

    /**
     * Right edge: the surface's right edge follows the position and the bottom view spans from it
     * to the layout width. Otherwise the surface's left edge follows it and the bottom view spans
     * from the left padding to it.
     */
    private void updateSurfaceAndBottomView(float fraction) {
        if (mDragEdge == SwipeLayout.DragEdge.Right) {
            float surPadPos =
                    mSurfaceViewStartPos + (mSurfaceViewEndPos - mSurfaceViewStartPos) * fraction;
            mSurfaceView.layout((int) (surPadPos - mSurfaceView.getMeasuredWidth()), mSurfaceView.getTop(),
                    (int) surPadPos, mSurfaceView.getBottom());
            mCurrentBottomView.layout((int) surPadPos, mCurrentBottomView.getTop(),
                    mSwipeLayout.getMeasuredWidth(), mCurrentBottomView.getBottom());
        } else {
            float surPadPos =
                    mSurfaceViewStartPos + (mSurfaceViewEndPos - mSurfaceViewStartPos) * fraction;
            mSurfaceView.layout((int) surPadPos, mSurfaceView.getTop(),
                    (int) surPadPos + mSurfaceView.getMeasuredWidth(), mSurfaceView.getBottom());
            mCurrentBottomView.layout(mSwipeLayout.getPaddingLeft(), mCurrentBottomView.getTop(),
                    (int) surPadPos, mCurrentBottomView.getBottom());
        }
    }

    /**
     * In LINKAGE mode it just lays out the viscous margins. Otherwise it captures the surface's
     * start and end positions, start margins, scale and alpha, then either gives the delete to the
     * listener or runs the delete, alpha and, when needed, scale animators itself.
     */
    private void processLimitHandleUp(int currentDistance, int stage) {
        // event handle up
        if (mSwipeLayout.getSwipeMode() == SwipeLayout.SwipeMode.LINKAGE) {
            computeViscousItemMargin(currentDistance, mCurrentMargins);
            updateItemsPosition();
            mPreStage = stage;
        } else {
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
            // Left edge slides the surface's left edge out to the layout width; otherwise its
            // right edge moves to the left padding.
            if (mDragEdge == SwipeLayout.DragEdge.Left) {
                mSurfaceViewStartPos = mSurfaceView.getLeft();
                mSurfaceViewEndPos = mSwipeLayout.getWidth();
            } else {
                mSurfaceViewStartPos = mSurfaceView.getRight();
                mSurfaceViewEndPos = mSwipeLayout.getPaddingLeft();
            }
            initStartMargins(mAllStageStartMargins);
            mScaleStart = mDelItemView.getScaleX();
            mScaleEnd = 1.2f;
            mStartAlpha = mCurrentAlpha;
            mEndAlpha = 0;
            if (mListener != null) {
                mIsDeleteAnimationStarted = true;
                mListener.onDelete(mSwipeLayout);
            } else {
                mDeleteAnimator.start();
                // scale only when the item is not already beyond the end scale
                if (mScaleStart - mScaleEnd < 1e-5f) {
                    mScaleAnimator.start();
                }
                mAlphaAnimator.start();
            }
        }
    }

    /*
     * Calculate the distance given to the most up item views in full state
     */
    private void computeLimitItemMargin(List<Float> nextMargins) {
        float mostTopItemMargin =
                mCurrentBottomView.getWidth() / 2f - mDelItemView.getWidth() / 2f;
        nextMargins.set(mDelMarginIndex, mostTopItemMargin);
        int beDeletedViewsWidth = 0;
        for (int i = 0; i < mItemViews.size() - 1; i++) {
            beDeletedViewsWidth += mItemViews.get(i).getWidth();
        }
        float restDistance = mostTopItemMargin - beDeletedViewsWidth;
        for (int j = 0; j < mOriginMargins.size(); j++) {
            if (j != mDelMarginIndex) {
                float ratio = (float) mOriginMargins.get(j) / mAllItemMargin;
                nextMargins.set(j, restDistance * ratio);
            }
        }
    }

    /*
     * Reset start margin
     */
    private void initStartMargins(List<Float> startMargins) {
        for (int i = 0; i < mCurrentMargins.size(); i++) {
            startMargins.set(i, mCurrentMargins.get(i));
        }
    }

    /**
     * The EMUI framework's curve 34078893; a host without it gets the platform's fast-out-slow-in.
     */
    private static Interpolator loadInterpolator(Context context) {
        try {
            return AnimationUtils.loadInterpolator(context, 34078893);
        } catch (Resources.NotFoundException e) {
            return AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
        }
    }

    private void initAnimation(Context context) {
        mValueAnimator = ValueAnimator.ofFloat(0, 1);
        mValueAnimator.setInterpolator(
                loadInterpolator(context));
        mValueAnimator.setDuration(mAnimationTime);
    }

    /**
     * Margins are applied here only while touched; after release updateValueAnimation applies them
     * directly.
     */
    private void initAnimationListener() {
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float fraction = (float) animation.getAnimatedValue();
                if (mIsTouched) {
                    updateCurrentMargin(fraction);
                    updateItemsPosition();
                }
            }
        });
    }

    /**
     * Linear interpolation per margin: start 20, end 70 and fraction 0.4 give 40.
     */
    private void updateCurrentMargin(float fraction) {
        // swipe item view
        for (int i = 0; i < mCurrentMargins.size(); i++) {
            float start = mAllStageStartMargins.get(i);
            float end = mAllStageEndMargins.get(i);
            float current = start + fraction * (end - start);
            mCurrentMargins.set(i, current);
        }
    }

    /**
     * Linear 50 ms ramp so the other items fade quickly.
     */
    private void initAlphaAnimation() {
        mAlphaAnimator = ValueAnimator.ofFloat(0, 1);
        mAlphaAnimator.setInterpolator(new LinearInterpolator());
        mAlphaAnimator.setDuration(mAlphaAnimationTime);
    }

    /**
     * Fades every item except the delete item, and records the alpha in mCurrentAlpha so a later
     * animation starts from it.
     */
    private void initAlphaAnimationListener() {
        mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float factor = (float) animation.getAnimatedValue();
                float alpha = mStartAlpha + (mEndAlpha - mStartAlpha) * factor;
                mCurrentAlpha = alpha;
                int size = mItemViews.size();
                for (int i = 0; i < size; i++) {
                    if (i != mDelItemViewIndex) {
                        mItemViews.get(i).setAlpha(alpha);
                    }
                }
            }
        });
    }

    /**
     * Its fraction is mapped onto mScaleStart to mScaleEnd by updateScaleWithFactor.
     */
    private void initScaleAnimator(Context context) {
        mScaleAnimator = ValueAnimator.ofFloat(0, 1);
        mScaleAnimator.setInterpolator(
                loadInterpolator(context));
        mScaleAnimator.setDuration(mScaleAnimationTime);
    }

    private void initScaleAnimationListener() {
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                updateScaleWithFactor(value);
            }
        });
    }

    /**
     * Example: start 1.05, end 1.2 and factor 0.5 give 1.125, and the drawable progress 0.75.
     */
    private void updateScaleWithFactor(float factor) {
        float scaleValue = mScaleStart + (mScaleEnd - mScaleStart) * factor;
        mDelItemView.setScaleX(scaleValue);
        mDelItemView.setScaleY(scaleValue);
        updateDeleteProgress(scaleValue);
    }

    /**
     * Zeroes derived state and empties the lists, but leaves mDelItemView, mDeleteDrawable, the
     * edge and the cached widths; initItemLimit replaces the delete item only when it finds one.
     */
    private void reset() {
        mCloseLimit = 0;
        mOpenLimit = 0;
        mDragDistance = 0;
        mActionModeThreshold = 0;

        mDelMarginIndex = 0;
        mDelItemViewIndex = 0;
        mAllItemMargin = 0;

        mSurfaceViewEndPos = 0;
        mSurfaceViewStartPos = 0;

        mStartAlpha = 0;
        mEndAlpha = 0;
        mCurrentAlpha = 0;

        mPreStage = 0;

        mScaleStart = 0;
        mScaleEnd = 0;

        mIsTouched = false;

        mItemViews.clear();

        // The start and end lists are rebuilt at the current size by initItemLimit.
        mAllStageStartMargins = null;
        mAllStageEndMargins = null;
        mOriginMargins.clear();
        mCurrentMargins.clear();
    }
}
