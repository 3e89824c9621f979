/*
 * Builds a neumorphic button image from XML attributes: the constructor reads shape, corner
 * radius, colours and shadow sizes, configures a state background drawable and a cover foreground
 * drawable, then installs both. The public setters later change single colours on those same
 * drawables and request a redraw. Both drawables are created with the view and kept for its
 * lifetime, so changes act on what is already attached.
 */
package com.huawei.animationkit.neumorphism.view.shadowbtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.huawei.animationkit.neumorphism.R;

/**
 * An ImageView on a neumorphic button body: the background is a StateDrawable (fill and shadow for
 * the normal and pressed states) and the foreground an OverLayerDrawable that covers the body with
 * the cover colour while pressed.
 */
public class ShadowImageView extends ImageView {
    private final StateDrawable mStateDrawable = new StateDrawable();
    private final OverLayerDrawable mCoverDrawable = new OverLayerDrawable();

    public ShadowImageView(Context context) {
        this(context, null);
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads attributes from the layout and the default style; the array must be recycled,
        // which the finally block does even if a lookup throws.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShadowImageView, defStyleAttr, 0);
        try {
            // The shape attribute is stored as an int, defaulting to 0, and mapped through
            // ShapeType.valueOf.
            BaseDrawable.ShapeType shapeType = BaseDrawable.ShapeType.valueOf(
                    array.getInt(R.styleable.ShadowImageView_shadow_shapeType, 0));
            float radius = array.getDimension(R.styleable.ShadowImageView_shadow_cornerRadius, 0f);
            int color = array.getColor(R.styleable.ShadowImageView_shadow_backgroundColor, Color.TRANSPARENT);
            float blur = array.getDimension(R.styleable.ShadowImageView_shadow_shadowBlur, 0f);
            float offsetX = array.getDimension(R.styleable.ShadowImageView_shadow_shadow_offset_x, 0f);
            float offsetY = array.getDimension(R.styleable.ShadowImageView_shadow_shadow_offset_y, 0f);
            // Pressed shadow sizes default to the normal ones, so an unset pressed attribute
            // leaves the shadow unchanged on press.
            float pressedBlur = array.getDimension(R.styleable.ShadowImageView_shadow_pressed_shadowBlur, blur);
            float pressedX = array.getDimension(R.styleable.ShadowImageView_shadow_pressed_shadow_offset_x, offsetX);
            float pressedY = array.getDimension(R.styleable.ShadowImageView_shadow_pressed_shadow_offset_y, offsetY);
            // Both drawables get the same shape and shadow sizes, so their button bodies line up.
            for (BaseDrawable drawable : new BaseDrawable[] {mStateDrawable, mCoverDrawable}) {
                drawable.setShapeType(shapeType);
                drawable.setShadowBlurRadius(blur);
                drawable.setShadowOffset(offsetX, offsetY);
                drawable.setPressedShadowBlurRadius(pressedBlur);
                drawable.setPressedShadowOffset(pressedX, pressedY);
                // Hovered shadows have no attributes of their own and reuse the normal blur and
                // offset.
                drawable.setHoveredShadowBlurRadius(blur);
                drawable.setHoveredShadowOffset(offsetX, offsetY);
            }
            mStateDrawable.setRadius(radius);
            mCoverDrawable.setCornerRadius(radius);
            mStateDrawable.setColor(color);
            // Pressed and hovered fills fall back to the normal fill colour when not given.
            mStateDrawable.setPressedColor(
                    array.getColor(R.styleable.ShadowImageView_shadow_backgroundPressedColor, color));
            mStateDrawable.setHoveredColor(
                    array.getColor(R.styleable.ShadowImageView_shadow_backgroundHoveredColor, color));
            int shadowColor = array.getColor(R.styleable.ShadowImageView_shadow_shadowColor, Color.TRANSPARENT);
            mStateDrawable.setShadowColor(shadowColor);
            mStateDrawable.setHoveredShadowColor(shadowColor);
            mStateDrawable.setPressedShadowColor(
                    array.getColor(R.styleable.ShadowImageView_shadow_pressed_shadowColor, shadowColor));
            // The cover colour defaults to transparent, so the foreground shows nothing unless a
            // colour is set.
            mCoverDrawable.setColor(array.getColor(R.styleable.ShadowImageView_shadow_coverColor, Color.TRANSPARENT));
        } finally {
            array.recycle();
        }
        setBackground(mStateDrawable);
        setForeground(mCoverDrawable);
    }

    public void setShadowColor(int color) {
        // Changes only the normal shadow colour; the hovered shadow colour keeps the value set in
        // the constructor.
        mStateDrawable.setShadowColor(color);
        invalidate();
    }

    public void setPressedShadowColor(int color) {
        mStateDrawable.setPressedShadowColor(color);
        invalidate();
    }

    public void setCoverColor(int color) {
        mCoverDrawable.setColor(color);
        invalidate();
    }
}
