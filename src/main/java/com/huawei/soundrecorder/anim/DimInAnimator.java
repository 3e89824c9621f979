/*
 * Builds an AnimatorSet for the list item described by DimAttributes, running two value animators
 * together. One shifts the list's visible children vertically from the start translation to the
 * end translation. The other fades a ColorDrawable foreground on the source view from opaque to
 * transparent. Both inner classes read the shared attributes of the enclosing instance. The
 * DimAnimator constructor looks up or installs the foreground, so the source view must already be
 * set when this object is built. The caller takes the set from getAnimator and starts it.
 */
package com.huawei.soundrecorder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.soundrecorder.R;

import java.util.Optional;

/**
 * Tile animation startup class
 */
public class DimInAnimator {
    private final DimAttributes mAttrs;
    private final AnimatorSet mAnimatorSet;

    public DimInAnimator(DimAttributes attributes) {
        mAttrs = attributes;

        final TranslateAnimator translateAnimator = new TranslateAnimator();

        final DimAnimator dimAnimator = new DimAnimator();

        mAnimatorSet = new AnimatorSet();
        // Both start together, but the dim part waits 200 ms, so the fade runs from 200 to 300 ms
        // while the shift runs from 0 to 300 ms.
        mAnimatorSet.play(translateAnimator)
                .with(dimAnimator);
    }

    /**
     * Get the animation object that activates the tile
     * @return AnimatorSet
     */
    public Animator getAnimator() {
        return mAnimatorSet;
    }

    /**
     * The dimming object used by the tile animation object,
     * fading the foreground of the source tile from opaque to transparent
     */
    private class DimAnimator extends ValueAnimator{
        private DimAnimator() {
            setFloatValues(0f, 1f);
            setDuration(100L);
            setStartDelay(200L);
            final ColorDrawable foreground = getForegroundDrawable();
            addUpdateListener(anim -> {
                final float fraction = anim.getAnimatedFraction();
                // Alpha falls linearly from 255 to 0; for example, a fraction of 0.5 gives 255 -
                // 127.5 = 127.5, which truncates to 127.
                final int alpha = (int)(255 + (0 - 255) * fraction);
                foreground.setAlpha(alpha);
            });
            addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Start and end pin alpha to exactly 255 and 0, whatever the last update frame
                    // computed.
                    foreground.setAlpha(255);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    foreground.setAlpha(0);
                }
            });
        }

        /**
         * Reuses an existing ColorDrawable foreground after making it opaque. Otherwise it creates
         * one from color_fg_20 and installs it, replacing any foreground of another drawable type.
         */
        private ColorDrawable getForegroundDrawable() {
            return Optional.ofNullable(mAttrs.getView().getForeground())
                    .filter(drawable -> drawable instanceof ColorDrawable)
                    .map(drawable -> {
                        drawable.setAlpha(255);
                        return (ColorDrawable)drawable;
                    })
                    .orElseGet(() -> {
                        final Resources resources = AppUtils.getResources();
                        final int color = resources.getColor(R.color.color_fg_20, null);
                        final ColorDrawable drawable = new ColorDrawable(color);
                        mAttrs.getView().setForeground(drawable);
                        drawable.setAlpha(255);
                        return drawable;
                    });
        }
    }

    /**
     * The translation object object used by the switchable tile animation object
     * used to set the translation objects of views other than the source tile
     */
    private class TranslateAnimator extends ValueAnimator {
        /**
         * Buffer for getLocationOnScreen, reused on every frame instead of allocating a new array.
         */
        private int[] mTempArray = new int[2];
        private TranslateAnimator() {
            setFloatValues(0f, 1f);
            setDuration(300L);
            setInterpolator(new ScaleUpInterpolator());
            addUpdateListener(this::onUpdated);
            addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    TranslateAnimator.this.onCompleted();
                }
            });
        }

        private void onUpdated(ValueAnimator animation) {
            final float fraction = animation.getAnimatedFraction();
            if (mAttrs == null || mAttrs.getListView() == null) {
                return;
            }

            int firstItemPosition = mAttrs.getListView().getFirstVisiblePosition();
            // Converts the adapter position into a child index; for example, item 7 with first
            // visible position 5 gives child 2.
            int changePos = mAttrs.getItemPosition() - firstItemPosition;
            // For example, start 0, end 120 and fraction 0.25 give a distance of 30.
            int distance = (int)(mAttrs.getStartTranslationY() + (mAttrs.getEndTranslationY() - mAttrs.getStartTranslationY()) * fraction);
            int count = mAttrs.getListView().getChildCount();

            for (int i = 0; i < count; i++) {
                final View childView = mAttrs.getListView().getChildAt(i);
                // Children above the source move up and children below move down. The source child
                // moves up if its center is below the window's vertical middle: with a window
                // height of 2000, a top of 1100 and a height of 200, 1200 > 1000, so it moves up.
                if (i < changePos) {
                    childView.setTranslationY(-distance);
                } else if (i == changePos) {
                    childView.getLocationOnScreen(mTempArray);

                    if (mTempArray[1] + childView.getHeight() / 2 > ScreenUtils.getWindowHeight() / 2) {
                        childView.setTranslationY(-distance);
                    } else {
                        childView.setTranslationY(distance);
                    }
                } else {
                    childView.setTranslationY(distance);
                }
            }
        }

        /**
         * Sets every visible child to the plain end translation value. The view with id
         * call_item_root_layout, if it is found in the list's hierarchy, gets the same value.
         */
        private void onCompleted() {
            int count = mAttrs.getListView().getChildCount();
            for (int i = 0; i < count; i++) {
                final View childView = mAttrs.getListView().getChildAt(i);
                childView.setTranslationY(mAttrs.getEndTranslationY());
            }

            View callItemRootLayout = mAttrs.getListView().findViewById(R.id.call_item_root_layout);
            if (callItemRootLayout != null) {
                // Also move the call item root layout to the end translation
                callItemRootLayout.setTranslationY(mAttrs.getEndTranslationY());
            }
        }
    }
}
