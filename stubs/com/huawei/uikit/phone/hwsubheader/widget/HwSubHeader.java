// Stands in for the uikit phone sub-header list: the same list as the base HwSubHeader.
package com.huawei.uikit.phone.hwsubheader.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwSubHeader extends com.huawei.uikit.hwsubheader.widget.HwSubHeader {
    public HwSubHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
