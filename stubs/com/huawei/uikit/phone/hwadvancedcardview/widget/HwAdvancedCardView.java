// Stands in for the uikit phone advanced card view: the same card as the base HwAdvancedCardView.
package com.huawei.uikit.phone.hwadvancedcardview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwAdvancedCardView extends com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView {
    public HwAdvancedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
