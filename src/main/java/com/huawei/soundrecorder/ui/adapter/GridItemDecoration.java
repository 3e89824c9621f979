/*
 * Computes RecyclerView item offsets for a grid of count columns: rows after the first get a top
 * gap, and the horizontal gap is split between neighbouring cells.
 */
package com.huawei.soundrecorder.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.util.AppUtils;
import com.huawei.soundrecorder.R;

/**
 * 网格隔项设置
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 列
     */
    private final int count;

    /**
     * 纵向 间隙
     */
    private final int marginVertical = (int) AppUtils.getDimension(R.dimen.emui_dimens_element_vertical_middle);

    /**
     * 横向 间隙
     */
    private final int marginHorizontal = (int) AppUtils.getDimension(R.dimen.emui_dimens_element_horizontal_middle);

    /**
     * 构造
     *
     * @param count 列数
     */
    public GridItemDecoration(int count) {
        this.count = count;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % count;
        // Column c gets left m*c/n and right m-(c+1)*m/n, so one column's right plus the next
        // column's left is exactly m. With n 3 and m 12, columns 0, 1 and 2 get 0/8, 4/4 and 8/0.
        // count must be non-zero because it is a divisor here.
        outRect.left = marginHorizontal * column / count;
        outRect.right = marginHorizontal - (column + 1) * marginHorizontal / count;
        // Positions below count make up the first row, which gets no top gap.
        if (position >= count) {
            outRect.top = marginVertical;
        }
    }
}
