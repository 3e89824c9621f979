/*
 * Fills the base rounded rectangle either with a solid color or with a two- or three-stop linear
 * gradient, optionally blurred. Setting colors also selects the fill mode, so the last
 * setSolidColor or setGradientColors call decides what draw paints. On each draw the shared
 * paint's mask filter and shader are rebuilt from the current state. The gradient's start and end
 * points are computed from the angle, size and corner radius so that the gradient spans opposite
 * edges or opposite corner arcs. Stop positions are stored separately from the mode, and
 * getGradientPositions picks the subset that matches the color count.
 */
package com.huawei.animationkit.neumorphism.effects;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class FillDrawable extends BaseDrawable {
    private enum FillMode {
        SOLID_COLOR,
        TWO_COLOR_GRADIENT,
        THREE_COLOR_GRADIENT
    }

    /**
     * With the default mode and mSolidColor still 0, draw fills with a fully transparent color
     * until setSolidColor is called.
     */
    private FillMode fillMode = FillMode.SOLID_COLOR;
    private int mSolidColor;
    /**
     * Angle in degrees, measured clockwise on screen from the top: 0 runs the gradient from the
     * top edge down to the bottom edge, and 90 from the right edge to the left edge.
     */
    private int mGradientAngle;
    private int mGradientStartColor;
    private int mGradientCenterColor;
    private int mGradientEndColor;
    /**
     * Defaults spread the stops evenly; in two-color mode mGradientCenterPos is ignored.
     */
    private float mGradientStartPos = 0.0f;
    private float mGradientCenterPos = 0.5f;
    private float mGradientEndPos = 1.0f;

    @Override
    public void draw(@NonNull Canvas canvas) {
        Paint paint = getPaint();
        // The blur is scaled by the scale factor. The filter is cleared explicitly otherwise,
        // because the shared paint would keep a blur set by an earlier draw.
        if (getBlurRadius() > 0.0f && getScaleFactor() > 0.0f) {
            paint.setMaskFilter(new BlurMaskFilter(getBlurRadius() * getScaleFactor(), BlurMaskFilter.Blur.NORMAL));
        } else {
            paint.setMaskFilter(null);
        }
        if (fillMode == FillMode.SOLID_COLOR) {
            // The shader must be cleared, otherwise a gradient left from an earlier draw would
            // override the solid color.
            paint.setShader(null);
            paint.setColor(mSolidColor);
        } else {
            // A new LinearGradient is built on every draw, so changes to size, angle or colors
            // take effect on the next draw without any extra call.
            paint.setShader(getShaderByType());
        }
        super.draw(canvas);
    }

    public FillDrawable setSolidColor(@ColorInt int color) {
        fillMode = FillMode.SOLID_COLOR;
        mSolidColor = color;
        return this;
    }

    /**
     * 设置渐变颜色（三色渐变），并根据此渐变颜色设置模式为三色模式。
     *
     * @param startColor  渐变起始颜色
     * @param centerColor 渐变中间颜色
     * @param endColor    渐变结束颜色
     * @return 修改之后的实例
     */
    public FillDrawable setGradientColors(@ColorInt int startColor, @ColorInt int centerColor, @ColorInt int endColor) {
        mGradientStartColor = startColor;
        mGradientCenterColor = centerColor;
        mGradientEndColor = endColor;
        fillMode = FillMode.THREE_COLOR_GRADIENT;
        return this;
    }

    /**
     * 设置渐变颜色（两色渐变），并根据两个渐变颜色设置模式为两色模式。
     *
     * @param startColor 渐变起始颜色
     * @param endColor   渐变结束颜色
     * @return 修改之后的实例
     */
    public FillDrawable setGradientColors(@ColorInt int startColor, @ColorInt int endColor) {
        mGradientStartColor = startColor;
        mGradientEndColor = endColor;
        fillMode = FillMode.TWO_COLOR_GRADIENT;
        return this;
    }

    /**
     * 设置渐变的三个锚点颜色的占比。
     *
     * @param startPos  起始颜色占比
     * @param centerPos 中间颜色占比
     * @param endPos    结束颜色占比
     * @return 修改之后的实例
     */
    public FillDrawable setGradientPos(float startPos, float centerPos, float endPos) {
        // Only changes the stops; the mode stays whatever the last setGradientColors chose, and
        // unused stops are ignored.
        mGradientStartPos = startPos;
        mGradientCenterPos = centerPos;
        mGradientEndPos = endPos;
        return this;
    }

    /**
     * 设置渐变的两个锚点颜色的占比。
     *
     * @param startPos  起始颜色占比
     * @param endPos    结束颜色占比
     * @return 修改之后的实例
     */
    public FillDrawable setGradientPos(float startPos, float endPos) {
        mGradientStartPos = startPos;
        mGradientEndPos = endPos;
        return this;
    }

    /**
     * 设置渐变角度。
     *
     * @param angle 渐变角度
     * @return 修改之后的实例
     */
    public FillDrawable setGradientAngle(int angle) {
        mGradientAngle = angle;
        return this;
    }

    /**
     * 根据给出的图像数据和渐变角度，获取线性渐变的着色器。
     *
     * @return 线性渐变着色器
     */
    private LinearGradient getShaderByType() {
        // 传进来的是角度，需要先转换成弧度
        double angle = Math.toRadians(mGradientAngle);
        // region 根据模式和角度计算出线性渐变的起点和终点
        // 如果不是圆形且角度不是45度的倍数，则角度归零
        if (!isCircle() && (mGradientAngle % 45 != 0)) {
            // For example, 30° on a 100x40 rectangle falls back to 0 (top to bottom), while on a
            // circle any angle is kept because the computed points lie on the circle itself.
            angle = 0;
        }
        // 计算起点和终点。
        double angle1 = angle;                                     // 起点角度
        // The end point is taken in the opposite direction, so the gradient passes through the
        // center.
        double angle2 = angle1 + Math.PI;                          // 终点角度
        float cornerRadius = getCornerRadius();                    // 圆角半径
        float centerX = getCenterX();                               // 圆心X坐标
        float centerY = getCenterY();                               // 圆心Y坐标
        // 参考点
        double originX1 = centerX + (getWidth() / 2.0f - cornerRadius) * doubleSignum(Math.sin(angle1));
        double originY1 = centerY - (getHeight() / 2.0f - cornerRadius) * doubleSignum(Math.cos(angle1));
        double originX2 = centerX + (getWidth() / 2.0f - cornerRadius) * doubleSignum(Math.sin(angle2));
        double originY2 = centerY - (getHeight() / 2.0f - cornerRadius) * doubleSignum(Math.cos(angle2));
        // 圆角偏移
        double offsetX1 = cornerRadius * Math.sin(angle1);
        double offsetY1 = cornerRadius * Math.cos(angle1) * -1;
        double offsetX2 = cornerRadius * Math.sin(angle2);
        double offsetY2 = cornerRadius * Math.cos(angle2) * -1;
        // 真正的起点终点
        float left = (float) (originX1 + offsetX1);
        float top = (float) (originY1 + offsetY1);
        float right = (float) (originX2 + offsetX2);
        float bottom = (float) (originY2 + offsetY2);
        // endregion
        // 获取颜色和位置信息
        int[] colors = getGradientColors();
        float[] positions = getGradientPositions();
        // 返回渐变着色
        return new LinearGradient(left, top, right, bottom, colors, positions, Shader.TileMode.CLAMP);
    }

    private boolean isCircle() {
        float cornerRadius = getCornerRadius();
        float width = getWidth();
        // Counts as a circle when width and height differ by less than 1 and the width is within 1
        // of twice the corner radius.
        return (Math.abs(width - getHeight()) < 1) && (Math.abs(width - cornerRadius * 2) < 1);
    }

    private int[] getGradientColors() {
        switch (fillMode) {
            case TWO_COLOR_GRADIENT:
                return new int[]{mGradientStartColor, mGradientEndColor};
            case THREE_COLOR_GRADIENT:
                return new int[]{mGradientStartColor, mGradientCenterColor, mGradientEndColor};
            default:
                // draw only calls getShaderByType outside SOLID_COLOR, so these defaults just keep
                // the arrays valid for LinearGradient.
                return new int[]{mSolidColor, mSolidColor};
        }
    }

    private float[] getGradientPositions() {
        switch (fillMode) {
            case TWO_COLOR_GRADIENT:
                return new float[]{mGradientStartPos, mGradientEndPos};
            case THREE_COLOR_GRADIENT:
                return new float[]{mGradientStartPos, mGradientCenterPos, mGradientEndPos};
            default:
                return new float[]{0.0f, 1.0f};
        }
    }

    /**
     * Values within 1e-5 of zero count as zero to absorb floating-point error from sin and cos.
     */
    private int doubleSignum(double value) {
        if (value > -1e-5 && value < 1e-5) {
            return 0;
        } else if (value > 0) {
            return 1;
        } else {
            return -1;
        }
    }
}
