/*
 * Builds slide and fade view animations whose durations come from the platform's medium and short
 * animation-time resources, and reads the global animator duration scale. The public slide
 * factories take a right-to-left flag and mirror the direction by switching to the left-side
 * private builders, so callers never pick a side themselves.
 */
package com.huawei.soundrecorder.util;

import android.content.Context;
import android.provider.Settings;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;

/**
 * 动画工具类
 */
public final class AnimationUtils {

    /**
     * With isRtl true the view slides in from the left, not the right; overload resolution picks
     * the private no-argument method otherwise.
     */
    public static Animation createRightInAnimation(boolean isRtl){
        return isRtl ? createLeftInAnimation() : createRightInAnimation();
    }

    public static Animation createRightOutAnimation(boolean isRtl) {
        return isRtl ? createLeftOutAnimation() : createRightOutAnimation();
    }

    private static Animation createRightInAnimation() {
        // X starts one full view width to the right (1.0 relative to self) and ends at its own
        // position, with Y unchanged, so the view slides in from the right edge.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f);
        anim.setDuration(AppUtils.getInteger(android.R.integer.config_mediumAnimTime));
        return anim;
    }

    private static Animation createRightOutAnimation() {
        // Moves from the view's own position to one width to the right, sliding it out to the
        // right.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 1.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f);
        anim.setDuration(AppUtils.getInteger(android.R.integer.config_mediumAnimTime));
        return anim;
    }

    private static Animation createLeftInAnimation(){
        // Starts one width to the left (-1.0) and ends in place.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f);
        anim.setDuration(AppUtils.getInteger(android.R.integer.config_mediumAnimTime));
        return anim;
    }

    private static Animation createLeftOutAnimation(){
        // Ends one width to the left, sliding the view out that way.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, -1.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f);
        anim.setDuration(AppUtils.getInteger(android.R.integer.config_mediumAnimTime));
        return anim;
    }

    public static Animation createFadeInAnimation() {
        // Fades from fully transparent to fully opaque over the platform's short animation time.
        Animation anim = new AlphaAnimation(0.0F, 1.0F);
        anim.setDuration(AppUtils.getInteger(android.R.integer.config_shortAnimTime));
        return anim;
    }

    public static Animation createFadeOutAnimation() {
        // Reverse of the fade-in, over the same short duration.
        Animation anim = new AlphaAnimation(1.0F, 0.0F);
        anim.setDuration(AppUtils.getInteger(android.R.integer.config_shortAnimTime));
        return anim;
    }

    public static float getAnimationScale(Context context) {
        if (context == null) {
            return 1.0F;
        } else {
            // Falls back to 1.0 when the setting is absent; a value of 0 corresponds to animations
            // turned off in developer options, and a null context also yields 1.0.
            float animationScale = Settings.Global.getFloat(context.getContentResolver(), "animator_duration_scale", 1.0F);
            HwLog.debug("AnimationUtils", "getAnimationScale:" + animationScale);
            return animationScale;
        }
    }
}
