/*
 * Moves and resizes a view's layout bounds from a start rectangle to an end rectangle given by
 * ScaleAttributes, while fading the view out. ScaleAnimator runs from 50 to 350 ms, and
 * AlphaAnimator runs from 200 to 300 ms. Both are played together in one AnimatorSet that
 * getAnimator returns. When it finishes, the view is transparent.
 */
package com.huawei.soundrecorder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

/**
 * Tile close animation startup class
 * Translate and scale the tile from the source coordinates animation to the target position
 * see the nested classes {@link ScaleAnimator} and {@link AlphaAnimator} for object types
 */
public class ScaleDownAnimator {
    private final ScaleAttributes mAttrs;
    private final AnimatorSet mAnimatorSet;

    public ScaleDownAnimator(ScaleAttributes attributes) {
        mAttrs = attributes;

        final ScaleAnimator scaleAnimator = new ScaleAnimator();
        final AlphaAnimator alphaAnimator = new AlphaAnimator();

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(scaleAnimator)
                .with(alphaAnimator);
    }

    public Animator getAnimator() {
        return mAnimatorSet;
    }

    /* The scaling and translation object of the tile animation object */
    private class ScaleAnimator extends ValueAnimator {
        private ScaleAnimator() {
            setFloatValues(0f, 1f);
            setDuration(300L);
            setStartDelay(50L);
            setInterpolator(new ScaleUpInterpolator());
            addUpdateListener(this::onUpdated);
        }

        private void onUpdated(ValueAnimator animation) {
            final float fraction = animation.getAnimatedFraction();
            // Each value is interpolated linearly; for example, a start x of 100, an end x of 40
            // and a fraction of 0.5 give 70.
            int x = (int)(mAttrs.getStartX() + (mAttrs.getEndX() - mAttrs.getStartX()) * fraction);
            int y = (int)(mAttrs.getStartY() + (mAttrs.getEndY() - mAttrs.getStartY()) * fraction);
            int width = (int)(mAttrs.getStartWidth() + (mAttrs.getEndWidth() - mAttrs.getStartWidth()) * fraction);
            int height = (int)(mAttrs.getStartHeight() + (mAttrs.getEndHeight() - mAttrs.getStartHeight()) * fraction);

            // Writes the bounds directly rather than through layout parameters, so a later layout
            // pass can replace them.
            mAttrs.getView().setLeft(x);
            mAttrs.getView().setRight(x + width);
            mAttrs.getView().setTop(y);
            mAttrs.getView().setBottom(y + height);
        }
    }

    /* The transparency change object of the tile animation object completes the state of tile disappearance */
    private class AlphaAnimator extends ValueAnimator {
        private AlphaAnimator() {
            // The values run from 1 to 0, so the animated value is used directly as the alpha.
            setFloatValues(1f, 0f);
            setDuration(100L);
            setStartDelay(200L);
            addUpdateListener(this::onUpdated);
            addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    AlphaAnimator.this.onStarted();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    AlphaAnimator.this.onCompleted();
                }
            });
        }

        /**
         * Forces full opacity when the fade begins; onCompleted forces 0, so the end states do not
         * depend on frame timing.
         */
        private void onStarted() {
            mAttrs.getView().setAlpha(1f);
        }

        private void onUpdated(ValueAnimator animation) {
            final Object value = animation.getAnimatedValue();
            // The instanceof check skips frames whose animated value is not a Float.
            if (value instanceof Float) {
                mAttrs.getView().setAlpha((Float)value);
            }
        }

        private void onCompleted() {
            mAttrs.getView().setAlpha(0f);
        }
    }
}
