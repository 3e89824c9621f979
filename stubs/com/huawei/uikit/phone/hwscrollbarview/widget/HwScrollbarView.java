// Stands in for the uikit phone scrollbar view: the same bar as the base HwScrollbarView.
package com.huawei.uikit.phone.hwscrollbarview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwScrollbarView extends com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView {
    public HwScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
