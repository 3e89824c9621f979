/*
 * Reports whether the default locale lays text out right to left, using Android's locale-direction
 * lookup.
 */
package com.huawei.soundrecorder.util;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Rtl judge
 *
 */
public class RtlJudger {

    public static boolean isLayoutRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
    }
}
