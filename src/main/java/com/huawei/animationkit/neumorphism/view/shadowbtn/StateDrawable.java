package com.huawei.animationkit.neumorphism.view.shadowbtn;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.huawei.animationkit.neumorphism.effects.FillDrawable;
import com.huawei.animationkit.neumorphism.effects.ShadowDrawable;
import com.huawei.animationkit.neumorphism.effects.StrokeDrawable;

import java.util.Arrays;
import java.util.List;

/**
 * Draws a button in one of three states, default, pressed or hovered, each as a shadow, fill and
 * stroke layer. All nine layers and the shape settings live in a ShadowState, which can be shared
 * between drawables.
 */
class StateDrawable extends BaseDrawable {
    static final String TAG = "StateDrawable";

    private final ShadowState mShadowState;
    /**
     * Empty until the first state change, so a fresh drawable is neither pressed nor hovered and
     * draws its default layers.
     */
    private int[] mStates = new int[0];

    StateDrawable() {
        this.mShadowState = new ShadowState();
    }

    StateDrawable(ShadowState shadowState) {
        // A null state gets a fresh ShadowState, so mShadowState is never null.
        this.mShadowState = shadowState == null ? new ShadowState() : shadowState;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        // The array is kept as given, not copied. It always returns true, so every state change
        // counts as a visual change, even when the visible layers stay the same.
        mStates = states;
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds and corner radius go to all nine layers at once, so switching state later needs
        // no recompute. Only the shared flag is cleared here.
        if (super.isDirty() || mShadowState.mIsDirty) {
            updateRect();
            mShadowState.mIsDirty = false;
        }
        drawCurrentState(canvas);
    }

    private void updateRect() {
        RectF bodyRect = getButtonBodyRectF();
        mShadowState.mDrawables.forEach(baseDrawable -> baseDrawable.setRect(bodyRect));
        if (mShadowState.mShapeType == ShapeType.Round) {
            // A round shape uses half the shorter side as its radius, e.g. a 200 x 80 body gets
            // 40, which turns the short ends into semicircles.
            float radius = Math.min(bodyRect.width(), bodyRect.height()) / 2.0f;
            mShadowState.mDrawables.forEach(baseDrawable -> baseDrawable.setCornerRadius(radius));
        } else {
            // Any other shape uses the radius from setRadius, which is 0 until set.
            mShadowState.mDrawables.forEach(baseDrawable -> baseDrawable.setCornerRadius(mShadowState.mCornerRadius));
        }
    }

    private void drawCurrentState(Canvas canvas) {

        // Pressed wins over hovered when both states are present. With neither, the default layers
        // are drawn.
        if (isPressed()) {
            drawPressed(canvas);
        } else if (isHovered()) {
            drawHovered(canvas);
        } else {
            drawDefault(canvas);
        }
    }

    private boolean isPressed() {
        // The framework marks an inactive state with a negated id, which never equals the positive
        // attribute, so only an active pressed state matches.
        return Arrays.stream(mStates).anyMatch(i -> i == android.R.attr.state_pressed);
    }

    boolean isHovered() {
        return Arrays.stream(mStates).anyMatch(i -> i == android.R.attr.state_hovered);
    }

    private void drawPressed(Canvas canvas) {
        // Each state draws shadow first, then fill over it, then stroke on top. A shadow with blur
        // radius 0 or less is skipped. A stroke of width 0 or less is skipped, so no stroke shows
        // until a width is set.
        if (mShadowState.mPressedShadow.getBlurRadius() > 0) {
            mShadowState.mPressedShadow.draw(canvas);
        }
        mShadowState.mPressedFill.draw(canvas);
        if (mShadowState.mPressedStroke.getStrokeWidth() > 0.0f) {
            mShadowState.mPressedStroke.draw(canvas);
        }
    }

    private void drawHovered(Canvas canvas) {
        if (mShadowState.mHoverShadow.getBlurRadius() > 0) {
            mShadowState.mHoverShadow.draw(canvas);
        }
        mShadowState.mHoverFill.draw(canvas);
        if (mShadowState.mHoverStroke.getStrokeWidth() > 0.0f) {
            mShadowState.mHoverStroke.draw(canvas);
        }
    }

    private void drawDefault(Canvas canvas) {
        if (mShadowState.mDefaultShadow.getBlurRadius() > 0) {
            mShadowState.mDefaultShadow.draw(canvas);
        }
        mShadowState.mDefaultFill.draw(canvas);
        if (mShadowState.mDefaultStroke.getStrokeWidth() > 0.0f) {
            mShadowState.mDefaultStroke.draw(canvas);
        }
    }

    /**
     * set shape type
     *
     * @param shapeType a {@link com.huawei.animationkit.neumorphism.view.shadowbtn.BaseDrawable.ShapeType}
     */
    @Override
    public void setShapeType(ShapeType shapeType) {
        // The base and the shared state both take the shape type. The dirty flag makes the next
        // draw recompute the corner radius.
        super.setShapeType(shapeType);
        mShadowState.mShapeType = shapeType;
        mShadowState.mIsDirty = true;
    }

    /**
     * set button radius
     *
     * @param radius button radius
     */
    public void setRadius(float radius) {
        // Used only when the shape type is not Round. Marking dirty applies it on the next draw.
        mShadowState.mCornerRadius = radius;
        mShadowState.mIsDirty = true;
    }

    /**
     * set default state fill color
     *
     * @param color defaultState button fill default color
     */
    public void setColor(int color) {
        // Colour setters leave the dirty flag alone because colour affects neither bounds nor
        // corner radius.
        mShadowState.mDefaultFill.setSolidColor(color);
    }

    /**
     * set pressed state fill color
     *
     * @param color pressed state button fill color
     */
    public void setPressedColor(int color) {
        mShadowState.mPressedFill.setSolidColor(color);
    }

    /**
     * set hovered state fill color
     *
     * @param color hovered state fill color
     */
    public void setHoveredColor(int color) {
        mShadowState.mHoverFill.setSolidColor(color);
    }

    /**
     * set default state stroke color
     *
     * @param color stroke color
     */
    public void setStrokeColor(int color) {
        mShadowState.mDefaultStroke.setSolidColor(color);
    }

    /**
     * set pressed state stroke color
     *
     * @param color stroke color
     */
    public void setPressedStrokeColor(int color) {
        mShadowState.mPressedStroke.setSolidColor(color);
    }

    /**
     * set hovered state stroke color
     *
     * @param color stroke color
     */
    public void setHoveredStrokeColor(int color) {
        mShadowState.mHoverStroke.setSolidColor(color);
    }

    /**
     * set default state gradient color
     *
     * @param startColor  gradient start color
     * @param centerColor gradient center color
     * @param endColor    gradient end color
     */
    public void setGradientColor(int startColor, int centerColor, int endColor) {
        mShadowState.mDefaultFill.setGradientColors(startColor, centerColor, endColor);
    }

    /**
     * set default state gradient color
     *
     * @param startColor gradient start color
     * @param endColor   gradient end color
     */
    public void setGradientColor(int startColor, int endColor) {
        mShadowState.mDefaultFill.setGradientColors(startColor, endColor);
    }

    /**
     * set pressed state gradient color
     *
     * @param startColor  gradient start color
     * @param centerColor gradient center color
     * @param endColor    gradient end color
     */
    public void setPressedGradientColor(int startColor, int centerColor, int endColor) {
        mShadowState.mPressedFill.setGradientColors(startColor, centerColor, endColor);
    }

    /**
     * set pressed state gradient color
     *
     * @param startColor gradient start color
     * @param endColor   gradient end color
     */
    public void setPressedGradientColor(int startColor, int endColor) {
        mShadowState.mPressedFill.setGradientColors(startColor, endColor);
    }

    /**
     * set hovered state gradient color
     *
     * @param startColor  gradient start color
     * @param centerColor gradient center color
     * @param endColor    gradient end color
     */
    public void setHoveredGradientColor(int startColor, int centerColor, int endColor) {
        mShadowState.mHoverFill.setGradientColors(startColor, centerColor, endColor);
    }

    /**
     * set hovered state gradient color
     *
     * @param startColor gradient start color
     * @param endColor   gradient end color
     */
    public void setHoveredGradientColor(int startColor, int endColor) {
        mShadowState.mHoverFill.setGradientColors(startColor, endColor);
    }

    /**
     * set default state stroke gradient color
     *
     * @param startColor  gradient start color
     * @param centerColor gradient center color
     * @param endColor    gradient end color
     */
    public void setStrokeGradientColor(int startColor, int centerColor, int endColor) {
        mShadowState.mDefaultStroke.setGradientColors(startColor, centerColor, endColor);
    }

    /**
     * set default state stroke gradient color
     *
     * @param startColor gradient start color
     * @param endColor   gradient end color
     */
    public void setStrokeGradientColor(int startColor, int endColor) {
        mShadowState.mDefaultStroke.setGradientColors(startColor, endColor);
    }

    /**
     * set pressed state stroke gradient color
     *
     * @param startColor  gradient start color
     * @param centerColor gradient center color
     * @param endColor    gradient end color
     */
    public void setPressedStrokeGradientColor(int startColor, int centerColor, int endColor) {
        mShadowState.mPressedStroke.setGradientColors(startColor, centerColor, endColor);
    }

    /**
     * set pressed state stroke gradient color
     *
     * @param startColor gradient start color
     * @param endColor   gradient end color
     */
    public void setPressedStrokeGradientColor(int startColor, int endColor) {
        mShadowState.mPressedStroke.setGradientColors(startColor, endColor);
    }

    /**
     * set hovered state stroke gradient color
     *
     * @param startColor  gradient start color
     * @param centerColor gradient center color
     * @param endColor    gradient end color
     */
    public void setHoveredStrokeGradientColor(int startColor, int centerColor, int endColor) {
        mShadowState.mHoverStroke.setGradientColors(startColor, centerColor, endColor);
    }

    /**
     * set hovered state stroke gradient color
     *
     * @param startColor gradient start color
     * @param endColor   gradient end color
     */
    public void setHoveredStrokeGradientColor(int startColor, int endColor) {
        mShadowState.mHoverStroke.setGradientColors(startColor, endColor);
    }

    /**
     * Set the starting, central, and ending positions of the default state of the button background gradient color.
     *
     * @param startPos  Start position.
     * @param centerPos Center position.
     * @param endPos    End position.
     */
    public void setGradientColorPos(float startPos, float centerPos, float endPos) {
        mShadowState.mDefaultFill.setGradientPos(startPos, centerPos, endPos);
    }

    /**
     * Set the start position and end position of the default state of the button background gradient color.
     *
     * @param startPos Start position.
     * @param endPos   End position.
     */
    public void setGradientColorPos(float startPos, float endPos) {
        mShadowState.mDefaultFill.setGradientPos(startPos, endPos);
    }

    /**
     * Set the start position, center position, and end position of the gradient color in the pressed state.
     *
     * @param startPos  Start position.
     * @param centerPos Center position.
     * @param endPos    End position.
     */
    public void setPressedGradientColorPos(float startPos, float centerPos, float endPos) {
        mShadowState.mPressedFill.setGradientPos(startPos, centerPos, endPos);
    }

    /**
     * Set the start position and end position of the gradient color in the pressed state.
     *
     * @param startPos Start position.
     * @param endPos   End position.
     */
    public void setPressedGradientColorPos(float startPos, float endPos) {
        mShadowState.mPressedFill.setGradientPos(startPos, endPos);
    }

    /**
     * Set the start position, center position, and end position of the gradient color in the hovered state.
     *
     * @param startPos  Start position.
     * @param centerPos Center position.
     * @param endPos    End position.
     */
    public void setHoveredGradientColorPos(float startPos, float centerPos, float endPos) {
        mShadowState.mHoverFill.setGradientPos(startPos, centerPos, endPos);
    }

    /**
     * Set the start position and end position of the gradient color in the hovered state.
     *
     * @param startPos Start position.
     * @param endPos   End position.
     */
    public void setHoveredGradientColorPos(float startPos, float endPos) {
        mShadowState.mHoverFill.setGradientPos(startPos, endPos);
    }

    /**
     * Set the start, middle, and end positions of the gradient color in the default state stroke.
     *
     * @param startPos  Start position.
     * @param centerPos Center position.
     * @param endPos    End position.
     */
    public void setStrokeGradientColorPos(float startPos, float centerPos, float endPos) {
        mShadowState.mDefaultStroke.setGradientPos(startPos, centerPos, endPos);
    }

    /**
     * Set the start and end positions of the gradient color in the default state stroke.
     *
     * @param startPos Start position.
     * @param endPos   End position.
     */
    public void setStrokeGradientColorPos(float startPos, float endPos) {
        mShadowState.mDefaultStroke.setGradientPos(startPos, endPos);
    }

    /**
     * Set the start position, center position, and end position of the gradient color in the stroke of the pressed state.
     *
     * @param startPos  Start position.
     * @param centerPos Center position.
     * @param endPos    End position.
     */
    public void setPressedStrokeGradientColorPos(float startPos, float centerPos, float endPos) {
        mShadowState.mPressedStroke.setGradientPos(startPos, centerPos, endPos);
    }

    /**
     * Set the start position and end position of the gradient color in the stroke of the pressed state.
     *
     * @param startPos Start position.
     * @param endPos   End position.
     */
    public void setPressedStrokeGradientColorPos(float startPos, float endPos) {
        mShadowState.mPressedStroke.setGradientPos(startPos, endPos);
    }

    /**
     * Set the gradient colors start position, center position, and end position in the stroke of the hovered state.
     *
     * @param startPos  Start position.
     * @param centerPos Center position.
     * @param endPos    End position.
     */
    public void setHoveredStrokeGradientColorPos(float startPos, float centerPos, float endPos) {
        mShadowState.mHoverStroke.setGradientPos(startPos, centerPos, endPos);
    }

    /**
     * Set the start position and end position of the gradient color in the stroke of the hovered state.
     *
     * @param startPos Start position.
     * @param endPos   End position.
     */
    public void setHoveredStrokeGradientColorPos(float startPos, float endPos) {
        mShadowState.mHoverStroke.setGradientPos(startPos, endPos);
    }

    /**
     * Set the direction of the default state fill gradient color of the button.
     *
     * @param angle Direction.
     */
    public void setGradientAngle(int angle) {
        mShadowState.mDefaultFill.setGradientAngle(angle);
    }

    /**
     * Set the direction of the gradient color of the pressed state fill.
     *
     * @param angle Direction.
     */
    public void setPressedGradientAngle(int angle) {
        mShadowState.mPressedFill.setGradientAngle(angle);
    }

    /**
     * Set the direction of the hovered state fill gradient color.
     *
     * @param angle Direction.
     */
    public void setHoveredGradientAngle(int angle) {
        mShadowState.mHoverFill.setGradientAngle(angle);
    }

    /**
     * Set the direction of the default state stroke gradient color.
     *
     * @param angle Direction.
     */
    public void setStrokeGradientAngle(int angle) {
        mShadowState.mDefaultStroke.setGradientAngle(angle);
    }

    /**
     * Set the direction of the pressed state stroke gradient color.
     *
     * @param angle Direction.
     */
    public void setPressedStrokeGradientAngle(int angle) {
        mShadowState.mPressedStroke.setGradientAngle(angle);
    }

    /**
     * Set the direction of the hovered state stroke gradient color.
     *
     * @param angle Direction.
     */
    public void setHoveredStrokeGradientAngle(int angle) {
        mShadowState.mHoverStroke.setGradientAngle(angle);
    }

    /**
     * Set the stroke width of the default state.
     *
     * @param width Stroke width.
     */
    public void setStrokeWidth(float width) {
        mShadowState.mDefaultStroke.setStrokeWidth(width);
    }

    /**
     * Set stroke width for pressed state.
     *
     * @param width Stroke width.
     */
    public void setPressedStrokeWidth(float width) {
        mShadowState.mPressedStroke.setStrokeWidth(width);
    }

    /**
     * Set stroke width for hovered state.
     *
     * @param width Stroke width.
     */
    public void setHoveredStrokeWidth(float width) {
        mShadowState.mHoverStroke.setStrokeWidth(width);
    }

    /**
     * Set the shadow color for button in the normal state.
     *
     * @param color color.
     */
    public void setShadowColor(int color) {
        mShadowState.mDefaultShadow.setColor(color);
    }

    /**
     * Set the shadow color for button in the hovered state.
     *
     * @param color color.
     */
    public void setHoveredShadowColor(int color) {
        mShadowState.mHoverShadow.setColor(color);
    }

    /**
     * Set the shadow color for button in the pressed state.
     *
     * @param color color.
     */
    public void setPressedShadowColor(int color) {
        mShadowState.mPressedShadow.setColor(color);
    }

    /**
     * Set the offset of the shadow for button in the normal state.
     *
     * @param offsetX translation x.
     * @param offsetY translation y.
     */
    @Override
    public void setShadowOffset(float offsetX, float offsetY) {
        // The offset goes both to the base and to the default shadow layer, so the two hold the
        // same value.
        super.setShadowOffset(offsetX, offsetY);
        mShadowState.mDefaultShadow.setOffsetX(offsetX)
                .setOffsetY(offsetY);
    }

    /**
     * Set the offset of the shadow for button in the pressed state.
     *
     * @param offsetX translation x.
     * @param offsetY translation y.
     */
    @Override
    public void setPressedShadowOffset(float offsetX, float offsetY) {
        // The pressed offset is kept in both places, the same way as the default offset.
        super.setPressedShadowOffset(offsetX, offsetY);
        mShadowState.mPressedShadow.setOffsetX(offsetX)
                .setOffsetY(offsetY);
    }

    /**
     * Set the offset of the shadow for button in the hovered state.
     *
     * @param offsetX translation x.
     * @param offsetY translation y.
     */
    @Override
    public void setHoveredShadowOffset(float offsetX, float offsetY) {
        super.setHoveredShadowOffset(offsetX, offsetY);
        mShadowState.mHoverShadow.setOffsetX(offsetX)
                .setOffsetY(offsetY);
    }

    /**
     * Set the blur radius for the shadow of the button in the normal state.
     *
     * @param radius blur radius.
     */
    @Override
    public void setShadowBlurRadius(float radius) {
        // The blur radius is kept both in the base and in the shadow layer. A value of 0 or less
        // on the layer stops that shadow from being drawn.
        super.setShadowBlurRadius(radius);
        mShadowState.mDefaultShadow.setBlurRadius(radius);
    }

    /**
     * Set the blur radius for the shadow of the button in the pressed state.
     *
     * @param radius blur radius.
     */
    @Override
    public void setPressedShadowBlurRadius(float radius) {
        super.setPressedShadowBlurRadius(radius);
        mShadowState.mPressedShadow.setBlurRadius(radius);
    }

    /**
     * Set the blur radius for the shadow of the button in the hovered state.
     *
     * @param radius blur radius.
     */
    @Override
    public void setHoveredShadowBlurRadius(float radius) {
        super.setHoveredShadowBlurRadius(radius);
        mShadowState.mHoverShadow.setBlurRadius(radius);
    }

    /**
     * Return the constant state of the drawable.
     *
     * @return the constant state of the drawable.
     */
    public ShadowState getShadowState() {
        // Returns the live shared state, not a copy. Changes made through it reach every drawable
        // built from it.
        return mShadowState;
    }

    @Override
    public boolean isStateful() {
        // Always stateful, so pressed and hovered changes reach onStateChange.
        return true;
    }

    /**
     * Holds everything a StateDrawable draws. Drawables made from one ShadowState share the same
     * nine layer objects, so a change through one shows in all.
     */
    static class ShadowState extends ConstantState {
        FillDrawable mDefaultFill = new FillDrawable();
        ShadowDrawable mDefaultShadow = new ShadowDrawable();
        StrokeDrawable mDefaultStroke = new StrokeDrawable();
        FillDrawable mPressedFill = new FillDrawable();
        ShadowDrawable mPressedShadow = new ShadowDrawable();
        StrokeDrawable mPressedStroke = new StrokeDrawable();
        FillDrawable mHoverFill = new FillDrawable();
        ShadowDrawable mHoverShadow = new ShadowDrawable();
        StrokeDrawable mHoverStroke = new StrokeDrawable();
        /**
         * A fixed-size view over the nine layers, used only to push bounds and corner radius to
         * all of them. Draw order comes from the draw methods, not from this list.
         */
        List<com.huawei.animationkit.neumorphism.effects.BaseDrawable> mDrawables = Arrays.asList(mDefaultFill,
                mDefaultShadow, mDefaultStroke, mPressedFill, mPressedShadow, mPressedStroke, mHoverFill,
                mHoverShadow, mHoverStroke);
        /**
         * Round by default, so the corner radius is derived from the body size until another shape
         * is set.
         */
        ShapeType mShapeType = ShapeType.Round;
        float mCornerRadius;
        /**
         * Set by the shape and radius setters and cleared by the draw that applies them. Because
         * the state is shared, the first drawable to draw clears it for all sharers.
         */
        boolean mIsDirty;

        ShadowState() {
        }

        @Override
        public Drawable newDrawable() {
            return newShadowButtonDrawable();
        }

        public StateDrawable newShadowButtonDrawable() {
            // Rebuilds the new drawable's base settings from the shared shadow layers. Each setter
            // also writes the same value back to its layer, so the layers keep their values.
            StateDrawable drawable = new StateDrawable(this);
            drawable.setShadowBlurRadius(mDefaultShadow.getBlurRadius());
            drawable.setShadowOffset(mDefaultShadow.getOffsetX(), mDefaultShadow.getOffsetY());
            drawable.setPressedShadowBlurRadius(mPressedShadow.getBlurRadius());
            drawable.setPressedShadowOffset(mPressedShadow.getOffsetX(), mPressedShadow.getOffsetY());
            drawable.setHoveredShadowBlurRadius(mHoverShadow.getBlurRadius());
            drawable.setHoveredShadowOffset(mHoverShadow.getOffsetX(), mHoverShadow.getOffsetY());
            // Applied last. It also marks the shared state dirty, so the new drawable computes
            // bounds and corner radius on its first draw.
            drawable.setShapeType(mShapeType);
            return drawable;
        }

        @Override
        public int getChangingConfigurations() {
            // Reports no configuration changes that would require a new drawable.
            return 0;
        }
    }
}
