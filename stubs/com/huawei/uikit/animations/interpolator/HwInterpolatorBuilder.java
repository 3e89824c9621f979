// Stands in for the uikit interpolator builder: the friction curve is a fast start that eases out.
package com.huawei.uikit.animations.interpolator;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public final class HwInterpolatorBuilder {
    private HwInterpolatorBuilder() {
    }

    public static Interpolator createFrictionCurveInterpolator() {
        return new PathInterpolator(0.2f, 0f, 0.2f, 1f);
    }
}
