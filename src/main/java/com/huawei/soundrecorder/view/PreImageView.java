/*
 * Sizes an image view as a square whose side is a fixed fraction of the full window height,
 * ignoring whatever size the parent offers.
 */
package com.huawei.soundrecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.soundrecorder.util.ScreenUtils;

public class PreImageView extends ImageView {
    public PreImageView(Context context) {
        super(context);
    }

    public PreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float scale = ScreenUtils.isPadInLandscapeBiggerDisplayMode() ? 0.16666667f : 0.33333334f;
        // The side is one sixth of the window height in the pad landscape bigger display mode and
        // one third otherwise. For example, a 1800 px window gives 600 px, or 300 px in that mode,
        // and the int cast truncates any fraction.
        int heightAndWidth = (int)((float)ScreenUtils.getFullWindowHeight() * scale);
        int heightSpec = MeasureSpec.makeMeasureSpec(heightAndWidth, MeasureSpec.EXACTLY);
        int widthSpec = MeasureSpec.makeMeasureSpec(heightAndWidth, MeasureSpec.EXACTLY);
        // Both specs are EXACTLY and the same size, so the incoming specs have no effect and the
        // argument order does not change the result.
        super.onMeasure(heightSpec, widthSpec);
    }
}
