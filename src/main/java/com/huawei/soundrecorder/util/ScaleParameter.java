/*
 * Holds where a view starts on screen and how large it is, for a scale animation, and carries
 * those four ints through a Bundle. toBundle and fromBundle must use the same keys to round-trip.
 * fromView builds the values from a live view: the horizontal position and width come from the
 * window and a card inset, and only the vertical position and height come from the view.
 */
package com.huawei.soundrecorder.util;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.soundrecorder.R;

/**
 * Container for the start location and size of a view used for a scale animation.
 */
public final class ScaleParameter {
    private final int mStartX;
    private final int mStartY;
    private final int mStartWidth;
    private final int mStartHeight;

    public ScaleParameter(int startX, int startY, int width, int height) {
        this.mStartX = startX;
        this.mStartY = startY;
        this.mStartWidth = width;
        this.mStartHeight = height;
    }

    public int getStartX() {
        return this.mStartX;
    }

    public int getStartY() {
        return this.mStartY;
    }

    public int getStartWidth() {
        return this.mStartWidth;
    }

    public int getStartHeight() {
        return mStartHeight;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("view_x", this.mStartX);
        bundle.putInt("view_y", this.mStartY);
        bundle.putInt("view_width", this.mStartWidth);
        bundle.putInt("view_height", this.mStartHeight);
        return bundle;
    }

    /**
     * Bundle.getInt yields 0 for a missing key, so a bundle lacking any of the four keys gives a
     * zero in that field instead of failing.
     */
    public static ScaleParameter fromBundle(Bundle bundle) {
        int x = bundle.getInt("view_x");
        int y = bundle.getInt("view_y");
        int width = bundle.getInt("view_width");
        int height = bundle.getInt("view_height");
        HwLog.info("ScaleParameter", "fromBundle " + width + " " + height);
        return new ScaleParameter(x, y, width, height);
    }

    /**
     * Width is the window width minus the card start inset on both sides and minus the display's
     * safe insets. For example, a window width of 1080, an inset of 48 and no safe insets give
     * 1080 - 96 = 984, with x = 0 + 48 = 48. The view's own x and width are not used.
     */
    public static ScaleParameter fromView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect insets = ScreenUtils.getDisplaySafeInsets();
        int width = ScreenUtils.getWindowWidth()
                - AppUtils.getDimensionPixelSize(R.dimen.emui_dimens_card_start) * 2
                - insets.left - insets.right;
        HwLog.info("ScaleParameter", "WindowWidth:" + ScreenUtils.getWindowWidth() +
                " Dimension:" + AppUtils.getDimension(R.dimen.emui_dimens_card_start) +
                " left:" + insets.left + " right:" + insets.right);
        HwLog.info("ScaleParameter", "fromView " + width);
        return new ScaleParameter(
                insets.left + AppUtils.getDimensionPixelSize(R.dimen.emui_dimens_card_start),
                location[1] - (int) view.getTranslationY(),
                width,
                view.getHeight());
    }
}
