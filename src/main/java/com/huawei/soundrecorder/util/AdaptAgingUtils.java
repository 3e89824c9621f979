/*
 * Maps the system font scale to a ScaleMode and enlarges spacing or shrinks text for the three
 * super large modes. getScaleMode reads Configuration.fontScale through getFontScale and matches
 * it exactly against 1.75, 2.0 and 3.2; any other scale, or a null context, yields NORMAL. The
 * padding and margin helpers use 16, 20 or 24 dp for modes 1 to 3 and leave views untouched in
 * NORMAL. The no-argument overloads use the application context, and getContextWithPadMaxFontScale
 * returns a context whose font scale is capped at 2.0 when ScreenUtils.isPad reports true.
 */
package com.huawei.soundrecorder.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.android.soundrecorder.SoundRecordApplication;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.MathCompute;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;

import java.util.List;

/**
 * 老年模式（超大字体）适配工具类
 */
public class AdaptAgingUtils {
    private static final String TAG = "AdaptAgingUtils";

    /**
     * Matching is by equality, not by range, so a scale between these values, such as 1.5 or 2.5,
     * falls back to NORMAL.
     */
    private static final float SUPER_LARGE_MODE_1_FONT_SCALE = 1.75F;

    private static final float SUPER_LARGE_MODE_2_FONT_SCALE = 2.0F;

    private static final float SUPER_LARGE_MODE_3_FONT_SCALE = 3.2F;

    /**
     * Spacing in dp for modes 1, 2 and 3, converted to pixels with RecorderUtils.dip2px before
     * use; the margin helpers reuse them too.
     */
    private static final int AGING_CARD_PADDING_VERTICAL_1 = 16;

    private static final int AGING_CARD_PADDING_VERTICAL_2 = 20;

    private static final int AGING_CARD_PADDING_VERTICAL_3 = 24;

    /**
     * Passed to TextView.setTextSize(float), whose unit is sp.
     */
    private static final float MIN_TEXT_SIZE = 10.0F;

    /**
     * Example: a fontScale of 2.0 matches the second constant and returns SUPER_LARGE_MODE_2.
     */
    public static ScaleMode getScaleMode(Context context) {
        if (context == null) {
            return ScaleMode.NORMAL;
        }

        float fontScale = getFontScale(context);
        if (MathCompute.floatEquals(fontScale, SUPER_LARGE_MODE_1_FONT_SCALE)) {
            return ScaleMode.SUPER_LARGE_MODE_1;
        } else if (MathCompute.floatEquals(fontScale, SUPER_LARGE_MODE_2_FONT_SCALE)) {
            return ScaleMode.SUPER_LARGE_MODE_2;
        } else if (MathCompute.floatEquals(fontScale, SUPER_LARGE_MODE_3_FONT_SCALE)) {
            return ScaleMode.SUPER_LARGE_MODE_3;
        } else {
            return ScaleMode.NORMAL;
        }
    }

    /**
     * The application context may be null, which getScaleMode(Context) maps to NORMAL.
     */
    public static ScaleMode getScaleMode() {
        return getScaleMode(SoundRecordApplication.getAppContext());
    }

    public static boolean isNeedSuitableForAging(Context context) {
        return getScaleMode(context) != ScaleMode.NORMAL;
    }

    public static boolean isNeedSuitableForAging() {
        Context context = SoundRecordApplication.getAppContext();
        if (context == null) {
            return false;
        }

        return isNeedSuitableForAging(context);
    }

    /**
     * Returns 0 when the context, resources or configuration is missing; 0 matches no mode, so
     * getScaleMode then yields NORMAL.
     */
    public static float getFontScale(Context context) {
        if (context == null) {
            HwLog.warn(TAG, "isFontLargeMode1: context is null");
            return 0;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            HwLog.warn(TAG, "isFontLargeMode1: resources is null");
            return 0;
        }

        Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            HwLog.warn(TAG, "isFontLargeMode1: configuration is null");
            return 0;
        }

        return configuration.fontScale;
    }

    /**
     * An empty list is treated like a null one. In NORMAL mode the views keep whatever padding
     * they already have, so switching back from a large font does not restore the original padding
     * here.
     */
    public static void setCardDynamicPaddingForAging(Context context, List<View> viewList) {
        if (context == null || viewList == null || viewList.isEmpty()) {
            HwLog.warn(TAG, "setCardDynamicPaddingForAging: context or viewList is null");
            return;
        }

        ScaleMode scaleMode = AdaptAgingUtils.getScaleMode(context);
        switch (scaleMode) {
            case SUPER_LARGE_MODE_1:
                // The same pixel value goes to top and bottom of each view through
                // setViewsPaddingVertical.
                AdaptAgingUtils.setViewsPaddingVertical(viewList, RecorderUtils.dip2px(AGING_CARD_PADDING_VERTICAL_1));
                break;
            case SUPER_LARGE_MODE_2:
                AdaptAgingUtils.setViewsPaddingVertical(viewList, RecorderUtils.dip2px(AGING_CARD_PADDING_VERTICAL_2));
                break;
            case SUPER_LARGE_MODE_3:
                AdaptAgingUtils.setViewsPaddingVertical(viewList, RecorderUtils.dip2px(AGING_CARD_PADDING_VERTICAL_3));
                break;
            default:
                HwLog.info(TAG, "not font large mode");
                break;
        }
    }

    /**
     * Applies an already converted pixel value with no mode check, and skips null entries in the
     * list.
     */
    public static void setViewsPaddingVertical(List<View> viewList, int paddingVertical) {
        if (viewList == null || viewList.isEmpty()) {
            HwLog.warn(TAG, "setViewsPaddingVertical: context or viewList is null");
            return;
        }

        for (View view : viewList) {
            if (view != null) {
                ViewKt.setPaddingVertical(view, paddingVertical);
            }
        }
    }

    /**
     * Single-view form of setCardDynamicPaddingForAging, with the same mode-to-dp mapping.
     */
    public static void setViewDynamicPaddingForAging(Context context, View view) {
        if (context == null || view == null) {
            HwLog.warn(TAG, "setViewDynamicPaddingForAging: context or view is null");
            return;
        }

        ScaleMode scaleMode = AdaptAgingUtils.getScaleMode(context);
        switch (scaleMode) {
            case SUPER_LARGE_MODE_1:
                ViewKt.setPaddingVertical(view, RecorderUtils.dip2px(AGING_CARD_PADDING_VERTICAL_1));
                break;
            case SUPER_LARGE_MODE_2:
                ViewKt.setPaddingVertical(view, RecorderUtils.dip2px(AGING_CARD_PADDING_VERTICAL_2));
                break;
            case SUPER_LARGE_MODE_3:
                ViewKt.setPaddingVertical(view, RecorderUtils.dip2px(AGING_CARD_PADDING_VERTICAL_3));
                break;
            default:
                HwLog.info(TAG, "not font large mode");
                break;
        }
    }

    /**
     * Reuses the vertical padding constants as the top margin.
     */
    public static void setViewDynamicTopMarginForAging(Context context, View view) {
        if (context == null || view == null) {
            HwLog.warn(TAG, "setViewDynamicTopPaddingForAging: context or view is null");
            return;
        }

        ScaleMode scaleMode = AdaptAgingUtils.getScaleMode(context);
        switch (scaleMode) {
            case SUPER_LARGE_MODE_1:
                ViewKt.setMarginTop(view, RecorderUtils.dip2px(AGING_CARD_PADDING_VERTICAL_1));
                break;
            case SUPER_LARGE_MODE_2:
                ViewKt.setMarginTop(view, RecorderUtils.dip2px(AGING_CARD_PADDING_VERTICAL_2));
                break;
            case SUPER_LARGE_MODE_3:
                ViewKt.setMarginTop(view, RecorderUtils.dip2px(AGING_CARD_PADDING_VERTICAL_3));
                break;
            default:
                HwLog.info(TAG, "not font large mode");
                break;
        }
    }

    /**
     * Reuses the vertical padding constants as the bottom margin.
     */
    public static void setViewDynamicBottomMarginForAging(Context context, View view) {
        if (context == null || view == null) {
            HwLog.warn(TAG, "setViewDynamicBottomMarginForAging: context or view is null");
            return;
        }

        ScaleMode scaleMode = AdaptAgingUtils.getScaleMode(context);
        switch (scaleMode) {
            case SUPER_LARGE_MODE_1:
                ViewKt.setMarginBottom(view, RecorderUtils.dip2px(AGING_CARD_PADDING_VERTICAL_1));
                break;
            case SUPER_LARGE_MODE_2:
                ViewKt.setMarginBottom(view, RecorderUtils.dip2px(AGING_CARD_PADDING_VERTICAL_2));
                break;
            case SUPER_LARGE_MODE_3:
                ViewKt.setMarginBottom(view, RecorderUtils.dip2px(AGING_CARD_PADDING_VERTICAL_3));
                break;
            default:
                HwLog.info(TAG, "not font large mode");
                break;
        }
    }

    /**
     * 超大字体模式下将协议弹窗文字设为 10sp
     **/
    public static void setDialogAgreementFontSize(Context context, TextView tv_agreement_dialog_text) {
        if (context == null || tv_agreement_dialog_text == null) {
            HwLog.warn(TAG, "setDialogAgreementFontSize: context or view is null");
            return;
        }

        ScaleMode scaleMode = AdaptAgingUtils.getScaleMode(context);
        // Only the enlarged modes shrink the text; in NORMAL the text keeps its size.
        if (scaleMode == ScaleMode.NORMAL) {
            return;
        }

        // Because sp is multiplied by the font scale, 10 sp at scale 3.2 still renders at the
        // height of 32 dp.
        tv_agreement_dialog_text.setTextSize(MIN_TEXT_SIZE);
    }

    public static Context getContextWithPadMaxFontScale(Context context) {
        if (context == null) {
            return context;
        }

        // Works on a copy so the original context's configuration object is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // At scale 3.2 the new context gets 2.0, so getScaleMode on it reports SUPER_LARGE_MODE_2;
        // at 2.0 a new context is still created with the same scale. In every other case the
        // original context is returned.
        if (ScreenUtils.isPad() && AdaptAgingUtils.isAtLeastSuperLargeMode2(context)) {
            HwLog.info(TAG, "setPadMaxFontScale = 2");
            configuration.fontScale = SUPER_LARGE_MODE_2_FONT_SCALE;
            context = context.createConfigurationContext(configuration);
        }

        return context;
    }

    /**
     * True for modes 2 and 3 only; mode 1 at 1.75 is already below the pad cap.
     */
    private static boolean isAtLeastSuperLargeMode2(Context context) {
        ScaleMode scaleMode = getScaleMode(context);
        return scaleMode == ScaleMode.SUPER_LARGE_MODE_3 || scaleMode == ScaleMode.SUPER_LARGE_MODE_2;
    }

    /**
     * NORMAL covers every font scale that does not exactly equal one of the three constants.
     */
    public enum ScaleMode {
        NORMAL,
        SUPER_LARGE_MODE_1,
        SUPER_LARGE_MODE_2,
        SUPER_LARGE_MODE_3
    }
}
