/*
 * Paints a solid-color rounded rectangle of the base size and corner radius, shifted by an offset
 * scaled with the scale factor and optionally blurred. It draws the rectangle itself rather than
 * calling the base draw, so the offset can be added to all four edges; the color is reapplied to
 * the shared paint on each draw.
 */
package com.huawei.animationkit.neumorphism.effects;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class ShadowDrawable extends BaseDrawable {
    private float mOffsetX;
    private float mOffsetY;
    private int mColor;

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Each edge moves by the same scaled offset, so the size is unchanged; e.g. offset (4, 6)
        // at scale 1 shifts a 30..70 span to 34..74 horizontally.
        float left = getRectLeft() + mOffsetX * getScaleFactor();
        float top = getRectTop() + mOffsetY * getScaleFactor();
        float right = getRectRight() + mOffsetX * getScaleFactor();
        float bottom = getRectBottom() + mOffsetY * getScaleFactor();
        Paint paint = getPaint();
        paint.setColor(mColor);
        // The mask filter is cleared when there is no blur, since the shared paint keeps any
        // filter set earlier.
        if (getBlurRadius() > 0.0f && getScaleFactor() > 0.0f) {
            paint.setMaskFilter(new BlurMaskFilter(getBlurRadius() * getScaleFactor(), BlurMaskFilter.Blur.NORMAL));
        } else {
            paint.setMaskFilter(null);
        }
        canvas.drawRoundRect(left, top, right, bottom, getCornerRadius(), getCornerRadius(), paint);
    }

    public ShadowDrawable setColor(@ColorInt int color) {
        mColor = color;
        return this;
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public ShadowDrawable setOffsetX(float offsetX) {
        mOffsetX = offsetX;
        return this;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public ShadowDrawable setOffsetY(float offsetY) {
        mOffsetY = offsetY;
        return this;
    }
}
