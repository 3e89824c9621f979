/*
 * Abstract base view that draws a ring of short radial ticks around its center, plus a rotated run
 * of fading highlighted ticks for subclasses. Styled attributes supply the two colors, the tick
 * length and thickness, and the angular step between ticks. The center is set in onLayout and the
 * radii in onSizeChanged, so both must have run before drawing. The outer radius comes from the
 * shared size helper, not from this view's own size.
 */
package com.android.soundrecorder.widget.circleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.soundrecorder.R;
import com.android.soundrecorder.util.SpeechRoundSizeUtil;

public abstract class CircleViewNew extends View {

    /**
     * Bounds of one horizontal tick to the right of the center; rotating the canvas moves it
     * around the ring.
     */
    private RectF mLineRectF = new RectF();

    private float mBigCircleRadius;
    private float mInnerCircleRadius;
    private int mCenterX;
    private int mCenterY;

    private Paint mProgressPaint;

    private int mCircleUnSelectColor;
    private int mCircleSelectColor;
    private int mLineLength;
    private int mLineWeight;
    /**
     * Angular step in degrees between neighbouring ticks; subclasses also use it to advance the
     * rotation.
     */
    protected int mAngleOffset;

    public CircleViewNew(Context context) {
        this(context, null);
    }
    public CircleViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleViewNew, defStyleAttr, 0);
        mCircleUnSelectColor = typedArray.getColor(R.styleable.CircleViewNew_circle_unselect_color, context.getColor(android.R.color.darker_gray));
        mCircleSelectColor = typedArray.getColor(R.styleable.CircleViewNew_circle_select_color, context.getColor(android.R.color.holo_blue_light));
        // The defaults 16 and 2 are raw pixel counts, not dp.
        mLineLength = typedArray.getDimensionPixelSize(R.styleable.CircleViewNew_radius_line_length, 16);
        mLineWeight = typedArray.getDimensionPixelSize(R.styleable.CircleViewNew_radius_line_weight, 2);
        mAngleOffset = typedArray.getInt(R.styleable.CircleViewNew_angle_offset, 2);
        typedArray.recycle();

        init();
    }
    private void init() {
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mCenterX = getWidth() / 2;
        mCenterY = getHeight() / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mBigCircleRadius = SpeechRoundSizeUtil.getCenterRound().getInnerCircleBigSize() * 1.0f / 2;
        // Each tick runs from this inner radius to the outer one, so its length equals
        // mLineLength.
        mInnerCircleRadius = mBigCircleRadius - mLineLength;
    }

    protected void drawBackground(Canvas canvas) {
        drawLines(canvas);
    }

    void drawProgressLines(Canvas canvas, float angleRotate) {
        mProgressPaint.setColor(mCircleSelectColor);

        final float LINE_WIDTH = mLineWeight;
        mLineRectF.set(mCenterX + mInnerCircleRadius, mCenterY - LINE_WIDTH / 2,
                mCenterX + mBigCircleRadius, mCenterY + LINE_WIDTH / 2);

        float rotateAngle = angleRotate;
        // save and restore keep the rotations from affecting later drawing on the same canvas.
        canvas.save();
        // Offsets the highlight by angleRotate steps. With a step of 2 and angleRotate of 10, the
        // first tick drawn sits at 20+2 = 22 degrees.
        canvas.rotate(mAngleOffset * rotateAngle, mCenterX, mCenterY);
        for (int i = 1; i < 20; i++) {
            canvas.rotate(mAngleOffset, mCenterX, mCenterY);
            // Draws 19 ticks, each one step further on. Alpha i*255/20 rises from 12 to 242 and
            // replaces the color's own alpha, so later ticks are more opaque.
            mProgressPaint.setColor((mCircleSelectColor & 0x00ffffff) | (i * 255 / 20 << 24));
            canvas.drawRoundRect(new RectF(mCenterX + mInnerCircleRadius, mCenterY - LINE_WIDTH / 2,
                    mCenterX + mBigCircleRadius, mCenterY + LINE_WIDTH / 2), LINE_WIDTH / 2, LINE_WIDTH / 2, mProgressPaint);
        }
        canvas.restore();
    }

    void drawLines(Canvas canvas) {
        mProgressPaint.setColor(mCircleUnSelectColor);

        final float LINE_WIDTH = mLineWeight;
        mLineRectF.set(mCenterX + mInnerCircleRadius, mCenterY - LINE_WIDTH / 2,
                mCenterX + mBigCircleRadius, mCenterY + LINE_WIDTH / 2);

        canvas.save();
        // 360 / mAngleOffset ticks cover the full circle; the default step of 2 gives 180 ticks. A
        // step of 0 throws ArithmeticException here.
        int itemCount = 360 / mAngleOffset;
        for (int i = 0; i < itemCount; i++) {
            canvas.rotate(mAngleOffset, mCenterX, mCenterY);
            canvas.drawRoundRect(mLineRectF, LINE_WIDTH / 2, LINE_WIDTH / 2, mProgressPaint);
        }
        canvas.restore();
    }
}
