// Stands in for the uikit phone button: the platform Button.
package com.huawei.uikit.phone.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HwButton extends Button {
    public HwButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
