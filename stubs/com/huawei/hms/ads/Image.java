/*
 * Stand-in for the HMS Ads image class (com.huawei.hms.ads.Image), which is not on Maven: an ad
 * image with its source URI and width-to-height scale.
 */
package com.huawei.hms.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class Image {
    public abstract Drawable getDrawable();

    public abstract Uri getUri();

    public abstract double getScale();
}
