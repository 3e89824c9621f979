/*
 * Stand-in for com.huawei.screenrecorder.activities.SurfaceControlEx (system screenshot of the
 * display). An app process cannot read the screen here, so every capture fails with null, the
 * result the callers treat as "screenshot failed".
 */
package com.huawei.screenrecorder.activities;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class SurfaceControlEx {
    public static Bitmap screenshot(Rect sourceCrop, int width, int height, int rotation) {
        return null;
    }

    public static Bitmap screenshot(Rect sourceCrop, int width, int height, int minLayer, int maxLayer,
            boolean useIdentityTransform, int rotation) {
        return null;
    }
}
