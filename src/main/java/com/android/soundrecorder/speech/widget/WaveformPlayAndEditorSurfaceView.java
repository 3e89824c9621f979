/*
 * Draws a recording's waveform during playback and, in editor mode, a trim view with start and end
 * handles, a play cursor and pinch-to-zoom. Touches enter through dispatchTouchEvent. In editor
 * mode onTouchEventEditorMode gets the first chance, for handle, cursor and scale gestures. Other
 * touches become horizontal drags, which move the cursor or the editor scroll offset and can end
 * in a fling driven by repeated MSG_INERTIA_ANIMATOR messages, or vertical drags, which move the
 * parent view's top margin and finish with SuspensionAnimation. Playback follows the host's
 * MediaController, which is polled for position and told to seek or pause, while onChange relays
 * player events and setVolumes starts periodic MSG_UPDATE_VOLUME redraws as samples arrive.
 * Virtual accessibility views expose the cursor, handle and duration times to TalkBack.
 */
package com.android.soundrecorder.speech.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.MathCompute;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.TimeUtils;
import com.android.soundrecorder.visual.MultiTag;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.sample.AudioSampler;
import com.huawei.soundrecorder.sample.DataSource;
import com.huawei.soundrecorder.util.HwReporter;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.TalkbackUtils;
import com.huawei.soundrecorder.widget.taglist.views.TagRepo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Implements the scale listener so pinch gestures change mCurrentScale; the detector only receives
 * events from onTouchEventEditorMode, so zooming happens only in editor mode and only while
 * TalkBack is off.
 */
public class WaveformPlayAndEditorSurfaceView extends WaveformBaseSurfaceView
    implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = "WaveformPlayAndEditorSurfaceView";

    /**
     * Minimum gap kept between the two handles: the start handle is clamped to at most end minus
     * 1000 and the end handle to at least start plus 1000, in the same units as mDuration.
     */
    private static final long CURSOR_PADDING_TIME = 1000;
    /**
     * Delay before the first fling frame, and the repeat delay of the MSG_UPDATE_VOLUME redraw
     * loop while samples are still arriving.
     */
    private static final long INERTIA_ANIM_FRAME_TIME = 33; // 30fps
    /**
     * Delay between fling frames once the fling is running; frame timing still comes from elapsed
     * wall time, not from counting frames.
     */
    private static final long INERTIA_ANIM_SF = 5;
    /**
     * Bound for the fling deceleration: speed divided by 320 is clamped into [-0.001, 0.001], so a
     * faster fling gets a stronger deceleration only up to this limit.
     */
    private static final double INERTIA_ANIM_MAX_A = 0.001;
    /**
     * Used twice: a lift within 2 * 400 = 800 of the previous lift extends the fling streak, and
     * only a streak above 2 multiplies the fling speed.
     */
    private static final int INERTIA_TIMES_THRESHOLD = 2;
    /**
     * Pixel distance from the down point a pointer must pass before a drag counts as a move;
     * editor taps must also stay within it.
     */
    private static final float TOUCH_SLOP = 10.0f;
    /**
     * The reference point for fling speed (mLastTime, mLastMoveX) is refreshed at most this often,
     * so the speed at lift reflects only the latest part of the drag.
     */
    private static final long MOVE_SAMPLE_INTERVAL = 200;
    /**
     * A tap between the handles moves the cursor only if the finger lifts within this time of the
     * down event.
     */
    private static final long CLICK_TIMEOUT = 300;
    /**
     * A TalkBack announcement of an unchanged time is repeated only after this much elapsed
     * realtime.
     */
    private static final long TALKBACK_SPEAK_TIMEOUT = 2500;
    /**
     * Alpha for tags that lie outside the selected range in editor mode; tags inside the range are
     * drawn at 255.
     */
    private static final int TAG_EDITOR_HANDLE_ALPHA = 76;

    /**
     * Values of mTouchMode; the mode picked on the down event decides which handler receives the
     * following moves and the lift.
     */
    private static final int TOUCH_NONE = 0; // waiting for a touch
    private static final int TOUCH_START_HANDLE = 1;// a handle is touching
    private static final int TOUCH_END_HANDLE = 2;
    private static final int TOUCH_CURSOR = 3;
    private static final int TOUCH_MOVE_HORIZONTAL = 4;
    private static final int TOUCH_MOVE_VERTICAL = 5;
    private static final int TOUCH_SCALE = 6;

    /**
     * The only scanning state this class sets; fling frames and volume-driven redraws run only
     * while mScanningState equals it.
     */
    private static final int STATE_STANDBY = 0;

    /**
     * The first two ids are handled by the base handleUiMessage; the fling and volume ids are
     * handled in this class.
     */
    private static final int MSG_UI_UP_DATE = 1;
    private static final int MSG_UI_DRAW = 2;
    private static final int MSG_INERTIA_ANIMATOR = 2001;
    private static final int MSG_UPDATE_VOLUME = 2002;

    /**
     * Event keys that onChange switches on.
     */
    private static final String EVENT_PLAY_ON_PAUSE = "play_on_pause";
    private static final String EVENT_PLAY_ON_RESET = "play_on_reset";
    private static final String EVENT_PLAY_ON_START = "play_on_start";
    private static final String EVENT_PLAY_ON_STOP = "play_on_stop";
    private static final String EVENT_REFRESH_INVALIDATE = "refresh_invalidate";

    /**
     * Virtual accessibility view ids; getRectInParent gives their bounds, getVirtualViewId maps a
     * point to one of them, and INVALID_ID means the point hit none.
     */
    private static final int VIEW_ID_WAVEFORM_PLAYED_TIME = 100010;
    private static final int VIEW_ID_WAVEFORM_TOTAL_TIME_DURATION = 100011;
    private static final int VIEW_ID_WAVEFORM_CONTENT = 100012;
    private static final int VIEW_ID_WAVEFORM_CUTOUT_START_TIME = 100110;
    private static final int VIEW_ID_WAVEFORM_PLAY_TIME = 100111;
    private static final int VIEW_ID_WAVEFORM_CUTOUT_END_TIME = 100112;
    private static final int INVALID_ID = Integer.MIN_VALUE;

    /**
     * Last announced time and the elapsed realtime of that announcement, shared by the playback
     * drag and the editor drag so TalkBack is not flooded; lastMoveTime starts at 0.
     */
    private static class MoveParameter {
        private long lastMoveValue;
        private long lastMoveTime = 0;
    }

    /**
     * Playback hooks the host supplies through setMediaController; every use in this class checks
     * for null first, since the field may never be set and clear() drops it.
     */
    public interface MediaController {
        /**
         * Seek to specific point of playing.
         * @param time time
         */
        void seek(long time);

        /**
         * Set the point for the playing cursor.
         * @param time time
         */
        void setCursorTime(long time);

        /**
         * Gain current playing position.
         * @return time
         */
        long position();

        /**
         * Pause playing.
         */
        void pause();

        /**
         * Return playing status.
         * @return playing status
         */
        boolean isPlaying();
    }

    /**
     * Bounds for the parent's top margin during a vertical drag, set in surfaceChanged from the
     * window height.
     */
    private int mMaxTopMargin;
    private int mMinTopMargin;
    /**
     * Gesture currently being tracked; reset to TOUCH_NONE when a gesture is finished.
     */
    private int mTouchMode = TOUCH_NONE;
    private ScrollView mScrollView;
    /**
     * Enables vertical dragging of the parent; enterEditorMode turns it off and quitEditorMode
     * turns it back on.
     */
    private boolean mIsEnableFullScreen = true;

    private Paint mHandleBackPaint;
    private Paint mHandleTimePaint;

    /**
     * Baseline that vertically centres the zoom percentage text within the waveform band, computed
     * in surfaceChanged.
     */
    private float mTextCenterVerticalBaselineY;
    private float mCenterPadding;
    /**
     * Down and latest pointer positions of the playback-mode gesture, in raw screen coordinates.
     */
    private float mDownX;
    private float mDownY;
    private float mMoveX;
    private float mMoveY;
    /**
     * Number of quick successive flings in the same direction; it boosts the fling speed in
     * drawInertiaAnim.
     */
    private int mSpeedTimes = 0;
    /**
     * Wall time and x of the current fling sample point; mLastTime of 0 marks that no sample is
     * pending.
     */
    private long mLastTime;
    private float mLastMoveX;
    /**
     * Displacement of the previous fling sample; a sign change from it resets the streak in
     * mSpeedTimes.
     */
    private float mLastMoveDistance = 0.0f;
    /**
     * Horizontal scroll offset of the editor view in pixels, kept within [0, maxX] by
     * setEditorModeMoveX.
     */
    private float mEditorModeMoveX = 0.0f;
    /**
     * Scroll offset at the moment of an editor fling; each fling frame measures its distance from
     * this value.
     */
    private float mStartEditorModeMoveX;
    /**
     * Left offset used by drawWaveform in editor mode, derived from the scroll offset minus the
     * blank margin.
     */
    private float mStartX;
    /**
     * Wall time of the last horizontal lift, used to detect quick successive flings.
     */
    private long mLastSeekTime;
    /**
     * Cursor time at the moment of a playback fling; each fling frame measures its distance from
     * this value.
     */
    private long mStartAnimTime;
    /**
     * Fling speed in pixels per millisecond of wall time, signed by direction.
     */
    private double mSpeed;
    /**
     * Wall time at which the fling started; frames compute total elapsed time from it rather than
     * per-frame steps.
     */
    private long mLasInertiaAnimTime;
    /**
     * Fling deceleration, the same sign as mSpeed, clamped by INERTIA_ANIM_MAX_A.
     */
    private double mAcceleration;
    private boolean mIsEditorMode = false;
    private ScaleGestureDetector mScaleGestureDetector;
    private Paint mPercentPaint;
    private Paint mSplitLinePaint;
    private float mSplitLineLength;

    /**
     * Formats mCurrentScale as a whole percentage, for example 0.25 becomes "25%".
     */
    private DecimalFormat mPercentFormat = new DecimalFormat("####0%");
    private SuspensionAnimation mSuspensionAnimation;
    /**
     * Selected range in editor mode; handleCursorTime turns these times into mStartHandleX and
     * mEndHandleX for drawing and hit tests.
     */
    private long mStartHandleTime;
    private long mEndHandleTime;
    private float mStartHandleX;
    private float mEndHandleX;
    /**
     * Down x and last x of the editor-mode gesture; the move delta is taken against
     * mMoveEditorMode.
     */
    private float mDownEditorMode;
    private float mMoveEditorMode;
    /**
     * Wall time of the editor down event, used with CLICK_TIMEOUT to detect a tap.
     */
    private long mDownTime;
    /**
     * Blank margin in pixels at each end of the editor view, also subtracted from the window width
     * when computing the visible time.
     */
    private int mBlankDefaultWidth;

    /**
     * Formatted total duration, drawn as the explain text outside editor mode.
     */
    private String mDurationText;
    /**
     * Text from RecorderUtils.getCutMemory for the selection, drawn beside the selected length in
     * editor mode.
     */
    private String mExplainText2;
    /**
     * Length of the audio file, passed to getCutMemory; 0 when setFile received null.
     */
    private long mFileLength;

    /**
     * Created once on the first setVolumes call and reused for later samplers.
     */
    private SampleProgressListener mSampleProgressListener;
    /**
     * True while samples are still arriving; keeps the MSG_UPDATE_VOLUME loop reposting until
     * onCompletion clears it.
     */
    private boolean mIsUpdateVolumes = false;
    /**
     * Request to open editor mode; surfaceChanged consumes it once the surface has its size.
     */
    private boolean mIsQuickEditMode = false;
    private boolean mIsLayoutRtl = false; // if layout direction is rtl
    /**
     * Text alignments for the start and end explain texts, swapped in right-to-left layouts by
     * surfaceChanged.
     */
    private Paint.Align mAlignStart;
    private Paint.Align mAlignEnd;
    /**
     * When TalkBack is on, pinch zoom is not fed and handle, cursor and drag times are announced.
     */
    private boolean mIsTalkBackMode = false;
    /**
     * Throttling state for TalkBack announcements during drags.
     */
    private MoveParameter mMoveParameter = new MoveParameter();

    private MediaController mMediaController;

    /**
     * Each constructor runs init after super, because init copies paints the base class owns
     * (mTagPaint, mGraduationTimePaint, mTimerTextPaint, mTimerExplainTextPaint).
     */
    public WaveformPlayAndEditorSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WaveformPlayAndEditorSurfaceView(Context context, AttributeSet attrs) {
         super(context, attrs);
         init();
    }

    public WaveformPlayAndEditorSurfaceView(Context context) {
        super(context);
        init();
    }

    /**
     * reset appearance by editModeType
     * Edit Mode: (inkDevice timeColor --> appThemeColor)
     * @param isEditMode is Edit Mode or not
     */
    private void setAppearanceByEditMode(final boolean isEditMode) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Colours change only on ink-screen devices; elsewhere this method leaves all colours
        // untouched.
        if (InkDeviceUtils.isInkScreenDevice()) {
            int timeColor;
            int waveLineColor;
            int cursorColor;
            if (isEditMode) {
                timeColor = ContextCompat.getColor(context, R.color.graduationTimeColorInEditModeInk);
                waveLineColor = ContextCompat.getColor(context, R.color.waveLineColorBetweenHandleInk);
                cursorColor = InkDeviceUtils.COLOR_BLACK_FOR_INK;
            } else {
                timeColor = InkDeviceUtils.COLOR_BLACK_FOR_INK;
                waveLineColor = InkDeviceUtils.COLOR_BLACK_FOR_INK;
                cursorColor = ContextCompat.getColor(context, R.color.cursorColorInk);
            }
            // Both graduation line colours follow the time colour, so they switch together with
            // the mode.
            mGraduationLineColor = timeColor;
            mGraduationLineShortColor = timeColor;
            mWaveLineColor = waveLineColor;
            mCursorColor = cursorColor;
            // The cursor paint may not exist yet, so its colour is updated only when it has been
            // created.
            if (mCursorPaint != null) {
                mCursorPaint.setColor(mCursorColor);
            }
        }
    }

    private void init() {
        // Blank margin at each end of the editor view, used both for scroll bounds and for the
        // visible-time calculation in enterEditorMode.
        mBlankDefaultWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_offset_start);
        /* for explain text font size init*/
        mTimerExplainTextNormalSize = getResources().getDimensionPixelOffset(R.dimen.record_duration_explain_size);
        mTimerExplainTextSize = mTimerExplainTextNormalSize;
        mTimerExplainTextPaint.setTextSize(mTimerExplainTextNormalSize);

        // The handle background copies the tag paint's settings and then only its alpha is
        // lowered, so it is drawn as a tinted overlay over the selection.
        mHandleBackPaint = new Paint(mTagPaint);
        // handle background is transparent on ink devices and faint (alpha 10) elsewhere
        if (InkDeviceUtils.isInkScreenDevice()) {
            mHandleBackPaint.setAlpha(0);
        } else {
            mHandleBackPaint.setAlpha(10);
        }

        // Independent copies let the handle labels and zoom text change colour or size without
        // altering the base paints they were copied from.
        mHandleTimePaint = new Paint(mGraduationTimePaint);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.wave_view_scale_text_size);
        mPercentPaint = new Paint(mTimerTextPaint);
        mPercentPaint.setTextSize(dimensionPixelSize);

        mCenterPadding = getResources().getDimensionPixelOffset(R.dimen.padding_m);
        // This class is its own scale listener; onScaleBegin, onScale and onScaleEnd run as the
        // detector recognises a pinch.
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);

        mSplitLinePaint = new Paint();
        mSplitLinePaint.setStrokeWidth(1);
        mSplitLinePaint.setColor(mGraduationLineColor);
        mSplitLinePaint.setStyle(Paint.Style.STROKE);
        // split line length --> |fontMetrics.descent + fontMetrics.ascent|
        Paint.FontMetrics fontMetrics = mTimerExplainTextPaint.getFontMetrics();
        mSplitLineLength = Math.abs(fontMetrics.descent + fontMetrics.ascent);
        restoreHolder();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reapplies the ink-device colours for the current mode each time the surface is created.
        super.surfaceCreated(holder);
        setAppearanceByEditMode(mIsEditorMode);
    }

    @Override
    public void clear() {
        // Drops the references this class holds before the base class releases its own resources.
        mHandleBackPaint = null;
        mHandleTimePaint = null;
        mScaleGestureDetector = null;
        mPercentPaint = null;
        mSuspensionAnimation = null;
        mMediaController = null;
        super.clear();
    }

    /**
     * set Quick Edit Mode
     *
     * @param quickEditMode if Quick Edit Mode is true,so set mIsQuickEditMode value
     */
    public void setQuickEditMode(boolean quickEditMode) {
        mIsQuickEditMode = quickEditMode;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        // Alignment is refreshed on every surface change, so a direction change is picked up on
        // the next layout.
        mIsLayoutRtl = RecorderUtils.isLayoutRtl();
        mAlignStart = mIsLayoutRtl ? Paint.Align.RIGHT : Paint.Align.LEFT;
        mAlignEnd = mIsLayoutRtl ? Paint.Align.LEFT : Paint.Align.RIGHT;
        // For a window height of 900 the parent's top margin may range from -899 to 300 during a
        // vertical drag.
        mMaxTopMargin = mWindowHeight / 3;
        mMinTopMargin = -mWindowHeight + 1;

        Paint.FontMetrics fontMetrics = mPercentPaint.getFontMetrics();
        // Centres the text in the waveform band: with top 100, bottom 300, ascent -30 and descent
        // 8 the baseline is (300 + 100 - 8 + 30) / 2 = 211.
        mTextCenterVerticalBaselineY = (mWaveformBottom + mWaveformTop - fontMetrics.descent - fontMetrics.ascent) / 2;

        // Editor mode is entered here rather than when requested, because enterEditorMode needs
        // the window width; the flag is cleared first so later surface changes do not reenter.
        if (mIsQuickEditMode && !mIsEditorMode) {
            mIsQuickEditMode = false;
            enterEditorMode();
        }
    }

    @Override
    protected void updateDrawingTime() {
        // Pulls the player's position into the cursor; a position of 0 or less is ignored so it
        // cannot reset a cursor that was placed by hand.
        if (mMediaController != null) {
            long mediaTime = mMediaController.position();
            if (mediaTime > 0) {
                setCursorTime(mediaTime);
            }
        }
    }

    /**
     * set duration to surface and set duration text
     *
     * @param duration duration
     */
    public void setDuration(long duration) {
        HwLog.info(TAG, "setDuration : " + duration);
        mDuration = duration;
        // The text is cached once here and then used by drawExplainText on every frame outside
        // editor mode.
        mDurationText = TimeUtils.getTimeText(duration, true);
    }

    @Override
    protected void stop() {
        HwLog.info(TAG, "stop");
        stopDrawing();
    }

    public void onPlayStop(final boolean hasDurationTextView) {
        // While a fling is running the fling owns the cursor, so a stop event does not redraw or
        // move it.
        if (hasMsg(MSG_INERTIA_ANIMATOR)) {
            //if Inertia Animator is running, so don't request draw.
            return;
        }
        HwLog.info(TAG, "onPlayStop");
        mScanningState = STATE_STANDBY;
        removeMsg(MSG_UI_UP_DATE);
        // Without a separate duration text view the cursor is parked at the end of the recording.
        if (!hasDurationTextView) {
            mCursorTime = mDuration;
        }
        postUiMsgDelay(MSG_UI_DRAW, 0);
    }

    public void onPlayCancel() {
        if (hasMsg(MSG_INERTIA_ANIMATOR)) {
            //if Inertia Animator is running, so don't request draw.
            return;
        }
        HwLog.info(TAG, "onPlayCancel");
        mScanningState = STATE_STANDBY;
        removeMsg(MSG_UI_UP_DATE);
        // A cancel always returns the cursor to the start before the redraw.
        mCursorTime = 0;
        postUiMsgDelay(MSG_UI_DRAW, 0);
    }

    @Override
    public void startDrawing() {
        if (mIsEditorMode) {
            // In editor mode playback must start inside the selection: with start 2000, end 8000
            // and cursor 8000 the cursor is moved back to 2000.
            if (mCursorTime >= mEndHandleTime || mCursorTime < mStartHandleTime) {
                mCursorTime = mStartHandleTime;
            }
        }
        if (mMediaController != null) {
            // Seeking first makes the player start from the same time the cursor shows.
            mMediaController.seek(mCursorTime);
        }
        super.startDrawing();
    }

    @Override
    protected void pause() {
        stopDrawing();
        // During a fling the cursor is not synced from the player, because stopDrawing has just
        // seeked the player to the fling position.
        if (!hasMsg(MSG_INERTIA_ANIMATOR)) {
            updateDrawingTime();
            postUiMsgDelay(MSG_UI_DRAW, 0);
        }
        HwLog.info(TAG, "pause : " + mCursorTime);
    }

    @Override
    protected void drawCursorTimeWave() {
        updateDrawingTime();
        drawWave();
    }

    @Override
    protected void drawWave() {
        // In editor mode the drawing starts from the scroll offset rather than the cursor: the
        // left time comes from mEditorModeMoveX minus the blank margin, then the cursor is synced
        // from the player and pinned inside the selection before drawing.
        if (mIsEditorMode) {
            mStartX = mEditorModeMoveX - mBlankDefaultWidth;
            mWaveformLeftTime = margin2Time(mStartX);
            updateDrawingTime();
            handleCursorTime();
            drawTime();
            return;
        }
        super.drawWave();
    }

    public long getCurrentTime() {
        return mCursorTime;
    }

    public DataSource getVolumes() {
        return mVolumes;
    }

    public float getVolumeFrameTime() {
        return mVolumeFrameTime;
    }

    /**
     * init talk back data
     *
     * @param isTalkBackOpen whether the switch of the TalkBack is open
     */
    public void initTalkBackData(boolean isTalkBackOpen) {
        mIsTalkBackMode = isTalkBackOpen;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A null event is reported as consumed so nothing else handles it.
        if (event == null) {
            return true;
        }
        // The editor handler gets the first chance; when it returns false (no handle or cursor
        // hit, or a touch below the waveform band) the event continues into the playback gesture
        // handling below.
        if (mIsEditorMode && onTouchEventEditorMode(event)) {
            return true;
        }

        // Raw screen coordinates stay steady while vertical drags move the parent view.
        float y = event.getRawY();
        float x = event.getRawX();
        // getAction keeps the pointer index bits, so secondary pointer events carry other values
        // and go to the default branch.
        int actionMasked = event.getAction();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(x, y, event);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // No break here and it is needed.
            case MotionEvent.ACTION_UP:
                // Moves and cancels share the lift path, but only a lift announces the cursor
                // time.
                if (actionMasked == MotionEvent.ACTION_UP) {
                    //When Player is UP , report the current cursorTime to TalkBack
                    sendCurrentCursorTalkBack();
                }
                if (mTouchMode == TOUCH_MOVE_HORIZONTAL) {
                    return onMoveHorizontal(actionMasked, x);
                }
                if (mTouchMode == TOUCH_MOVE_VERTICAL) {
                    return onMoveVertical(actionMasked, y);
                }
                break;
            default:
                break;
        }
        // Every event is reported as consumed, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    /**
     * handle ACTION_DOWN Event
     *
     * @param x event getX
     * @param y event getY
     * @param event motionEvent
     */
    private void handleActionDown(float x, float y, MotionEvent event) {
        mMoveY = mDownY = y;
        mMoveX = mDownX = x;
        // The view-local y picks the gesture: below the waveform band and within the window height
        // it is a vertical drag (only while full screen is enabled); above the band's bottom it is
        // a horizontal drag unless a pinch is in progress. Otherwise mTouchMode keeps its earlier
        // value.
        float scrollY = event.getY();
        // vertical swipe mode
        if (scrollY >= mWaveformBottom && scrollY <= mWindowHeight && mIsEnableFullScreen) {
            mTouchMode = TOUCH_MOVE_VERTICAL;
        }
        // horizontal swipe mode
        if (scrollY < mWaveformBottom && !mScaleGestureDetector.isInProgress()) {
            mTouchMode = TOUCH_MOVE_HORIZONTAL;
        }
        // Starts the first fling sample at the down point.
        mLastTime = System.currentTimeMillis();
        mLastMoveX = x;
    }

    /**
     * move on the horizontal direction
     *
     * @param actionMasked Action Event
     * @param x Action Event getX
     * @return true or false
     */
    private boolean onMoveHorizontal(int actionMasked, float x) {
        // Delta from the previous event; it is used for this step's scroll before mMoveX is
        // updated.
        float moveX = x - mMoveX;
        switch (actionMasked) {
            case MotionEvent.ACTION_MOVE:
            {
                // The TalkBack check runs on every move, even inside the touch slop.
                setTalkbackActionMove(moveX);
                mMoveX = x;
                // Slop is measured from the down point, not the previous event, so once past it
                // every later move scrolls.
                if (Math.abs(x - mDownX) > TOUCH_SLOP) {
                    if (mScrollView != null) {
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    if (!mIsEditorMode) {
                        // Outside editor mode the cursor moves against the finger: a moveX of 30
                        // pixels changes the cursor by margin2Time(30) * mDir, subtracted.
                        setCursorTime(mCursorTime - margin2Time(moveX) * mDir);
                    } else {
                        // In editor mode the scroll offset moves instead of the cursor, again
                        // against the finger and clamped by setEditorModeMoveX.
                        setEditorModeMoveX(mEditorModeMoveX - moveX * mDir);
                    }
                    // Playback drawing is stopped so the dragged position is not overwritten by
                    // the player, then the frame is drawn at once.
                    stopDrawing();
                    drawWave();
                } else {
                    // A touch that stays within the slop cancels any pending fling, so touching
                    // the waveform stops it.
                    removeMsg(MSG_INERTIA_ANIMATOR);
                }
                // Moves the fling sample point forward at most every MOVE_SAMPLE_INTERVAL so the
                // lift speed covers only the latest part of the drag.
                if (mLastTime > 0 &&
                    (mLastTime + MOVE_SAMPLE_INTERVAL < System.currentTimeMillis())) {
                    mLastTime = System.currentTimeMillis();
                    mLastMoveX = x;
                }
            }
            return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                if (handleOnMoveHorizontalActionUp(moveX, x)) {
                    return true;
                }
            }
            return true;
            default:
                return true;
        }
    }

    /**
     * report the current cursor time to TalkBack
     */
    private void sendCurrentCursorTalkBack() {
        announceForAccessibility(TimeUtils.getTimeTextForTalkBack(mCursorTime, true));
    }

    private void setTalkbackActionMove(float x) {
        if (!TalkbackUtils.isTalkbackEnabled(getContext())) {
            return;
        }
        //In Talkback open case,
        //Speak out the time of the current cursor when play the player swipe horizontally
        long currentElapsedTime = SystemClock.elapsedRealtime();
        // lastMoveTime starts at 0, so the first announcement passes the timeout check as soon as
        // elapsed realtime exceeds 2500.
        long timeDuration = currentElapsedTime - mMoveParameter.lastMoveTime;
        // The cursor time announced is derived from the current cursor and this move's pixel
        // delta.
        long currentCursorTime = mCursorTime + margin2Time(x) * mDir;
        //Except range within 2500ms and current time be the same as last time.
        if (currentCursorTime != mMoveParameter.lastMoveValue
                || timeDuration > TALKBACK_SPEAK_TIMEOUT) {
            // Stores what was announced so repeats of the same time are held back until the
            // timeout passes.
            mMoveParameter.lastMoveValue = currentCursorTime;
            mMoveParameter.lastMoveTime = currentElapsedTime;
            sendCurrentCursorTalkBack();
        }
    }

    private boolean handleOnMoveHorizontalActionUp(float moveX, float x) {
        // Displacement since the last sample point; divided by the time since that point it gives
        // the fling speed.
        float lastMoveX = x - mLastMoveX;
        // A lift in the opposite direction to the previous one resets the fling streak.
        if (mLastMoveDistance * lastMoveX < 0) {
            mSpeedTimes = 0;
        }
        mLastMoveDistance = lastMoveX;
        // Lifts within 800 of each other extend the streak; a slower follow-up resets it.
        if (System.currentTimeMillis() - mLastSeekTime < INERTIA_TIMES_THRESHOLD * 400) {
            mSpeedTimes += 1;
        } else {
            mSpeedTimes = 0;
        }
        mLastSeekTime = System.currentTimeMillis();
        if (mLastTime > 0) {
            // mLastTime is cleared so a second lift in the same gesture cannot reuse the sample.
            long dur = System.currentTimeMillis() - mLastTime;
            mLastTime = 0;
            // cTime is where the cursor lands from this last delta, used as the fling start or as
            // the seek target.
            long offsetTime = margin2Time(moveX);
            long cTime = mCursorTime - offsetTime * mDir;
            if (dur > 0) {
                // For 240 pixels over 200 time units the speed is 1.2; that is above 0.5, so a
                // fling starts with deceleration 1.2 / 320 = 0.00375 clamped to 0.001.
                mSpeed = lastMoveX / dur;
                if (mIsEditorMode) {
                    mStartEditorModeMoveX = mEditorModeMoveX;
                } else {
                    mStartAnimTime = cTime;
                }
                if (Math.abs(mSpeed) > 0.5) {
                    mLasInertiaAnimTime = System.currentTimeMillis();
                    stopDrawing();
                    mScanningState = STATE_STANDBY;
                    // The fling stops playback drawing and runs in standby, because
                    // handleUiMessage processes fling frames only in STATE_STANDBY.
                    mAcceleration = MathCompute.regionValue(mSpeed / 320, -INERTIA_ANIM_MAX_A, INERTIA_ANIM_MAX_A);
                    postUiMsgDelay(MSG_INERTIA_ANIMATOR, INERTIA_ANIM_FRAME_TIME);
                    mTouchMode = TOUCH_NONE;
                    return true;
                }
                // A slow lift outside editor mode seeks the player straight to where the drag left
                // the cursor.
                if (!mIsEditorMode && mMediaController != null) {
                    setCursorTime(cTime);
                    mMediaController.seek(mCursorTime);
                    HwReporter.moveWaveformAndSeek();
                }
            }
            start();
        }
        // Returning false lets the caller fall through; every path through this method ends with
        // mTouchMode cleared.
        mTouchMode = TOUCH_NONE;
        return false;
    }

    /**
     * update view when move the waveform
     *
     * @param actionMasked motion event
     * @param y motion event YCoordinate
     * @return true
     */
    private boolean onMoveVertical(int actionMasked, float y) {
        // Vertical drags are ignored while full screen is disabled, which enterEditorMode sets.
        if (!mIsEnableFullScreen) {
            return true;
        }
        switch (actionMasked) {
            case MotionEvent.ACTION_MOVE:
            {
                // Incremental delta, so applyTransformation adds only this step to the current
                // margin.
                float moveY = y - mMoveY;
                mMoveY = y;
                if (Math.abs(y - mDownY) > TOUCH_SLOP) {
                    // Margin changes start only after the total drag exceeds the slop, so a small
                    // wobble does not shift the view.
                    applyTransformation(moveY);
                }
            }
            return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                onMoveVerticalUp(y);
            }
            return true;
            default:
                return true;
        }
    }

    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    /**
     * in move vertical to change view when move out of content
     *
     * @param y actionEvent CoordinateY
     */
    private void onMoveVerticalUp(float y) {
        // A real drag chooses by direction: downward animates the margin to 0 (type 0), upward to
        // minus the view height (type 1).
        float dValue = y - mDownY;
        if (Math.abs(dValue) > TOUCH_SLOP) {
            startAnimation(dValue > 0 ? 0 : 1);
        } else {
            // A tap without a drag snaps the parent to whichever end is nearer.
            ViewParent vp = getParent();
            if (!(vp instanceof View)) {
                HwLog.warn(TAG, "onMoveVerticalUp: not view");
                return;
            }
            ViewGroup.LayoutParams lp = ((View) vp).getLayoutParams();
            if (!(lp instanceof RelativeLayout.LayoutParams)) {
                HwLog.warn(TAG, "onMoveVerticalUp: not RelativeLayout.LayoutParams");
                return;
            }
            RelativeLayout.LayoutParams leftMarginParam = (RelativeLayout.LayoutParams) lp;
            // With a height of 400 a margin of -150 gives 400 > 300 and returns to 0, while -250
            // gives 400 > 500 false and collapses to -400.
            if (mWaveformAreaBottom + 1 > Math.abs(leftMarginParam.topMargin) * 2) {
                startAnimation(0);
            } else {
                startAnimation(1);
            }
        }
    }

    private boolean onTouchEventEditorMode(final MotionEvent event) {
        int actionMasked = event.getAction();
        // A down below the waveform band plus the touch margin is left to the playback path in
        // dispatchTouchEvent.
        if (actionMasked == MotionEvent.ACTION_DOWN
            && event.getY() > (mWaveformBottom + mTouchSpaceWidth)) {
            return false;
        }

        // Every event goes to the scale detector unless TalkBack is on; while a pinch is in
        // progress all events are consumed here.
        boolean runScaling = false;
        // transport the touch event to scaleGestureDetector when not in TalkBack Mode
        if (mScaleGestureDetector != null && !mIsTalkBackMode) {
            mScaleGestureDetector.onTouchEvent(event);
            runScaling = mScaleGestureDetector.isInProgress();
        }
        if (runScaling) {
            return true;
        }
        // Raw x by default; local x in free-form windows and in secondary split-screen on a fully
        // unfolded foldable or in landscape. By Java precedence the split-screen test is grouped
        // with the size test and the free-form test stands alone.
        float x = event.getRawX();
        if (ScreenUtils.isInHwSplitScreenSecondaryMode(mActivity)
            && (ScreenUtils.isFoldableDeviceFull() || ScreenUtils.isDeviceLandscape())
            || ScreenUtils.isInHwFreeFormMode(mActivity)) {
            x = event.getX();
        }
        // cTime is the cursor time this move's delta would produce, used for cursor drags and for
        // seeking when the start handle passes the cursor.
        float moveX = x - mMoveEditorMode;
        long offsetTime = margin2Time(moveX);
        long cTime = mCursorTime + offsetTime * mDir;

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                // A down that hits nothing returns false, so dispatchTouchEvent marks the gesture
                // as a horizontal drag that scrolls the editor view.
                return handleOnTouchEventEditorModeActionDown(x);
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Stored before handling so the next move's delta is measured from this event.
                mMoveEditorMode = x;
                // When no handle or cursor is selected this returns false and the move reaches
                // onMoveHorizontal, which scrolls the editor view.
                if (!handleActionDown(moveX, cTime)) {
                    return false;
                }
                if (mScrollView != null) {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
            }
            return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                // Commits the final position of whatever was dragged, or treats the lift as a tap
                // or fling.
                return handleOnTouchEventEditorModeActionUp(x, moveX, cTime);
            }
            default:
                return true;
        }
    }

    private boolean handleOnTouchEventEditorModeActionDown(final float x) {
        mMoveEditorMode = x;
        mDownEditorMode = x;
        mDownTime = System.currentTimeMillis();
        // Hit tests run in order start handle, end handle, cursor, so overlapping targets resolve
        // to the start handle. The start target centres half a touch width before the handle: a
        // handle at x 200 with width 40 accepts x from 140 to 220. The end target centres after
        // its handle, and the cursor accepts half a width on either side.
        if (Math.abs(time2X(mStartHandleTime) - mTouchSpaceWidth / 2.0f - x) <= mTouchSpaceWidth) {
            mTouchMode = TOUCH_START_HANDLE;
            HwLog.debug(TAG, "START_HANDLE_SELECTED");
            HwReporter.startHandlerMoved();
        } else if (Math.abs(time2X(mEndHandleTime) + mTouchSpaceWidth / 2.0f - x) <= mTouchSpaceWidth) {
            mTouchMode = TOUCH_END_HANDLE;
            HwLog.debug(TAG, "END_HANDLE_SELECTED");
            HwReporter.endHandlerMoved();
        } else if (Math.abs(time2X(mCursorTime) - x) <= mTouchSpaceWidth / 2.0f) {
            mTouchMode = TOUCH_CURSOR;
            HwLog.debug(TAG, "CURSOR_SELECTED");
            stopDrawing();
        } else {
            mTouchMode = TOUCH_NONE;
            HwLog.debug(TAG, "NONE_SELECTED");
            return false;
        }
        return true;
    }

    private boolean handleOnTouchEventEditorModeActionUp(final float x, final float moveX, final long cTime) {
        switch (mTouchMode) {
            case TOUCH_START_HANDLE:
                // Applies the last move's delta and clamps again: with the end at 5000 the start
                // can reach at most 4000.
                mStartHandleTime = MathCompute.regionValue(mStartHandleTime + margin2Time(moveX) * mDir,
                    0, mEndHandleTime - CURSOR_PADDING_TIME);
                // When the start handle passes the cursor the player is seeked to cTime, computed
                // from the cursor and the last delta.
                if (mStartHandleTime >= mCursorTime) {
                    if (mMediaController != null) {
                        mMediaController.seek(cTime);
                    }
                }
                // TalkBack: start handle move
                handleTalkBackWithAction(TOUCH_START_HANDLE);
                break;
            case TOUCH_END_HANDLE:
                // The end handle stays within [start + 1000, mDuration]; if it reaches or passes
                // the cursor, playback is paused.
                mEndHandleTime = MathCompute.regionValue(mEndHandleTime + margin2Time(moveX) * mDir,
                    mStartHandleTime + CURSOR_PADDING_TIME, mDuration);
                if (mEndHandleTime <= mCursorTime && mMediaController != null) {
                    mMediaController.pause();
                }

                // TalkBack: end handle move
                handleTalkBackWithAction(TOUCH_END_HANDLE);
                break;
            case TOUCH_CURSOR:
                // The cursor takes the time produced by the last delta before it is announced.
                mCursorTime = cTime;

                // TalkBack: cursor move
                handleTalkBackWithAction(TOUCH_CURSOR);

                // With a controller present the player is seeked and asked whether it plays; if it
                // does, this class's startDrawing resumes drawing, which also pulls the cursor
                // back into the selection, and the method returns early.
                if (Optional.ofNullable(mMediaController).map(o -> {
                    mMediaController.seek(mCursorTime);
                    HwReporter.moveWaveformAndSeek();
                    return o.isPlaying();
                }).orElse(false)) {
                    startDrawing();
                    mTouchMode = TOUCH_NONE;
                    return true;
                }
                // Without a controller, or when paused, the frame is just redrawn at the new
                // cursor.
                drawWave();
                break;
            default:
                // A tap is a lift within the slop and within CLICK_TIMEOUT of the down event; only
                // taps between the handles move the cursor, and anything else returns false so
                // dispatchTouchEvent can treat the lift as the end of a scroll or a fling.
                if (isBetweenHandle(x) && (Math.abs(mDownEditorMode - x) < TOUCH_SLOP)
                    && (System.currentTimeMillis() - mDownTime < CLICK_TIMEOUT)) {
                    // Converts the tapped x, taken relative to the drawing start, into a time
                    // offset and adds the left edge time to get the tapped time.
                    long offsetTimeX = margin2Time(mDir * x + mDrawingStartX);
                    long temp = offsetTimeX + mWaveformLeftTime;
                    setCursorTime(temp);
                    if (mMediaController != null) {
                        mMediaController.seek(mCursorTime);
                        HwReporter.moveWaveformAndSeek();
                    }
                } else {
                    return false;
                }
                break;
        }
        mTouchMode = TOUCH_NONE;
        // The base startDrawing is called, skipping this class's clamp and seek, since each branch
        // above has already positioned the player.
        super.startDrawing();
        return true;
    }

    private void handleTalkBackWithAction(int touchModeState) {
        // Announcements are made only in TalkBack mode, which initTalkBackData sets.
        if (!mIsTalkBackMode) {
            return;
        }
        String actionTime = "";
        switch (touchModeState) {
            case TOUCH_START_HANDLE:
                actionTime = TimeUtils.getTimeTextForTalkBack(mStartHandleTime, true);
                break;
            case TOUCH_END_HANDLE:
                actionTime = TimeUtils.getTimeTextForTalkBack(mEndHandleTime, true);
                break;
            case TOUCH_CURSOR:
                actionTime = TimeUtils.getTimeTextForTalkBack(mCursorTime, true);
                break;
            default:
                HwLog.warn(TAG, "handleActionUpTalkBack: do nothing");
                break;
        }
        // For an unknown mode the announced text stays empty.
        announceForAccessibility(actionTime);
    }

    private boolean handleActionDown(float x, long cTime) {
        long timeDuration;
        // Despite its name this method handles moves of a selected handle or the cursor; x is the
        // pixel delta since the previous move.
        long currentElapsedTime = SystemClock.elapsedRealtime();
        timeDuration = currentElapsedTime - mMoveParameter.lastMoveTime;
        switch (mTouchMode) {
            case TOUCH_START_HANDLE:
                // Same clamp as on lift, so the handle never crosses into the minimum gap during
                // the drag.
                mStartHandleTime = MathCompute.regionValue(mStartHandleTime + margin2Time(x) * mDir,
                    0, mEndHandleTime - CURSOR_PADDING_TIME);
                drawCursorTimeWave();
                // cTime is replaced with the handle time so the throttled announcement below
                // speaks the handle's time.
                cTime = mStartHandleTime;
                break;
            case TOUCH_END_HANDLE:
                mEndHandleTime = MathCompute.regionValue(mEndHandleTime + margin2Time(x) * mDir,
                    mStartHandleTime + CURSOR_PADDING_TIME, mDuration);
                drawCursorTimeWave();
                cTime = mEndHandleTime;
                break;
            case TOUCH_CURSOR:
                // The cursor follows the finger, then handleCursorTime pins it inside the
                // selection and may change mCursorTime.
                stopDrawing();
                mCursorTime = cTime;
                handleCursorTime();
                drawTime();
                break;
            default:
                // Any other mode, including a horizontal scroll, is left to the caller.
                return false;
        }
        // In Talkback open case, Speak out the StartHandle, EndHandle or Cursor time when modify the handle
        // Except range within 2500ms and current time be the same as last time.
        if (cTime != mMoveParameter.lastMoveValue
                || timeDuration > TALKBACK_SPEAK_TIMEOUT) {
            // Announces only when the time changed or the timeout passed since the last
            // announcement.
            mMoveParameter.lastMoveValue = cTime;
            mMoveParameter.lastMoveTime = currentElapsedTime;
            handleTalkBackWithAction(mTouchMode);
        }
        return true;

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The new scale stays within [mMinScale, 1].
        float scale = MathCompute.regionValue(mCurrentScale * detector.getScaleFactor(),
            mMinScale, 1.0f);
        // The offset is rescaled around the previous span: with offset 100, span 200, old scale
        // 0.5 and new scale 1.0 the new offset is (100 + 200) * 1.0 / 0.5 - 200 = 400.
        float offsetX = detector.getPreviousSpanX();
        setEditorModeMoveX((mEditorModeMoveX + offsetX) * scale / mCurrentScale - offsetX);
        mCurrentScale = scale;
        // showScale rebuilds the time and width scales from mCurrentScale and redraws.
        showScale();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Remembered so onScaleEnd can report whether the pinch zoomed in or out.
        mLastScale = mCurrentScale;
        // Marks the gesture as a pinch, so the lift is not read as a handle or cursor drag.
        mTouchMode = TOUCH_SCALE;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // A pinch that ends at its starting scale reports nothing.
        if (mCurrentScale > mLastScale) {
            HwReporter.scaleUpWaveform();
        } else if (mCurrentScale < mLastScale) {
            HwReporter.scaleDownWaveform();
        } else {
            HwLog.debug(TAG, "onScaleEnd: do nothing");
        }
        // This class's startDrawing pulls the cursor back into the selection and seeks before
        // drawing resumes.
        startDrawing();
    }

    /**
     * set time of cursor
     *
     * @param time cursor time to be set value
     */
    private boolean setCursorTime(long time) {
        // Values outside the recording are clamped without notifying the controller and return
        // false; for duration 10000, time 12000 sets the cursor to 10000 and returns false. Flings
        // use the false result to stop at the ends. A duration of 0 skips the upper check.
        if (mDuration > 0 && time > mDuration) {
            mCursorTime = mDuration;
            return false;
        }
        // Negative times clamp to 0 and return false.
        if (time < 0) {
            mCursorTime = 0;
            return false;
        }
        HwLog.debug(TAG, "setCursorTime: do nothing");
        // Only an in-range time reaches the controller before being stored.
        if (mMediaController != null) {
            mMediaController.setCursorTime(time);
        }
        mCursorTime = time;
        return true;
    }

    /**
     * start Animation when the waveform is Vertical Swipe
     *
     * @param type type style
     */
    public void startAnimation(int type) {
        // The animation moves the parent, so it runs only when the parent is a View with
        // RelativeLayout parameters.
        ViewParent vp = getParent();
        if (!(vp instanceof View)) {
            return;
        }
        View view = (View) vp;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams leftMarginParam = (RelativeLayout.LayoutParams) lp;
        // distance is how much of the parent is still visible: with height 400 and margin -150 it
        // is 250, so either animation type starts from the current margin.
        int distance = leftMarginParam.topMargin + mWaveformAreaBottom + 1;
        // One animation instance is reused and reconfigured on every call.
        if (mSuspensionAnimation == null) {
            mSuspensionAnimation = new SuspensionAnimation();
        }
        mSuspensionAnimation.setAnimattedView(view);
        mSuspensionAnimation.setViewHeight(mWaveformAreaBottom + 1);
        mSuspensionAnimation.setDistance(distance);
        mSuspensionAnimation.setType(type);
        // Each snap runs for 280.
        mSuspensionAnimation.setDuration(280);
        // The animation runs on this view but sets the parent's margin on every frame.
        startAnimation(mSuspensionAnimation);
    }

    /**
     * apply ApplyTransformation
     *
     * @param y motionEvent.getY
     */
    private void applyTransformation(float y) {
        ViewParent vp = getParent();
        if (!(vp instanceof View)) {
            return;
        }
        View view = (View) vp;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams leftMarginParam = (RelativeLayout.LayoutParams) lp;
        // Adds the drag delta and clamps: with a maximum of 300, a margin of 280 plus 50 gives
        // 300.
        int finValue = leftMarginParam.topMargin + (int) y;
        if (finValue > mMaxTopMargin) {
            finValue = mMaxTopMargin;
        }
        if (finValue < mMinTopMargin) {
            finValue = mMinTopMargin;
        }
        leftMarginParam.topMargin = finValue;
        view.setLayoutParams(leftMarginParam);
    }

    public void setFile(File file) {
        // A null file sets the length to 0 but keeps the previous cut text.
        if (file == null) {
            mFileLength = 0;
            return;
        }
        mFileLength = file.length();
        // Uses the current handle times; drawExplainText recomputes this text on each editor frame
        // anyway.
        mExplainText2 = RecorderUtils.getCutMemory(mStartHandleTime,
                mEndHandleTime, mDuration, mFileLength);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // A fling message that arrives outside standby falls through to the base handler.
        if (msg.what == MSG_INERTIA_ANIMATOR && mScanningState == STATE_STANDBY) {
            drawInertiaAnim();
        } else if (msg.what == MSG_UPDATE_VOLUME) {
            // The volume redraw runs only when nothing else is driving the frame: standby, no
            // fling and no pending update message.
            if (mScanningState == STATE_STANDBY
                && !hasMsg(MSG_INERTIA_ANIMATOR) && !hasMsg(MSG_UI_UP_DATE)) {
                drawTime();
            }
            // Reposts itself each frame until onCompletion clears mIsUpdateVolumes.
            if (mIsUpdateVolumes) {
                postUiMsgDelay(MSG_UPDATE_VOLUME, INERTIA_ANIM_FRAME_TIME);
            }
        } else {
            // All other messages, including MSG_UI_UP_DATE and MSG_UI_DRAW, are handled by the
            // base class.
            super.handleUiMessage(msg);
        }
    }

    private void drawInertiaAnim() {
        // A fling that was cleared, for example by onChange setting mSpeed to 0, ends without
        // another frame.
        if (Math.abs(mSpeed) <= 0.5) {
            return;
        }
        // Elapsed time counts from the fling start, so each frame computes the total distance from
        // the start position rather than a step.
        long frameTime = System.currentTimeMillis() - mLasInertiaAnimTime;
        double speed = mSpeed;
        // A streak of 3 multiplies the speed by 3 * 2 = 6; streaks of 2 or fewer leave it
        // unchanged.
        if (mSpeedTimes > INERTIA_TIMES_THRESHOLD) {
            speed *= (mSpeedTimes * 1.00);
            speed *= (mSpeedTimes - 1.00);
        }
        // Distance is v*t - a*t*t with a of the same sign as v: for speed 1.2, deceleration 0.001
        // and t 100 it is 120 - 10 = 110 pixels.
        float distance = (float) (speed * frameTime - frameTime * frameTime * mAcceleration);
        // The remaining speed |v| - 2|a|t is 1.2 - 0.2 = 1.0 at t 100 and reaches 0 at t 600,
        // which ends the fling.
        double speedNext = Math.abs(speed) - Math.abs(mAcceleration) * frameTime * 2;
        if (!mIsEditorMode) {
            // The cursor moves against the fling direction from its start time, matching how
            // dragging moves it.
            long cTime = mStartAnimTime - margin2Time(distance) * mDir;
            // The fling continues only while the cursor stays in range and speed remains;
            // otherwise the player seeks to the final cursor, the time is announced and drawing
            // restarts.
            if (setCursorTime(cTime) && speedNext > 0) {
                drawWave();
                postUiMsgDelay(MSG_INERTIA_ANIMATOR, INERTIA_ANIM_SF);
            } else {
                removeMsg(MSG_INERTIA_ANIMATOR);
                if (mMediaController != null) {
                    mMediaController.seek(mCursorTime);
                }
                sendCurrentCursorTalkBack();
                start();
            }
        } else {
            // In editor mode the fling scrolls the view and stops at either scroll bound or when
            // the speed runs out.
            if (setEditorModeMoveX(mStartEditorModeMoveX - distance * mDir) && speedNext > 0) {
                updateDrawingTime();
                drawWave();
                postUiMsgDelay(MSG_INERTIA_ANIMATOR, INERTIA_ANIM_SF);
            } else {
                removeMsg(MSG_INERTIA_ANIMATOR);
                sendCurrentCursorTalkBack();
                start();
            }
        }
    }

    private boolean setEditorModeMoveX(float x) {
        // Maximum scroll is content width plus both blanks minus the window: 2000 + 96 - 1080 =
        // 1016; when the content fits, the offset is forced to 0.
        float maxX = mDurationMaxX + mBlankDefaultWidth * 2 - mWindowWidth;
        if (x < 0 || maxX < 0) {
            mEditorModeMoveX = 0;
            return false;
        }
        // Clamped values return false, which a fling uses to stop.
        if (x > maxX) {
            mEditorModeMoveX = maxX;
            return false;
        }
        mEditorModeMoveX = x;
        return true;
    }

    @Override
    public void stopDrawing() {
        super.stopDrawing();
        // Interrupting a fling outside editor mode seeks the player to where the fling left the
        // cursor, so playback continues from there.
        if (hasMsg(MSG_INERTIA_ANIMATOR)) {
            if (!mIsEditorMode) {
                if (mMediaController != null) {
                    mMediaController.seek(mCursorTime);
                }
            }
            removeMsg(MSG_INERTIA_ANIMATOR);
        }
    }

    /**
     * set the Window enter in EditorMode
     */
    public void enterEditorMode() {
        HwLog.info(TAG, "enterEditorMode");
        stopDrawing();
        // Type 0 ends with the parent's margin at 0, so editor mode always starts with the
        // parent's top margin at 0.
        startAnimation(0);
        mGraduationTimePaint.setColor(mGraduationTimeColorInEditMode);
        // The selection starts as the whole recording, and the scroll offset at its left end.
        mStartHandleTime = 0;
        mEndHandleTime = mDuration;
        mEditorModeMoveX = 0;
        // Time visible across the window minus both blank margins at the current scale.
        long lTime = (long) (margin2Time(mWindowWidth - mBlankDefaultWidth * 2) * mCurrentScale);
        mIsEditorMode = true;
        mIsEnableFullScreen = false;
        // The minimum scale fits the whole recording in view: 30000 visible over a duration of
        // 120000 gives 0.25; recordings shorter than the visible time keep 1.
        if (lTime > mDuration) {
            mMinScale = 1;
        } else {
            mMinScale = ((float) lTime / (float) mDuration);
        }
        // Editor mode opens fully zoomed out; mIsEditorMode is already true so showScale draws the
        // editor view.
        mCurrentScale = mMinScale;
        showScale();
        //reset appearance when EnterEdit/QuitEdit
        setAppearanceByEditMode(true);
    }

    /**
     * set the Window quit EditorMode
     */
    public void quitEditorMode() {
        HwLog.info(TAG, "quitEditorMode");
        stopDrawing();
        mGraduationTimePaint.setColor(mGraduationTimeColor);
        mIsEditorMode = false;
        mIsEnableFullScreen = true;
        // All scales return to 1 before calcInit so playback layout is rebuilt at normal zoom.
        mTimeScale = 1;
        mWidthScale = 1;
        mCurrentScale = 1;
        calcInit();
        // Outside editor mode the cursor is placed at the horizontal centre of the window.
        mCursorX = mWindowHalfWidth;
        drawCursorTimeWave();
        // backup appearance when EnterEdit/QuitEdit
        setAppearanceByEditMode(false);
    }

    @Override
    public void setVolumes(AudioSampler sampler) {
        // A null sampler is logged and leaves the current volumes and update loop unchanged.
        if (sampler == null) {
            HwLog.error(TAG, "AudioSampler is null");
            return;
        }
        // The listener holds the view only through a weak reference, so a sampler that keeps the
        // listener does not keep the view reachable.
        if (mSampleProgressListener == null) {
            mSampleProgressListener = new SampleProgressListener(this);
        }
        mIsUpdateVolumes = true;
        // The frame time is converted from milliseconds to microseconds for the sample period: a
        // frame time of 40 gives 40000.
        mVolumes = sampler.setSamplePeriod(mVolumeFrameTime * TimeUnit.MILLISECONDS.toMicros(1))
                .sample(mSampleProgressListener);
        // Starts the redraw loop that shows volumes as they arrive.
        postUiMsgDelay(MSG_UPDATE_VOLUME, INERTIA_ANIM_FRAME_TIME);
    }

    private void showScale() {
        // mTimeScale is how many volume frames one line shows: scale 0.25 gives (int)(4 + 0.8) =
        // 4, and scale 0.4 gives (int)(2.5 + 0.8) = 3.
        mTimeScale = (int) ((1f / mCurrentScale) + 0.8f);
        // The width scale then corrects for that rounding: 0.4 * 3 = 1.2.
        mWidthScale = mCurrentScale * mTimeScale;
        calcInit();
        drawCursorTimeWave();
    }

    @Override
    public void calcInit() {
        super.calcInit();
        // Records the pixel width of the whole recording, which bounds editor scrolling in
        // setEditorModeMoveX.
        mDurationMaxX = time2Margin(mDuration);
    }

    @Override
    protected void onDrawWave(Canvas canvas) {
        // Holds this object's monitor while drawing; in editor mode the handles and the zoom text
        // are drawn over the base waveform.
        synchronized (this) {
            super.onDrawWave(canvas);
            if (mIsEditorMode) {
                drawHandle(canvas);
                drawScaleText(canvas);
            }
        }
    }

    private void handleCursorTime() {
        // Handle x positions are recomputed on every call, so drawing and hit tests use the latest
        // scroll and scale.
        mStartHandleX = time2X(mStartHandleTime);
        mEndHandleX = time2X(mEndHandleTime);
        mCursorX = 0;
        long cTime = mCursorTime;

        // A cursor at or before the start handle is pinned to it; drawing stops if that moves the
        // cursor forward, and an idle, paused player is seeked to the start.
        if (mStartHandleTime >= mCursorTime) {
            // if start icon move out of the screen
            mCursorX = mStartHandleX;
            cTime = mStartHandleTime;
            if (cTime > mCursorTime) {
                stopDrawing();
            }
            if (mTouchMode == TOUCH_NONE
                && mMediaController != null
                && !mMediaController.isPlaying()) {
                mMediaController.seek(mStartHandleTime);
            }
        } else if (mEndHandleTime <= mCursorTime) {
            // if end icon move out of the screen
            mCursorX = mEndHandleX;
            // A cursor at or past the end handle is pinned to it; drawing stops if that moves it
            // back, playback is paused and the player is seeked to the end.
            cTime = mEndHandleTime;
            if (cTime < mCursorTime) {
                stopDrawing();
            }
            if (mMediaController != null) {
                mMediaController.pause();
                if (!mMediaController.isPlaying()) {
                    mMediaController.seek(mEndHandleTime);
                }
            }
        } else {
            // A cursor inside the selection is drawn at its own time.
            mCursorX = time2X(mCursorTime);
        }

        // Writes back the possibly pinned time, so callers see the cursor inside the selection.
        mCursorTime = cTime;
    }

    @Override
    protected void drawWaveform(Canvas canvas) {
        if (canvas == null || mVolumes == null) {
            HwLog.warn(TAG, "drawWaveform --> params is null!");
            return;
        }
        if (!mIsEditorMode) {
            super.drawWaveform(canvas);
            return;
        }
        // In editor mode drawing starts from the left edge time, not from the cursor.
        final float curX = time2Margin(mWaveformLeftTime);
        // First frame index, never negative; count caps the loop at the frame at the right edge of
        // the window or the end of the data.
        int index = MathCompute.maxValue(
            (int) (curX / mVolumeFrameWidth), 0);
        final int count = MathCompute.minValue(
            (int) ((curX + mWindowWidth) * mTimeScale / mVolumeFrameWidth),
            mVolumes.length());

        int max;
        float x;
        float y;

        // Aligns the start index down to a multiple of mTimeScale so lines stay fixed as the view
        // scrolls: index 10 with scale 4 becomes 8.
        if (mTimeScale > 1) {
            index = index - index % mTimeScale;
        }
        while (index < count) {
            max = mVolumes.get(index);
            // Each line shows the loudest of mTimeScale frames: at index 8 with scale 4 it takes
            // the maximum of frames 5 to 8.
            for (int t = 1; t < mTimeScale; ++t) {
                if ((index - t) < 0) {
                    break;
                }
                int value = mVolumes.get(index - t);
                max = max > value ? max : value;
            }
            // Frame position scaled by the zoom, shifted by the scroll offset and mirrored by
            // mDir.
            x = (mVolumeFrameWidth * index / mTimeScale - mStartX) * mDir + mDrawingStartX;
            // Line half-height is kept between the minimum and maximum volume heights.
            y = max / mRateY;
            if (y < mVolumeMinHeight) {
                y = mVolumeMinHeight;
            }
            if (y > mVolumeMaxHeight) {
                y = mVolumeMaxHeight;
            }
            // Lines between the handles use the main wave colour and those outside use the handle
            // colour.
            if (isBetweenHandle(x)) {
                mWaveLinePaint.setColor(mWaveLineColor);
            } else {
                mWaveLinePaint.setColor(mWaveLineHandleColor);
            }
            canvas.drawLine(x, mWaveformCenterY - y, x, mWaveformCenterY + y, mWaveLinePaint);
            index += mTimeScale;
        }
    }

    private boolean isBetweenHandle(float x) {
        // Both sides are multiplied by mDir, so a negative mDir reverses the comparison; handle x
        // values come from the last handleCursorTime call.
        return x * mDir >= mStartHandleX * mDir && x * mDir <= mEndHandleX * mDir;
    }

    private void drawHandle(Canvas canvas) {
        // handle background draw
        mHandleTimePaint.setColor(mTouchMode == TOUCH_START_HANDLE ?
            mHandleTimeColor : mHandleTimeStillColor);
        // Only the handle being dragged has its time label in the highlight colour, each handle's
        // label colour is set just before that label is drawn, and both grips sit outside the
        // selection, offset by mHandleSpaceWidth.
        canvas.drawLine(mStartHandleX, mWaveformTop, mStartHandleX, mWaveformBottom, mHandlePaint);
        canvas.drawRoundRect(mStartHandleX - mHandleSpaceWidth * mDir - mHandleLineHalfWidth,
            mWaveformCenterY - mHandleLineHalfHeight,
            mStartHandleX - mHandleSpaceWidth * mDir + mHandleLineHalfWidth,
            mWaveformCenterY + mHandleLineHalfHeight,
            mHandleLineHalfWidth,
            mHandleLineHalfWidth,
            mHandlePaint);
        canvas.drawText(TimeUtils.secToTime(mStartHandleTime, false), mStartHandleX,
            mGraduationTimeHeight, mHandleTimePaint);
        mHandleTimePaint.setColor(mTouchMode == TOUCH_END_HANDLE
            ? mHandleTimeColor : mHandleTimeStillColor);
        canvas.drawLine(mEndHandleX, mWaveformTop, mEndHandleX, mWaveformBottom, mHandlePaint);
        canvas.drawRoundRect(mEndHandleX + mHandleSpaceWidth * mDir - mHandleLineHalfWidth,
            mWaveformCenterY - mHandleLineHalfHeight,
            mEndHandleX + mHandleSpaceWidth * mDir + mHandleLineHalfWidth,
            mWaveformCenterY + mHandleLineHalfHeight,
            mHandleLineHalfWidth,
            mHandleLineHalfWidth,
            mHandlePaint);
        canvas.drawText(TimeUtils.secToTime(mEndHandleTime, false), mEndHandleX,
            mGraduationTimeHeight, mHandleTimePaint);
        // The tinted background spans the selection from the top padding to the waveform bottom.
        canvas.drawRect(mStartHandleX, mPaddingTop, mEndHandleX, mWaveformBottom, mHandleBackPaint);
    }


    @Override
    protected void drawTags(Canvas canvas) {
        // Tags are read from the shared repository on every draw, so new tags appear without a
        // separate refresh.
        mTags = TagRepo.INSTANCE.getTags();
        if (mTags.size() <= 0) {
            return;
        }
        // Only tags within the visible time window are drawn.
        mTags.stream().mapToLong(MultiTag::getStartInSession)
            .filter(v -> v >= mWaveformLeftTime && v <= mWaveformLeftTime + mWindowTime)
            .mapToInt(v -> {
                // The stream is sequential, so each tag passes through the alpha step just before
                // drawTag runs for it and the alpha matches that tag.
                if (mIsEditorMode && (v < mStartHandleTime || v > mEndHandleTime)) {
                    mTagPaint.setAlpha(TAG_EDITOR_HANDLE_ALPHA);
                } else {
                    mTagPaint.setAlpha(255);
                }
                return (int) time2X(v);
            })
            .forEach(x -> drawTag(canvas, x));

    }

    private void drawScaleText(Canvas canvas) {
        // The percentage is shown only while a pinch is in progress.
        if (!mScaleGestureDetector.isInProgress()) {
            return;
        }
        canvas.drawText(this.mPercentFormat.format((double) this.mCurrentScale),
                (float) this.mWindowHalfWidth, this.mTextCenterVerticalBaselineY,
                this.mPercentPaint);
    }

    @Override
    protected void drawExplainText(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // In editor mode the cut text and the selected length follow the handles; an empty cut
        // text keeps the previous one.
        if (mIsEditorMode) {
            String explainText2 = RecorderUtils.getCutMemory(mStartHandleTime,
                    mEndHandleTime, mDuration, mFileLength);
            if (!TextUtils.isEmpty(explainText2)) {
                mExplainText2 = explainText2;
            }
            mExplainText = TimeUtils.getTimeText(mEndHandleTime - mStartHandleTime, true);
        } else {
            mExplainText = mDurationText;
            mExplainText2 = null;
        }
        // Outside editor mode, or without a cut text, the base class draws a single explain text.
        if (!mIsEditorMode || TextUtils.isEmpty(mExplainText2)) {
            super.drawExplainText(canvas);
            return;
        }
        // direction: in rtl the start text is drawn on the left
        int dir = mIsLayoutRtl ? -1 : 1;
        // Left to right, the cut text starts just right of centre and the selected length ends
        // just left of it; right to left swaps the sides.
        float drawStartTextX = mWindowHalfWidth + mCenterPadding * dir;
        float drawEndTextX = mWindowHalfWidth - mCenterPadding * dir;
        // set text align
        mTimerExplainTextPaint.setTextAlign(mAlignStart);
        canvas.drawText(mExplainText2, drawStartTextX, mTimerExplainTextY, mTimerExplainTextPaint);

        mTimerExplainTextPaint.setTextAlign(mAlignEnd);
        canvas.drawText(mExplainText, drawEndTextX, mTimerExplainTextY, mTimerExplainTextPaint);

        // A vertical divider at the centre, rising from the text baseline by the text height
        // measured in init.
        canvas.drawLine(mWindowHalfWidth, mTimerExplainTextY, mWindowHalfWidth,
            mTimerExplainTextY - mSplitLineLength, mSplitLinePaint);
    }

    public long getStartHandleTime() {
        return mStartHandleTime;
    }

    public long getEndHandleTime() {
        return mEndHandleTime;
    }

    public void setMediaController(MediaController mediaController) {
        mMediaController = mediaController;
    }

    @Override
    public void onChange(String witch, Object ob) {
        switch (witch) {
            case EVENT_PLAY_ON_RESET:
                // Delegates to the base reset.
                reset();
                break;
            case EVENT_PLAY_ON_START:
                // A start near the end (within 100 of the duration) rewinds the cursor to 0 and
                // goes through this class's startDrawing, which seeks; otherwise drawing resumes
                // without a seek.
                if (mCursorTime > (mDuration - 100) && mMediaController != null) {
                    mCursorTime = 0;
                    startDrawing();
                } else {
                    super.startDrawing();
                }
                break;
            case EVENT_PLAY_ON_PAUSE:
                pause();
                break;
            case EVENT_PLAY_ON_STOP:
                stop();
                break;
            case EVENT_REFRESH_INVALIDATE:
                // A refresh without a Long payload only redraws; a value at or above 0 moves the
                // cursor, and in editor mode only when it lies inside the selection.
                long value = -1;
                if (ob instanceof Long) {
                    value = ((long) ob);
                }
                if (value >= 0 && (!mIsEditorMode
                    || (mEndHandleTime >= value && mStartHandleTime <= value))) {
                    stopDrawing();
                    mSpeed = 0.0;
                    mCursorTime = value;
                    // Zeroing mSpeed above cancels any fling; a playing player restarts drawing,
                    // while a paused one is seeked to the new time.
                    if (mMediaController != null && mMediaController.isPlaying()) {
                        start();
                    } else if (mMediaController != null) {
                        mMediaController.seek(value);
                    } else {
                        HwLog.debug(TAG, "Do nothing.");
                    }
                }

                // During playback the drawing loop redraws, so only standby draws here.
                if (mScanningState != STATE_STANDBY) {
                    return;
                }
                drawWave();
                break;
            default:
                HwLog.debug(TAG, "onChange: do nothing");
                break;
        }
    }

    @Override
    protected Rect getRectInParent(int virtualViewId) {
        // Unknown ids, and editor-only ids outside editor mode, keep this 1x1 rect at the origin.
        Rect rect = new Rect(0, 0, 1, 1);
        switch (virtualViewId) {
            case VIEW_ID_WAVEFORM_CONTENT:
                rect.left = 0;
                rect.top = 0;
                rect.right = mWindowWidth;
                rect.bottom = mWaveformBottom;
                break;
            case VIEW_ID_WAVEFORM_PLAYED_TIME:
                rect.left = 0;
                rect.top = mWaveformBottom + mTimerTextMarginTop;
                rect.right = mWindowWidth;
                rect.bottom = mTimerTextY;
                break;
            case VIEW_ID_WAVEFORM_TOTAL_TIME_DURATION:
                rect.left = 0;
                rect.top = mTimerTextY;
                rect.right = mWindowWidth;
                rect.bottom = mWindowHeight;
                break;
            case VIEW_ID_WAVEFORM_CUTOUT_START_TIME:
                initCutOutStartTimeRect(rect);
                break;
            case VIEW_ID_WAVEFORM_PLAY_TIME:
                initPlayTimeRect(rect);
                break;
            case VIEW_ID_WAVEFORM_CUTOUT_END_TIME:
                initCutOutEndTimeRect(rect);
                break;
            default:
                HwLog.warn(TAG, "getRectInParent: do nothing.");
                break;
        }
        return rect;
    }

    /**
     * set virtual id for start time of cutout
     *
     * @param rect a rect to record start time of cutout value
     */
    private void initCutOutStartTimeRect(final Rect rect) {
        if (!mIsEditorMode) {
            return;
        }
        // Horizontally the rect spans the start handle's grip widened by fixed pixel amounts;
        // vertically it covers the waveform band.
        rect.left = (int) (mStartHandleX -
            mHandleSpaceWidth * mDir -
            mHandleLineHalfWidth - 41);
        rect.top = mWaveformTop;
        rect.right = (int) (mStartHandleX -
            mHandleSpaceWidth * mDir +
            mHandleLineHalfWidth + 42);
        rect.bottom = mWaveformBottom;
    }

    /**
     * set virtual id for end time of cutout
     *
     * @param rect a rect to record end time of cutout value
     */
    private void initCutOutEndTimeRect(final Rect rect) {
        if (!mIsEditorMode) {
            return;
        }
        // Mirror of the start rect around the end handle's grip.
        rect.left = (int) (mEndHandleX +
            mHandleSpaceWidth * mDir -
            mHandleLineHalfWidth - 42);
        rect.top = mWaveformTop;
        rect.right = (int) (mEndHandleX +
            mHandleSpaceWidth * mDir +
            mHandleLineHalfWidth + 41);
        rect.bottom = mWaveformBottom;
    }

    /**
     * set virtual id for play time
     *
     * @param rect a rect to record cursor position and time
     */
    private void initPlayTimeRect(final Rect rect) {
        // Spans the cursor widened by fixed pixel amounts, from the graduation line down past the
        // waveform by the cursor circle's diameter.
        rect.left = (int) (mCursorX +
            mHandleSpaceWidth * mDir -
            mHandleLineHalfWidth - 42);
        rect.top = mGraduationLineTop;
        rect.right = (int) (mCursorX +
            mHandleSpaceWidth * mDir +
            mHandleLineHalfWidth + 42);
        rect.bottom = mWaveformBottom + mCursorCircleRadius * 2;
    }

    @Override
    protected int getVirtualViewId(float x, float y) {
        // Builds every rect on each call, so the result follows the current handles, cursor and
        // mode.
        Rect mWaveformArea = getRectInParent(VIEW_ID_WAVEFORM_CONTENT);
        Rect mWaveFormPlayedTimeArea = getRectInParent(VIEW_ID_WAVEFORM_PLAYED_TIME);
        Rect mTotalTimeDurationArea = getRectInParent(VIEW_ID_WAVEFORM_TOTAL_TIME_DURATION);
        Rect mCutOutStartTimeArea = getRectInParent(VIEW_ID_WAVEFORM_CUTOUT_START_TIME);
        Rect mCutOutEndTimeArea = getRectInParent(VIEW_ID_WAVEFORM_CUTOUT_END_TIME);
        Rect mPlayTimeArea = getRectInParent(VIEW_ID_WAVEFORM_PLAY_TIME);

        // Checks run in a fixed order, the timer areas first and the waveform last, so a point
        // inside both a handle rect and the waveform resolves to the handle.
        if (isInRect(y, x, mWaveFormPlayedTimeArea)) {
            return VIEW_ID_WAVEFORM_PLAYED_TIME;
        }
        if (isInRect(y, x, mTotalTimeDurationArea)) {
            return VIEW_ID_WAVEFORM_TOTAL_TIME_DURATION;
        }
        if (isInRect(y, x, mCutOutStartTimeArea)) {
            return VIEW_ID_WAVEFORM_CUTOUT_START_TIME;
        }
        if (isInRect(y, x, mPlayTimeArea)) {
            return VIEW_ID_WAVEFORM_PLAY_TIME;
        }
        if (isInRect(y, x, mCutOutEndTimeArea)) {
            return VIEW_ID_WAVEFORM_CUTOUT_END_TIME;
        }
        if (isInRect(y, x, mWaveformArea)) {
            return VIEW_ID_WAVEFORM_CONTENT;
        }
        // Returned when the point lies in no area.
        return INVALID_ID;
    }

    @Override
    protected void setVirtualViewsIntoList(List<Integer> list) {
        // The waveform comes first, the editor-only views only in editor mode, and the two timer
        // areas last.
        list.add(VIEW_ID_WAVEFORM_CONTENT);
        if (mIsEditorMode) {
            list.add(VIEW_ID_WAVEFORM_CUTOUT_START_TIME);
            list.add(VIEW_ID_WAVEFORM_PLAY_TIME);
            list.add(VIEW_ID_WAVEFORM_CUTOUT_END_TIME);
        }
        list.add(VIEW_ID_WAVEFORM_PLAYED_TIME);
        list.add(VIEW_ID_WAVEFORM_TOTAL_TIME_DURATION);
    }

    @Override
    protected void setPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        // Draggable views get a long-click action labelled for dragging before the base fills in
        // the rest.
        if (isVirtualViewDragable(virtualViewId)) {
            node.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, AppUtils.getString(
                    R.string.callback_left_right_drag)));
        }
        super.setPopulateNodeForVirtualView(virtualViewId, node);
    }

    /**
     * make sure the virtual view can be dragged
     *
     * @param virtualViewId virtual view id
     * @return true means dragable
     */
    private boolean isVirtualViewDragable(int virtualViewId) {
        switch (virtualViewId) {
            case VIEW_ID_WAVEFORM_CONTENT:
            {
                // The waveform itself is draggable only outside editor mode, where dragging moves
                // the cursor.
                return !mIsEditorMode;
            }
            case VIEW_ID_WAVEFORM_CUTOUT_START_TIME:
            case VIEW_ID_WAVEFORM_PLAY_TIME:
            case VIEW_ID_WAVEFORM_CUTOUT_END_TIME:
            {
                // Handles and cursor are always listed as draggable, though they are added to the
                // list only in editor mode.
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    protected String getDescriptionByVirtualId(int virtualViewId) {
        // Each id maps to a resource string filled with a TalkBack time; unknown ids give an empty
        // description.
        String descriptionForCurrentViewId = "";
        switch (virtualViewId) {
            case VIEW_ID_WAVEFORM_CONTENT:
            {
                descriptionForCurrentViewId = getDescriptionForWaveForm();
            }
            break;

            case VIEW_ID_WAVEFORM_PLAYED_TIME:
            {
                /*
                 * Accessibility description for the played time of a corresponding sound recorder file.
                 * x: time, e.g.00:02:21
                 */
                descriptionForCurrentViewId =
                    AppUtils.getResources().getString(R.string.content_already_played,
                        TimeUtils.getTimeTextForTalkBack(mCursorTime, true));
            }
                break;

            case VIEW_ID_WAVEFORM_TOTAL_TIME_DURATION:
            {
                // In Editor Mode TalkBack the Voice Selected Duration time
                if (mIsEditorMode) {
                    /*
                     * Accessibility description for cut selected duration of a sound recorder file.
                     * x: time, e.g.00:02:21
                     */
                    descriptionForCurrentViewId =
                        AppUtils.getResources().getString(R.string.selected_duration,
                            TimeUtils.getTimeTextForTalkBack(mEndHandleTime - mStartHandleTime, true));
                } else {
                    /*
                     * Accessibility description for total duration of a sound recorder file.
                     * x: time, e.g.00:02:21
                     */
                    descriptionForCurrentViewId =
                        AppUtils.getResources().getString(R.string.content_total_duration,
                            TimeUtils.getTimeTextForTalkBack(mDuration, true));
                }
            }
                break;

            case VIEW_ID_WAVEFORM_CUTOUT_START_TIME:
            {
                /*
                 * Accessibility description for start time of cut out of a sound recorder file.
                 * x: time, e.g.00:02:21
                 */
                descriptionForCurrentViewId =
                    AppUtils.getResources().getString(R.string.selected_beginning_time,
                        TimeUtils.getTimeTextForTalkBack(mStartHandleTime, true));
            }
                break;

            case VIEW_ID_WAVEFORM_CUTOUT_END_TIME:
                /*
                 * Accessibility description for end time of cut out of a sound recorder file.
                 * x: time, e.g.00:02:21
                 */
                descriptionForCurrentViewId =
                    AppUtils.getResources().getString(R.string.selected_end_time,
                        TimeUtils.getTimeTextForTalkBack(mEndHandleTime, true));
                break;

            case VIEW_ID_WAVEFORM_PLAY_TIME:
                /*
                 * Accessibility description for current cursor playing time.
                 * x: time, e.g.00:02:21
                 */
                descriptionForCurrentViewId =
                    AppUtils.getResources().getString(R.string.current_location_time,
                TimeUtils.getTimeTextForTalkBack(mCursorTime, true));
                break;
            default:
                HwLog.warn(TAG, "getDescriptionByVirtualId: do nothing.");
                break;
        }
        // An empty or null description becomes "".
        return TextUtils.isEmpty(descriptionForCurrentViewId) ? "" : descriptionForCurrentViewId;
    }

    /**
     * get description for surface view's parent
     * TalkBack Mode,speak out current position when report parent
     *
     * @return TalkBack string for report
     */
    private String getDescriptionForWaveForm() {
        // get default description
        Resources resources = AppUtils.getResources();
        // Without resources the waveform has no description.
        if (resources == null) {
            return "";
        }
        String talkBackDes;
        // In editor mode the selected length and total duration are joined with a comma; otherwise
        // the cursor time is spoken.
        if (mIsEditorMode) {
            talkBackDes = resources.getString(
                    R.string.selected_duration, TimeUtils.getTimeTextForTalkBack(mEndHandleTime - mStartHandleTime, true))
                            + "," + resources.getString(R.string.content_total_duration, TimeUtils.getTimeTextForTalkBack(mDuration, true));
        } else {
            talkBackDes = resources.getString(
                    R.string.current_location_time, TimeUtils.getTimeTextForTalkBack(mCursorTime, true));
        }
        return talkBackDes;
    }


    /**
     * Animates the parent's top margin to fully shown (type 0, margin 0) or fully hidden (type 1,
     * margin minus the height); startAnimation sets the view, height, distance and type before it
     * runs.
     */
    private static class SuspensionAnimation extends Animation {
        private int mDistance;
        private int mType;
        private int mAnimateViewHeight;
        private View mAnimatedView;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);

            // Only margin-based layout params can be animated; other params leave the view
            // unchanged.
            ViewGroup.LayoutParams lp = mAnimatedView.getLayoutParams();
            if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
                return;
            }

            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
            // With height 400 and distance 250 both types start from margin -150; type 0 rises
            // linearly to 0, and type 1 falls to -400.
            if (interpolatedTime < 1.0f) {
                if (mType == 0) {
                    margin.topMargin = (int) (-(mAnimateViewHeight - mDistance) * (1.0f - interpolatedTime));
                } else {
                    margin.topMargin = (int) (-mAnimateViewHeight + mDistance
                        - mDistance * interpolatedTime);
                }
            } else {
                // The last frame writes exact end values so int truncation leaves no stray pixel.
                if (mType == 0) {
                    margin.topMargin = 0;
                } else {
                    margin.topMargin = -mAnimateViewHeight;
                }
            }
            mAnimatedView.setLayoutParams(margin);
        }

        void setDistance(int distance) {
            mDistance = distance;
        }

        void setType(int type) {
            mType = type;
        }

        void setViewHeight(int viewHeight) {
            mAnimateViewHeight = viewHeight;
        }

        void setAnimattedView(View view) {
            mAnimatedView = view;
        }
    }

    //  callback data process
    private static class SampleProgressListener implements AudioSampler.ProgressListener {
        /**
         * Weak reference so the sampler's listener does not keep the view reachable; a collected
         * view makes the callback do nothing.
         */
        private final WeakReference<WaveformPlayAndEditorSurfaceView> mHostView;

        SampleProgressListener(WaveformPlayAndEditorSurfaceView view) {
            mHostView = new WeakReference<>(view);
        }

        @Override
        public void onCompletion() {
            WaveformPlayAndEditorSurfaceView view = mHostView.get();
            if (view != null) {
                // Sampling is done, so the redraw loop stops.
                view.mIsUpdateVolumes = false;
                view.removeMsg(MSG_UPDATE_VOLUME);
                // showScale recomputes the scales and layout and redraws with the complete volume
                // data.
                view.showScale();
            }
        }
    }
}
