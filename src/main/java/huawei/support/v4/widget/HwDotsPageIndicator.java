/*
 * Draws a page indicator for a ViewPager, either as a row of dots with one larger dot over the
 * current page or as "current/total" text, and can advance the pager on a timer. setViewPager
 * hooks the view up as the pager's page-change listener and as a data-set observer on its adapter,
 * so page count and selection flow in through setPageCount and onPageSelected. Those calls
 * recompute drawing coordinates in calculatePositions and refresh the cached selection in
 * setCurrentPageImmediate, which onDraw then paints. Auto play runs a Runnable on a Handler that
 * reposts itself every five seconds; the attach-state listener starts it on attach and removes
 * pending posts on detach.
 */
package huawei.support.v4.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import huawei.support.v4.R;

import java.util.Locale;

/**
 * The HwDotsPageIndicator plugin is used to display the ViewPager index in page turning scenarios.
 * <p>
 * The indicator is a dynamic composite drawable of multiple dots, with one dot being larger than others.
 * <p>
 * It can also display the current page and all pages in text mode, number "a" represents the current page,
 * number "b" represents the page count, and it shows as "a/b"
 * <p>
 * It can also display the ViewPager page turning process automatically.
 * <p>
 * usually use this class in the XML layout file.
 * <p>
 * example of use:
 * <pre><code>&lt;com.example.HwDotsPageIndicator
 * android:id="@+id/hw_dots_page_indicator"
 * android:layout_width="wrap_content"
 * android:layout_height="wrap_content"
 * android:layout_gravity="center_horizontal"
 * /&gt;</code></pre>
 * In addition, you can use the following properties to set the colors of the dots:
 * <p>
 * <pre><code>HwDotsPageIndicator:unselectedDotColor="#B7B7B7"
 * HwDotsPageIndicator:selectedDotColor="#007DFF"</code></pre>
 * <p>
 * The attribute <code>isAutoPlay</code> enables auto play. Its default value is <code>false</code>
 * <p>
 * it contains those methods:
 * <ul>
 * <li><code>startAutoPlay()</code>: starts the indicator to automatically play the page</li>
 * <li><code>stopAutoPlay()</code>: stops the indicator's page auto play</li>
 * <li><code>setViewPager(ViewPager viewPager)</code>: links the indicator with ViewPager</li>
 * </ul>
 */
public class HwDotsPageIndicator extends View implements ViewPager.OnPageChangeListener {
    private static final String TAG = "HwDotsPageIndicator";

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private PagerAdapter mAdapter;
    private DataSetObserver mDataSetObserver;

    private int mDotDiameter;
    private float mDotRadius;
    private int mGap;

    private int mTopMargin;
    private int mBottomMargin;

    /**
     * Colours come from styled attributes with theme-resource fallbacks and are read before
     * initData so that initDotsParam can build the dot paints from them.
     */
    private int mUnselectedColour;
    private int mSelectedColour;

    private Paint mUnselectedPaint;
    private Paint mSelectedPaint;

    private float mDotCenterY;
    /**
     * One horizontal centre per page, always in left-to-right screen order; RTL handling happens
     * only when picking the selected entry.
     */
    private float[] mDotCenterX;

    private int mPageCount;
    private int mCurrentPage;
    /**
     * Cached x of the larger selected dot, refreshed by setCurrentPageImmediate and painted on top
     * of the unselected dot at the same position.
     */
    private float mSelectedDotX;
    private int mSelectedDotSize;

    private boolean mIsAttached;
    /**
     * Set to true here and not reassigned in this class, so the RTL mirroring in
     * setCurrentPageImmediate depends only on locale and layout direction.
     */
    private boolean mIsRtlEnable = true;

    private boolean mIsAutoPlay;
    private Handler mAutoPlayHandler;
    /**
     * Each run moves the pager one page forward and, while auto play is on, posts itself again,
     * forming a five-second loop; returning early on a missing adapter or fewer than two pages
     * also ends that loop.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mViewPager == null || mViewPager.getAdapter() == null) {
                Log.w(TAG, "Runnable, mViewPager=" + mViewPager);
                return;
            }

            int count = mViewPager.getAdapter().getCount();
            if (count < 2) {
                Log.w(TAG, "the page count is less than two");
                return;
            }

            int currentPos = mViewPager.getCurrentItem();
            // count becomes the last valid index, e.g. 4 pages give 3, so position 3 wraps to 0
            // and positions 0 to 2 step forward with animation.
            count = count - 1;
            if (currentPos == count) {
                // wrap around to the first page without animation
                currentPos = 0;
                mViewPager.setCurrentItem(currentPos, false);
            } else {
                currentPos = currentPos + 1;
                mViewPager.setCurrentItem(currentPos, true);
            }

            // mIsAutoPlay is checked at run time, so stopAutoPlay ends the loop even if it races
            // with a run already in progress.
            if (mIsAutoPlay) {
                final int timeInterval = 5000;
                mAutoPlayHandler.postDelayed(mRunnable, timeInterval);
            }
        }
    };

    // param for the text mode
    private boolean mIsShowAsDot;
    private Paint mTextPaint;
    private float mFontHeight;
    private Paint.FontMetrics mFontMetrics;
    private String mTextNum;
    private float mTextCenterX;
    private float mTextBaseLineY;

    /**
     * HwDotsPageIndicator constructor.
     *
     * @param context context
     */
    public HwDotsPageIndicator(Context context) {
        this(context, null);
    }

    /**
     * HwDotsPageIndicator constructor.
     *
     * @param context context
     * @param attrs attrs
     */
    public HwDotsPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * HwDotsPageIndicator constructor.
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defstyleAttr
     */
    public HwDotsPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.HwDotsPageIndicator, defStyleAttr, 0);
        mIsAutoPlay = typedArray.getBoolean(R.styleable.HwDotsPageIndicator_isAutoPlay, false);

        mUnselectedColour = typedArray.getColor(R.styleable.HwDotsPageIndicator_unselectedDotColor,
            ContextCompat.getColor(getContext(), R.color.hwdotspageindicator_emui_gray_3));
        mSelectedColour = typedArray.getColor(R.styleable.HwDotsPageIndicator_selectedDotColor,
            ContextCompat.getColor(getContext(), R.color.hwdotspageindicator_emui_primary));
        // the default value is dot mode
        mIsShowAsDot = typedArray.getBoolean(R.styleable.HwDotsPageIndicator_isShowAsDot, true);
        typedArray.recycle();

        initData();
    }

    /**
     * Only one of the two parameter sets is initialised, so the dot paints are null in text mode
     * and the text paint is null in dot mode; every later branch on mIsShowAsDot relies on this
     * pairing.
     */
    private void initData() {
        if (mIsShowAsDot) {
            initDotsParam();
        } else {
            initNumericParam();
        }

        if (mIsAutoPlay) {
            initHandle();
        }

        // mIsAttached gates onPageSelected between an animated-style invalidating update and a
        // silent cache refresh.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mIsAttached = true;
                if (mIsAutoPlay) {
                    startAutoPlay();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mIsAttached = false;
                if (mIsAutoPlay && mAutoPlayHandler != null) {
                    // Removing the pending runnable on detach keeps it from driving the pager while
                    // the view is off screen.
                    mAutoPlayHandler.removeCallbacks(mRunnable);
                }
            }
        });
    }

    /**
     * mFontHeight is the full top-to-bottom extent of the font, which getDesiredHeight rounds to
     * the nearest pixel and calculateNumPosition uses to centre the baseline.
     */
    private void initNumericParam() {
        final Resources res = getResources();
        mTopMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
        mBottomMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
        int textSize = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_emui_master_body_2_dp);
        int textColor = ContextCompat.getColor(getContext(), R.color.hwdotspageindicator_emui_gray_2);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mFontMetrics = mTextPaint.getFontMetrics();
        mFontHeight = mFontMetrics.bottom - mFontMetrics.top;
    }

    private void initDotsParam() {
        final Resources res = getResources();
        mDotDiameter = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_dot_size);
        mGap = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_gap);
        mSelectedDotSize = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_selected_dot_size);
        mTopMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
        mBottomMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
        // Unselected dots are drawn with this radius, while the selected dot uses mSelectedDotSize
        // / 2 directly in drawSelected.
        mDotRadius = mDotDiameter / 2.0f;

        mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnselectedPaint.setColor(mUnselectedColour);

        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setColor(mSelectedColour);
    }

    private void initHandle() {
        // The no-argument Handler binds to the looper of the thread that creates it, normally the
        // UI thread that built the view.
        mAutoPlayHandler = new Handler();
    }

    /**
     * set the viewpager.
     *
     * @param viewPager viewPager
     */
    public void setViewPager(final ViewPager viewPager) {
        // Both the pager and its adapter are required, because the page count is read from the
        // adapter immediately and again on every data change.
        if (viewPager == null || viewPager.getAdapter() == null) {
            Log.w(TAG, "setViewPage, viewPager = " + viewPager);
            return;
        }
        // Detaching from any previous pager and adapter first keeps the indicator from reacting to
        // two pagers at once.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mViewPager = viewPager;
        mAdapter = viewPager.getAdapter();
        setPageCount(mViewPager.getAdapter().getCount());

        // A fresh observer is created per pager so the unregister step above always removes
        // exactly the one registered on the old adapter.
        mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                setPageCount(mViewPager.getAdapter().getCount());
            }
        };
        mAdapter.registerDataSetObserver(mDataSetObserver);
        viewPager.addOnPageChangeListener(this);
        setCurrentPageImmediate();
    }

    /**
     * start auto play.
     */
    public void startAutoPlay() {
        mIsAutoPlay = true;

        // if it has never set,create a new handler.
        if (mAutoPlayHandler == null) {
            initHandle();
        }

        // Removing before posting means repeated calls, for example from both setup code and the
        // attach listener, leave only one pending run.
        mAutoPlayHandler.removeCallbacks(mRunnable);
        //The time interval for switching to the next page is 5s
        final int postTime = 5 * 1000;
        mAutoPlayHandler.postDelayed(mRunnable, postTime);
    }

    /**
     * stop auto play.
     */
    public void stopAutoPlay() {
        mIsAutoPlay = false;
        if (mAutoPlayHandler != null) {
            mAutoPlayHandler.removeCallbacks(mRunnable);
        }
        // Dropping the handler makes the next startAutoPlay create a new one on the calling
        // thread.
        mAutoPlayHandler = null;
    }

    /**
     * set the listener of the page scroller.
     *
     * @param onPageChangeListener onPageChangeListenr
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        mPageChangeListener = onPageChangeListener;
    }

    /**
     * on page scrolled.
     *
     * @param position position
     * @param positionOffset positionOffset
     * @param positionOffsetPixels positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * on page selected.
     *
     * @param position position
     */
    @Override
    public void onPageSelected(int position) {
        // When detached, drawing coordinates may be stale, so only the cached selection is
        // refreshed from the pager instead of calling setSelectedPage.
        Log.w(TAG, "currentPosition is " + position);
        if (mIsAttached) {
            setSelectedPage(position);
        } else {
            setCurrentPageImmediate();
        }

        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(position);
        }
    }

    /**
     * on page scroll state changed.
     *
     * @param state state
     */
    @Override
    public void onPageScrollStateChanged(final int state) {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Count changes can alter both width and dot positions, hence the recalculation, re-measure
     * and redraw in that order.
     */
    private void setPageCount(int pageCount) {
        mPageCount = pageCount;
        calculatePositions();
        requestLayout();
        invalidate();
    }

    private void calculatePositions() {
        if (mIsShowAsDot) {
            calculateDotPositions();
        } else {
            calculateNumPosition();
        }
    }

    /**
     * Dots are centred within the padded width; startLeft is the first centre, offset by half the
     * selected dot so the larger dot fits at either end.
     */
    private void calculateDotPositions() {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int width = getWidth() - getPaddingRight();

        final int desiredWidth = getDesiredWidth();

        // Example: width 200, no padding, 3 pages, diameter 6, gap 8, selected size 10 gives
        // desired width 38 and startLeft (200 - 38) / 2 + 5 = 86, so centres are 86, 100 and 114.
        final float startLeft = paddingLeft + (width - paddingLeft - desiredWidth) / 2.0f + mSelectedDotSize / 2.0f;

        mDotCenterX = new float[mPageCount];
        for (int i = 0; i < mPageCount; i++) {
            mDotCenterX[i] = startLeft + (mDotDiameter + mGap) * i;
        }

        // The vertical centre sits in the middle of the selected dot plus both margins, matching
        // the height reported by getDesiredHeight.
        mDotCenterY = paddingTop + (mSelectedDotSize + mTopMargin + mBottomMargin) / 2.0f;
        setCurrentPageImmediate();
    }

    private void calculateNumPosition() {
        final int paddingLeft = getPaddingLeft();
        final int width = getWidth() - getPaddingRight();
        mTextCenterX = paddingLeft + (width - paddingLeft) / 2.0f;
        final int paddingTop = getPaddingTop();
        // The centre of the text box plus half the font height gives its bottom edge; subtracting
        // FontMetrics.bottom (the descent below the baseline) yields the baseline y that drawText
        // needs.
        mTextBaseLineY = paddingTop + (mFontHeight + mTopMargin + mBottomMargin) / 2.0f + mFontHeight / 2.0f
                - mFontMetrics.bottom;

        setCurrentPageImmediate();
    }

    /**
     * The selected index is always re-read from the linked pager when one exists, so the value set
     * by setSelectedPage is replaced by the pager's current item.
     */
    private void setCurrentPageImmediate() {
        mCurrentPage = (mViewPager != null) ? mViewPager.getCurrentItem() : 0;
        if (!mIsShowAsDot) {
            if (this.isHwRtlLocale()) {
                // In RTL locales the text is reversed, e.g. page index 0 of 3 shows "3/1" instead
                // of "1/3".
                mTextNum = mPageCount + "/" + (mCurrentPage + 1);
            } else {
                mTextNum = (mCurrentPage + 1) + "/" + mPageCount;
            }
        } else if (mPageCount > 0) {
            // The guard avoids indexing an empty array; under RTL the index is mirrored, so with 3
            // pages index 0 maps to mDotCenterX[2], the rightmost dot.
            mSelectedDotX = mIsRtlEnable && this.isHwRtlLocale()
                    ? mDotCenterX[mPageCount - 1 - mCurrentPage] : mDotCenterX[mCurrentPage];
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = getDesiredHeight();

        int height = 0;
        // AT_MOST clamps the content height to the parent's limit, and UNSPECIFIED takes it
        // unchanged.
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(desiredHeight, MeasureSpec.getSize(heightMeasureSpec));
                break;
            default:
                height = desiredHeight;
                break;
        }
        setMeasuredDimension(widthMeasureSpec, height);
        // Positions depend on getWidth, so they are recomputed here and again in onSizeChanged
        // once the final size is known.
        calculatePositions();
    }

    /**
     * on size changed.
     *
     * @param width width
     * @param height height
     * @param oldw oldw
     * @param oldh oldh
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        setMeasuredDimension(width, height);
        calculatePositions();
    }

    private int getDesiredHeight() {
        int mDesiredHeight = 0;
        mDesiredHeight = mTopMargin + mBottomMargin;
        // Text height is rounded to the nearest pixel, e.g. 18.6 becomes 19.
        mDesiredHeight += (mIsShowAsDot) ? mSelectedDotSize : (int) (mFontHeight + 0.5f);
        mDesiredHeight += getPaddingTop() + getPaddingBottom();
        return mDesiredHeight;
    }

    private int getDesiredWidth() {
        // Each dot contributes its diameter and each of the pageCount - 1 gaps its width, plus the
        // extra width of the larger selected dot; 3 pages, diameter 6, gap 8, selected 10 give 18
        // + 4 + 16 = 38.
        return mPageCount * mDotDiameter + (mSelectedDotSize - mDotDiameter) + (mPageCount - 1) * mGap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a pager with at least one page has been linked, which also keeps
        // onDraw away from an unfilled mDotCenterX.
        if (mPageCount > 0) {
            if (mIsShowAsDot) {
                // Unselected dots go first so the larger selected dot covers the small dot under
                // it.
                drawUnselected(canvas);
                drawSelected(canvas);
            } else {
                drawNumText(canvas);
            }
        }
    }

    private void drawNumText(Canvas canvas) {
        if (canvas == null) {
            Log.w(TAG, "drawNumText, the canvas is null.");
            return;
        }
        canvas.drawText(mTextNum, mTextCenterX, mTextBaseLineY, mTextPaint);
    }

    private void drawUnselected(Canvas canvas) {
        if (canvas == null) {
            Log.w(TAG, "drawUnselected, the canvas is null.");
            return;
        }
        for (int i = 0; i < mPageCount; i++) {
            canvas.drawCircle(mDotCenterX[i], mDotCenterY, mDotRadius, mUnselectedPaint);
        }
    }

    private void drawSelected(Canvas canvas) {
        if (canvas == null) {
            Log.w(TAG, "drawSelected, the canvas is null.");
            return;
        }
        canvas.drawCircle(mSelectedDotX, mDotCenterY, mSelectedDotSize / 2.0f, mSelectedPaint);
    }

    /**
     * set the selected page.
     *
     * @param now now
     */
    public void setSelectedPage(int now) {
        // A repeated index or an empty pager only logs and skips the redraw.
        if (now != mCurrentPage && mPageCount != 0) {
            mCurrentPage = now;
            setCurrentPageImmediate();
            invalidate();
        } else {
            Log.w(TAG, "setSelectedPage : mCurrentPage = " + mCurrentPage + ", now = " + now + ", mPageCount = "
                    + mPageCount);
        }
    }

    private boolean isHwLayoutRtl() {
        return View.LAYOUT_DIRECTION_RTL == this.getLayoutDirection();
    }

    private boolean isHwRtlLocale() {
        String language = Locale.getDefault().getLanguage();
        // The language code is matched by substring, and the layout direction of the view is
        // checked as well, so either source can switch the indicator to RTL.
        boolean isRLanguage = language.contains("ar") || language.contains("fa") || language.contains("iw");

        boolean isUrLanguage = language.contains("ug") || language.contains("ur");
        return isRLanguage || isUrLanguage || this.isHwLayoutRtl();
    }
}
