/*
 * Draws a scrolling recording waveform on a SurfaceView: a time ruler, a timer and explanation
 * text, the sampled volume bars, tag markers and a centre cursor. Recorder events arriving through
 * onChange start, pause, stop or reset a frame loop that runs on a private HandlerThread. On each
 * frame, handleUiMessage reads the sampler's duration, places the visible time window around the
 * cursor and paints through lockCanvas roughly every 33 ms. Layout comes from initSize, which must
 * run before any time-to-pixel conversion, since calcInit derives the ruler scale and window
 * length from the measured width. An ExploreByTouchHelper exposes the waveform, timer and
 * explanation text as virtual accessibility nodes.
 */
package com.android.soundrecorder.speech.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.android.soundrecorder.R;
import com.android.soundrecorder.common.observer.EventObserver;
import com.android.soundrecorder.speech.model.SpeechManager;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.MathCompute;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.TimeUtils;
import com.android.soundrecorder.visual.MultiTag;
import com.huawei.soundrecorder.sample.AudioSampler;
import com.huawei.soundrecorder.sample.DataSource;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.widget.taglist.views.TagRepo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 录音波形绘制视图
 */
public class WaveformBaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback, EventObserver {
    private static final String TAG = "WaveformBaseSurfaceView";

    /**
     * Target frame period in ms for the scanning loop; handleUiMessage subtracts the averaged draw
     * cost from it, so a 12 ms average cost is followed by a 21 ms delay.
     */
    private static final int REFRESH_INTERVAL = 33;

    /**
     * Worker-thread message that draws one frame and reschedules itself while mScanningState is
     * SCANNING; postUiMsgDelay deduplicates it so at most one is queued.
     */
    private static final int MSG_IDLE_WORK = 0x1;

    /**
     * Values of mScanningState: SCANNING keeps the frame loop running, while UNSCANNING lets
     * one-off redraws (refresh events, explanation text changes) draw directly.
     */
    protected static final int SCANNING_STATE_UNSCANNING = 0x0;

    protected static final int SCANNING_STATE_SCANNING = 0x1;

    /**
     * Worker-thread message that performs a single drawWave at the current mCursorTime, used after
     * pause and reset to show the final position without restarting the loop.
     */
    private static final int MSG_SHOW_CURSOR = 0x2;

    /**
     * Fraction of the full window height given to the area above the timer text; getWaveformHeight
     * adds the fixed text band below it.
     */
    private static final float DEFAULT_WAVEFORM_VIEW_HEIGHT_SCALE = 0.3f;

    private static final float BIGGER_DISPLAY_WAVEFORM_VIEW_HEIGHT_SCALE = 0.16666667f;

    private static final float MULTI_WINDOW_WAVEFORM_VIEW_HEIGHT_SCALE = 0.16666667f;

    private static final float MULTI_SCREEN_50_WAVEFORM_VIEW_HEIGHT_SCALE = 0.25f;

    /**
     * Split-screen mode value from ScreenUtils.getSplitScreenMode for which the multi-window
     * height uses the 0.25 fraction instead of 0.16666667.
     */
    private static final int SPLIT_SCREEN_50 = 30;

    /**
     * Event names returned by getObserverEventType; onChange compares the incoming type against
     * them.
     */
    private static final String RECORD_ON_START = "record_on_start";

    private static final String RECORD_ON_PAUSE = "record_on_pause";

    private static final String RECORD_ON_STOP = "record_on_stop";

    private static final String RECORD_ON_RESET = "record_on_reset";

    private static final String REFRESH_INVALIDATE = "refresh_invalidate";

    private static final String PLAY_ON_START = "play_on_start";

    private static final String PLAY_ON_PAUSE = "play_on_pause";

    private static final String PLAY_ON_RESET = "play_on_reset";

    private static final String PLAY_ON_STOP = "play_on_stop";

    /**
     * Virtual view ids for the accessibility helper (current time, explanation text, waveform
     * area), mapped to rectangles in getRectInParent.
     */
    private static final int CUR_TIME_ID = 100010;

    private static final int EXP_TIME_ID = 100011;

    private static final int WAVEFORM_ID = 100012;

    /**
     * Supplies the duration read on each frame and the volume samples; set by setVolumes and
     * stopped by reset.
     */
    private AudioSampler mAudioSampler;

    /**
     * Milliseconds of audio per volume bar, recomputed in init from the frame and cell dimensions
     * and passed to the sampler in microseconds by setVolumes.
     */
    protected float mVolumeFrameTime = 1; // 绘制音频波形帧时长

    protected long mDuration = 0; // 录音总时长 ms

    protected float mDurationMaxX;

    protected int mSecondCellDefaultTime; // 每一小格默认时间长度

    protected float mSecondCellWidth; // 每一小格实际宽度

    /**
     * Half-height cap for a bar in pixels, set in initSize to 45% of the waveform band height.
     */
    protected float mVolumeMaxHeight;

    /**
     * Sample value per pixel of bar half-height; a sample of 32768 maps to exactly
     * mVolumeMaxHeight.
     */
    protected float mRateY;

    protected int mVolumeMinHeight;

    /**
     * Number of frames merged into one bar; drawWaveform steps by it and keeps each group's
     * maximum sample. At its initial value of 1 the inner max loop does not run.
     */
    protected int mTimeScale = 1;

    protected int mBackgroundColor;

    protected int mWaveformBackgroundColor;

    protected int mGraduationLineColor;

    protected int mGraduationTextSize;

    protected int mGraduationTimeColor;

    protected int mGraduationTimeColorInEditMode;

    protected int mGraduationLineShortColor;

    protected int mWaveLineColor;

    protected int mWaveLineHandleColor;

    protected int mTagColor;

    protected int mCursorColor;

    // 计时器
    protected int mTimerExplainTextNormalSize;

    // 计时器说明文字
    protected int mTimerExplainTextSize;

    private int mTimerExplainTextMinSize;

    protected int mTimerTextMarginTop;

    protected int mTimerExplainTextMarginTop;

    protected int mTimerTextSize;

    protected int mExplainTextColor;

    protected int mTimerTextColor;

    /**
     * Zoom factor that calcInit applies to cell and frame widths; larger values spread the same
     * time over more pixels.
     */
    protected float mWidthScale = 1; // 放大缩小倍数

    protected float mMinScale = 1;

    protected float mCurrentScale = 1;

    protected float mLastScale = 1;

    /**
     * Direction multiplier: 1 for left-to-right, -1 when RecorderUtils reports an RTL progress
     * layout. Every time-to-x mapping multiplies by it and then adds mDrawingStartX.
     */
    protected int mDir; // 用于屏幕从右往左的滚动

    protected Path mPath;

    protected Paint mWaveLinePaint;

    protected Paint mGraduationLinePaint;

    protected Paint mGraduationTimePaint;

    protected Paint mBackgroundPaint;

    protected Paint mBordersPaint;

    protected Paint mCursorPaint;

    protected Paint mTagPaint;

    protected Paint mHandlePaint;

    protected Paint mTimerTextPaint;

    protected TextPaint mTimerExplainTextPaint; // 计时器说明Paint

    /**
     * Wrapped layout for the explanation text. setExplainText builds it only when even the minimum
     * text size does not fit mTextMaxWidth; null means a single line is drawn.
     */
    private StaticLayout mTimerExplainTextLayout;

    private SurfaceHolder mSurfaceHolder;

    protected int mWindowWidth;

    protected int mWindowHeight;

    /**
     * Vertical bands computed in initSize: the waveform runs from mWaveformTop (equal to
     * mPaddingTop) down to mWaveformBottom, bars are centred on mWaveformCenterY, and
     * mWaveformAreaBottom adds the cursor circle below.
     */
    protected int mWaveformTop;

    protected float mWaveformCenterY;

    protected int mWaveformBottom;

    protected int mWaveformAreaBottom;

    protected int mDrawingStartX;

    protected float mWindowHalfWidth;

    protected int mGraduationLineTop;

    protected int mGraduationLineHeight;

    protected float mGraduationIntervalWidth;

    protected int mGraduationTimeHeight;

    protected int mTagLineTop;

    protected float mTagLineHalfWidth;

    protected int mVolumeLineWidth;

    protected int mVolumeFrameDefaultWidth;

    protected float mVolumeFrameWidth;

    protected int mSecondCellDefaultWidth; // 每一小格默认宽度

    protected int mHandleLineHalfHeight;

    protected int mHandleLineHalfWidth;

    protected int mGraduationShortLineHeight;

    protected int mGraduationShortLineBottom;

    protected long mGraduationIntervalTime;

    /**
     * Milliseconds spanned by the full view width, computed by margin2Time in calcInit.
     */
    protected long mWindowTime;

    protected long mSecondCellTime; // 每一小格实际时间长度

    /**
     * Time at the left edge of the view, which drawWave sets to half a window before mCursorTime;
     * it is negative near the start of a recording.
     */
    protected long mWaveformLeftTime;

    /**
     * Volume samples from the sampler, one per frame; an index into it is a frame number counted
     * from the start of the recording.
     */
    protected DataSource mVolumes;

    protected long mCursorTime; // ms 当前录音时间轴上游标的位置对应的时间

    protected int mPaddingTop;

    protected int mTimerExplainTextY;

    protected int mTimerTextY;

    protected int mHandleSpaceWidth; // 手柄和画笔控件的间距

    protected int mTouchSpaceWidth; // 触摸热点间距

    /**
     * X of the cursor, set to the horizontal centre in initSize, so mCursorTime lines up with the
     * middle of the window that drawWave computes.
     */
    protected float mCursorX;

    protected int mCursorLineWidth;

    protected int mHandleColor;

    protected int mHandleTimeColor;

    protected int mHandleTimeStillColor;

    protected int mCursorCircleRadius;

    protected int mTagImageSize;

    private WaveCallback mWaveCallback;

    protected int mPaddingBottom;

    /**
     * Worker thread whose looper runs WorkHandler; the frame loop's drawing through lockCanvas
     * happens on it.
     */
    private HandlerThread mHandlerThread;

    private WorkHandler mWorkHandler;

    // 波形状态是否正在扫描
    protected int mScanningState = SCANNING_STATE_UNSCANNING;

    protected List<MultiTag> mTags; // 标签信息集

    protected WaveExploreByTouchHelper mTouchHelper;

    protected String mTimerText;

    protected String mExplainText;

    private Rect mExplainTextRect;

    /**
     * Width available to the explanation text: view width minus mTextPadding on both sides, set in
     * initSize and 0 before the first size.
     */
    private int mTextMaxWidth;

    private int mTextPadding;

    // 用于多窗口模式下计算波形高度
    protected Activity mActivity = null;

    // Surface是否可见
    private volatile boolean mIsViewVisible = true;

    /**
     * Canvas currently locked from the surface; it is only touched inside drawTime's synchronized
     * block.
     */
    private Canvas mCanvas;

    /**
     * Averages per-frame draw time so the loop can shorten the next delay when drawing is slow.
     */
    private RateCalculator mRateCalculator = new RateCalculator();

    /**
     * Last width MeasureSpec passed to onMeasure, stored as the encoded spec including its mode
     * bits.
     */
    private int mWidthMeasureSpec = 0;

    /**
     * 构造方法
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public WaveformBaseSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Colours and sizes must be read before init, because initPaints copies them into the
        // paints.
        super(context, attrs, defStyleAttr);
        setWaveFormAppearance(context, attrs, defStyleAttr);
        init();
    }

    public WaveformBaseSurfaceView(Context context) {
        // Both short constructors delegate to the three-argument one, so each instance gets
        // attributes, paints, surface callback, worker thread and accessibility helper.
        this(context, null);
    }

    public WaveformBaseSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 获取自定义属性
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    private void setWaveFormAppearance(Context context, AttributeSet attrs, int defStyleAttr) {
        // Ink-screen devices ignore the styled colours and use fixed black and white plus
        // dedicated ink colour resources. Other devices take each colour from the styled
        // attributes, defaulting to 0 when an attribute is absent.
        TypedArray typedArrayAttr = context.obtainStyledAttributes(attrs, R.styleable.WaveformBaseSurfaceView,
                defStyleAttr, 0);
        if (InkDeviceUtils.isInkScreenDevice()) {
            mBackgroundColor = InkDeviceUtils.COLOR_WHITE_FOR_INK;
            mWaveformBackgroundColor = InkDeviceUtils.COLOR_WHITE_FOR_INK;
            mGraduationLineColor = InkDeviceUtils.COLOR_BLACK_FOR_INK;
            mGraduationLineShortColor = InkDeviceUtils.COLOR_BLACK_FOR_INK;
            mGraduationTimeColor = InkDeviceUtils.COLOR_BLACK_FOR_INK;
            mGraduationTimeColorInEditMode = ContextCompat.getColor(context,
                    com.huawei.soundrecorder.R.color.graduationTimeColorInEditModeInk);
            mWaveLineColor = InkDeviceUtils.COLOR_BLACK_FOR_INK;
            mWaveLineHandleColor = ContextCompat.getColor(context,
                    com.huawei.soundrecorder.R.color.waveLineColorOutsideHandleInk);
            mTagColor = ContextCompat.getColor(context, com.huawei.soundrecorder.R.color.tagColorInk);
            mCursorColor = ContextCompat.getColor(context, com.huawei.soundrecorder.R.color.cursorColorInk);
            mHandleColor = InkDeviceUtils.COLOR_BLACK_FOR_INK;
            mHandleTimeColor = InkDeviceUtils.COLOR_BLACK_FOR_INK;
            mHandleTimeStillColor = InkDeviceUtils.COLOR_BLACK_FOR_INK;
            mTimerTextColor = InkDeviceUtils.COLOR_BLACK_FOR_INK;
            mExplainTextColor = InkDeviceUtils.COLOR_BLACK_FOR_INK;
        } else {
            mBackgroundColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_backgroundColor, 0);
            mWaveformBackgroundColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_waveformBackgroundColor, 0);
            mGraduationLineColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_graduationLineColor, 0);
            mGraduationLineShortColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_graduationLineShortColor,
                    0);
            mGraduationTimeColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_graduationTimeColor, 0);
            mGraduationTimeColorInEditMode = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_graduationTimeColorInEditMode, 0);
            mWaveLineColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_waveformLineColor, 0);
            mWaveLineHandleColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_waveformLineHandleColor, 0);
            mTagColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_tagColor, 0);
            mCursorColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_cursorColor, 0);
            mHandleColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_handleColor, 0);
            mHandleTimeColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_handleTimeColor, 0);
            mHandleTimeStillColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_handleTimeStillColor, 0);
            mTimerTextColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_timerTextColor, 0);
            mExplainTextColor = typedArrayAttr.getColor(R.styleable.WaveformBaseSurfaceView_explainTextColor, 0);
        }
        // Text sizes and padding come from the styled attributes on both kinds of device,
        // defaulting to 0 pixels.
        mGraduationTextSize = typedArrayAttr.getDimensionPixelOffset(R.styleable.WaveformBaseSurfaceView_graduationTextSize,
                0);
        mTimerTextSize = typedArrayAttr.getDimensionPixelOffset(R.styleable.WaveformBaseSurfaceView_timerTextSize, 0);
        mTimerExplainTextNormalSize = typedArrayAttr.getDimensionPixelOffset(
                R.styleable.WaveformBaseSurfaceView_timerExplainTextNormalSize, 0);
        mTextPadding = typedArrayAttr.getDimensionPixelOffset(R.styleable.WaveformBaseSurfaceView_textPadding, 0);
        // The TypedArray is recycled only after every value has been read; no attribute is
        // accessed afterwards.
        typedArrayAttr.recycle();
    }

    private void init() {
        // All layout dimensions are loaded before initPaints, which uses mPaddingTop,
        // mVolumeLineWidth and mCursorLineWidth.
        mTimerExplainTextMarginTop = getResources().getDimensionPixelSize(com.huawei.soundrecorder.R.dimen.dp_4);
        mTimerTextMarginTop = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_timer_text_margin_top);
        mPaddingTop = getResources().getDimensionPixelSize(com.huawei.soundrecorder.R.dimen.wave_view_padding_top);
        mGraduationLineHeight = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_graduation_vertical_line_height);
        mGraduationShortLineHeight = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_graduation_vertical_short_line_height);
        mVolumeLineWidth = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_frame_line_width);
        mVolumeMinHeight = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_min_volume_height);
        mCursorLineWidth = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_cursor_line_width);
        mCursorCircleRadius = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_cursor_circle_radius);
        mVolumeFrameDefaultWidth = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_frame_width);
        mHandleSpaceWidth = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_handle_space_width);
        mTouchSpaceWidth = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_touch_space_width);
        mSecondCellDefaultWidth = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_cell_width);
        // The cell time is in seconds. Together with the frame and cell widths it gives the
        // milliseconds per frame computed next: a 4 px frame, a 1 s cell and a 40 px cell give 4 ×
        // 1 × 1000 / 40 = 100 ms.
        mSecondCellDefaultTime = getResources().getInteger(
                com.huawei.soundrecorder.R.integer.wave_cell_time_length);
        // 根据帧宽度与小格宽度计算每帧时长(ms)
        mVolumeFrameTime = (float) (mVolumeFrameDefaultWidth * mSecondCellDefaultTime * TimeUnit.SECONDS.toMillis(1))
                / mSecondCellDefaultWidth;
        initPaints();
        // Registering as the holder callback drives visibility and resizing through
        // surfaceCreated, surfaceChanged and surfaceDestroyed.
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // The worker thread must exist before any event posts MSG_IDLE_WORK; postUiMsgDelay drops
        // messages while mWorkHandler is null.
        initHandlerThread();
        // initPaints put the surface on top; setTouchHelper ends by undoing that, so after
        // construction the surface is transparent but not ordered above the window.
        setTouchHelper();
    }

    /**
     * 辅助功能方法
     */
    protected void setTouchHelper() {
        HwLog.info(TAG, "setTouchHelper");
        // The helper is created and installed once; later calls only repeat restoreHolder.
        if (null == mTouchHelper) {
            mTouchHelper = new WaveExploreByTouchHelper(this);
            ViewCompat.setAccessibilityDelegate(this, mTouchHelper);
            ViewCompat.setImportantForAccessibility(this, IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        // 取消置顶
        restoreHolder();
    }

    /**
     * 取消Surface置顶
     */
    protected void restoreHolder() {
        // Only the z-order is reset here; the transparent pixel format set earlier stays in place.
        if (null != getHolder()) {
            setZOrderOnTop(false);
        }
    }

    private void initPaints() {
        // Paint colours are copied from the colour fields here. drawWaveform and drawGraduation
        // reapply their colour fields on every line, while the other paints keep what is set now.
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(mWaveformBackgroundColor);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        int horizontalLineWidth = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_horizontal_line_height);
        mGraduationLinePaint = new Paint();
        mGraduationLinePaint.setStrokeWidth(horizontalLineWidth);
        mGraduationLinePaint.setColor(mGraduationLineColor);
        mGraduationLinePaint.setStyle(Paint.Style.STROKE);
        // Graduation labels are drawn with their baseline halfway down the top padding.
        mGraduationTimeHeight = mPaddingTop >> 1;

        // 刻度时间文字
        mGraduationTimePaint = new Paint();
        mGraduationTimePaint.setAntiAlias(true);
        mGraduationTimePaint.setTextSize(mGraduationTextSize);
        mGraduationTimePaint.setTextAlign(Paint.Align.CENTER);
        mGraduationTimePaint.setColor(mGraduationTimeColor);
        mGraduationTimePaint.setStyle(Paint.Style.FILL);

        // 波形图的颜色和宽度
        mWaveLinePaint = new Paint();
        mWaveLinePaint.setStrokeWidth(mVolumeLineWidth);
        mWaveLinePaint.setColor(mWaveLineColor);
        mWaveLinePaint.setStyle(Paint.Style.STROKE);

        int tagLineWidth = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_tag_line_width);
        // Half the tag stem width, which drawTag uses to place the stem edges on either side of
        // the tag x.
        mTagLineHalfWidth = tagLineWidth >> 1;

        mTagImageSize = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_tag_image_size);

        // Single path shared by all tags; drawTag resets it before building each one.
        mPath = new Path();

        // 标签的颜色和宽度
        mTagPaint = new Paint();
        mTagPaint.setAntiAlias(true);
        mTagPaint.setStrokeWidth(tagLineWidth);
        mTagPaint.setColor(mTagColor);
        mTagPaint.setStyle(Paint.Style.FILL);

        // 游标的颜色和宽度
        mCursorPaint = new Paint();
        mCursorPaint.setAntiAlias(true);
        mCursorPaint.setStrokeWidth(mCursorLineWidth);
        mCursorPaint.setColor(mCursorColor);
        mCursorPaint.setStyle(Paint.Style.FILL);

        int handleWidth = getResources().getDimensionPixelSize(
                com.huawei.soundrecorder.R.dimen.wave_view_handle_line_width);
        mHandleLineHalfWidth = handleWidth >> 1; // 手柄竖线的宽度

        // 手柄的颜色和宽度 锚点
        mHandlePaint = new Paint();
        mHandlePaint.setAntiAlias(true);
        mHandlePaint.setStrokeWidth(mVolumeLineWidth);
        mHandlePaint.setColor(mHandleColor);
        mHandlePaint.setStyle(Paint.Style.FILL);

        initTimerPaints();

        // Surface置顶并设为透明
        initHolder();
        // Builds the border paint only on ink-screen devices; elsewhere mBordersPaint stays null.
        initBorderPaintForInk();
    }

    private void initBorderPaintForInk() {
        if (!InkDeviceUtils.isInkScreenDevice()) {
            return;
        }
        int boundaryWidth;
        try {
            boundaryWidth = (int) getResources().getDimensionPixelSize(
                    com.huawei.soundrecorder.R.dimen.wave_view_top_bottom_border_width_for_ink);
        } catch (Resources.NotFoundException e) {
            // A missing border dimension leaves mBordersPaint null, and drawUpLowBorders checks
            // for that before drawing.
            HwLog.error(TAG, "no such color for ink");
            return;
        }

        mBordersPaint = new Paint();
        mBordersPaint.setAntiAlias(true);
        mBordersPaint.setStrokeWidth(boundaryWidth);
        mBordersPaint.setColor(InkDeviceUtils.COLOR_BLACK_FOR_INK);
        mBordersPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 计时器相关画笔
     */
    private void initTimerPaints() {
        // Timer digits use centred alignment, so drawTimer can pass the horizontal centre as x.
        mTimerTextPaint = new Paint();
        mTimerTextPaint.setFontFeatureSettings("ss01");
        mTimerTextPaint.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
        mTimerTextPaint.setAntiAlias(true);
        mTimerTextPaint.setTextSize(mTimerTextSize);
        mTimerTextPaint.setTextAlign(Paint.Align.CENTER);
        mTimerTextPaint.setColor(mTimerTextColor);
        mTimerTextPaint.setStyle(Paint.Style.FILL);
        mTimerExplainTextSize = getResources().getDimensionPixelOffset(
                com.huawei.soundrecorder.R.dimen.record_duration_explain_time);
        // The explanation size from this dimension resource becomes the normal size. initSize and
        // getHeightBelowWaveform reserve space for it, and setExplainText shrinks from it.
        mTimerExplainTextNormalSize = mTimerExplainTextSize;
        mTimerExplainTextMinSize = getResources().getDimensionPixelOffset(
                com.huawei.soundrecorder.R.dimen.record_duration_explain_min_size);
        mPaddingBottom = getResources().getDimensionPixelOffset(com.huawei.hms.ads.base.R.dimen.margin_m);
        // 计时器说明
        mTimerExplainTextPaint = new TextPaint();
        mTimerExplainTextPaint.setTextAlign(Paint.Align.CENTER);
        mTimerExplainTextPaint.setTextSize(mTimerExplainTextNormalSize);
        mTimerExplainTextPaint.setAntiAlias(true);
        mTimerExplainTextPaint.setStyle(Paint.Style.FILL);
        mTimerExplainTextPaint.setColor(mExplainTextColor);
    }

    /**
     * 初始化宽度相关变量
     */
    protected void calcInit() {
        // 根据默认宽度和默认时间单位长度，以及当前缩放倍数，计算每个小格的实际宽度和实际时间
        mSecondCellWidth = mSecondCellDefaultWidth * mWidthScale;
        // Cell and frame widths scale with mWidthScale, and cell time scales with mTimeScale. A
        // ruler tick is a quarter of a cell in both width and time.
        mVolumeFrameWidth = mVolumeFrameDefaultWidth * mWidthScale;
        mSecondCellTime = TimeUnit.SECONDS.toMillis(mSecondCellDefaultTime) * mTimeScale;

        // 默认刻度宽度为小格宽度的1/4
        mGraduationIntervalWidth = mSecondCellWidth / 4;
        // 刻度时间宽度就是小格时间的1/4
        mGraduationIntervalTime = mSecondCellTime / 4;
        // margin2Time divides by the tick width and time set just above, so this must come last.
        // With 10 px and 250 ms ticks, a 1080 px view spans 1080 × 250 / 10 = 27000 ms.
        mWindowTime = margin2Time(mWindowWidth);
    }

    @SuppressLint("WrongConstant")
    private void initHolder() {
        if (null != getHolder()) {
            // Puts the surface above the window and makes it transparent; setTouchHelper later
            // sets the z-order back to false.
            setZOrderOnTop(true);
            getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is left to the parent. Height is forced to an exact value from getWaveformHeight,
        // whatever the incoming spec.
        mWidthMeasureSpec = widthMeasureSpec;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(getWaveformHeight(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public int getWaveFormWidth() {
        // Returns the stored MeasureSpec value rather than a pixel width; it is 0 before the first
        // measure.
        return mWidthMeasureSpec;
    }

    public int getWaveformHeight() {
        // Height is a fraction of the full window height plus the fixed text band from
        // getHeightBelowWaveform, so the scaled part becomes the region above mWaveformBottom. A
        // 2400 px window at 0.3 plus a 140 px band gives 860 px.
        float heightScale = ScreenUtils.isPadInLandscapeBiggerDisplayMode() ?
                BIGGER_DISPLAY_WAVEFORM_VIEW_HEIGHT_SCALE : DEFAULT_WAVEFORM_VIEW_HEIGHT_SCALE;
        int height = (int) (ScreenUtils.getFullWindowHeight() * heightScale + getHeightBelowWaveform());
        // Without an activity, on a landscape pad, or on a fully unfolded device, the default
        // calculation is returned; only the remaining cases consult multi-window mode.
        if (mActivity == null) {
            return height;
        } else if (ScreenUtils.isPad() && ScreenUtils.isDeviceLandscape()) {
            return height;
        } else if (ScreenUtils.isFoldableDeviceFull()) {
            return height;
        }
        // In multi-window mode, the configuration's screen height (converted from dp) replaces the
        // full window height. One sixth of it goes to the waveform, or one quarter in the
        // SPLIT_SCREEN_50 mode.
        if (ScreenUtils.isInHwMultiWindowMode(mActivity)) {
            Configuration mConfiguration = mActivity.getResources().getConfiguration();
            int mTmpHeight = RecorderUtils.dip2px(mConfiguration.screenHeightDp);
            int mTmpWidth = RecorderUtils.dip2px(mConfiguration.screenWidthDp);
            int splitmode = ScreenUtils.getSplitScreenMode(mTmpHeight, mTmpWidth);
            height = (int) (mTmpHeight * MULTI_WINDOW_WAVEFORM_VIEW_HEIGHT_SCALE + getHeightBelowWaveform());
            if (splitmode == SPLIT_SCREEN_50) {
                height = (int) (mTmpHeight * MULTI_SCREEN_50_WAVEFORM_VIEW_HEIGHT_SCALE + getHeightBelowWaveform());
            }
        }
        return height;
    }

    /**
     * @param holder holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        HwLog.info(TAG, "surfaceCreated");
        // Marks the surface drawable again and queues a frame. The frame only draws if scanning is
        // active; otherwise handleUiMessage ignores it.
        mIsViewVisible = true;
        // Surface创建时继续扫描绘制
        postUiMsgDelay(MSG_IDLE_WORK, 0L);
    }

    /**
     * @param holder holder
     * @param format format
     * @param width width
     * @param height height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        HwLog.info(TAG, "surfaceChanged");
        // Recomputes the layout for the new surface size, then pulls the latest duration and
        // repaints, so the resized surface shows the current time straight away.
        initSize(width, height);
        drawCursorTimeWave();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        // Keeps the layout fields in step with the view size as well as with the surface size.
        initSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The same routine serves the view-hierarchy draw. handleUiMessage triggers that draw with
        // postInvalidate only when the view is not flagged willNotDraw.
        onDrawWave(canvas);
    }

    /**
     * 根据SurfaceView大小，初始化其他变量
     *
     * @param w width
     * @param h height
     */
    private void initSize(int w, int h) {
        // All positions derive from w and h here, and calcInit at the end derives the ruler scale
        // and window length, so every draw method depends on this having run.
        mWindowWidth = w;
        mWindowHeight = h;
        mWindowHalfWidth = (float) w / 2;
        mCursorX = mWindowHalfWidth;
        mWaveformTop = mPaddingTop;
        mGraduationLineTop = mPaddingTop - mGraduationLineHeight;
        mGraduationShortLineBottom = mGraduationLineTop + mGraduationShortLineHeight;
        // Layout is stacked upward from the bottom: explanation baseline, then timer baseline,
        // then waveform bottom. With h = 600, bottom padding 24, margins 4 and 16, explanation
        // size 36 and timer size 60, this gives 576, 536 and 460.
        mTimerExplainTextY = mWindowHeight - mPaddingBottom;
        mTimerTextY = mTimerExplainTextY - mTimerExplainTextMarginTop - mTimerExplainTextNormalSize;
        mWaveformBottom = mTimerTextY - mTimerTextMarginTop - mTimerTextSize;
        mWaveformCenterY = (float) (mWaveformBottom + mPaddingTop) / 2;
        // With mPaddingTop 100 and a waveform bottom of 460, the centre is 280 and the cap is 0.45
        // × 360 = 162 px, so a bar fills at most 90% of the band.
        mVolumeMaxHeight = (mWaveformBottom - mPaddingTop) * 0.45f;
        // For a 162 px cap this is about 202.3 sample units per pixel.
        mRateY = 32768.0f / mVolumeMaxHeight / 1.0f;
        // Waveform bottom plus the cursor circle's diameter, which is where drawCursor's circle
        // ends.
        mWaveformAreaBottom = mWaveformBottom + mCursorCircleRadius * 2;
        // Tag stems start three tag-image sizes below the graduation line top; drawTag curves from
        // the graduation line down to this point.
        mTagLineTop = mGraduationLineTop + mTagImageSize * 3;

        mTextMaxWidth = mWindowWidth - mTextPadding * 2;
        // 对各个屏进行适配
        mHandleLineHalfHeight = (mWaveformBottom - mPaddingTop) / 6;

        // Runs after mWindowWidth is set, because calcInit converts the width into mWindowTime.
        calcInit();

        // 屏幕是从右往左走，还是从左往右走
        boolean shouldRight2Left = RecorderUtils.isProgressBarLayoutRtl();
        // In RTL the origin moves to the right edge and mDir becomes -1, so x = width - offset;
        // the cursor stays at the centre either way.
        mDrawingStartX = shouldRight2Left ? mWindowWidth : 0;
        mDir = shouldRight2Left ? -1 : 1;
    }

    /**
     * @param holder holder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        HwLog.info(TAG, "surfaceDestroyed");
        // drawTime checks this flag and stops locking the canvas once the surface is gone.
        mIsViewVisible = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.info(TAG, "onAttachedToWindow");
        // The view receives recorder events only while attached. Detaching unregisters it and
        // stops the frame loop, but the worker thread keeps running until clear.
        SpeechManager.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        HwLog.info(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        SpeechManager.getInstance().removeObserver(this);
        stop();
    }

    public void setVolumes(final AudioSampler audioSampler) {
        // A null sampler is rejected, and the previous sampler and volumes stay in place.
        if (audioSampler == null) {
            HwLog.error(TAG, "AudioSampler is null");
            return;
        }

        mAudioSampler = audioSampler;
        // The frame duration is converted to microseconds for the sampler, so 100 ms becomes
        // 100000; the returned data source supplies one volume per frame.
        mVolumes = audioSampler.setSamplePeriod(mVolumeFrameTime * TimeUnit.MILLISECONDS.toMicros(1)).sample();
    }

    @Override
    public void onChange(final String type, Object argument) {
        // Maps recorder events onto the frame loop: start begins scanning, pause and stop end it,
        // and reset also clears the times. A refresh redraws once and notifies the callback only
        // while the loop is idle, since a running loop repaints anyway.
        if (RECORD_ON_START.equals(type)) {
            start();
        } else if (RECORD_ON_PAUSE.equals(type)) {
            pause();
        } else if (RECORD_ON_STOP.equals(type)) {
            stop();
        } else if (RECORD_ON_RESET.equals(type)) {
            reset();
        } else if (REFRESH_INVALIDATE.equals(type)) {
            if (mScanningState == SCANNING_STATE_UNSCANNING) {
                drawWave();
                if (null != mWaveCallback) {
                    mWaveCallback.onDrawWave();
                }
            }
        } else {
            HwLog.debug(TAG, "onChange: do nothing");
        }
    }

    @Override
    public String[] getObserverEventType() {
        // Event types registered with SpeechManager. The playback types are subscribed as well,
        // and any type without a branch in onChange is only logged.
        return new String[]{RECORD_ON_START, RECORD_ON_PAUSE, RECORD_ON_RESET, RECORD_ON_STOP, REFRESH_INVALIDATE,
                PLAY_ON_START, PLAY_ON_PAUSE, PLAY_ON_RESET, PLAY_ON_STOP};
    }

    /**
     * 根据采样器时长更新绘制时间，mCursorTime取当前总时长
     */
    protected void updateDrawingTime() {
        // Without a sampler nothing changes. A non-positive duration from the sampler keeps the
        // previous duration and cursor, but the callback still fires.
        if (null != mAudioSampler) {
            long currentDuration = mAudioSampler.getDuration();
            if (currentDuration > 0) {
                mDuration = currentDuration;
                mCursorTime = mDuration;
            }
            // 更新时间进度
            if (null != mWaveCallback) {
                mWaveCallback.onDrawWave();
            }
        }
    }

    /**
     * 绘制录音波形消息 可以根据外界mCursorTime去绘制自定义的一些类型
     */
    protected void drawWave() {
        // Centres the window on the cursor: with mCursorTime 5000 and a 27000 ms window, the left
        // edge is 5000 - 13500 = -8500 ms.
        mWaveformLeftTime = mCursorTime - mWindowTime / 2;
        drawTime();
    }

    /**
     * 更新绘制时间后绘制波形
     */
    protected void drawCursorTimeWave() {
        // Reads sampler time first and then lays out and draws, so one call reflects the latest
        // duration.
        updateDrawingTime();
        drawWave();
    }

    /**
     * 在Surface上绘制当前波形
     */
    public void drawTime() {
        // Skipped while the surface is destroyed, so no canvas is requested from a missing
        // surface.
        if (!mIsViewVisible) {
            // Surface不可见时不绘制
            return;
        }
        // Serialises frames from the worker thread with event-driven redraws. onDrawWave takes the
        // same monitor again, which Java allows because monitors are re-entrant.
        synchronized (this) {
            mCanvas = null;

            try {
                // lockCanvas can return null when the surface is not ready; in that case nothing
                // is drawn or posted.
                mCanvas = mSurfaceHolder.lockCanvas();
                if (mCanvas != null) {
                    onDrawWave(mCanvas);
                }
            } catch (Exception e) {
                HwLog.error(TAG, "draw Exception");
            } finally {
                // Posting sits in finally, so a drawing exception still releases the locked
                // canvas; posting failures are only logged.
                if (mCanvas != null) {
                    try {
                        mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                    } catch (IllegalArgumentException e) {
                        HwLog.error(TAG, "IllegalArgumentException e:");
                    } catch (IllegalStateException e) {
                        HwLog.error(TAG, "IllegalStateException e:");
                    }
                }
            }
        }
    }

    protected void onDrawWave(Canvas canvas) {
        // This is the painting order: the background goes first so later layers cover it, and the
        // cursor goes last so it sits over bars and tags.
        if (canvas == null) {
            return;
        }
        synchronized (this) {
            // 0.背景
            drawBackground(canvas);
            // 画边界
            drawUpLowBorders(canvas);
            // 1.刻度
            drawGraduation(canvas);
            // 2.计时器
            drawTimer(canvas, mCursorTime);
            // 2.1说明文字
            drawExplainText(canvas);
            // 3.波形图
            drawWaveform(canvas);
            // 4.标签
            drawTags(canvas);
            // 5.游标
            drawCursor(canvas, mCursorX);
        }
    }

    protected void drawBackground(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // Fills the whole canvas with the outer colour, then covers the band from mWaveformTop to
        // mWaveformBottom with the waveform colour. After clear nulls the band paint, the band
        // fill is skipped.
        canvas.drawColor(mBackgroundColor);
        if (null != mBackgroundPaint) {
            canvas.drawRect(0, mWaveformTop, mWindowWidth, mWaveformBottom, mBackgroundPaint);
        }
    }

    /**
     * 绘制波形 主要是绘制高度
     *
     * @param canvas canvas
     */
    protected void drawWaveform(Canvas canvas) {
        // Nothing is drawn without samples, or before the sampler reports a positive duration,
        // which is also the state after reset.
        if (null == mVolumes || canvas == null || mVolumes.length() <= 0 || mDuration <= 0) {
            return;
        }
        float totalW = time2Margin(mDuration);
        float frameW = totalW / mVolumes.length();
        // If bar count times frame width drifts from the duration's pixel width by more than three
        // frames, frame width is derived from the duration instead. Example: 10000 ms at 10 px per
        // 250 ms is 400 px; 95 bars of 4 px give 380, a 20 px gap over 12, so frames become about
        // 4.21 px until calcInit resets them.
        float differW = Math.abs(mVolumes.length() * mVolumeFrameWidth - totalW);

        // 帧宽度与实际总宽度偏差较大时，按总宽度重新计算每帧宽度
        if (frameW < mVolumeFrameDefaultWidth * 2 && frameW > 1 && differW > mVolumeFrameWidth * 3) {
            mVolumeFrameWidth = frameW;
        }
        // startX is the pixel offset of the left edge from the recording start. With the left edge
        // at -13500 ms it is -540 px, so beginIndex clamps to 0 and frame 0 lands at 0 + 540 =
        // 540, the view centre.
        float startX = time2Margin(mWaveformLeftTime);
        int beginIndex = MathCompute.maxValue((int) (startX / mVolumeFrameWidth), 0);
        // endIndex covers frames up to the right edge and is capped at the sample count, so the
        // loop stops at the end of the data.
        int endIndex = MathCompute.minValue((int) ((startX + mWindowWidth) * mTimeScale / mVolumeFrameWidth),
                mVolumes.length());
        // Each step draws one bar for mTimeScale frames, taking the largest sample among frame i
        // and the frames just before it, and stopping at index 0.
        for (int i = beginIndex; i < endIndex; i += mTimeScale) {
            // 一个格以内的采样，找最大的，当前的小格有几条音频信息，就处理一下
            int max = mVolumes.get(i);
            for (int j = 1; j < mTimeScale; j++) {
                int index = i - j;
                if (index < 0) {
                    break;
                } else {
                    int sample = mVolumes.get(index);
                    if (max <= sample) {
                        max = sample;
                    }
                }
            }

            // Bar half-height in pixels, clamped so that silent frames still show mVolumeMinHeight
            // and loud ones stop at mVolumeMaxHeight.
            float h = max / mRateY;
            if (h < mVolumeMinHeight) {
                h = mVolumeMinHeight;
            }
            if (h > mVolumeMaxHeight) {
                h = mVolumeMaxHeight;
            }
            // 第i帧在当前的开始位置（x坐标）
            float pX = (i * mVolumeFrameWidth / mTimeScale - startX) * mDir + mDrawingStartX;
            // Colour is reapplied before alpha because setColor also resets alpha. Ink screens
            // keep full opacity, while other screens fade bars by position.
            mWaveLinePaint.setColor(mWaveLineColor);
            if (!InkDeviceUtils.isInkScreenDevice()) {
                mWaveLinePaint.setAlpha(getPositionAlpha(pX));
            }
            mWaveLinePaint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLine(pX, mWaveformCenterY - h, pX, mWaveformCenterY + h, mWaveLinePaint);
        }
    }

    /**
     * 根据横向位置计算波形透明度，两侧渐隐
     *
     * @param position 位置
     * @return 透明度
     */
    private int getPositionAlpha(float position) {
        // Alpha rises over the left third, holds at 0x4C in the middle third and falls to 0 at the
        // right edge. The left ramp reaches exactly 0x4C at one third, since 0xE4 / 3 = 0x4C; in a
        // 1080 px view a bar at x = 180 gets 0xE4 × 180 / 1080 = 38.
        final int maxAlpha = 0x4C;
        if (position < getWidth() / 3.0f) {
            return (int) (0xE4 * position / getWidth());
        }
        if (position > getWidth() * 2.0f / 3) {
            return (int) (maxAlpha - (position - getWidth() * 2.0f / 3) * maxAlpha / (getWidth() / 3.0f));
        }
        return maxAlpha;
    }

    /**
     * 绘制刻度
     *
     * @param canvas canvas
     */
    protected void drawGraduation(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (mGraduationLinePaint == null) {
            return;
        }
        // Number of tick positions across the width, e.g. 1080 / 10 = 108. The loop runs while i <
        // num, so a fractional count adds one more tick.
        float num = (float) mWindowWidth / mGraduationIntervalWidth;
        // 第一个刻度相对左边界的时间偏移
        long firstTime = mGraduationIntervalTime - mWaveformLeftTime % mGraduationIntervalTime;
        // Time from the left edge to the next tick boundary. Adding one interval before the second
        // modulo keeps it non-negative for negative left times. With 250 ms ticks, a left edge at
        // 1100 gives 150 ms (6 px); at -1100, Java's remainder of -100 gives 350 % 250 = 100, so
        // the first tick is at -1000.
        firstTime = firstTime % mGraduationIntervalTime;
        // 第一个刻度的位置
        float firstPos = time2Margin(firstTime);

        // 屏幕左侧第一个刻度的时间
        long bigGraTiemLefecourt = mWaveformLeftTime;
        // 对齐到刻度间隔
        long longGraduationIndex = mGraduationIntervalTime - bigGraTiemLefecourt % mGraduationIntervalTime;
        longGraduationIndex = longGraduationIndex % mGraduationIntervalTime;
        // Time of the first tick, equal to the left time plus the offset above; each later tick
        // adds one interval.
        bigGraTiemLefecourt = bigGraTiemLefecourt + longGraduationIndex;
        for (int i = 0; i < num; i++) {
            long t = mGraduationIntervalTime * i + bigGraTiemLefecourt;
            float x = firstPos + i * mGraduationIntervalWidth;
            // 每4个刻度画一个长刻度并显示时间
            if ((t / mGraduationIntervalTime) % 4 == 0) {
                // Every fourth tick (one whole cell) gets a long line and a time label, and labels
                // are skipped for negative t. For negative t Java's remainder is zero only on
                // exact multiples of four, so long ticks stay aligned across zero.
                if (t >= 0) {
                    canvas.drawText(TimeUtils.secToTime(t, false), x * mDir + mDrawingStartX, mGraduationTimeHeight,
                            mGraduationTimePaint);
                }
                mGraduationLinePaint.setColor(mGraduationLineColor);
                canvas.drawLine(x * mDir + mDrawingStartX, mGraduationLineTop,
                        x * mDir + mDrawingStartX, mWaveformTop, mGraduationLinePaint);
            } else { // 其余画短竖线
                // Short ticks use their own colour and end at mGraduationShortLineBottom. Both
                // colours are set on each line because the paint is shared.
                mGraduationLinePaint.setColor(mGraduationLineShortColor);
                canvas.drawLine(x * mDir + mDrawingStartX, mGraduationLineTop,
                        x * mDir + mDrawingStartX, mGraduationShortLineBottom, mGraduationLinePaint);
            }
        }
    }

    /**
     * 绘制标签
     *
     * @param canvas canvas
     */
    protected void drawTags(Canvas canvas) {
        // Tags need a sampler and a positive duration, so none appear after reset.
        if (null == mAudioSampler) {
            return;
        }
        // 绘制标签
        if (mDuration <= 0) {
            return;
        }
        // 获取可用的tag集合,更新tag
        mTags = TagRepo.INSTANCE.getTags();
        // The repository list is fetched on every draw and replaces mTags; an empty list ends the
        // tag drawing.
        if (mTags.size() <= 0) {
            return;
        }
        // 只绘制当前窗口时间范围内的标签
        mTags.stream()
                .mapToLong(MultiTag::getStartInSession)
                .filter(time -> time >= mWaveformLeftTime && time <= mWaveformLeftTime + mWindowTime)
                .mapToInt(time -> (int) time2X(time))
                .forEach(x -> {
                    // Each tag whose start time lies within [mWaveformLeftTime, mWaveformLeftTime
                    // + mWindowTime] is converted with time2X, truncated to an int pixel, and
                    // drawn.
                    drawTag(canvas, x);
                });
    }

    /**
     * 绘制单个tag图标
     *
     * @param canvas canvas
     * @param start 标签的x坐标
     */
    protected void drawTag(Canvas canvas, int start) {
        // Builds one closed shape: a flare 2 × mTagImageSize wide at mGraduationLineTop, narrowing
        // through two quadratic curves to a stem of the tag-line width that runs down to
        // mWaveformBottom.
        if (canvas == null) {
            return;
        }
        // mTagLineTop lies below mGraduationLineTop, so this value is negative and the control
        // points sit halfway down the flare. A 12 px image size gives -36, with control y at top +
        // 18.
        float arcHeight = (float) (mGraduationLineTop - mTagLineTop);
        mPath.reset();
        mPath.moveTo((float) (start - mTagImageSize), (float) mGraduationLineTop);
        mPath.quadTo((float) start - mTagLineHalfWidth, (float) mGraduationLineTop - arcHeight / 2,
                (float) start - mTagLineHalfWidth, (float) mTagLineTop);
        mPath.lineTo((float) start - mTagLineHalfWidth, (float) mWaveformBottom);
        mPath.lineTo((float) start + mTagLineHalfWidth, (float) mWaveformBottom);
        mPath.lineTo((float) start + mTagLineHalfWidth, (float) mTagLineTop);
        mPath.quadTo((float) start + mTagLineHalfWidth, (float) mGraduationLineTop - arcHeight / 2,
                (float) (start + mTagImageSize), (float) mGraduationLineTop);
        mPath.close();
        canvas.drawPath(mPath, mTagPaint);
    }

    /**
     * 绘制时间游标
     *
     * @param canvas canvas
     * @param updateX 游标的位置
     */
    protected void drawCursor(Canvas canvas, float updateX) {
        if (canvas == null) {
            return;
        }
        // 游标
        canvas.drawLine(updateX, mGraduationLineTop, updateX, mWaveformBottom, mCursorPaint);
        // The circle's centre is one radius below mWaveformBottom, so the circle hangs just under
        // the band and ends at mWaveformAreaBottom.
        canvas.drawCircle(updateX, mWaveformBottom + mCursorCircleRadius, mCursorCircleRadius, mCursorPaint);
    }

    /**
     * 绘制计时器
     *
     * @param canvas canvas
     * @param time 计时时间
     */
    protected void drawTimer(Canvas canvas, long time) {
        // The formatted text is stored in mTimerText even when no canvas is passed; its baseline
        // is raised by one cursor radius.
        mTimerText = TimeUtils.getTimeText(time, true);
        if (null != canvas) {
            canvas.drawText(mTimerText, mWindowHalfWidth, mTimerTextY - mCursorCircleRadius, mTimerTextPaint);
        }
    }

    /**
     * 绘制文字说明
     *
     * @param canvas     canvas
     */
    protected void drawExplainText(Canvas canvas) {
        // Empty text draws nothing. A prepared layout is drawn wrapped inside the padded width;
        // otherwise one centred line is drawn at the size chosen by setExplainText.
        if (null == canvas || TextUtils.isEmpty(mExplainText)) {
            return;
        }
        if (null != mTimerExplainTextLayout) {
            canvas.save();
            // The layout centres its own lines, so the paint is switched to left alignment before
            // the layout draws; the single-line branch switches it back.
            mTimerExplainTextPaint.setTextAlign(Paint.Align.LEFT);
            // Places the top of the wrapped block mPaddingBottom plus one text size above the
            // explanation baseline, with its left edge at mTextPadding.
            canvas.translate(mTextPadding, mTimerExplainTextY - mPaddingBottom - mTimerExplainTextSize);
            mTimerExplainTextLayout.draw(canvas);
            canvas.restore();
        } else {
            mTimerExplainTextPaint.setTextAlign(Paint.Align.CENTER);
            int drawY = mTimerExplainTextY;
            // A shrunken single line moves its baseline up by the size difference: a normal size
            // of 36 shrunk to 30 puts it 6 px higher.
            if (mTimerExplainTextSize != mTimerExplainTextNormalSize) {
                drawY = drawY - mTimerExplainTextNormalSize + mTimerExplainTextSize;
            }
            canvas.drawText(mExplainText, mWindowHalfWidth, drawY, mTimerExplainTextPaint);
        }
    }

    // 画波形图上下两边的分割线
    private void drawUpLowBorders(Canvas canvas) {
        // Top and bottom lines of the waveform band are drawn only on ink screens, and only if the
        // border paint was created.
        if (!InkDeviceUtils.isInkScreenDevice()) {
            return;
        }
        if ((canvas != null) && (mBordersPaint != null)) {
            canvas.drawLine(0, mWaveformTop, mWindowWidth, mWaveformTop, mBordersPaint);
            canvas.drawLine(0, mWaveformBottom, mWindowWidth, mWaveformBottom, mBordersPaint);
        }
    }

    public void startDrawing() {
        // The state is set before queuing so the first handled message sees SCANNING; a frame
        // already queued is not duplicated.
        mScanningState = SCANNING_STATE_SCANNING;
        // 消息入队
        if (!mWorkHandler.hasMessages(MSG_IDLE_WORK)) {
            mWorkHandler.sendEmptyMessage(MSG_IDLE_WORK);
        }
    }

    public void stopDrawing() {
        HwLog.info(TAG, "stopDrawing");
        // Clearing the state ends the loop even while a frame is being drawn: the message that
        // frame posts afterwards is handled as a no-op.
        mScanningState = SCANNING_STATE_UNSCANNING;
        removeMsg(MSG_IDLE_WORK);
    }

    protected void start() {
        // 消息入队
        startDrawing();
    }

    /**
     * Stops the loop, takes the final duration from the sampler and queues one redraw at that
     * time, so the paused view shows where recording stopped.
     */
    protected void pause() {
        // 下一次扫面不再扫描
        stopDrawing();
        updateDrawingTime();
        postUiMsgDelay(MSG_SHOW_CURSOR, 0L);
        HwLog.info(TAG, "pause : " + mCursorTime);
    }

    protected void stop() {
        HwLog.info(TAG, "stop");
        stopDrawing();
    }

    public void reset() {
        // Stops the loop and the sampler, zeroes cursor and duration, and queues one redraw that
        // shows the ruler and timer at zero without bars or tags.
        HwLog.info(TAG, "reset");
        stopDrawing();
        if (mAudioSampler != null) {
            mAudioSampler.stop();
        }
        mCursorTime = 0L;
        mDuration = 0L;
        // 消息入队
        postUiMsgDelay(MSG_SHOW_CURSOR, 0L);
    }

    public void clear() {
        // Drops paints, path, samples and tags, disables drawing and quits the worker thread. The
        // thread is created only in init, so the frame loop does not run again after this.
        HwLog.info(TAG, "clear");
        mScanningState = SCANNING_STATE_UNSCANNING;
        mVolumes = null;
        mTags = null;
        mBackgroundPaint = null;
        mGraduationLinePaint = null;
        mGraduationTimePaint = null;
        mWaveLinePaint = null;
        mTagPaint = null;
        mCursorPaint = null;
        mHandlePaint = null;
        mTimerTextPaint = null;
        mTimerExplainTextPaint = null;
        mPath = null;
        mIsViewVisible = false;
        quiteHandlerThread();
    }

    // 设置计时器说明文字，过长时缩小字号或换行显示
    public void setExplainText(String text) {
        // Stores the text and exposes it as the view's content description. It then picks how
        // drawExplainText renders it: normal size, proportionally shrunk, or wrapped at the
        // minimum size.
        mExplainText = text;
        setContentDescription(mExplainText);
        if (!TextUtils.isEmpty(mExplainText)) {
            if (mExplainTextRect == null) {
                mExplainTextRect = new Rect();
            }
            mTimerExplainTextLayout = null;
            mTimerExplainTextPaint.setTextSize(mTimerExplainTextNormalSize);
            mTimerExplainTextPaint.getTextBounds(mExplainText, 0, mExplainText.length(), mExplainTextRect);
            int tw = mExplainTextRect.width();
            // Shrinks proportionally to fit: with mTextMaxWidth 1000, a normal size of 36 and a
            // measured width of 1200, the size becomes 1000 × 36 / 1200 = 30. mTextMaxWidth is 0
            // until initSize runs, so text with a positive width set earlier takes the wrapped
            // branch.
            if (mTextMaxWidth < tw) {
                mTimerExplainTextSize = mTextMaxWidth * mTimerExplainTextNormalSize / tw;
                if (mTimerExplainTextSize >= mTimerExplainTextMinSize) {
                    mTimerExplainTextPaint.setTextSize(mTimerExplainTextSize);
                } else {
                    // Below the minimum size the text wraps instead: a centred StaticLayout at the
                    // minimum size, mTextMaxWidth wide, with normal line spacing and font padding
                    // included.
                    mTimerExplainTextPaint.setTextSize(mTimerExplainTextMinSize);
                    mTimerExplainTextLayout =
                            new StaticLayout(mExplainText, mTimerExplainTextPaint, mTextMaxWidth,
                                    Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
                }
            } else {
                mTimerExplainTextSize = mTimerExplainTextNormalSize;
                mTimerExplainTextPaint.setTextSize(mTimerExplainTextSize);
            }
        }
        // While the loop is idle, the new text is drawn at once; during scanning, the next frame
        // picks it up.
        if (mScanningState == SCANNING_STATE_UNSCANNING) {
            drawWave();
        }
    }

    private void initHandlerThread() {
        // Creates the worker thread once; a second call only logs.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            // The handler runs on the worker looper, so handleUiMessage and the frames it draws
            // execute off the main thread.
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper(), this);
        } else {
            HwLog.error(TAG, "initHandlerThread mHandlerThread != null");
        }
    }

    private void quiteHandlerThread() {
        stopDrawing();
        if (null != mHandlerThread) {
            // quit discards pending messages. mHandlerThread is cleared but mWorkHandler is kept,
            // and messages sent to it afterwards are not delivered.
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    protected void handleUiMessage(Message inputMessage) {
        // Only a frame message during scanning draws and reschedules. A frame message arriving
        // after stopDrawing falls through to the log branch, which ends the loop.
        if (inputMessage.what == MSG_IDLE_WORK && mScanningState == SCANNING_STATE_SCANNING) {
            // 有消息，同时扫描状态为扫描中
            long startMilliseconds = System.currentTimeMillis();
            drawCursorTimeWave();
            long endMilliseconds = System.currentTimeMillis();
            long costMilliseconds = endMilliseconds - startMilliseconds;
            // The measured cost feeds the running average. The next delay is 33 minus its
            // rounded-up value, never below 0, so a 40 ms average schedules the next frame
            // immediately.
            mRateCalculator.update(costMilliseconds);
            // 把绘制波形和时间的操作放在工作线程，慢的时候把后一次的工作压到后面执行
            long delayMillis = Math.max(REFRESH_INTERVAL - mRateCalculator.getAverageCeil(), 0);
            // 视图需要绘制时刷新
            if (!willNotDraw()) {
                postInvalidate();
            }
            // 继续下一帧
            postUiMsgDelay(MSG_IDLE_WORK, delayMillis);
        } else if (inputMessage.what == MSG_SHOW_CURSOR) {
            // One-off redraw at the current cursor time, without reading the sampler.
            drawWave();
        } else {
            HwLog.debug(TAG, "handleUiMessage: do nothing");
        }
    }

    /**
     * 消息入队不重复 延迟入队
     *
     * @param msgID 消息ID
     * @param delayTime 延迟时间
     */
    protected void postUiMsgDelay(int msgID, long delayTime) {
        // If a message with the same id is already queued, it stays and the new one is dropped
        // along with its delay, so repeated posts never stack frames.
        if (mWorkHandler != null && !mWorkHandler.hasMessages(msgID)) {
            mWorkHandler.sendEmptyMessageDelayed(msgID, delayTime);
        }
    }

    protected void removeMsg(int msgID) {
        // Removes every queued message with this id; a frame currently being handled is
        // unaffected.
        if (mWorkHandler != null && mWorkHandler.hasMessages(msgID)) {
            mWorkHandler.removeMessages(msgID);
        }
    }

    protected boolean hasMsg(int msgID) {
        if (null == mWorkHandler) {
            return false;
        }
        return mWorkHandler.hasMessages(msgID);
    }

    // 时间(ms)转换成x轴坐标
    protected float time2X(long time) {
        // Converts an absolute time to a view x: the offset from the left edge in pixels, flipped
        // for RTL. With the left edge at -8500 ms and 10 px per 250 ms, time 5000 maps to 13500 ×
        // 10 / 250 = 540.
        return time2Margin(time - mWaveformLeftTime) * mDir + mDrawingStartX;
    }

    // 根据距离左边框距离和缩放倍数取得当前时间
    public long margin2Time(float x) {
        // Inverse of time2Margin, using the tick ratio; fractional milliseconds are truncated.
        return (long) (x * mGraduationIntervalTime / mGraduationIntervalWidth);
    }

    // 时间转换成距离左边框距离
    public float time2Margin(long time) {
        // Pixels per millisecond are one tick's width over its time: 10 px per 250 ms gives 0.04
        // px/ms, so 1000 ms is 40 px.
        return (float) (time * mGraduationIntervalWidth / mGraduationIntervalTime);
    }

    /**
     * Holds the view only weakly, so queued messages do not keep it alive; once the view has been
     * collected, messages are ignored.
     */
    private static class WorkHandler extends Handler {
        WeakReference<WaveformBaseSurfaceView> mReference;

        WorkHandler(Looper looper, WaveformBaseSurfaceView view) {
            super(looper);
            mReference = new WeakReference<WaveformBaseSurfaceView>(view);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            WaveformBaseSurfaceView view = mReference.get();
            if (view != null) {
                view.handleUiMessage(inputMessage);
            }
        }
    }

    public void setWaveCallback(WaveCallback waveCallback) {
        // The callback is invoked from updateDrawingTime on each frame and after idle refresh
        // events.
        mWaveCallback = waveCallback;
    }

    private int getHeightBelowWaveform() {
        // Everything initSize places below mWaveformBottom: timer margin and size, explanation
        // margin and normal size, and bottom padding. getWaveformHeight adds this so the scaled
        // part remains for the ruler and waveform.
        return mTimerTextMarginTop + mTimerTextSize + mTimerExplainTextMarginTop + mTimerExplainTextNormalSize + mPaddingBottom;
    }

    public interface WaveCallback {
        void onDrawWave();
    }

    /**
     * 判断坐标点是否落在Rect中
     *
     * @param xPos   x坐标
     * @param yPos     y坐标
     * @param bounds 矩形大小
     * @return 是否在范围内
     */
    protected boolean isInRect(final float xPos, final float yPos, final Rect bounds) {
        // The first argument is tested against top and bottom and the second against left and
        // right, so callers pass the y coordinate first, as getVirtualViewId does.
        return xPos >= bounds.top && xPos <= bounds.bottom && yPos >= bounds.left && yPos <= bounds.right;
    }

    /**
     * 获取虚拟控件相对于父控件的坐标
     *
     * @param virtualId 虚拟控件id
     * @return 返回Rect坐标
     */
    protected Rect getRectInParent(final int virtualId) {
        // Unknown ids get a 1 × 1 rectangle at the origin.
        final Rect rect = new Rect(0, 0, 1, 1);
        //自动适配屏幕坐标
        switch (virtualId) {
            case CUR_TIME_ID:
                rect.left = 0;
                // The current-time node spans the full width, from just below the waveform down to
                // the timer baseline.
                rect.top = mWaveformBottom + mTimerTextMarginTop;
                rect.right = mWindowWidth;
                rect.bottom = mTimerTextY;
                break;
            case EXP_TIME_ID:
                rect.left = 0;
                // The explanation node runs from the timer baseline to the bottom of the view.
                rect.top = mTimerTextY;
                rect.right = mWindowWidth;
                rect.bottom = mWindowHeight;
                break;
            case WAVEFORM_ID:
                rect.left = 0;
                // The waveform node covers the view from the top down to the waveform bottom,
                // ruler included.
                rect.top = 0;
                rect.right = mWindowWidth;
                rect.bottom = mWaveformBottom;
                break;
            default:
                HwLog.warn(TAG, "getRectInParent: do nothing.");
                break;
        }
        return rect;
    }

    @Override
    protected boolean dispatchHoverEvent(final MotionEvent event) {
        // Hover events go to the accessibility helper first, so touch exploration can focus
        // virtual nodes; unhandled events fall back to the view.
        if (null != mTouchHelper && mTouchHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    /**
     * 根据坐标获取虚拟控件Id
     *
     * @param xPos xPos
     * @param yPos yPos
     * @return 虚拟ID
     */
    protected int getVirtualViewId(final float xPos, final float yPos) {
        // Checks nodes in priority order: current time, then explanation (only when text is set),
        // then waveform. A point outside all three returns Integer.MIN_VALUE, which
        // ExploreByTouchHelper uses for no virtual view.
        final Rect ctRect = getRectInParent(CUR_TIME_ID);
        final Rect etRect = getRectInParent(EXP_TIME_ID);
        final Rect wfRect = getRectInParent(WAVEFORM_ID);
        //判断是哪一个虚拟控件
        if (isInRect(yPos, xPos, ctRect)) {
            return CUR_TIME_ID;
        } else if (isInRect(yPos, xPos, etRect) && !TextUtils.isEmpty(mExplainText)) {
            return EXP_TIME_ID;
        } else {
            return isInRect(yPos, xPos, wfRect) ? WAVEFORM_ID : Integer.MIN_VALUE;
        }
    }

    /**
     * 设置虚拟控件到列表中
     *
     * @param virtualViewIds virtualViewIds
     */
    protected void setVirtualViewsIntoList(List<Integer> virtualViewIds) {
        //三个虚拟控件按顺序
        virtualViewIds.add(WAVEFORM_ID);
        // Traversal order is waveform, current time, explanation; the explanation node exists only
        // while text is set, matching getVirtualViewId.
        virtualViewIds.add(CUR_TIME_ID);
        if (!TextUtils.isEmpty(mExplainText)) {
            virtualViewIds.add(EXP_TIME_ID);
        }
    }

    /**
     * 设置虚拟控件的内容
     *
     * @param virtualViewId virtualViewId
     * @param node node
     */
    protected void setPopulateNodeForVirtualView(final int virtualViewId, final AccessibilityNodeInfoCompat node) {
        //设置文本
        node.setContentDescription(getDescriptionByVirtualId(virtualViewId));
        //设置事件
        node.addAction(AccessibilityNodeInfoCompat.ACTION_FOCUS);
        //设置位置
        final Rect bounds = getRectInParent(virtualViewId);
        // ExploreByTouchHelper requires bounds on each populated node, so an empty rectangle, as
        // before the first layout, is replaced by a 1 × 1 one.
        node.setBoundsInParent(bounds.isEmpty() ? new Rect(0, 0, 1, 1) : bounds);
    }

    /**
     * 根据id获取控件描述
     *
     * @param virtualViewId virtualViewId
     * @return desc
     */
    protected String getDescriptionByVirtualId(final int virtualViewId) {
        String desc = "";
        switch (virtualViewId) {
            case CUR_TIME_ID:
                // The spoken time is formatted for screen readers from the cursor time.
                desc = TimeUtils.getTimeTextForTalkBack(mCursorTime, true);
                break;
            case EXP_TIME_ID:
                desc = mExplainText;
                break;
            case WAVEFORM_ID:
                // The waveform description is the recording string followed by the spoken cursor
                // time.
                desc = getResources().getString(com.huawei.soundrecorder.R.string.recording)
                    + TimeUtils.getTimeTextForTalkBack(mCursorTime, true);
                break;
            default:
                HwLog.warn(TAG, "getDescriptionByVirtualId: do nothing.");
                break;
        }
        // An empty result, from an unknown id or from missing explanation text, comes back as an
        // empty string rather than null.
        return TextUtils.isEmpty(desc) ? "" : desc;
    }

    /**
     * 辅助功能类
     */
    private class WaveExploreByTouchHelper extends ExploreByTouchHelper {
        /**
         * Forwards ExploreByTouchHelper callbacks to the outer view's protected methods, so
         * subclasses change the virtual nodes by overriding those methods.
         */
        WaveExploreByTouchHelper(final View host) {
            super(host);
        }

        @Override
        protected int getVirtualViewAt(final float x, final float y) {
            return getVirtualViewId(x, y);
        }

        @Override
        protected void getVisibleVirtualViews(final List<Integer> virtualViewIds) {
            if (null != virtualViewIds) {
                // The helper's list is cleared before it is refilled.
                virtualViewIds.clear();
                setVirtualViewsIntoList(virtualViewIds);
            }
        }

        @Override
        protected void onPopulateNodeForVirtualView(final int virtualViewId, final AccessibilityNodeInfoCompat node) {
            setPopulateNodeForVirtualView(virtualViewId, node);
        }

        @Override
        protected boolean onPerformActionForVirtualView(final int virtualViewId, final int action, final Bundle arguments) {
            // No custom actions are handled here; focus actions are left to the helper.
            return false;
        }
    }
}
