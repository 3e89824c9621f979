// Stands in for the uikit phone view pager: the same pager as the base HwViewPager.
package com.huawei.uikit.phone.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwViewPager extends com.huawei.uikit.hwviewpager.widget.HwViewPager {
    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
