/*
 * Builds a hover scale effect: one AnimatorSet moves a view's scaleX and scaleY together from
 * their current values to f over 250 ms on a friction curve.
 */
package com.huawei.uikit.animations.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import com.huawei.uikit.animations.interpolator.HwInterpolatorBuilder;

public class HwHoverAnimationUtils {
    public static Animator getScaleAnimator(View view, float f) {
        Interpolator interpolator = HwInterpolatorBuilder.createFrictionCurveInterpolator();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view,
                "scaleX", view.getScaleX(), f);
        scaleX.setInterpolator(interpolator);
        scaleX.setDuration(250);
        // Auto-cancel stops any running animator on the same view and property when this one
        // starts, so quick hover changes don't stack.
        scaleX.setAutoCancel(true);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view,
                "scaleY", view.getScaleY(), f);
        scaleY.setInterpolator(interpolator);
        scaleY.setDuration(250);
        scaleY.setAutoCancel(true);
        AnimatorSet scaleAnimator = new AnimatorSet();
        scaleAnimator.playTogether(scaleX, scaleY);
        return scaleAnimator;
    }
}
