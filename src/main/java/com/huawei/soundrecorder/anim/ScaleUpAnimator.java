/*
 * Builds one AnimatorSet that grows a view from a start rectangle to an end rectangle while fading
 * it in. Two inner ValueAnimators are played together and share the outer ScaleAttributes, which
 * supplies the target view and both sets of geometry. The scale part moves the view on each frame
 * by rewriting its margins, then clears them when it ends. The fade part runs briefly after the
 * same delay. Callers get the set from getAnimator and start it themselves.
 */
package com.huawei.soundrecorder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.huawei.soundrecorder.util.RtlJudger;

/**
 * 实现 扩大动画。
 */
public class ScaleUpAnimator {
    private final AnimatorSet mAnimatorSet;
    private final ScaleAttributes mAttrs;

    public ScaleUpAnimator(final ScaleAttributes attrs) {
        mAttrs = attrs;
        final ScaleAnimator scaleAnimator = new ScaleAnimator();
        final AlphaAnimator alphaAnimator = new AlphaAnimator();
        mAnimatorSet = new AnimatorSet();
        // Both children have a 200 ms start delay, so the 50 ms fade ends within the first sixth
        // of the 300 ms scale.
        mAnimatorSet.play(scaleAnimator).with(alphaAnimator);
    }

    public Animator getAnimator() {
        return mAnimatorSet;
    }

    /**
     * 扩大动画的透明度动画
     */
    private class AlphaAnimator extends ValueAnimator {
        {
            setFloatValues(0.F, 1.F);
            setDuration(50L);
            setStartDelay(200L);
            addUpdateListener(this::onUpdated);
            addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    onStarted();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onCompleted();
                }
            });
        }

        private void onStarted() {
            // Forces the view transparent so the fade starts from 0 whatever its previous alpha
            // was.
            mAttrs.getView().setAlpha(0.F);
        }

        private void onUpdated(final ValueAnimator valueAnimator) {
            final Object value = valueAnimator.getAnimatedValue();
            // getAnimatedValue returns Object, and only a Float is applied to the view.
            if (value instanceof Float) {
                mAttrs.getView().setAlpha((Float) value);
            }
        }

        private void onCompleted() {
            mAttrs.getView().setAlpha(1.F);
        }
    }

    /**
     * 扩大动画的放大动画
     */
    private class ScaleAnimator extends ValueAnimator {
        {
            setFloatValues(0.F, 1.F);
            setDuration(300L);
            setStartDelay(200L);
            setInterpolator(new ScaleUpInterpolator());
            addUpdateListener(this::onUpdated);
            addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    onStarted();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onCompleted();
                }
            });
        }

        private void onStarted() {
            mAttrs.getView().setAlpha(1.F);
        }

        private void onUpdated(final ValueAnimator valueAnimator) {
            // The fraction has already passed through ScaleUpInterpolator, so every value below
            // follows that curve. For example, startX 100, endX 0 and fraction 0.5 give left 100 +
            // (0 - 100) * 0.5 = 50, truncated by the int cast.
            final float fraction = valueAnimator.getAnimatedFraction();
            final int currentLeft = (int) (mAttrs.getStartX()
                    + (mAttrs.getEndX() - mAttrs.getStartX()) * fraction);
            final int currentTop = (int) (mAttrs.getStartY()
                    + (mAttrs.getEndY() - mAttrs.getStartY()) * fraction);
            final int currentWidth = (int) (mAttrs.getStartWidth()
                    + (mAttrs.getEndWidth() - mAttrs.getStartWidth()) * fraction);
            final int currentHeight = (int) (mAttrs.getStartHeight()
                    + (mAttrs.getEndHeight() - mAttrs.getStartHeight()) * fraction);
            final ViewGroup.LayoutParams lp = mAttrs.getView().getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
                // Right and bottom margins fill what remains of an endWidth by endHeight area. For
                // example, endWidth 1000, width 600 and left 50 give right 350, and at fraction 1
                // with endX 0 the right margin reaches 0.
                final int right = mAttrs.getEndWidth() - currentWidth - currentLeft;
                final int bottom = mAttrs.getEndHeight() - currentHeight - currentTop;
                params.setMargins(currentLeft, currentTop, right, bottom);
                // In right-to-left layouts start and end are swapped, so the left offset still
                // lands on the physical left edge, matching setMargins.
                params.setMarginStart(RtlJudger.isLayoutRtl() ? right : currentLeft);
                params.setMarginEnd(RtlJudger.isLayoutRtl() ? currentLeft : right);
                mAttrs.getView().setLayoutParams(params);
            }
        }

        private void onCompleted() {
            final ViewGroup.LayoutParams lp = mAttrs.getView().getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
                // Clears all margins instead of relying on the last frame, whose truncated values
                // may leave a small offset.
                params.setMargins(0, 0, 0, 0);
                params.setMarginStart(0);
                params.setMarginEnd(0);
                mAttrs.getView().setLayoutParams(params);
            }
        }
    }
}
