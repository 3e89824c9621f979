package com.android.soundrecorder.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

/**
 * Add for requirement.
 */
public class HwCustRecordListThreadAdapterImpl extends HwCustRecordListThreadAdapter {
    /**
     * dummy time view container to prevent  file info view from layout right at landscape mode
     * @param container view
     * @param r resource
     * @param position pos
     * @param playBar play bar
     */
    @Override
    public void setTextViewLayoutParams(RecordItemViewHolder container, Resources r,
                                        int position, TextView playBar) {

    }

    /**
     * dummy time view container to prevent  file info view from layout right at landscape mode
     * @param view view
     * @param r resource
     * @param position pos
     * @return view
     */
    @Override
    public View setFileInfoLayoutParams(View view, Resources r, int position) {
        // Behaves exactly like the base: the view is returned unchanged and
        // setTextViewLayoutParams does nothing.
        return view;
    }
}
