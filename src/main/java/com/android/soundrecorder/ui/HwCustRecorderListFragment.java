package com.android.soundrecorder.ui;

import android.content.Context;
import android.view.MenuItem;

/**
 * Add for requirement.
 */
public class HwCustRecorderListFragment {
    protected Context mContext;

    public HwCustRecorderListFragment(Context context) {
        mContext = context;
    }

    /**
     * Base does nothing, so the earpiece item keeps its current visibility.
     */
    public void setCustEarpieceVisible(MenuItem earPieceItem) {
        // implementation will be added in subclass
    }

}
