package com.huawei.soundrecorder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.soundrecorder.R;

import java.util.Optional;

/**
 * Tile weakening animation startup class
 * The translation object is used to set all views of listView,
 * and the DimAnimator object is used to dim the source tile.
 * <p>
 *   Both run in parallel; the foreground of the source tile gradually becomes opaque.
 * </p>
 * see the nested classes {@link TranslateAnimator} and {@link DimAnimator} for object types
 */
public class DimOutAnimator {
    private final DimAttributes mAttrs;
    private final AnimatorSet mAnimatorSet;

    /**
     * Building the dim animator recolors or installs the foreground with alpha 0, so the tile
     * stays uncovered until the dim starts.
     */
    public DimOutAnimator(DimAttributes attributes) {
        mAttrs = attributes;

        final TranslateAnimator translateAnimator = new TranslateAnimator();

        final DimAnimator dimAnimator = new DimAnimator();

        mAnimatorSet = new AnimatorSet();
        // Translation runs from 200 to 500 ms after its delay; the dim runs from 200 to 300 ms, so
        // the tile stays dimmed while the list is still moving.
        mAnimatorSet.play(translateAnimator)
                .with(dimAnimator);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The whole set has ended by this point, so the dim is cleared only after the
                // translation finishes; this works for any drawable type.
                final Drawable drawable = mAttrs.getView().getForeground();
                if (drawable != null) {
                    drawable.setAlpha(0);
                }
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Get the animation object of the tile
     * @return AnimatorSet
     */
    public Animator getAnimator() {
        return mAnimatorSet;
    }

    /* The brightness changing object object used by the animation object to weaken the tile is used to make the source tile blur from a transparent state to an opaque state */
    private class DimAnimator extends ValueAnimator {
        private DimAnimator() {
            setFloatValues(0, 1f);
            setDuration(100L);
            setStartDelay(200L);
            final ColorDrawable foreground = getForegroundDrawable();
            // Fraction 0.5 gives alpha 127 after truncation.
            addUpdateListener(anim -> {
                // Obtain the update fraction
                final float fraction = anim.getAnimatedFraction();
                // Calculating alpha with a linear function
                final int alpha = (int)(0 + (255 - 0) * fraction);

                // Setting Blur
                foreground.setAlpha(alpha);
            });
            addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // No end listener here; the final alpha comes from the last update frame until
                    // the set's end listener clears it.
                    foreground.setAlpha(0);
                }
            });
        }

        private ColorDrawable getForegroundDrawable() {
            return Optional.ofNullable(mAttrs.getView().getForeground())
                    .filter(drawable -> drawable instanceof ColorDrawable)
                    .map(drawable -> {
                        // An existing ColorDrawable is recolored to color_fg_20, unlike the dim-in
                        // path, which keeps the drawable's own color.
                        final ColorDrawable colorDrawable = (ColorDrawable)drawable;
                        final int color = AppUtils.getResources().getColor(R.color.color_fg_20, null);
                        colorDrawable.setColor(color);
                        colorDrawable.setAlpha(0);
                        return colorDrawable;
                    })
                    .orElseGet(() -> {
                        final int color = AppUtils.getResources().getColor(R.color.color_fg_20, null);
                        final ColorDrawable drawable = new ColorDrawable(color);
                        drawable.setAlpha(0);
                        mAttrs.getView().setForeground(drawable);
                        return drawable;
                    });
        }
    }

    /* The translation object used by the tile animation object in weakening animation is used to set the translation of views in the listView except the source tile */
    private class TranslateAnimator extends ValueAnimator {
        /**
         * Reused on every frame by getLocationOnScreen to avoid allocating per update.
         */
        private final int[] mTempArray = new int[2];

        private TranslateAnimator() {
            setFloatValues(0, 1f);
            setDuration(300L);
            setStartDelay(200L);
            setInterpolator(new ScaleUpInterpolator());
            addUpdateListener(this::onUpdated);
        }

        /**
         * There is no completion step, so children keep whatever translation the last frame set.
         */
        private void onUpdated(ValueAnimator animation) {
            final float fraction = animation.getAnimatedFraction();
            if (mAttrs == null || mAttrs.getListView() == null) {
                return;
            }

            int firstItemPosition = mAttrs.getListView().getFirstVisiblePosition();
            // Same index mapping as the dim-in path: item 7 with first visible 3 gives child 4.
            int changePos = mAttrs.getItemPosition() - firstItemPosition;
            int distance = (int)(mAttrs.getStartTranslationY() + (mAttrs.getEndTranslationY() - mAttrs.getStartTranslationY()) * fraction);
            int count = mAttrs.getListView().getChildCount();

            for (int i = 0; i < count; i++) {
                final View childView = mAttrs.getListView().getChildAt(i);
                // Same direction rule: children above move up, children below move down, and the
                // item follows its half of the window.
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
    }
}
