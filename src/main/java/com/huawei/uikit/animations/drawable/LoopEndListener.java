/*
 * Hands the drawable from its loop phase to its progress phase when the loop animator ends, and
 * clears its animating flag.
 */
package com.huawei.uikit.animations.drawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class LoopEndListener extends AnimatorListenerAdapter {
    final HwSeekableGravitationalLoadingDrawable drawable;

    LoopEndListener(HwSeekableGravitationalLoadingDrawable hwSeekableGravitationalLoadingDrawable) {
        this.drawable = hwSeekableGravitationalLoadingDrawable;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.drawable.progressAnimator.start();
        this.drawable.setAnimating(false);
    }
}
