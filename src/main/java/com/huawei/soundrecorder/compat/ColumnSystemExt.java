/*
 * Derives layout values from an HwColumnSystem. A total of 8 or more columns counts as split into
 * multiple screens, and the left container width is then 4/10 of the usable width. A null argument
 * gives false or 0.
 */
package com.huawei.soundrecorder.compat;

import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

public class ColumnSystemExt {

    public static boolean isSplitToMultiScreen(HwColumnSystem hwColumnSystem) {
        return hwColumnSystem != null && hwColumnSystem.getTotalColumnCount() >= 8;
    }

    public static int getLeftContainerWidth(HwColumnSystem hwColumnSystem, FragmentActivity activity) {
        if (hwColumnSystem == null || activity == null) {
            return 0;
        }
        int screenWidth = ScreenUtils.getWindowWidth();

        // In multi-window mode the activity's configured width in dp, converted to pixels,
        // replaces the full window width.
        if (ScreenUtils.isInHwMultiWindowMode(activity)) {
            Resources resources = activity.getResources();
            if (resources != null) {
                screenWidth = RecorderUtils.dip2px(resources.getConfiguration().screenWidthDp);
            }
        }
        // The left container takes 4/10 of the width when split into multiple columns
        if (hwColumnSystem.getTotalColumnCount() >= 8) {
            // Multiplying before dividing keeps integer precision: a width of 1080 px gives 4320 /
            // 10 = 432.
            screenWidth = screenWidth * 4 / 10;
        }
        return screenWidth;
    }
}
