// Stands in for the uikit phone dots page indicator: joins the tree's own huawei.support.v4.widget.HwDotsPageIndicator.
package com.huawei.uikit.phone.hwdotspageindicator.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwDotsPageIndicator extends huawei.support.v4.widget.HwDotsPageIndicator {
    public HwDotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
