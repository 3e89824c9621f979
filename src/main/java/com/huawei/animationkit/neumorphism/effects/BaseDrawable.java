/*
 * Draws a rounded rectangle with one shared anti-aliased Paint, storing the shape as a center
 * point plus width and height rather than as edges. setRect converts a RectF into that
 * center-and-size form, and the four edge getters derive the bounds again on each call, so draw
 * always reflects the latest center and size. Setters return the instance so calls can be chained.
 * FillDrawable and StrokeDrawable configure the paint from getPaint before calling this draw,
 * while ShadowDrawable draws its own offset rectangle with it.
 */
package com.huawei.animationkit.neumorphism.effects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BaseDrawable extends Drawable {
    /**
     * The Paint is shared with subclasses through getPaint, so anything they set on it (mask
     * filter, shader, style) stays in effect for later draws until it is overwritten.
     */
    private Paint mPaint = new Paint();
    private float mBlurRadius;
    private float mScaleFactor;
    private float mWidth;
    private float mHeight;
    private float mCornerRadius;
    private float mCenterX;
    private float mCenterY;

    public BaseDrawable() {
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        // 初始比例为1
        mScaleFactor = 1.0f;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The same radius is passed for x and y, so corners are circular arcs; the edges and
        // radius are read from the fields, not from overridable getters.
        canvas.drawRoundRect(getRectLeft(), getRectTop(), getRectRight(), getRectBottom(), mCornerRadius, mCornerRadius, mPaint);
    }

    public Paint getPaint() {
        return mPaint;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public float getBlurRadius() {
        return mBlurRadius;
    }

    public BaseDrawable setBlurRadius(float blurRadius) {
        mBlurRadius = blurRadius;
        return this;
    }

    /**
     * Left edge is the center minus half the width, e.g. center 50 and width 40 give 30. These
     * getters read mWidth and mHeight directly, so a subclass that overrides getWidth or getHeight
     * does not change the drawn bounds.
     */
    public float getRectLeft() {
        return mCenterX - mWidth / 2.0f;
    }

    public float getRectTop() {
        return mCenterY - mHeight / 2.0f;
    }

    public float getRectRight() {
        return mCenterX + mWidth / 2.0f;
    }

    public float getRectBottom() {
        return mCenterY + mHeight / 2.0f;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public BaseDrawable setCenterX(float centerX) {
        mCenterX = centerX;
        return this;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public BaseDrawable setCenterY(float centerY) {
        mCenterY = centerY;
        return this;
    }

    public float getWidth() {
        return mWidth;
    }

    public BaseDrawable setWidth(float width) {
        mWidth = width;
        return this;
    }

    public float getHeight() {
        return mHeight;
    }

    public BaseDrawable setHeight(float height) {
        mHeight = height;
        return this;
    }

    /**
     * Example: RectF(10, 20, 50, 80) gives width 40, height 60 and center (30, 50). The size must
     * be stored first because the center is computed from mWidth and mHeight.
     */
    public BaseDrawable setRect(RectF rect) {
        mWidth = rect.width();
        mHeight = rect.height();
        mCenterX = rect.left + mWidth / 2.0f;
        mCenterY = rect.top + mHeight / 2.0f;
        return this;
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    public BaseDrawable setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        return this;
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }
}
