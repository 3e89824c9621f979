// Stands in for the uikit column system: splits a width into 4, 8 or 12 columns (below 600 dp, below 840 dp,
// wider) and gives the width a kind of content should take: type 0 text/cards, type 1 buttons.
package com.huawei.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.util.DisplayMetrics;

public class HwColumnSystem {
    /** Columns spanned per type (row) for 4, 8 and 12 columns: suggested, and at most. */
    private static final int[][] SUGGEST_SPAN = {{4, 6, 8}, {2, 3, 4}};
    private static final int[][] MAX_SPAN = {{4, 8, 12}, {4, 4, 6}};

    private final int mType;
    private int mColumnCount;
    private float mColumnWidth;
    private float mGutter;

    public HwColumnSystem(Context context) {
        this(context, 0);
    }

    public HwColumnSystem(Context context, int type) {
        mType = type == 1 ? 1 : 0;
        updateConfigation(context);
    }

    /** Recomputes from the window's current width. */
    public void updateConfigation(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        updateConfigation(context, metrics.widthPixels, metrics.heightPixels, metrics.density);
    }

    /** Recomputes for the given width in px (e.g. a pane's); margins and gutters are 16 dp, 24 dp from 8 columns. */
    public void updateConfigation(Context context, int width, int height, float density) {
        float widthDp = width / density;
        mColumnCount = widthDp < 600 ? 4 : (widthDp < 840 ? 8 : 12);
        mGutter = (mColumnCount == 4 ? 16 : 24) * density;
        mColumnWidth = Math.max(0f, (width - 2 * mGutter - (mColumnCount - 1) * mGutter) / mColumnCount);
    }

    public int getTotalColumnCount() {
        return mColumnCount;
    }

    public int getSuggestWidth() {
        return spanWidth(SUGGEST_SPAN[mType][mColumnCount / 4 - 1]);
    }

    public int getMaxColumnWidth() {
        return spanWidth(MAX_SPAN[mType][mColumnCount / 4 - 1]);
    }

    private int spanWidth(int columns) {
        return (int) (columns * mColumnWidth + (columns - 1) * mGutter);
    }
}
