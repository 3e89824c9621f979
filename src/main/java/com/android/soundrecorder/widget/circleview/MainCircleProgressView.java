/*
 * Circular progress indicator with two drawing states. The scan state spins the highlighted ticks
 * over the tick ring, and the complete state shows only the ring. Entering scan starts a handler
 * task that reposts itself to advance the rotation and request a redraw every 70 ms. Entering
 * complete or detaching from the window stops that task. Nothing is drawn until a state is set.
 */
package com.android.soundrecorder.widget.circleview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;

public class MainCircleProgressView extends CircleViewNew {
    private Status mScanStatus = new ScanStatus();
    private Status mCompleteStatus = new CompleteStatus();

    private Status mCurrentStatus = null;

    private float mRotateAngle = 0;

    private Handler mHandler = new Handler();
    private Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            mRotateAngle += mAngleOffset;
            // Keeps the angle within (0, 360]; the drawing code multiplies it by the step again.
            if (mRotateAngle > 360) {
                mRotateAngle -= 360;
            }
            postInvalidate();
            mHandler.postDelayed(mScanRunnable, 70);
        }
    };

    public MainCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MainCircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurrentStatus != null) {
            mCurrentStatus.onDraw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending scan task so it stops reposting once the view is detached.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setCompleteStatus() {
        setStatus(mCompleteStatus);
    }

    public void setScanStatus() {
        // A repeat call while scanning is skipped, so the rotation is not reset to zero.
        if (mCurrentStatus != mScanStatus) {
            setStatus(mScanStatus);
        }
    }

    private void setStatus(Status status) {
        if (status != null) {
            status.enter();
        }
        mCurrentStatus = status;
        postInvalidateDelayed(70);
    }

    private static class Status {
        public void enter() {
        }
        public void onDraw(Canvas canvas) {
        }
    }

    private class ScanStatus extends Status {
        @Override
        public void enter() {
            mRotateAngle = 0;
            // Removing any queued copy first ensures only one scan task is ever pending.
            mHandler.removeCallbacks(mScanRunnable);
            mHandler.post(mScanRunnable);
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawBackground(canvas);
            drawProgressLines(canvas, mRotateAngle);
        }
    }

    private class CompleteStatus extends Status {
        @Override
        public void enter() {
            mHandler.removeCallbacks(mScanRunnable);
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawBackground(canvas);
        }
    }
}
