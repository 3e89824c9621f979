/*
 * Lays out the children in a single row and gives each visible child the same slot width. With
 * fewer than five visible children, the row is centered horizontally. For each dimension in
 * AT_MOST mode, measuring sums the child widths and takes the tallest child height; in any other
 * mode it uses the given size. Under right-to-left layout, children are walked from last to first,
 * so the first child ends up on the right. GONE children are skipped without leaving a gap.
 */
package com.android.soundrecorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.soundrecorder.util.MathCompute;
import com.android.soundrecorder.util.RecorderUtils;
import com.huawei.soundrecorder.R;

public class BottomButtonsLinearLayout extends ViewGroup {

    private int mMinPadding;

    public BottomButtonsLinearLayout(Context context) {
        super(context);
        init();
    }

    public BottomButtonsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomButtonsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BottomButtonsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Minimum inset on each side, used only when fewer than five children are visible.
        mMinPadding = getResources().getDimensionPixelSize(R.dimen.padding_l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // widthSize is passed where a measure spec is expected; for ordinary sizes its mode bits
        // are zero, so the children get an UNSPECIFIED width spec.
        measureChildren(widthSize, heightMeasureSpec);

        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(0, 0);
        } else {
            int resultWidth = 0;
            int resultHeight = 0;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                // The sum covers every child, including GONE ones, using whatever width each last
                // measured.
                if (widthMode == MeasureSpec.AT_MOST) {
                    resultWidth += child.getMeasuredWidth();
                }

                if (heightMode == MeasureSpec.AT_MOST) {
                    resultHeight = MathCompute.maxValue(resultHeight, child.getMeasuredHeight());
                }
            }

            if (widthMode != MeasureSpec.AT_MOST) {
                resultWidth = widthSize;
            }

            if (heightMode != MeasureSpec.AT_MOST) {
                resultHeight = heightSize;
            }

            setMeasuredDimension(resultWidth, resultHeight);
        }
    }

    private int getValidChildCount() {
        int count = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != GONE) {
                count++;
            }
        }
        return count;
    }

    private int getChildWidth(int parentWidth) {
        int validChildCount = getValidChildCount();
        int childWidth = validChildCount == 0 ? 0 : parentWidth / validChildCount;
        // With one to four visible children, each slot is a quarter of the parent width minus both
        // insets, so slots keep the four-child size. For example, 1080 px wide with 48 px insets
        // gives (1080-96)/4 = 246 px. With five or more children, the full width is split evenly.
        if (validChildCount != 0 && validChildCount < 5) {
            childWidth = (parentWidth - mMinPadding - mMinPadding) / 4;
        }
        return childWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final boolean isLayoutRtl = RecorderUtils.isLayoutRtl();
        int childCount = getChildCount();
        int start = 0;
        if (isLayoutRtl) {
            start = childCount - 1;
        }
        int increment = isLayoutRtl ? -1 : 1;
        int childWidth = getChildWidth(r - l);
        int leftPadding = 0;
        if (getValidChildCount() < 5) {
            // Centers the row: with 1080 px and two slots of 246 px, leftPadding = 0.5*(1080-492)
            // = 294. With five or more children it stays 0.
            leftPadding = (int) (0.5f * (r - l - getValidChildCount() * childWidth));
        }

        // position among the visible children only
        int visibleIndex = 0;
        for (int i = 0; i < childCount; i++) {
            // idx counts down from childCount-1 in RTL and up from 0 otherwise, while offsets
            // always grow left to right.
            int idx = start + increment * i;
            View currentView = getChildAt(idx);
            if (currentView.getVisibility() != GONE) {
                int currentViewHeight = currentView.getMeasuredHeight();
                int offset = visibleIndex * childWidth + leftPadding;
                // Each child is placed at top 0 with its own measured height, whatever this view's
                // height is.
                currentView.layout(offset, 0, offset + childWidth, currentViewHeight);
                visibleIndex++;
            }
        }
    }
}
