package com.huawei.soundrecorder.anim;

/**
 * Configuration information of animation objects
 */
public final class AnimateConfig {
    /**
     * Get the duration of scaling up animation
     * @return DurationMills
     */
    public static long getScaleUpDuration() {
        // In milliseconds; the animators in this package set their own fixed durations instead.
        return 500;
    }
}
