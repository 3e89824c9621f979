/*
 * A FrameLayout that stacks a horizontal RecyclerView with a row of dots centred along its bottom
 * edge. PagerSnapHelper settles one page at a time and also reports which page is current. Each
 * time scrolling goes idle, the scroll listener repaints the dots and restarts the autoplay timer.
 * Autoplay is one Runnable on a main-thread Handler: showNextPage starts a smooth scroll, and the
 * idle state that follows posts the Runnable again, which keeps the cycle going. create copies the
 * loop flag and click listener into the adapter only when it runs, so changing them later has no
 * effect until create is called again.
 */
package com.huawei.soundrecorder.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.soundrecorder.model.bean.BannerInfo;

import java.util.List;

/**
 * Banner轮播控件：横向分页的RecyclerView，支持循环、自动播放、露出两侧页面和圆点指示器。
 * 配置方法可链式调用，最后调用create(List)显示数据。
 */
public class BannerViewPager extends FrameLayout {
    /**
     * Delay in milliseconds before each automatic page turn. The wait starts over whenever
     * scrolling goes idle or startLoop runs again.
     */
    private static final long AUTO_PLAY_INTERVAL = 3000L;

    /**
     * Used in dp for the dot diameter, the gap between dots and the indicator's bottom margin.
     */
    private static final int DOT_SIZE_DP = 6;

    private final RecyclerView mRecyclerView;
    private final LinearLayout mIndicator;
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so removeCallbacks in stopLoop can find and cancel the pending
     * post.
     */
    private final Runnable mLoopRunnable = this::showNextPage;

    private BannerPagerAdapter mAdapter;
    private OnPageClickListener mPageClickListener;
    private boolean mIsScrollEnabled = true;
    private boolean mIsAutoPlay;
    private boolean mIsCanLoop;
    private boolean mIsSecondStart;
    private int mPageMargin;

    /**
     * 页面点击监听
     */
    public interface OnPageClickListener {
        /**
         * 点击回调
         *
         * @param view 被点击的页面
         * @param position 数据中的位置
         */
        void onPageClick(View view, int position);
    }

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        // Without this, the padding set by setRevealWidth would clip the neighbouring pages; with
        // clipping off, they draw into it.
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                // When scrolling is disabled this returns false, which stops the user dragging the
                // list.
                return mIsScrollEnabled && super.canScrollHorizontally();
            }
        });
        mSnapHelper.attachToRecyclerView(mRecyclerView);
        // Every page is as wide as the list minus the revealed parts on both sides.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Example: a list 1080 wide with paddings of 60 and 60 gives each page a width of
                // 960. This runs at attach time, so it uses whatever width the list has at that
                // moment.
                params.width = mRecyclerView.getWidth() - mRecyclerView.getPaddingLeft()
                        - mRecyclerView.getPaddingRight();
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The margin is split between both sides; 15 gives left 7 and right 8, so an odd
                // margin loses no pixel.
                outRect.left = mPageMargin / 2;
                outRect.right = mPageMargin - mPageMargin / 2;
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The idle state also follows the end of each autoplay smooth scroll, and that is
                // what posts the timer again. A drag cancels the timer so autoplay does not move a
                // page under the finger.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateIndicator();
                    startLoop();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    stopLoop();
                }
            }
        });
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(DOT_SIZE_DP);
        addView(mIndicator, indicatorParams);
    }

    /**
     * Autoplay pauses while the lifecycle owner is not resumed.
     *
     * @param lifecycle 页面生命周期
     * @return this
     */
    public BannerViewPager setLifecycleRegistry(Lifecycle lifecycle) {
        // Each call adds one more observer. ON_PAUSE and ON_DESTROY both cancel the pending page
        // turn.
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                startLoop();
            } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
                stopLoop();
            }
        });
        return this;
    }

    public BannerViewPager setOnPageClickListener(OnPageClickListener listener) {
        mPageClickListener = listener;
        return this;
    }

    public BannerViewPager setAdapter(BannerPagerAdapter adapter) {
        mAdapter = adapter;
        return this;
    }

    public BannerViewPager enableScroll(boolean isEnabled) {
        mIsScrollEnabled = isEnabled;
        return this;
    }

    public BannerViewPager setAutoPlay(boolean isAutoPlay) {
        mIsAutoPlay = isAutoPlay;
        return this;
    }

    public BannerViewPager setCanLoop(boolean isCanLoop) {
        mIsCanLoop = isCanLoop;
        return this;
    }

    public BannerViewPager setPageMargin(int pageMargin) {
        mPageMargin = pageMargin;
        return this;
    }

    public BannerViewPager setIndicatorVisibility(int visibility) {
        mIndicator.setVisibility(visibility);
        return this;
    }

    /**
     * Shows the second item first instead of the first one.
     */
    public BannerViewPager setSecondStart(boolean isSecondStart) {
        mIsSecondStart = isSecondStart;
        return this;
    }

    /**
     * 两侧露出相邻页面的宽度
     *
     * @param startWidth 起始侧露出宽度
     * @param endWidth 结束侧露出宽度
     * @return this
     */
    public BannerViewPager setRevealWidth(int startWidth, int endWidth) {
        mRecyclerView.setPaddingRelative(startWidth, 0, endWidth, 0);
        return this;
    }

    /**
     * Shows the given banners with the settings made so far.
     *
     * @param data banners
     */
    public void create(List<BannerInfo> data) {
        // A default adapter is made only when none was set.
        if (mAdapter == null) {
            mAdapter = new BannerPagerAdapter(getContext());
        }
        // The pending page turn is cancelled before the data changes, so it cannot scroll the old
        // list.
        stopLoop();
        mAdapter.setCanLoop(mIsCanLoop);
        mAdapter.setPageClickListener(mPageClickListener);
        mAdapter.setData(data);
        mRecyclerView.setAdapter(mAdapter);
        int size = mAdapter.getListSize();
        // Starting on the second banner needs at least two items; with one item, start stays 0.
        int start = mIsSecondStart && size > 1 ? 1 : 0;
        if (mAdapter.getItemCount() > size) {
            // Loop mode: start in the middle of the long list, on a page that shows the first item.
            int middle = mAdapter.getItemCount() / 2;
            // Rounds the middle down to a multiple of size. Example: 600 items over 7 banners
            // gives middle 300 and 300 % 7 = 6, so start is 294, or 295 when starting on the
            // second banner.
            start += middle - middle % size;
        }
        mRecyclerView.scrollToPosition(start);
        // The dots are built before updateIndicator runs, so there is one dot per banner to
        // colour.
        createIndicator(size);
        updateIndicator(start);
        startLoop();
    }

    private void createIndicator(int size) {
        mIndicator.removeAllViews();
        // Zero or one banner gets no dots, and updateIndicator then does nothing.
        if (size <= 1) {
            return;
        }
        for (int i = 0; i < size; i++) {
            View dot = new View(getContext());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            dot.setBackground(drawable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(DOT_SIZE_DP), dp(DOT_SIZE_DP));
            // Each dot after the first is spaced one dot width from the one before it.
            params.setMarginStart(i == 0 ? 0 : dp(DOT_SIZE_DP));
            mIndicator.addView(dot, params);
        }
    }

    private int getCurrentPosition() {
        View view = mSnapHelper.findSnapView(mRecyclerView.getLayoutManager());
        // Returns NO_POSITION when no child can be snapped, for example before the list has laid
        // out.
        return view == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(view);
    }

    private void updateIndicator() {
        int position = getCurrentPosition();
        if (position != RecyclerView.NO_POSITION) {
            updateIndicator(position);
        }
    }

    private void updateIndicator(int position) {
        int count = mIndicator.getChildCount();
        if (count == 0) {
            return;
        }
        // count is the number of dots, which createIndicator made equal to the banner count.
        int selected = BannerPagerAdapter.getRealPosition(position, count);
        // The cast holds because createIndicator gives every dot a GradientDrawable. The selected
        // dot is opaque white and the rest are white at alpha 0x80.
        for (int i = 0; i < count; i++) {
            ((GradientDrawable) mIndicator.getChildAt(i).getBackground())
                    .setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
        }
    }

    private void showNextPage() {
        int position = getCurrentPosition();
        if (mAdapter != null && position != RecyclerView.NO_POSITION) {
            // Wraps to 0 only at the very end of the adapter's item range.
            int next = position + 1;
            if (next >= mAdapter.getItemCount()) {
                next = 0;
            }
            mRecyclerView.smoothScrollToPosition(next);
        }
    }

    private void startLoop() {
        // Cancelling first keeps at most one page turn pending.
        stopLoop();
        // Autoplay needs the autoplay flag, an adapter and more than one banner.
        if (mIsAutoPlay && mAdapter != null && mAdapter.getListSize() > 1) {
            mHandler.postDelayed(mLoopRunnable, AUTO_PLAY_INTERVAL);
        }
    }

    private void stopLoop() {
        mHandler.removeCallbacks(mLoopRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending Runnable so no page turn runs after the view leaves the window.
        stopLoop();
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 6 dp at density 2.75 gives 16.5 + 0.5, which truncates to
        // 17.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
