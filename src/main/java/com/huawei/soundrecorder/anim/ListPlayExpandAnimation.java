package com.huawei.soundrecorder.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands the play row of a list item from (almost) zero height to its measured height, then gives it back
 * wrap_content.
 */
public class ListPlayExpandAnimation extends Animation {
    private final View mTarget;
    private final int mTargetHeight;

    public ListPlayExpandAnimation(View target, int durationMs) {
        mTarget = target;
        setDuration(durationMs);
        int parentWidth = target.getParent() instanceof View ? ((View) target.getParent()).getWidth() : 0;
        int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        target.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mTargetHeight = target.getMeasuredHeight();
        ViewGroup.LayoutParams params = target.getLayoutParams();
        if (params != null) {
            // The hidden row keeps a bottom margin (see hidePlayLayout); the expanded row has none.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
            }
            // 1 rather than 0: some platform versions cancel the animation of a 0-height view.
            params.height = 1;
            target.setLayoutParams(params);
        }
        target.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = mTarget.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = interpolatedTime >= 1.0f
                ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (mTargetHeight * interpolatedTime);
        mTarget.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
