/*
 * Adapts an Image to MediaContent: the aspect ratio is fixed from getScale at construction, and
 * the drawable is read from the image on demand.
 */
package com.huawei.hms.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hms.ads.nativead.MediaContent;

public class bl implements MediaContent {
    /**
     * The no-arg constructor fills this with a new q, the only kind whose drawable setImage can
     * change.
     */
    private Image V;
    /**
     * Copied once from getScale in the one-argument constructor; it stays 0 with the no-arg
     * constructor.
     */
    private float Code;

    public bl() {
        V=new q();
    }

    public bl(Image image) {
        this.V=image;
        // The image must be non-null here.
        this.Code=(float) image.getScale();
    }

    /**
     * True only when the image has a URI whose string equals uri; a null uri never matches a
     * present URI.
     */
    public boolean Code(String uri){
        if(V!=null){
            Uri imageUri=V.getUri();
            if(imageUri!=null){
                return TextUtils.equals(uri,imageUri.toString());
            }
        }
        return false;
    }

    @Override
    public float getAspectRatio() {
        return Code;
    }

    @Override
    public Drawable getImage() {
        return V == null ? null : V.getDrawable();
    }

    @Override
    public void setImage(Drawable drawable) {
        // Any other image type ignores the drawable silently.
        if(V instanceof q){
            ((q) V).Code(drawable);
        }
    }
}
