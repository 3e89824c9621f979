/*
 * Animates a ProgressBar linearly from its current progress up to its maximum over a given time.
 * from caches one instance per bar in the bar's view tag, so repeated calls reuse the same helper
 * and animator. The bar itself is held only through a weak reference.
 */
package com.huawei.soundrecorder.util;

import android.animation.ObjectAnimator;
import android.util.IntProperty;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.MathCompute;
import com.huawei.soundrecorder.R;

import java.lang.ref.WeakReference;

public final class ProgressAnimator {
    private WeakReference<ProgressBar> mProgressBar;
    private ObjectAnimator mAnimator;

    private ProgressAnimator(ProgressBar progressBar) {
        if (progressBar != null) {
            mProgressBar = new WeakReference<>(progressBar);
        }
    }

    /**
     * get an current ProgressAnimator instance by incoming ProgressBar
     * @param progressBar progressbar
     * @return return complete progress animation instance
     */
    public static ProgressAnimator from(ProgressBar progressBar) {
        Object tag = progressBar.getTag(R.id.progress_animator_id);
        if (tag instanceof ProgressAnimator) {
            return (ProgressAnimator) tag;
        }
        ProgressAnimator animator = new ProgressAnimator(progressBar);
        progressBar.setTag(R.id.progress_animator_id, animator);
        return animator;
    }

    /**
     * begin run animation using configured progress bar
     * @param duration long
     */
    public void start(long duration) {
        float animatorScale = AnimationUtils.getAnimationScale(AppUtils.getApp());
        // A system animation scale of 0 means animations are turned off; returning here also
        // avoids dividing by zero further down.
        if (MathCompute.floatEquals(animatorScale, 0f)) {
            return;
        }
        Object target = mProgressBar.get();
        // Covers a bar that has already been garbage collected, for which get returns null.
        if (!(target instanceof ProgressBar)) {
            return;
        }
        ProgressBar progressBar = (ProgressBar) target;

        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofInt(progressBar, new IntProperty<ProgressBar>("progress") {
                @Override
                public void setValue(ProgressBar progressBar, int value) {
                    progressBar.setProgress(value);
                }

                @Override
                public Integer get(ProgressBar progressBar) {
                    return progressBar.getProgress();
                }
            }, progressBar.getProgress(), progressBar.getMax());
            mAnimator.setInterpolator(new LinearInterpolator());
        }
        // The start and end values are reset on every call, so a restarted animation runs from the
        // bar's present progress to its present maximum.
        mAnimator.setIntValues(progressBar.getProgress(), progressBar.getMax());
        // The animator multiplies its duration by the system scale, so dividing first keeps the
        // real run time as requested: 1000 ms at scale 0.5 is set to 2000 and plays for 1000.
        mAnimator.setDuration((long) (duration / animatorScale));
        mAnimator.start();
    }

    public void stop() {
        if (mAnimator != null) {
            // Cancelling leaves the bar at whatever progress it had reached.
            mAnimator.cancel();
        }
    }
}
