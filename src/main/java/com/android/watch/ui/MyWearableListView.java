/*
 * Scales and fades each child by how far its vertical midline is from the list's centre line.
 * drawChild scales the canvas about the child's centre and sets the child's alpha before
 * delegating. The extra shrink and fade per child-height of distance come from the XML attributes
 * final_scale and final_alpha, both defaulting to 1.0, which leaves children unchanged. centerY is
 * recomputed after every layout; before the first layout it holds 200.
 */
package com.android.watch.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class MyWearableListView extends android.support.wearable.view.p {

    private float finalAlpha;
    private float finalScale;

    private int listTop = 0;
    private int centerY = 200;
    private int listBottom = 400;

    public MyWearableListView(Context context) {
        this(context, null);
    }

    public MyWearableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyWearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, com.android.watch.ui.R.WearableAttrs.MyWearableListView);
        finalAlpha = a.getFloat(com.android.watch.ui.R.WearableAttrs.MyWearableListView_final_alpha, 1.0f);
        finalScale = a.getFloat(com.android.watch.ui.R.WearableAttrs.MyWearableListView_final_scale, 1.0f);
        a.recycle();
    }

    /**
     * 当前控件的中线
     */
    private void updateCenterY() {
        listTop = 0;
        listBottom = getHeight();
        // Integer division; e.g. a height of 401 gives a centerY of 200.
        centerY = (listTop + listBottom) / 2;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Saving and restoring around the child keeps its scale from leaking into later children.
        canvas.save();
        //view上下的坐标
        int top = child.getTop();
        int bottom = child.getBottom();
        
         //view的中线
        int mid = (top + bottom) / 2;
        
         //view的边长
        float size = bottom - top;
        float ratio = 1.0f;
        float alpha = 1.0f;
        int left = child.getLeft();
        int right = child.getRight();

        //view中线和控件中线的距离
        int dis = Math.abs(mid - centerY);
        if (dis != 0) {
            // Linear falloff per child height. E.g. with finalScale 0.5, a 100 px child whose
            // midline is 50 px off centre gets 1 - 0.5*50/100 = 0.75.
            ratio = 1 - (1 - finalScale) * dis/size;
            alpha = 1 - (1 - finalAlpha) * dis/size;
        }
        // Alpha is set on the child view itself, so it persists until the next draw recomputes it.
        child.setAlpha(alpha);
        canvas.scale(ratio, ratio, (float) (left + right) / 2.0f, mid);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super.onLayout so getHeight reflects the new size.
        updateCenterY();
    }
}
