// Stands in for the uikit advanced card view: a FrameLayout card with rounded corners that shrinks a little
// while pressed (the click animation, which can be turned off).
package com.huawei.uikit.hwadvancedcardview.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class HwAdvancedCardView extends FrameLayout {
    private static final float PRESSED_SCALE = 0.95f;

    private boolean mIsClickAnimationEnabled = true;
    private float mRadius;

    public HwAdvancedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickAnimationEnable(boolean isEnabled) {
        mIsClickAnimationEnabled = isEnabled;
    }

    /** Corner radius in px; the card's content is clipped to it. */
    public void setRadius(float radius) {
        mRadius = radius;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
            }
        });
        setClipToOutline(radius > 0);
    }

    @Override
    public void setPressed(boolean isPressed) {
        super.setPressed(isPressed);
        if (mIsClickAnimationEnabled) {
            float scale = isPressed ? PRESSED_SCALE : 1f;
            animate().scaleX(scale).scaleY(scale).setDuration(100L).start();
        }
    }
}
