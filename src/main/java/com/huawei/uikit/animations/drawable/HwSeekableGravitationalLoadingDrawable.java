/*
 * Drives the gravitational loading drawable in two ways: by seeking with the level while stopped,
 * or by running a loop while started. onLevelChange turns the level into a fraction and seeks a
 * pulse animator that is never started. It copies the pulse's scale and degrees into the parent's
 * scale and rotate controllers. start runs a short loop animator, and LoopEndListener starts the
 * progress animator when that loop ends. stop cancels both, resets the rotate offset and defers to
 * the parent.
 */
package com.huawei.uikit.animations.drawable;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.DisplayMetrics;
import android.view.animation.LinearInterpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public class HwSeekableGravitationalLoadingDrawable extends HwGravitationalLoadingDrawable {
    private ValueAnimator pulseAnimator;
    private ValueAnimator loopAnimator;
    /**
     * Package-private so LoopEndListener can start it when the loop ends.
     */
    ValueAnimator progressAnimator;
    private boolean enabled = true;
    /**
     * Tracks start and stop calls rather than animator state; isRunning reports only this flag.
     */
    private boolean running = false;

    HwSeekableGravitationalLoadingDrawable(HwGravitationalLoadingDrawable.LoadingParams loadingParams, HwGravitationalLoadingDrawable.LoadingPath loadingPath, int i, float f) {
        super(loadingParams, loadingPath, i, f);
        initAnimators();
        // Starts from a zero rotate offset, the same state stop restores.
        rotateController.setOffset(0.0f);
    }

    private void initAnimators() {
        initPulseAnimator();
        initLoopAnimator();
        initProgressAnimator();
    }

    private void initPulseAnimator() {
        // Scale runs 0.5 to 1.0 and degrees -8 to 15; applyProgress only seeks it, so fraction 0
        // gives (0.5, -8) and 1 gives (1.0, 15).
        this.pulseAnimator = AnimatorFactory.createPulseAnimator(-8.0f, 15.0f);
    }

    /**
     * A non-positive i2 falls back to 1200 before it reaches the parent constructor; i is resolved
     * to a style that picks both params and path.
     */
    public static HwSeekableGravitationalLoadingDrawable create(int i, HwGravitationalLoadingDrawable.ParamsBundle paramsBundle, DisplayMetrics displayMetrics, int i2) {
        if (i2 <= 0) {
            i2 = 1200;
        }
        int style = resolveStyle(i);
        return new HwSeekableGravitationalLoadingDrawable(createLoadingParams(style, paramsBundle), createLoadingPath(style, paramsBundle), i2, displayMetrics.density);
    }

    private void initLoopAnimator() {
        this.loopAnimator = AnimatorFactory.createLoopAnimator(15.0f, 35.0f);
        this.loopAnimator.addUpdateListener(new LoopUpdateListener(this));
        this.loopAnimator.addListener(new LoopEndListener(this));
    }

    private void initProgressAnimator() {
        this.progressAnimator = AnimatorFactory.createProgressAnimator(60.0f, 480L);
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(this));
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    protected boolean onLevelChange(int i) {
        // While running, level changes are ignored and reported as unchanged, so seeking doesn't
        // fight the loop.
        if (isRunning()) {
            return false;
        }
        // Levels run 0 to 10000, so level 5000 seeks to fraction 0.5.
        applyProgress(i / 10000.0f);
        return true;
    }

    @Override
    public void start() {
        if (isRunning()) {
            return;
        }
        // When enabled is false, start leaves the drawable idle.
        if (!this.enabled) {
            return;
        }
        this.loopAnimator.start();
        this.running = true;
    }

    @Override
    public void stop() {
        if (isRunning()) {
            // Cancelling a running loop also fires onAnimationEnd, which starts the progress
            // animator through LoopEndListener, so the progress cancel must come after it.
            this.loopAnimator.cancel();
            this.progressAnimator.cancel();
            rotateController.setOffset(0.0f);
            this.running = false;
            super.stop();
        }
    }

    private void applyProgress(float f) {
        // Seeks by play time, so the values follow the pulse animator's interpolator rather than
        // scaling linearly with f.
        this.pulseAnimator.setCurrentPlayTime((long) (this.pulseAnimator.getDuration() * f));
        scaleController.setScale(((Float) this.pulseAnimator.getAnimatedValue("scale")).floatValue());
        rotateController.setDegrees(((Float) this.pulseAnimator.getAnimatedValue("degrees")).floatValue());
        invalidateSelf();
    }

    static class AnimatorFactory {
        static ValueAnimator createPulseAnimator(float f, float f2) {
            return ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("scale", 0.5f, 1.0f), PropertyValuesHolder.ofFloat("degrees", f, f2));
        }

        static ValueAnimator createLoopAnimator(float f, float f2) {
            ValueAnimator ofFloat = ValueAnimator.ofFloat(f, f2);
            // Eases 15 to 35 over 100 ms along a cubic curve before the progress phase begins.
            ofFloat.setInterpolator(PathInterpolatorCompat.create(0.6f, 0.2f, 1.0f, 1.0f));
            ofFloat.setDuration(100L);
            return ofFloat;
        }

        /**
         * Advances 0 to f at constant speed over j ms; the drawable uses 0 to 60 over 480 ms.
         */
        static ValueAnimator createProgressAnimator(float f, long j) {
            ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, f);
            ofFloat.setDuration(j);
            ofFloat.setInterpolator(new LinearInterpolator());
            return ofFloat;
        }
    }
}
