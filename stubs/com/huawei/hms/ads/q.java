/*
 * Stand-in for the HMS Ads in-memory image (com.huawei.hms.ads.q), which is not on Maven: an
 * Image with no URI whose drawable is set later; the scale follows the drawable's size.
 */
package com.huawei.hms.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class q extends Image {
    private Drawable mDrawable;

    public void Code(Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public double getScale() {
        if (mDrawable == null || mDrawable.getIntrinsicHeight() <= 0) {
            return 0;
        }
        return (double) mDrawable.getIntrinsicWidth() / mDrawable.getIntrinsicHeight();
    }
}
