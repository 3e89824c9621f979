/*
 * Outlines the rounded rectangle instead of filling it, reusing FillDrawable's solid or gradient
 * paint with the STROKE style. It keeps the requested size and corner radius in its own fields and
 * passes the base class values shrunk or grown by the stroke width, so an INNER stroke stays
 * inside the requested bounds and an OUTER stroke sits outside them. The getters return the
 * requested values, so FillDrawable's gradient endpoints follow the requested shape, while the
 * base draw uses the adjusted fields. setStrokeWidth recomputes the adjusted values, so the size
 * and the stroke width may be set in either order.
 */
package com.huawei.animationkit.neumorphism.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

public class StrokeDrawable extends FillDrawable {
    public enum StrokeType {
        INNER(0),
        OUTER(1),
        CENTER(2);

        private final int mValue;

        StrokeType(int value) {
            mValue = value;
        }
    }

    /**
     * 描边宽度
     */
    private float mStrokeWidth;

    /**
     * 要求设置的宽度，实际绘制会根据描边类型的不同而产生内缩或外扩。
     */
    private float mSpecWidth;

    /**
     * 要求设置的高度，实际绘制会根据描边类型的不同而产生内缩或外扩。
     */
    private float mSpecHeight;

    /**
     * 要求设置的圆角，实际绘制会根据描边类型的不同而产生内缩或外扩。
     */
    private float mSpecCornerRadius;

    /**
     * 描边方式，默认为内描边。
     */
    private StrokeType mStrokeType = StrokeType.INNER;

    @Override
    public void draw(@NonNull Canvas canvas) {
        Paint paint = getPaint();
        // The style is set on the shared paint on every draw, so it stays STROKE for anything that
        // later draws with it.
        paint.setStyle(Paint.Style.STROKE);
        // A zero width is skipped because Paint treats a stroke width of 0 as a hairline, not as
        // no stroke.
        if (mStrokeWidth > 0.0f) {
            paint.setStrokeWidth(mStrokeWidth * getScaleFactor());
            super.draw(canvas);
        }
    }


    @Override
    public float getWidth() {
        return mSpecWidth;
    }

    @Override
    public BaseDrawable setWidth(float width) {
        mSpecWidth = width;
        // Example: an INNER stroke of 4 on a requested width of 100 gives a path width of 96; the
        // centered stroke adds 2 on each side, so the outer edge lands back at 100.
        float desired = calculateSizeAccordingToStrokeType(width);
        return super.setWidth(desired);
    }

    @Override
    public float getHeight() {
        return mSpecHeight;
    }

    @Override
    public BaseDrawable setHeight(float height) {
        mSpecHeight = height;
        float desired = calculateSizeAccordingToStrokeType(height);
        return super.setHeight(desired);
    }

    @Override
    public BaseDrawable setRect(RectF rect) {
        mSpecWidth = rect.width();
        mSpecHeight = rect.height();
        float desiredWidth = calculateSizeAccordingToStrokeType(mSpecWidth);
        float desiredHeight = calculateSizeAccordingToStrokeType(mSpecHeight);
        super.setWidth(desiredWidth);
        super.setHeight(desiredHeight);
        // The center is taken from the requested size, so shrinking or growing the path keeps it
        // centered on the given rectangle.
        float centerX = rect.left + mSpecWidth / 2.0f;
        float centerY = rect.top + mSpecHeight / 2.0f;
        setCenterX(centerX);
        setCenterY(centerY);
        return this;
    }

    @Override
    public float getCornerRadius() {
        return mSpecCornerRadius;
    }

    @Override
    public BaseDrawable setCornerRadius(float cornerRadius) {
        mSpecCornerRadius = cornerRadius;
        // The radius changes by half the stroke width, e.g. a radius of 10 with an INNER stroke of
        // 4 becomes 8.
        float desired = calculateCornerRadiusAccordingToStrokeType(mSpecCornerRadius);
        return super.setCornerRadius(desired);
    }

    /**
     * 获取描边的基线宽度。
     *
     * @return 描边的基线宽度
     */
    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    /**
     * 设置描边的基线宽度。
     *
     * @param width 描边的基线宽度
     * @return 修改之后的实例
     */
    public StrokeDrawable setStrokeWidth(float width) {
        mStrokeWidth = width;
        // The adjusted values are recomputed from the requested ones, so changing the stroke width
        // repeatedly does not compound earlier adjustments.
        float desiredWidth = calculateSizeAccordingToStrokeType(mSpecWidth);
        float desiredHeight = calculateSizeAccordingToStrokeType(mSpecHeight);
        float desiredCornerRadius = calculateCornerRadiusAccordingToStrokeType(mSpecCornerRadius);
        super.setWidth(desiredWidth);
        super.setHeight(desiredHeight);
        super.setCornerRadius(desiredCornerRadius);
        return this;
    }

    // region 辅助方法组

    /**
     * 按照设置的描边方式，将长度向内收缩或向外扩展。
     *
     * @param size 原本需要绘制的长度
     * @return 经过计算之后描边合理的长度
     */
    private float calculateSizeAccordingToStrokeType(float size) {
        switch (mStrokeType) {
            case INNER:
                float desired = size - mStrokeWidth;
                // If the stroke is as wide as the size or wider, the unadjusted size is used
                // instead of a zero or negative one.
                return desired > 0 ? desired : size;
            case OUTER:
                return size + mStrokeWidth;
            default:
                return size;
        }
    }

    private float calculateCornerRadiusAccordingToStrokeType(float cornerRadius) {
        switch (mStrokeType) {
            case INNER:
                float desired = cornerRadius - mStrokeWidth / 2.0f;
                // As with sizes, a radius that would not stay positive falls back to the requested
                // radius.
                return desired > 0 ? desired : cornerRadius;
            case OUTER:
                return cornerRadius + mStrokeWidth / 2.0f;
            default:
                return cornerRadius;
        }
    }
    // endregion
}
