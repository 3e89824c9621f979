/*
 * Kotlin extensions that change one side of a view's padding or margin while keeping the other
 * sides, and that read colors, strings and dimensions from theme attributes on Android Q and
 * later, with bundled resources used on older releases. The padding setters use relative start and
 * end values, so they follow layout direction. The margin setters act only when the view's layout
 * params support margins, and they reassign those params so the view is laid out again.
 */
@file:JvmName("ViewKt")

package com.huawei.soundrecorder.util

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.android.soundrecorder.util.AppUtils
import com.huawei.soundrecorder.R

fun View.setPaddingStart(start: Int) {
    setPaddingRelative(start, paddingTop, paddingEnd, paddingBottom)
}

fun View.setPaddingHorizontal(start: Int, end: Int) {
    setPaddingRelative(start, paddingTop, end, paddingBottom)
}

fun View.setPaddingVertical(top: Int, bottom: Int) {
    setPaddingRelative(paddingStart, top, paddingEnd, bottom)
}

fun View.setPaddingVertical(vertical: Int) {
    setPaddingVertical(vertical, vertical)
}

fun View.setMarginStart(start: Int) {
    val layoutParams = layoutParams as? ViewGroup.MarginLayoutParams
    if (layoutParams != null) {
        layoutParams.marginStart = start
        setLayoutParams(layoutParams)
    }
}

fun View.setMarginBottom(bottomMargin: Int) {
    val layoutParams = layoutParams as? ViewGroup.MarginLayoutParams
    if (layoutParams != null) {
        layoutParams.bottomMargin = bottomMargin
        setLayoutParams(layoutParams)
    }
}

fun View.setMarginTop(topMargin: Int) {
    val layoutParams = layoutParams as? ViewGroup.MarginLayoutParams
    if (layoutParams != null) {
        layoutParams.topMargin = topMargin
        setLayoutParams(layoutParams)
    }
}

fun Context.getColorPrimary() = getColor(android.R.attr.colorPrimary, R.color.color_primary)

fun Context.getTextColorPrimary() =
    getColor(android.R.attr.textColorPrimary, R.color.emui_color_text_primary)

// 33620208: system theme attribute for the medium font family
fun Context.getTextFontFamilyMedium() =
    getCompatString(33620208, R.string.emui_text_font_family_medium)

fun Context.getCompatString(attr: Int, resId: Int): String {
    if (AppUtils.isAtLeastQ()) {
        val value = TypedValue()
        // When the attribute does not resolve, this falls through to the bundled string below.
        if (theme.resolveAttribute(attr, value, true)) {
            return resources.getString(value.resourceId)
        }
    }
    return resources.getString(resId)
}

/**
 * Below Q the attribute is ignored. From Q on, colorRes is never consulted, even when the
 * attribute fails to resolve.
 */
fun Context.getColor(attr: Int, colorRes: Int): Int {
    return if (AppUtils.isAtLeastQ()) getAttrColor(attr) else resources.getColor(
        colorRes, theme
    )
}

fun Context.getAttrColor(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    // A nonzero resourceId means the attribute points at a color resource; otherwise data is
    // returned as the inline color value.
    return if (value.resourceId != 0) {
        resources.getColor(value.resourceId, theme)
    } else {
        value.data
    }
}

// 33620167: system theme attribute for the default start padding
fun Context.getDefaultPaddingStart() =
    getDimension(33620167, R.dimen.emui_dimens_default_start)

/**
 * Same split by release as getColor: from Q on, dimenRes is never used.
 */
fun Context.getDimension(attr: Int, dimenRes: Int): Int {
    return if (AppUtils.isAtLeastQ()) getAttrDimension(attr) else resources.getDimensionPixelSize(
        dimenRes
    )
}

fun Context.getAttrDimension(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    // A nonzero resourceId is resolved to whole pixels; otherwise the raw data field is returned
    // unchanged.
    return if (value.resourceId != 0) {
        resources.getDimensionPixelSize(value.resourceId)
    } else {
        value.data
    }
}
