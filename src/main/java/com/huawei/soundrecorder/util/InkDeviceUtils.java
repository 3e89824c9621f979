/*
 * Helpers for drawing on devices with an e-ink screen. The device check and the black and white
 * colors are resolved once, when the class is first loaded, so AppUtils.getApp() must already
 * return a usable context by then. The recoloring methods apply those fixed colors to text and
 * backgrounds. Each background or image setter does nothing when given a null view.
 */
package com.huawei.soundrecorder.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.util.AppUtils;
import com.huawei.android.app.PackageManagerEx;
import com.huawei.soundrecorder.R;

public class InkDeviceUtils {
    public static final int COLOR_WHITE_FOR_INK = ContextCompat.getColor(AppUtils.getApp(), R.color.pureWhiteForInk);
    public static final int COLOR_BLACK_FOR_INK = ContextCompat.getColor(AppUtils.getApp(), R.color.pureBlackForInk);
    /**
     * Read once from the system feature flag at class load, so the answer stays fixed for the life
     * of the process.
     */
    private static final boolean IS_INK_SCREEN_DEVICE = PackageManagerEx.hasHwSystemFeature("com.huawei.hardware.screen.type.eink");

    public static boolean isInkScreenDevice() {
        return IS_INK_SCREEN_DEVICE;
    }

    /**
     * Walks the view tree depth first and sets the text of every TextView, including subclasses
     * such as buttons, to the ink black color. A non-ViewGroup argument, null included, returns
     * without change.
     */
    public static void makeTextInSubLayoutBlack(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        final int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = viewGroup.getChildAt(i);
            // Whole list subtrees are skipped, so their rows keep whatever text colors they
            // already have.
            if (childView instanceof ListView || childView instanceof RecyclerView) {
                continue;
            }
            // Non-text children are descended into; the recursive call returns at once for leaves
            // that are not ViewGroups.
            if (!(childView instanceof TextView)) {
                makeTextInSubLayoutBlack(childView);
                continue;
            }
            ((TextView) childView).setTextColor(COLOR_BLACK_FOR_INK);
        }
    }

    public static void setViewBackgroundWhite(View view) {
        if (view != null) {
            view.setBackgroundColor(COLOR_WHITE_FOR_INK);
        }
    }

    public static void setViewBackgroundBlack(View view) {
        if (view != null) {
            view.setBackgroundColor(COLOR_BLACK_FOR_INK);
        }
    }

    public static void setViewBackgroundResource(View view, @DrawableRes int id) {
        if (view != null) {
            view.setBackgroundResource(id);
        }
    }

    public static void setImageViewResource(ImageView view, @DrawableRes int id) {
        if (view != null) {
            view.setImageResource(id);
        }
    }
}
