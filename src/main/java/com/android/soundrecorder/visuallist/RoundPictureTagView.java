/*
 * Draws the image clipped to a rounded rectangle that fills the view, with a corner radius of 4 dp
 * converted to pixels.
 */
package com.android.soundrecorder.visuallist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundPictureTagView extends ImageView {
    /**
     * Field initializers run after the ImageView super constructor returns, so getResources() is
     * already available here.
     */
    private float mCornerRadius = dip2px(4);
    private Path mClipPath = new Path();

    public RoundPictureTagView(Context context) {
        super(context);
    }

    public RoundPictureTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundPictureTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The path is rebuilt on each draw from the current width and height, so size changes need
        // no separate tracking.
        mClipPath.reset();
        mClipPath.addRoundRect(new RectF(0, 0, w, h), mCornerRadius, mCornerRadius, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
    }

    private float dip2px(int dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest only when the result is truncated; here the float is kept,
        // so at density 2.0, 4 dp gives 8.5 px.
        return dpValue * scale + 0.5f;
    }
}
