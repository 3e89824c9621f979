// Stands in for the uikit column linear layout: a LinearLayout whose content keeps to the column system's
// suggested width, centred by equal start/end padding on wide windows.
package com.huawei.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

public class HwColumnLinearLayout extends LinearLayout {
    private final HwColumnSystem mColumnSystem;

    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColumnSystem = new HwColumnSystem(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            mColumnSystem.updateConfigation(getContext(), width, MeasureSpec.getSize(heightMeasureSpec),
                    getResources().getDisplayMetrics().density);
            int side = Math.max(0, (width - mColumnSystem.getSuggestWidth()) / 2);
            if (side != getPaddingStart() || side != getPaddingEnd()) {
                setPaddingRelative(side, getPaddingTop(), side, getPaddingBottom());
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
