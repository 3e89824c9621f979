/*
 * A blank view whose height is forced to the status bar height, so that a layout can reserve that
 * space. It starts with the height reported by ScreenUtils. On Android P and later, it takes a
 * larger top safe inset from the display cutout and then requests a new layout so that onMeasure
 * applies the new height.
 */
package com.huawei.soundrecorder.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import androidx.annotation.RequiresApi
import com.android.soundrecorder.util.HwLog
import com.android.soundrecorder.util.ScreenUtils

class StatusBarView : View {
    companion object {
        const val TAG = "StatusBarView"
    }

    private var mStatusBarHeight = ScreenUtils.getStatusBarHeight()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @RequiresApi(Build.VERSION_CODES.P)
    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        insets?.displayCutout?.safeInsetTop?.let {
            // The height only grows; a smaller inset leaves it unchanged.
            if (it > mStatusBarHeight) {
                HwLog.info(
                    TAG,
                    "onApplyWindowInsets: height changed from $mStatusBarHeight to $it"
                )
                mStatusBarHeight = it
                requestLayout()
            }
        }
        return super.onApplyWindowInsets(insets)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's width spec passes through unchanged, while the height is always exactly the
        // stored value.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(mStatusBarHeight, MeasureSpec.EXACTLY)
        )
    }
}
