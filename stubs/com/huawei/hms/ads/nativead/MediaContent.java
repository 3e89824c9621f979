/*
 * Stand-in for the HMS Ads native-ad media interface (com.huawei.hms.ads.nativead.MediaContent),
 * which is not on Maven: the image of an ad and its aspect ratio.
 */
package com.huawei.hms.ads.nativead;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    float getAspectRatio();

    Drawable getImage();

    void setImage(Drawable drawable);
}
