package com.huawei.animationkit.neumorphism.view.shadowbtn;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The button body is inset from the bounds by the largest shadow of the normal, pressed and
 * hovered states, so the body keeps the same size and position when the state changes.
 */
abstract class BaseDrawable extends Drawable {
    private ShapeType mShapeType = ShapeType.Round;

    /**
     * content-box aka button body
     */
    private Rect mButtonBodyRect;

    /**
     * drawable is dirty or not
     */
    private boolean mIsDirty;

    /**
     * button shadow blur radius
     */
    private float mShadowBlurRadius;

    /**
     * button shadow offset x
     */
    private float mShadowOffsetX;

    /**
     * button shadow offset y
     */
    private float mShadowOffsetY;

    /**
     * button shadow blur radius in pressed state
     */
    private float mPressedShadowBlurRadius;

    /**
     * button shadow offset x in pressed state
     */
    private float mPressedShadowOffsetX;

    /**
     * button shadow offset y in pressed state
     */
    private float mPressedShadowOffsetY;

    /**
     * button shadow blur radius in hovered state
     */
    private float mHoveredShadowBlurRadius;

    /**
     * button shadow offset x in hovered state
     */
    private float mHoveredShadowOffsetX;

    /**
     * button shadow offset y in hovered state
     */
    private float mHoveredShadowOffsetY;

    /**
     * Setting Blur Radius
     *
     * @param blurRadius blur radius
     */
    public void setShadowBlurRadius(float blurRadius) {
        // Every geometry setter marks the drawable dirty, so the body rect is recomputed on its
        // next read.
        mShadowBlurRadius = blurRadius;
        mIsDirty = true;
    }

    /**
     * Setting Shadow Offset
     *
     * @param x offset-x
     * @param y offset-y
     */
    public void setShadowOffset(float x, float y) {
        mShadowOffsetX = x;
        mShadowOffsetY = y;
        mIsDirty = true;
    }

    /**
     * Set the blur radius in the pressed state
     *
     * @param blurRadius blur radius
     */
    public void setPressedShadowBlurRadius(float blurRadius) {
        mPressedShadowBlurRadius = blurRadius;
        mIsDirty = true;
    }

    /**
     * Set the shadow offset in the pressed state
     *
     * @param x offset-x
     * @param y offset-y
     */
    public void setPressedShadowOffset(float x, float y) {
        mPressedShadowOffsetX = x;
        mPressedShadowOffsetY = y;
        mIsDirty = true;
    }

    /**
     * Set the blur radius in the hovered state
     *
     * @param blurRadius blur radius
     */
    public void setHoveredShadowBlurRadius(float blurRadius) {
        mHoveredShadowBlurRadius = blurRadius;
        mIsDirty = true;
    }

    /**
     * Set the shadow offset in the hovered state
     *
     * @param x offset-x
     * @param y offset-y
     */
    public void setHoveredShadowOffset(float x, float y) {
        mHoveredShadowOffsetX = x;
        mHoveredShadowOffsetY = y;
        mIsDirty = true;
    }

    /**
     * Set shape type
     *
     * @param shapeType shape type
     */
    public void setShapeType(final ShapeType shapeType) {
        mShapeType = shapeType;
        mIsDirty = true;
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        //do nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public ShapeType getShapeType() {
        return mShapeType;
    }

    protected Rect getButtonBodyRect() {
        // The body rect is computed lazily on first read after a change, so the bounds must be set
        // before the first read.
        if (mIsDirty) {
            updateButtonBodyRect();
            mIsDirty = false;
        }
        return mButtonBodyRect;
    }

    protected RectF getButtonBodyRectF() {
        if (mIsDirty) {
            updateButtonBodyRect();
            mIsDirty = false;
        }
        // Each call returns a new RectF, so callers may change it without affecting the cached
        // Rect.
        return new RectF(
                mButtonBodyRect.left,
                mButtonBodyRect.top,
                mButtonBodyRect.right,
                mButtonBodyRect.bottom);
    }

    protected boolean isDirty() {
        return mIsDirty;
    }

    private void updateButtonBodyRect() {
        Rect bounds = getBounds();
        // The larger of the X and Y shadow sizes is used, so the inset is the same on all four
        // sides.
        int extra = Math.max(getShadowSizeX(), getShadowSizeY());

        if (mShapeType == ShapeType.Round) {
            int centerX = bounds.left + bounds.width() / 2;
            int centerY = bounds.top + bounds.height() / 2;
            // Round shapes get a centred square. For example, 200x120 bounds with extra 20 give 60
            // - 20 = 40, which is an 80x80 body. The result turns negative when extra exceeds half
            // the shorter side.
            int halfSquareSize = Math.min(bounds.width(), bounds.height()) / 2 - extra;
            mButtonBodyRect = new Rect(
                    centerX - halfSquareSize,
                    centerY - halfSquareSize,
                    centerX + halfSquareSize,
                    centerY + halfSquareSize);
        } else {
            mButtonBodyRect = new Rect(
                    bounds.left + extra,
                    bounds.top + extra,
                    bounds.right - extra,
                    bounds.bottom - extra);
        }
    }

    public int getShadowSizeX() {
        // Shadow reach is 1.5 times the blur radius plus the absolute offset. For example, blur 10
        // with offset -4 gives 15 + 4 = 19. The int cast truncates the result.
        float normalSize = mShadowBlurRadius * 1.5f + Math.abs(mShadowOffsetX);
        float pressedSize = mPressedShadowBlurRadius * 1.5f + Math.abs(mPressedShadowOffsetX);
        float hoveredSize = mHoveredShadowBlurRadius * 1.5f + Math.abs(mHoveredShadowOffsetX);
        return (int) Math.max(Math.max(normalSize, pressedSize), hoveredSize);
    }

    public int getShadowSizeY() {
        float normalSize = mShadowBlurRadius * 1.5f + Math.abs(mShadowOffsetY);
        float pressedSize = mPressedShadowBlurRadius * 1.5f + Math.abs(mPressedShadowOffsetY);
        float hoveredSize = mHoveredShadowBlurRadius * 1.5f + Math.abs(mHoveredShadowOffsetY);
        return (int) Math.max(Math.max(normalSize, pressedSize), hoveredSize);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // New bounds invalidate the cached body rect.
        mIsDirty = true;
    }

    public enum ShapeType {
        Round,
        Rectangle;

        public static ShapeType valueOf(int value) {
            // The value is taken as an ordinal, so 0 is Round and 1 is Rectangle. Any other value
            // throws ArrayIndexOutOfBoundsException.
            return ShapeType.values()[value];
        }
    }
}
