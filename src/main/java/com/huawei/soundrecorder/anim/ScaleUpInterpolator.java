/*
 * Eases the scale-up along a cubic Bezier curve with control points (0.2, 0) and (0.2, 1).
 */
package com.huawei.soundrecorder.anim;

import android.view.animation.PathInterpolator;

public class ScaleUpInterpolator extends PathInterpolator {
    public ScaleUpInterpolator() {
        super(0.2F, 0, 0.2F, 1);
    }
}
