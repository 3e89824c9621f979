// Stands in for the EMUI search animations: opening slides the search bar up into the place of the bar
// above it (which fades out) while the list mask and the close button fade in; cancelling plays it back.
// Each is one plain ValueAnimator, so callers can time their own animators by it.
package huawei.android.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;

import huawei.android.widget.HwToolbar;
import huawei.android.widget.appbar.HwExpandedAppbarController;

public final class HwSearchAnimationUtils {
    private static final long DURATION = 300L;

    private HwSearchAnimationUtils() {
    }

    /** The views a below-app-bar search animation moves. */
    public static class AnimationParams {
        private final View mSearchView;
        private final View mMask;
        private final View mSearchHolder;
        private final View mCloseSearch;

        public AnimationParams(View searchView, View mask, View searchHolder, View closeSearch) {
            mSearchView = searchView;
            mMask = mask;
            mSearchHolder = searchHolder;
            mCloseSearch = closeSearch;
        }
    }

    public static Animator getSearchBelowActionBarSearchAnimator(Activity activity, View actionBarView,
            HwToolbar toolbar, View searchView, View mask, View searchHolder, View closeSearch) {
        return create(true, toolbar, mask, closeSearch, searchHolder, closeSearch);
    }

    public static Animator getSearchBelowActionBarCancelAnimator(Activity activity, HwToolbar toolbar,
            View searchView, View mask, View searchHolder, View closeSearch) {
        return create(false, toolbar, mask, closeSearch, searchHolder, closeSearch);
    }

    public static Animator getBelowAppBarOpenAnimator(HwExpandedAppbarController controller, AnimationParams params) {
        return create(true, controller.getAppbar(), params.mMask, params.mCloseSearch, params.mSearchView,
                params.mCloseSearch);
    }

    public static Animator getBelowAppBarCancelAnimator(HwExpandedAppbarController controller,
            AnimationParams params) {
        return create(false, controller.getAppbar(), params.mMask, params.mCloseSearch, params.mSearchView,
                params.mCloseSearch);
    }

    /** Null when a view is missing. The moving views rise by the covered bar's height. */
    private static Animator create(boolean isOpen, View covered, View mask, View close, View... moving) {
        if (covered == null || mask == null || close == null) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            float progress = isOpen ? animation.getAnimatedFraction() : 1f - animation.getAnimatedFraction();
            covered.setAlpha(1f - progress);
            mask.setAlpha(progress);
            close.setAlpha(progress);
            for (View view : moving) {
                if (view != null) {
                    view.setTranslationY(-covered.getHeight() * progress);
                }
            }
        });
        return animator;
    }
}
