/*
 * Computes left and right offsets for a one-row horizontal list: the first item gets the card
 * start padding, the last item the card end padding, and every gap between items is made of two
 * half margins.
 */
package com.huawei.soundrecorder.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.util.AppUtils;
import com.huawei.soundrecorder.R;

/**
 * 横向 隔项设置
 */
public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 横向 左侧正向卡头间隙
     */
    private final int paddingStart = (int) AppUtils.getDimension(R.dimen.emui_dimens_card_start);

    /**
     * 横向 右侧正向卡头间隙
     */
    private final int paddingEnd = (int) AppUtils.getDimension(R.dimen.emui_dimens_card_end);

    /**
     * 横向 间隙 半份
     */
    private final int marginHorizontalHalf =
            (int) (AppUtils.getDimension(R.dimen.emui_dimens_element_horizontal_middle) / 2);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Position 0 is tested first, so a single item takes this branch and gets a half margin on
        // the right rather than paddingEnd.
        if (position == 0) {
            outRect.left = paddingStart;
            outRect.right = marginHorizontalHalf;
        } else if (position == state.getItemCount() - 1) {
            outRect.left = marginHorizontalHalf;
            outRect.right = paddingEnd;
        } else {
            // Two neighbouring middle items together leave one full margin between them.
            outRect.left = marginHorizontalHalf;
            outRect.right = marginHorizontalHalf;
        }
    }
}
