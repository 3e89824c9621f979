/*
 * Paints a filled rounded rectangle over the button body, but only while the drawable's state
 * includes pressed. Each state update is stored, and draw checks it against the body rect that the
 * base class computes.
 */
package com.huawei.animationkit.neumorphism.view.shadowbtn;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Arrays;

class OverLayerDrawable extends BaseDrawable {
    private final Paint mPaint;
    private float mCornerRadius;
    private int mColor;
    /**
     * Starts empty so that isPressed is false until a state arrives.
     */
    private int[] states = new int[0];

    OverLayerDrawable() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * Used only for Rectangle shapes, and it takes effect on the next draw.
     */
    public void setCornerRadius(float value) {
        mCornerRadius = value;
    }

    public void setColor(int color) {
        mColor = color;
        mPaint.setColor(color);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        this.states = state;
        // Reports a change on every update, even when the pressed flag did not change.
        return true;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    private boolean isPressed() {
        return Arrays.stream(states).anyMatch(it -> it == android.R.attr.state_pressed);
    }

    @Override
    public void draw(Canvas canvas) {
        if (isPressed()) {
            Rect rect = getButtonBodyRect();
            // For Round, the base class makes the body square, so half its side gives a circle.
            // For example, an 80x80 body gets radius 40.
            float cornerRadius = getShapeType() == ShapeType.Round
                    ? (float) Math.min(rect.width(), rect.height()) / 2
                    : mCornerRadius;
            canvas.drawRoundRect(
                    rect.left,
                    rect.top,
                    rect.right,
                    rect.bottom,
                    cornerRadius, cornerRadius, mPaint);
        }
    }
}
