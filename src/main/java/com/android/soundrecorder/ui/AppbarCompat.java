/*
 * Builds the recording screen's app bar, search box and recording list, and runs the search mode
 * on top of them, using one of three variants chosen by platform level and an expanded flag.
 * create picks the variant. installViews must run next: it inflates the layout and fills the
 * shared protected view fields that setTitle, setSearchState, displaySafeInsets and the listeners
 * rely on. Search is an integer state machine. Focusing or long-pressing the field plays an open
 * animation and enters the start state, callers report result states, and the close button, mask
 * taps or tryCloseSearch return to none with a cancel animation. Lifecycle callbacks track whether
 * the activity is resumed, so focus gained while paused is dropped.
 */
package com.android.soundrecorder.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.widget.RecorderListView;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.RtlJudger;
import com.huawei.soundrecorder.util.ViewKt;
import com.huawei.uikit.hwoverscrolllayout.widget.HwLinkageViewInfoCallBack;
import com.huawei.uikit.hwoverscrolllayout.widget.HwOnOverScrollListener;
import com.huawei.uikit.hwoverscrolllayout.widget.HwOverScrollLayout;
import com.huawei.uikit.hwscrollbarview.widget.HwOverScrollProxy;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import huawei.android.view.HwSearchAnimationUtils;
import huawei.android.view.SearchbarAutoHideAnimation;
import huawei.android.widget.HwToolbar;
import huawei.android.widget.SearchView;
import huawei.android.widget.appbar.HwExpandedAppbarController;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Abstract base holding the views and search state that all variants share. Subclasses bind the
 * protected view fields in installViews and override the no-op defaults defined here.
 */
public abstract class AppbarCompat implements DefaultLifecycleObserver {
    /**
     * Search states: NONE means not searching, START means the field has focus and the mask covers
     * the list, RESULT shows the no-results view, and NUMBER_RESULT shows the header with the
     * result count. isSearching treats every value other than NONE as searching.
     */
    protected static final int SEARCH_STATE_NONE = 1;
    protected static final int SEARCH_STATE_START = 2;
    protected static final int SEARCH_STATE_RESULT = 3;
    protected static final int SEARCH_STATE_NUMBER_RESULT = 4;
    protected Activity mActivity;
    protected HwToolbar mHwToolbar;
    protected SearchView mSearchView;
    protected EditText mSearchViewEditText;
    protected LinearLayout mSearchViewHolder;
    protected RelativeLayout mCloseSearch;
    protected RecorderListView mListView;
    protected HwOverScrollLayout mOverScrollLayout;
    protected HwScrollbarView mScrollbarView;
    /**
     * Starts at NONE, so an early setSearchState(NONE) fails the base equality check and does not
     * notify the listener.
     */
    protected int mSearchState = SEARCH_STATE_NONE;
    private Consumer<Integer> mSearchStateChangedListener;
    /**
     * Set only by onResume and onPause, so it stays false unless this object is added as an
     * observer to a lifecycle. The focus listeners read it to refuse focus while paused.
     */
    protected boolean mIsActivityResumed = false;
    /**
     * Last start inset passed to displaySafeInsets. The open animations shrink the search view's
     * start padding from this value to 0, and the close animations grow it back.
     */
    protected int mPaddingStart;

    /**
     * Private, so only the nested variants can extend this class and instances come only from
     * create.
     */
    private AppbarCompat(final Activity activity) {
        super();
        mActivity = activity;
    }

    /**
     * Q or later with isExpanded true gives ActionBarImpl29, Q or later with isExpanded false
     * gives ToolbarImpl29, and anything older gives ActionBarImpl whatever isExpanded is.
     */
    public static AppbarCompat create(final Activity activity, final boolean isExpanded) {
        AppbarCompat appCompat;
        if (AppUtils.isAtLeastQ()) {
            if (isExpanded) {
                appCompat = ActionBarImpl29.newInstance(activity);
            } else {
                appCompat = ToolbarImpl29.newInstance(activity);
            }
        } else {
            appCompat = ActionBarImpl.newInstance(activity);
        }
        return appCompat;
    }

    /**
     * Only logs here. Each variant calls super first and then does the inflating and binding.
     */
    public void installViews(final ViewGroup container, int layout) {
        HwLog.debug("AppbarCompat", "installViews");
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        mIsActivityResumed = true;
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        mIsActivityResumed = false;
    }

    public HwToolbar getToolbar() {
        return mHwToolbar;
    }

    public SearchView getSearchView() {
        return mSearchView;
    }

    public EditText getSearchViewEditText() {
        return mSearchViewEditText;
    }

    public LinearLayout getSearchViewHolder() {
        return mSearchViewHolder;
    }

    public RelativeLayout getCloseSearchView() {
        return mCloseSearch;
    }

    public ListView getListView() {
        return mListView;
    }

    public HwOverScrollLayout getOverScrollLayout() {
        return mOverScrollLayout;
    }

    public abstract void setTitle(final CharSequence title);

    public void setSearchNumber(final int count) {
        HwLog.debug("AppbarCompat", "setSearchNumber " + count);
    }

    public HwScrollbarView getScrollbarView() {
        return mScrollbarView;
    }

    /**
     * Returns 0 unless overridden. Only ActionBarImpl29 asks its app bar controller for real
     * heights, here and in getMinVisibleHeight.
     */
    public int getCurrentVisibleHeight() {
        return 0;
    }

    public int getMinVisibleHeight() {
        return 0;
    }

    /**
     * false means nothing was closed. The two API 29 variants override this to return true after
     * leaving search mode.
     */
    public boolean tryCloseSearch() {
        return false;
    }

    /**
     * Repeating the current state only logs. Otherwise the new state is stored, the listener is
     * told, and the list's accessibility is updated. Subclass overrides call this first and then
     * run their own view switch, and that switch runs even when the state did not change.
     */
    public void setSearchState(int newSearchState) {
        HwLog.info("AppbarCompat", "setSearchState: " + newSearchState);
        if (mSearchState == newSearchState) {
            return;
        }
        mSearchState = newSearchState;
        // The listener must already be set through setOnSearchStateChangedListener, because it is
        // called here without a null check.
        mSearchStateChangedListener.accept(newSearchState);
        setAccessibilityBySearchState(newSearchState);
    }

    /**
     * In START the mask layer covers the list, so the list and all its rows are hidden from
     * accessibility services. Every other state makes the list important again.
     */
    private void setAccessibilityBySearchState(int newSearchState) {
        if (newSearchState == SEARCH_STATE_START) {
            ViewCompat.setImportantForAccessibility(mListView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
            ViewCompat.setImportantForAccessibility(mListView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    public void setOnSearchStateChangedListener(Consumer<Integer> searchStateChangedListener) {
        mSearchStateChangedListener = searchStateChangedListener;
    }

    public boolean isSearching() {
        return mSearchState != SEARCH_STATE_NONE;
    }

    public boolean isAnimating() {
        return false;
    }

    /**
     * Only logs here. ActionBarImpl29 forwards the listener to its app bar controller.
     */
    public void setOnDragListener(BiConsumer<Integer, Integer> dragListener) {
        HwLog.debug("AppbarCompat", "setOnDragListener ");
    }

    /**
     * Builds a separate 0→1 animator with fast_out_slow_in timing that callers use to drive
     * padding and alpha alongside a platform search animator. A plain ValueAnimator (not an
     * ObjectAnimator) is used directly. For an AnimatorSet, the longest direct child that is a
     * plain ValueAnimator is chosen by recursion. For example, a set with a 300 ms ObjectAnimator
     * and a 200 ms ValueAnimator yields a new 170 ms animator. A set with no such child recurses
     * on null and returns empty.
     */
    protected Optional<ValueAnimator> createValueAnimator(Animator animator) {
        if (!(animator instanceof ObjectAnimator) && ((animator instanceof ValueAnimator))) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            // runs at 85% of the source animator's duration
            valueAnimator.setDuration((long) (animator.getDuration() * 0.85F));
            valueAnimator.setInterpolator(AnimationUtils.loadInterpolator(AppUtils.getApp(),
                    android.R.interpolator.fast_out_slow_in));
            return Optional.of(valueAnimator);
        }
        // Nested AnimatorSets are not ValueAnimators, so the filter below skips them and only
        // direct children are searched.
        if (animator instanceof AnimatorSet) {
            return createValueAnimator(((AnimatorSet) animator).getChildAnimations().stream()
                    .filter(childAnimator -> {
                        return (!(childAnimator instanceof ObjectAnimator)) && (childAnimator instanceof ValueAnimator);
                    })
                    .max((animator1, animator2) -> (int) (animator1.getDuration() - animator2.getDuration()))
                    .orElse(null));
        }
        return Optional.empty();
    }

    /**
     * No-op by default. Only ActionBarImpl29 restores clipping here.
     */
    public void resetOverScrollLayoutClip() {
    }

    /**
     * Keeps only the start inset. Subclasses apply both values to their views after calling this.
     */
    public void displaySafeInsets(int startPadding, int endPadding) {
        this.mPaddingStart = startPadding;
    }

    /**
     * Acts only on ink-screen devices. It whitens the toolbar, close button and search view, then
     * finds the platform search plate by resource name and gives it the ink drawable. A null
     * search view or resources stops it after the whitening step.
     */
    protected void setBackgroundForInk() {
        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.setViewBackgroundWhite(mHwToolbar);
            InkDeviceUtils.setViewBackgroundWhite(mCloseSearch);
            InkDeviceUtils.setViewBackgroundWhite(mSearchView);
            if (mSearchView == null) {
                return;
            }
            Resources resources = mSearchView.getResources();
            if (resources == null) {
                return;
            }
            // The full "android:id/…" name is passed with null type and package, which
            // getIdentifier accepts as a fully qualified name.
            int identifier = resources.getIdentifier("android:id/search_plate",
                    null, null);
            InkDeviceUtils.setViewBackgroundResource(mSearchView.findViewById(identifier),
                    R.drawable.search_view_ink_bg);
        }
    }

    /**
     * Finds the platform's search_edit_frame inside the SearchView by name. It gives the frame
     * horizontal padding from two app dimensions and a zero start margin. If the frame is not
     * found, nothing changes.
     */
    private static void setSearchQueryMargin(Context context, SearchView searchView) {
        View view = searchView.findViewById(context.getResources()
                .getIdentifier("search_edit_frame", "id", "android"));
        if (view != null) {
            ViewKt.setPaddingHorizontal(view, (int) AppUtils.getDimension(R.dimen.emui_dimens_text_margin_fifth),
                    (int) AppUtils.getDimension(R.dimen.emui_dimens_card_end));
            ViewKt.setMarginStart(view, 0);
        }
    }

    /**
     * Only ActionBarImpl29 does anything here. The other two variants leave it empty.
     */
    public abstract void collapseSuspentionScroller(boolean isExpanded);

    /**
     * Variant for Q and later when the app bar is not expanded. It uses a plain toolbar with the
     * search box below it, and opens and closes search with the below-action-bar animators from
     * HwSearchAnimationUtils.
     */
    private static class ToolbarImpl29 extends AppbarCompat {
        private View mListMaskLayer;
        private View mSearchResultHeaderView;
        private View mNoneSearchResult;
        private TextView mTvSearchResult;
        private View mNoneSearchResultForMultiWindow;
        /**
         * Created on the first touch of the list, after all the views it wraps have been bound.
         */
        private SearchbarAutoHideAnimation mSearchAutoHideAnim;
        /**
         * The latest open and cancel animators are both kept so isAnimating can block new
         * transitions while either one runs.
         */
        private Animator mOpenAnim;
        private Animator mCancelAnim;
        /**
         * Read once from the activity. It is used as the close button's horizontal offset, negated
         * for right-to-left layouts.
         */
        private final int mDefaultPaddingStart;

        private ToolbarImpl29(final Activity activity) {
            super(activity);
            mDefaultPaddingStart = ViewKt.getDefaultPaddingStart(activity);
        }

        private static AppbarCompat newInstance(final Activity activity) {
            AppbarCompat mImpl29 = new ToolbarImpl29(activity);
            return mImpl29;
        }

        @Override
        public void installViews(final ViewGroup container, int layout) {
            super.installViews(container, layout);
            LayoutInflater inf = LayoutInflater.from(mActivity);
            inf.inflate(layout, container, true);
            mHwToolbar = container.findViewById(R.id.toolbar);
            mCloseSearch = container.findViewById(R.id.close_search);
            mSearchView = container.findViewById(R.id.search);
            setBackgroundForInk();
            mSearchView.setSaveEnabled(false);
            // The SearchView's internal text field has no public id constant, so it is looked up
            // by its full platform name.
            int editTextId = AppUtils.getResources().getIdentifier(
                    "android:id/search_src_text", null, null);
            mSearchViewEditText = mSearchView.findViewById(editTextId);
            mSearchViewEditText.setSaveEnabled(false);
            mSearchViewHolder = container.findViewById(R.id.search_view_holder);
            mListView = container.findViewById(android.R.id.list);
            mListView.setSaveEnabled(false);
            mListMaskLayer = container.findViewById(R.id.mask_layer);
            mNoneSearchResult = container.findViewById(R.id.none_search_result);
            mNoneSearchResultForMultiWindow = container.findViewById(R.id.none_search_result_for_multi_window);
            mScrollbarView = container.findViewById(R.id.scrollbar);
            setSearchQueryMargin(container.getContext(), mSearchView);

            // Inflated with the list as parent only to get list layout params. It is not attached
            // here, because addSearchResultHeaderView adds it only in NUMBER_RESULT.
            mSearchResultHeaderView = inf.inflate(R.layout.searching_result, mListView, false);
            mTvSearchResult = mSearchResultHeaderView.findViewById(R.id.tv_search_result);

            HwScrollbarHelper.bindListView(mListView, mScrollbarView, false);
            ViewKt.setPaddingStart(mTvSearchResult,mPaddingStart);
            // Listeners are attached last because they read fields bound above, such as
            // mCloseSearch's first child and mListMaskLayer.
            initListeners();
        }

        /**
         * Wires the transitions. The close button's first child and the mask layer both leave
         * search, while a long press or focus on the field enters it. Touches on the list also
         * feed the scrollbar and the auto-hide animation.
         */
        private void initListeners() {
            View ivBackToNav = mCloseSearch.getChildAt(0);
            if (ivBackToNav != null) {
                ivBackToNav.setOnClickListener(view -> setStopSearching());
            }
            mListMaskLayer.setOnClickListener(view -> setStopSearching());
            // Starts search only when not already searching and not animating. It always returns
            // false so the field's own long-press handling still runs.
            mSearchViewEditText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isSearching()) {
                        return false;
                    }
                    if (isAnimating()) {
                        return false;
                    }
                    moveAnimation();
                    setSearchState(SEARCH_STATE_START);
                    return false;
                }

            });

            mSearchView.setOnQueryTextFocusChangeListener((searchView, hasFocus) -> {
                // Focus gained while the activity is not resumed is cleared at once, and the
                // search state does not change.
                if (hasFocus && !mIsActivityResumed) {
                    mSearchView.clearFocus();
                    return;
                }
                if (isSearching()) {
                    return;
                }
                if (hasFocus) {
                    // If the search view is not attached yet, the animation is posted to run
                    // later, but the state still switches to START right away.
                    if (mSearchView.isAttachedToWindow()) {
                        moveAnimation();
                    } else {
                        mSearchView.post(() -> moveAnimation());
                    }
                    setSearchState(SEARCH_STATE_START);
                }
            });

            // The scrollbar always sees the touch. The event counts as consumed only when the
            // auto-hide animation reports that it handled it.
            mListView.setOnTouchListener((view, ev) -> {
                HwScrollbarHelper.onScrollableViewTouchEvent(mListView, mScrollbarView, ev);
                if (mSearchAutoHideAnim == null) {
                    mSearchAutoHideAnim = new SearchbarAutoHideAnimation(
                            mActivity, null, mSearchViewHolder, mSearchView, mListView);
                }
                return mSearchAutoHideAnim.handleMotionEvent(ev);
            });
        }
        /**
         * Taps are ignored while any search animation runs, so a close cannot start in the middle
         * of an open.
         */
        private void setStopSearching() {
            if (isAnimating()) {
                return;
            }
            setSearchState(SEARCH_STATE_NONE);
        }

        @Override
        public void displaySafeInsets(final int d_Start, final int d_End) {
            super.displaySafeInsets(d_Start, d_End);
            Optional.ofNullable(mTvSearchResult).ifPresent(view ->
                    ViewKt.setPaddingHorizontal(view, d_Start, d_End)
            );
            Optional.ofNullable(mCloseSearch).ifPresent(view -> ViewKt.setPaddingStart(view, d_Start));
            Optional.ofNullable(mSearchView).ifPresent(view ->
                    ViewKt.setPaddingHorizontal(view, isSearching() ? 0 : d_Start, d_End)
            );
        }

        @Override
        public void setTitle(CharSequence title) {
            mHwToolbar.setTitle(title);
        }

        /**
         * Shows the number of search results in the result header.
         */
        @Override
        public void setSearchNumber(int count) {
            if (count == 0) {
                mTvSearchResult.setText("");
            } else {
                String strSearchResult = mActivity.getResources().getQuantityString(
                        R.plurals.search_result_exist, count, count);
                mTvSearchResult.setText(strSearchResult);
            }
        }

        @Override
        public boolean tryCloseSearch() {
            if (isSearching()) {
                setSearchState(SEARCH_STATE_NONE);
                return true;
            }
            return false;
        }

        @Override
        public void setSearchState(int searchState) {
            super.setSearchState(searchState);
            switch (searchState) {
                case SEARCH_STATE_START: {
                    removeSearchResultHeaderView();
                    setNoneSearchResultVisibility(View.GONE);
                    mListMaskLayer.setVisibility(View.VISIBLE);
                }
                break;

                case SEARCH_STATE_RESULT: {
                    removeSearchResultHeaderView();
                    setNoneSearchResultVisibility(View.VISIBLE);
                    mListMaskLayer.setVisibility(View.GONE);
                }
                break;

                case SEARCH_STATE_NUMBER_RESULT: {
                    addSearchResultHeaderView();
                    setNoneSearchResultVisibility(View.GONE);
                    mListMaskLayer.setVisibility(View.GONE);
                }
                break;

                case SEARCH_STATE_NONE: {
                    // The cancel animation is built before focus and query are cleared. setQuery
                    // with false empties the field without submitting it.
                    backAnimation();
                    mSearchView.clearFocus();
                    mSearchView.setQuery("", false);
                    removeSearchResultHeaderView();
                    // The close button is hidden here right away. moveAnimation makes it visible
                    // again on the next open.
                    mCloseSearch.setVisibility(View.GONE);
                    mListMaskLayer.setVisibility(View.GONE);
                    setNoneSearchResultVisibility(View.GONE);
                }
                break;

                default: {
                    HwLog.warn("AppbarCompat", "setSearchState: unknown state");
                }
                break;
            }
        }

        /**
         * The regular no-results view always receives the visibility first. In Huawei split-screen
         * multi-window mode it is forced GONE and the multi-window variant gets the visibility
         * instead. Outside that mode, the multi-window variant is left as it is.
         */
        private void setNoneSearchResultVisibility(int visibility) {
            mNoneSearchResult.setVisibility(visibility);
            if (ScreenUtils.isInHwMultiWindowMode(mActivity) && ScreenUtils.isInHwSplitScreenMode(mActivity)) {
                mNoneSearchResult.setVisibility(View.GONE);
                mNoneSearchResultForMultiWindow.setVisibility(visibility);
            }
        }

        /**
         * Does nothing while animating. Each call builds a fresh open animator. The close button
         * is shown and shifted by mDefaultPaddingStart (negative in RTL) before the null check, so
         * it appears even without an animator. The companion animator shrinks the search view's
         * start padding: with mPaddingStart 48 and fraction 0.5, the padding is 24.
         */
        private void moveAnimation() {
            if (isAnimating()) {
                return;
            }
            mOpenAnim = HwSearchAnimationUtils.getSearchBelowActionBarSearchAnimator(mActivity,
                    null, mHwToolbar, mSearchView, mListMaskLayer, mSearchViewHolder, mCloseSearch);
            mCloseSearch.setVisibility(View.VISIBLE);
            mCloseSearch.setTranslationX(RtlJudger.isLayoutRtl() ? -mDefaultPaddingStart : mDefaultPaddingStart);
            if (mOpenAnim == null) {
                 return;
            }
            createValueAnimator(mOpenAnim).ifPresent(valueAnimator -> {
                valueAnimator.addUpdateListener(animation -> {
                    float factor = animation.getAnimatedFraction();
                    ViewKt.setPaddingStart(mSearchView,(int) (mPaddingStart * (1.0f - factor)));
                });
                valueAnimator.start();
            });

            mOpenAnim.start();
        }

        /**
         * Mirror of moveAnimation. The companion animator grows the start padding from 0 to
         * mPaddingStart, for example 48 × 0.25 = 12 at fraction 0.25. The close button is only
         * re-offset here, not made visible.
         */
        private void backAnimation() {
            if (isAnimating()) {
                return;
            }
            mCancelAnim = HwSearchAnimationUtils.getSearchBelowActionBarCancelAnimator(mActivity,
                    mHwToolbar, mSearchView, mListMaskLayer, mSearchViewHolder, mCloseSearch);
            mCloseSearch.setTranslationX(RtlJudger.isLayoutRtl() ? -mDefaultPaddingStart : mDefaultPaddingStart);
            if (mCancelAnim == null) {
                return;
            }
            createValueAnimator(mCancelAnim).ifPresent(valueAnimator -> {
                valueAnimator.addUpdateListener(animation -> {
                    float factor = (float) animation.getAnimatedFraction();
                    ViewKt.setPaddingStart(mSearchView,(int) (mPaddingStart * factor));
                });
                valueAnimator.start();
            });
            mCancelAnim.start();
        }

        @Override
        public boolean isAnimating() {
            boolean result = false;
            if ((mCancelAnim != null && mCancelAnim.isRunning()) ||
                    (mOpenAnim != null && mOpenAnim.isRunning())) {
                result = true;
            }
            return result;
        }

        @Override
        public void collapseSuspentionScroller(boolean isExpanded) {
            //not use
        }

        /**
         * The is_header_view tag records whether the header is attached, so repeated NUMBER_RESULT
         * calls add it only once. Header dividers are turned off and the header's vertical
         * translation is reset to 0 when it is added.
         */
        private void addSearchResultHeaderView() {
            if (!AppUtils.isTrue(mSearchResultHeaderView.getTag(R.id.is_header_view))) {
                mSearchResultHeaderView.setTag(R.id.is_header_view, true);
                mListView.addHeaderView(mSearchResultHeaderView);
                if (mListView.areHeaderDividersEnabled()) {
                    mListView.setHeaderDividersEnabled(false);
                }
                mSearchResultHeaderView.setTranslationY(0);
            }
        }

        /**
         * Removes the header only when the tag says it is attached, then clears the tag so a later
         * add works again.
         */
        private void removeSearchResultHeaderView() {
            if (AppUtils.isTrue(mSearchResultHeaderView.getTag(R.id.is_header_view))) {
                mListView.removeHeaderView(mSearchResultHeaderView);
                mSearchResultHeaderView.setTag(R.id.is_header_view, false);
            }
        }
    }

    /**
     * Variant for platforms before Q. The search view is not animated and there is no search-state
     * view switching here. If the layout has a suspension scroller, the search view is handed to
     * it.
     */
    private static class ActionBarImpl extends AppbarCompat {
        private SuspentionScroller mSuspentionScroller;

        private ActionBarImpl(final Activity activity) {
            super(activity);
        }

        private static AppbarCompat newInstance(final Activity activity) {
            AppbarCompat mImpl = new ActionBarImpl(activity);
            return mImpl;
        }

        @Override
        public void installViews(final ViewGroup container, int layout) {
            // Inflates and binds the views, disables their state saving and forces the toolbar
            // visible. When the suspension scroller exists, it measures the search view with an
            // UNSPECIFIED spec to get its natural height before any layout pass. It passes that
            // height to the scroller before init.
            super.installViews(container, layout);
            LayoutInflater inf = LayoutInflater.from(mActivity);
            inf.inflate(layout, container, true);
            mHwToolbar = container.findViewById(R.id.toolbar);
            mSearchView = container.findViewById(R.id.search);
            mSearchView.setSaveEnabled(false);
            mListView = container.findViewById(android.R.id.list);
            mListView.setSaveEnabled(false);
            mScrollbarView = container.findViewById(R.id.scrollbar);

            mHwToolbar.setVisibility(View.VISIBLE);
            mSuspentionScroller = container.findViewById(R.id.suspention_scroller);

            if (mSuspentionScroller != null) {
                mSuspentionScroller.setSuspentionView(mSearchView);
                mSuspentionScroller.setListView(true, mListView);
                int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                mSearchView.measure(measureSpec, measureSpec);
                mSuspentionScroller.setSuspentionViewHeight(mSearchView.getMeasuredHeight());
                mSuspentionScroller.init();
            }
        }

        @Override
        public void setTitle(CharSequence title) {
            mHwToolbar.setTitle(title);
        }

        @Override
        public void collapseSuspentionScroller(boolean isExpanded) {
            //not use
        }
    }

    /**
     * Variant for Q and later with an expanded app bar. HwExpandedAppbarController owns the app
     * bar and toolbar and places the content layout. An overscroll layout links the search view
     * (head) to the list (body), and a cover view fades with the search animations.
     */
    private static class ActionBarImpl29 extends AppbarCompat {
        private View mListMaskLayer;
        private SearchbarAutoHideAnimation mSearchAutoHideAnimation;
        private View mSearchResultHeaderView;
        private View mNoneSearchResult;
        private TextView mTvSearchResult;
        private View mNoneSearchResultForMultiWindow;
        private Animator mOpenAnimator;
        private Animator mCloseAnimator;
        private HwExpandedAppbarController mAppbarController;
        /**
         * Set when an open animation starts. resetOverScrollLayoutClip restores clipping on the
         * overscroll layout's ancestors once and then clears the flag.
         */
        private boolean isClipChildNeedClear = false;
        private final int mDefaultPaddingStart;
        /**
         * Looked up on the activity rather than the container. Its alpha follows the companion
         * animator's fraction during open and close.
         */
        View mStartLayoutCover;

        private ActionBarImpl29(final Activity activity) {
            super(activity);
            // Created in the constructor so the controller already exists for installViews,
            // setTitle and setBackgroundForInk.
            mAppbarController = new HwExpandedAppbarController(activity);
            mDefaultPaddingStart = ViewKt.getDefaultPaddingStart(activity);
        }

        private static AppbarCompat newInstance(final Activity activity) {
            AppbarCompat mImpl29 = new ActionBarImpl29(activity);
            return mImpl29;
        }

        @Override
        public void installViews(final ViewGroup container, int layout) {
            super.installViews(container, layout);
            LayoutInflater inf = LayoutInflater.from(mActivity);
            View titleView = inf.inflate(mAppbarController.getLayoutRes(2), null);
            container.addView(titleView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mAppbarController.setContentView(layout, container);
            // action bar stub
            View toolbarStub = container.findViewById(R.id.toolbar);
            toolbarStub.setVisibility(View.GONE);

            mAppbarController.getAppbar().setBackgroundColor(
                    mActivity.getResources().getColor(R.color.emui_color_subbg));
            mHwToolbar = mAppbarController.getToolbar();
            mSearchView = container.findViewById(R.id.search);

            int editTextId = AppUtils.getResources().getIdentifier(
                    "android:id/search_src_text", null, null);
            mSearchViewEditText = mSearchView.findViewById(editTextId);
            mSearchViewEditText.setSaveEnabled(false);
            mListView = container.findViewById(android.R.id.list);
            mScrollbarView = container.findViewById(R.id.scrollbar);
            mNoneSearchResult = container.findViewById(R.id.none_search_result);
            mNoneSearchResultForMultiWindow = container.findViewById(R.id.none_search_result_for_multi_window);
            mSearchViewHolder = container.findViewById(R.id.search_view_holder);
            mListMaskLayer = container.findViewById(R.id.mask_layer);
            mCloseSearch = container.findViewById(R.id.close_search);
            mCloseSearch.setTranslationX(RtlJudger.isLayoutRtl() ? -mDefaultPaddingStart : mDefaultPaddingStart);

            mSearchResultHeaderView = inf.inflate(R.layout.searching_result, mListView, false);
            mTvSearchResult = mSearchResultHeaderView.findViewById(R.id.tv_search_result);

            setBackgroundForInk();
            HwScrollbarHelper.bindListView(mListView, mScrollbarView, false);
            // Lets the scrollbar follow the list's overscroll. For example, an overScrollY of 40
            // counts as overscrolled with offset -40, and -40 gives offset 40.
            mScrollbarView.setHwOverScrollProxy(new HwOverScrollProxy() {
                @Override
                public boolean isOverScroll() {
                    return mListView.getOverScrollY() != 0;
                }
                @Override
                public int getOverScrollOffset() {
                    return -mListView.getOverScrollY();
                }
            });
            mListView.setScrollBarView(mScrollbarView);
            // The result header starts with the current start inset. setSearchNumber applies it
            // again each time a non-zero count is shown.
            ViewKt.setPaddingStart(mTvSearchResult, mPaddingStart);

            mStartLayoutCover = mActivity.findViewById(R.id.start_layout_cover);
            mSearchView.setSaveEnabled(false);
            mListView.setSaveEnabled(false);
            setSearchQueryMargin(container.getContext(), mSearchView);
            setCoverColorForInkDevice();
            initListeners();
            // The overscroll layout is configured last. The focus listener checks it for null, so
            // the listeners registered just before can tolerate it being unset.
            initHwOverScrollLayout(container);
        }

        /**
         * On ink-screen devices only, the cover and the mask get the ink white color resource.
         */
        private void setCoverColorForInkDevice() {
            if (InkDeviceUtils.isInkScreenDevice()) {
                InkDeviceUtils.setViewBackgroundResource(mStartLayoutCover, R.color.whiteForInk);
                InkDeviceUtils.setViewBackgroundResource(mListMaskLayer, R.color.whiteForInk);
            }
        }

        @Override
        protected void setBackgroundForInk() {
            if (InkDeviceUtils.isInkScreenDevice()) {
                if (mAppbarController != null) {
                    InkDeviceUtils.setViewBackgroundWhite(mAppbarController.getAppbar());
                }
                super.setBackgroundForInk();
            }
        }

        /**
         * Makes the search view the head and the list the body, enables nested scrolling, and lets
         * the head scroll with the body. The linkage callback reports that a linkage view always
         * exists and is never overscrolled, with its state taken from the controller's expanded
         * status.
         */
        private void initHwOverScrollLayout(final ViewGroup container) {
            mOverScrollLayout = container.findViewById(R.id.over_scroll_layout);
            mOverScrollLayout.setHeadChild(mSearchView);
            mOverScrollLayout.setBodyChild(mListView);
            mOverScrollLayout.setNestedScrollingEnabled(true);
            mOverScrollLayout.isHeadChildHideAdaptationEnable(false);
            mOverScrollLayout.setHeadChildScrollWithBodyChildEnable(true);
            mOverScrollLayout.setBodyChildTouchInsets(new Rect(0, 0, 25, 0));
            mOverScrollLayout.setLinkageViewInfoCallBack(new HwLinkageViewInfoCallBack() {

                @Override
                public boolean isLinkageViewOverScrolled() {
                    return false;
                }

                @Override
                public boolean hasLinkageView() {
                    return true;
                }

                @Override
                public int getLinkageViewState() {
                    return mAppbarController.getExpandedStatus();
                }
            });
            mOverScrollLayout.setOnHwOverScrollListener(new HwOnOverScrollListener() {
                @Override
                public void onTopOverScroll(int damping) {
                    mListView.setOverScrollY(damping);
                    mListView.notifyHwScrollbarView();
                    mAppbarController.notifyContentOverScroll(damping);
                }

                @Override
                public void onBottomOverScroll(int damping) {
                    mListView.setOverScrollY(-damping);
                    mListView.adjustScrollbarTranslationY(damping);
                    mListView.notifyHwScrollbarView();
                }

                // Horizontal overscroll is ignored, as is the right side below.
                @Override
                public void onLeftOverScroll(int offset) {
                }

                @Override
                public void onRightOverScroll(int offset) {
                }
            });
        }

        /**
         * Same wiring as ToolbarImpl29. The difference is that the auto-hide animation also
         * receives the app bar controller and the focus listener comes from a separate method.
         */
        private void initListeners() {
            View ivBackToNav = mCloseSearch.getChildAt(0);
            if (ivBackToNav != null) {
                ivBackToNav.setOnClickListener(view -> setStopSearching());
            }
            mListMaskLayer.setOnClickListener(view -> setStopSearching());
            mSearchViewEditText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isSearching()) {
                        return false;
                    }
                    if (isAnimating()) {
                        return false;
                    }
                    moveAnimation();
                    setSearchState(SEARCH_STATE_START);
                    return false;
                }

            });

            setListViewOnQueryTextFocusChangeListener();
            mListView.setOnTouchListener((view, ev) -> {
                HwScrollbarHelper.onScrollableViewTouchEvent(mListView, mScrollbarView, ev);
                if (mSearchAutoHideAnimation == null) {
                    mSearchAutoHideAnimation = new SearchbarAutoHideAnimation(
                            mActivity,
                            mAppbarController,
                            mSearchViewHolder, mSearchView, mListView);
                }
                return mSearchAutoHideAnimation.handleMotionEvent(ev);
            });
        }

        /**
         * While the field has focus, the head stops scrolling with the list, and losing focus
         * turns that back on. This runs before the resumed check, so it also applies when the
         * focus is about to be cleared.
         */
        private void setListViewOnQueryTextFocusChangeListener() {
            if (mSearchView == null) {
                return;
            }
            mSearchView.setOnQueryTextFocusChangeListener((searchView, hasFocus) -> {
                if (mOverScrollLayout != null) {
                    mOverScrollLayout.setHeadChildScrollWithBodyChildEnable(!hasFocus);
                }
                if (hasFocus && !mIsActivityResumed) {
                    mSearchView.clearFocus();
                    return;
                }
                if (isSearching()) {
                    return;
                }
                if (hasFocus) {
                    if (mSearchView.isAttachedToWindow()) {
                        moveAnimation();
                    } else {
                        mSearchView.post(() -> moveAnimation());
                    }
                    setSearchState(SEARCH_STATE_START);
                }
            });
        }

        private void setStopSearching() {
            if (isAnimating()) {
                return;
            }
            setSearchState(SEARCH_STATE_NONE);
        }

        @Override
        public void displaySafeInsets(final int d_Start,final int d_End) {
            super.displaySafeInsets(d_Start, d_End);
            Optional.ofNullable(mTvSearchResult).ifPresent(view ->
                    ViewKt.setPaddingHorizontal(view, d_Start, d_End)
            );
            Optional.ofNullable(mCloseSearch).ifPresent(view -> ViewKt.setPaddingStart(view, d_Start));
            Optional.ofNullable(mSearchView).ifPresent(view ->
                    ViewKt.setPaddingHorizontal(view,isSearching() ? 0 : d_Start, d_End)
            );
        }

        @Override
        public void setTitle(CharSequence title) {
            if (mAppbarController == null) {
                return;
            }
            mAppbarController.setTitle(title);
        }

        @Override
        public void setOnDragListener(BiConsumer<Integer, Integer> dragListener) {
            mAppbarController.setOnDragListener(dragListener::accept);
        }

        @Override
        public void collapseSuspentionScroller(boolean isExpanded) {
            if (mAppbarController == null) {
                return;
            }
            if (isExpanded) {
                mAppbarController.setExpanded(false, false);
                mAppbarController.setActived(false);
            } else {
                mAppbarController.setActived(true);
            }
        }

        @Override
        public int getCurrentVisibleHeight() {
            return mAppbarController.getCurrentVisibleHeight();
        }

        @Override
        public int getMinVisibleHeight() {
            return mAppbarController.getMinVisibleHeight();
        }

        /**
         * Does nothing while animating or when no open animator can be built. A lingering close
         * animator is cancelled first. The companion animator shrinks the start padding and fades
         * the cover in: with mPaddingStart 64 and fraction 0.25, the padding is 48 and the alpha
         * is 0.25. The set is stored after it starts, and the clip flag is raised.
         */
        private void moveAnimation() {
            if (isAnimating()) {
                return;
            }
            Animator openAnimatorSet = HwSearchAnimationUtils.getBelowAppBarOpenAnimator(
                    mAppbarController, new HwSearchAnimationUtils.AnimationParams(
                            mSearchView, mListMaskLayer, mSearchViewHolder, mCloseSearch
                    ));
            if (openAnimatorSet == null) {
                return;
            }
            if (mCloseAnimator != null) {
                mCloseAnimator.cancel();
                mCloseAnimator = null;
            }
            createValueAnimator(openAnimatorSet).ifPresent(valueAnimator -> {
                valueAnimator.addUpdateListener(animation -> {
                    float factor = animation.getAnimatedFraction();
                    ViewKt.setPaddingStart(mSearchView,(int) (mPaddingStart * (1.0f - factor)));
                    mStartLayoutCover.setAlpha(factor);
                });
                valueAnimator.addListener(getAnimatorListenerAdapter());
                valueAnimator.start();
            });
            openAnimatorSet.start();
            mOpenAnimator = openAnimatorSet;
            isClipChildNeedClear = true;
        }

        /**
         * On start, the cover is shown at alpha 0 so the update listener can fade it in. On end,
         * ink devices put the mask back at full opacity.
         */
        private AnimatorListenerAdapter getAnimatorListenerAdapter() {
            return new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mStartLayoutCover.setAlpha(0.0f);
                    mStartLayoutCover.setVisibility(View.VISIBLE);
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (InkDeviceUtils.isInkScreenDevice() && mListMaskLayer != null) {
                        mListMaskLayer.setAlpha(1.0f);
                    }
                    super.onAnimationEnd(animation);
                }
            };
        }

        /**
         * Cancels a running open animator and turns off clipping on the search view's ancestors so
         * it can draw outside them while moving. The companion animator grows the start padding
         * from 0 to mPaddingStart, with cover alpha equal to the fraction. Its end listener hides
         * the cover, restores clipping for the search view and toolbar ancestors, and resets the
         * layout. That end work runs only when createValueAnimator found a companion animator.
         */
        private void backAnimation() {
            if (isAnimating()) {
                return;
            }
            Animator closeAnimator = HwSearchAnimationUtils.getBelowAppBarCancelAnimator(
                    mAppbarController, new HwSearchAnimationUtils.AnimationParams(
                            mSearchView, mListMaskLayer, mSearchViewHolder, mCloseSearch
                    ));
            if (closeAnimator == null) {
                return;
            }
            if (mOpenAnimator != null) {
                mOpenAnimator.cancel();
                mOpenAnimator = null;
            }
            setViewClipChildren(mSearchView, false);

            createValueAnimator(closeAnimator).ifPresent(valueAnimator -> {
                valueAnimator.addUpdateListener(animation -> {
                    float factor = (float) animation.getAnimatedFraction();
                    ViewKt.setPaddingStart(mSearchView, (int) (mPaddingStart * factor));
                    mStartLayoutCover.setAlpha(factor);
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mStartLayoutCover.setVisibility(View.GONE);
                        setViewClipChildren(mSearchView, true);
                        setViewClipChildren(mHwToolbar, true);
                        resetLayoutAfterAnimation();
                        super.onAnimationEnd(animation);
                    }
                });
                valueAnimator.start();
            });
            closeAnimator.start();
            mCloseAnimator = closeAnimator;
        }

        /**
         * Puts the search view back at translationY 0, expands the app bar again and makes the
         * toolbar's parent fully opaque. After a post, if the search view has a height and the
         * holder's height is 0 or a negative constant such as WRAP_CONTENT (-2), the holder is
         * pinned to that height. For example, a height of 120 is pinned, and then the holder and
         * list are relaid out.
         */
        final void resetLayoutAfterAnimation() {
            if (mSearchView == null || mAppbarController == null) {
                return;
            }

            mSearchView.setTranslationY(0.0f);
            mAppbarController.setExpanded(true, false);

            if (mHwToolbar != null) {
                ViewParent parent = mHwToolbar.getParent();
                if (parent instanceof View) {
                    ((View) parent).setAlpha(1.0f);
                }
            }

            if (mListView != null && mSearchViewHolder != null) {
                mSearchView.post(() -> {
                    int searchViewHeight = mSearchView.getHeight();
                    if (searchViewHeight > 0 && mSearchViewHolder.getLayoutParams().height <= 0) {
                        mSearchViewHolder.getLayoutParams().height = searchViewHeight;
                        mSearchViewHolder.requestLayout();
                        mListView.requestLayout();
                    }
                });
            }
        }

        @Override
        public void resetOverScrollLayoutClip() {
            if (mOverScrollLayout != null && isClipChildNeedClear) {
                isClipChildNeedClear = false;
                setViewClipChildren(mOverScrollLayout, true);
            }
        }

        /**
         * Applies clipChildren to every ViewGroup ancestor of the given view.
         */
        final void setViewClipChildren(View view, boolean clipChildren) {
            if (view == null) {
                return;
            }
            ViewParent parent = view.getParent();
            while (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).setClipChildren(clipChildren);
                parent = parent.getParent();
            }
        }

        @Override
        public boolean isAnimating() {
            boolean result = false;
            if ((mOpenAnimator != null && mOpenAnimator.isRunning()) ||
                    (mCloseAnimator != null && mCloseAnimator.isRunning())) {
                result = true;
            }
            return result;
        }

        /**
         * Shows the number of search results in the result header.
         */
        @Override
        public void setSearchNumber(int count) {
            if (mTvSearchResult != null && mActivity != null) {
                if (count == 0) {
                    mTvSearchResult.setText("");
                } else {
                    ViewKt.setPaddingStart(mTvSearchResult, mPaddingStart);
                    String strSearchResult = mActivity.getResources().getQuantityString(
                            R.plurals.search_result_exist, count, count);
                    mTvSearchResult.setText(strSearchResult);
                }
            }
        }

        @Override
        public boolean tryCloseSearch() {
            if (isSearching()) {
                setSearchState(SEARCH_STATE_NONE);
                return true;
            }
            return false;
        }

        @Override
        public void setSearchState(int searchState) {
            super.setSearchState(searchState);
            switch (searchState) {
                case SEARCH_STATE_START: {
                    removeSearchResultHeaderView();
                    setNoneSearchResultVisibility(View.GONE);
                    mListMaskLayer.setVisibility(View.VISIBLE);
                    mStartLayoutCover.setVisibility(View.VISIBLE);
                }
                break;

                case SEARCH_STATE_RESULT: {
                    removeSearchResultHeaderView();
                    setNoneSearchResultVisibility(View.VISIBLE);
                    mListMaskLayer.setVisibility(View.GONE);
                    mStartLayoutCover.setVisibility(View.GONE);
                }
                break;

                case SEARCH_STATE_NUMBER_RESULT: {
                    addSearchResultHeaderView();
                    setNoneSearchResultVisibility(View.GONE);
                    mListMaskLayer.setVisibility(View.GONE);
                    mStartLayoutCover.setVisibility(View.GONE);
                }
                break;

                case SEARCH_STATE_NONE: {
                    // The cover is hidden right away below, while the companion animator started
                    // here keeps setting its alpha until it ends.
                    backAnimation();
                    mSearchView.clearFocus();
                    mSearchView.setQuery("", false);
                    removeSearchResultHeaderView();
                    setNoneSearchResultVisibility(View.GONE);
                    mListMaskLayer.setVisibility(View.GONE);
                    mStartLayoutCover.setVisibility(View.GONE);
                }
                break;

                default: {
                    HwLog.warn("AppbarCompat", "setSearchState: unknown state");
                }
                break;
            }
        }

        /**
         * Same split-screen rule as ToolbarImpl29: in Huawei multi-window split mode, only the
         * multi-window variant takes the visibility.
         */
        private void setNoneSearchResultVisibility(int visibility) {
            mNoneSearchResult.setVisibility(visibility);
            if (ScreenUtils.isInHwMultiWindowMode(mActivity) && ScreenUtils.isInHwSplitScreenMode(mActivity)) {
                mNoneSearchResult.setVisibility(View.GONE);
                mNoneSearchResultForMultiWindow.setVisibility(visibility);
            }
        }

        /**
         * Adds the count header once, guarded by the is_header_view tag, with dividers off and
         * translation reset.
         */
        private void addSearchResultHeaderView() {
            if (!AppUtils.isTrue(mSearchResultHeaderView.getTag(R.id.is_header_view))) {
                mSearchResultHeaderView.setTag(R.id.is_header_view, true);
                mListView.addHeaderView(mSearchResultHeaderView);
                if (mListView.areHeaderDividersEnabled()) {
                    mListView.setHeaderDividersEnabled(false);
                }
                mSearchResultHeaderView.setTranslationY(0);
            }
        }

        /**
         * Removes the header only when the tag says it is attached, then clears the tag.
         */
        private void removeSearchResultHeaderView() {
            if (AppUtils.isTrue(mSearchResultHeaderView.getTag(R.id.is_header_view))) {
                mListView.removeHeaderView(mSearchResultHeaderView);
                mSearchResultHeaderView.setTag(R.id.is_header_view, false);
            }
        }
    }
}
