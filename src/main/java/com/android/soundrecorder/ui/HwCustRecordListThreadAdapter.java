package com.android.soundrecorder.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

/**
 * Add for requirement.
 */
public class HwCustRecordListThreadAdapter {
    /**
     * dummy time view container to prevent  file info view from layout right at landscape mode
     * @param container view
     * @param r resource
     * @param position pos
     * @param playBar play bar
     */
    public void setTextViewLayoutParams(RecordItemViewHolder container, Resources r,
                                        int position, TextView playBar) {
        // implementation will be added in subclass
    }
    /**
     * dummy time view container to prevent  file info view from layout right at landscape mode
     * @param view view
     * @param r resource
     * @param position pos
     * @return view
     */
    public View setFileInfoLayoutParams(View view, Resources r, int position) {
        // The base returns the view unchanged. Callers should use the returned view, since a
        // subclass may return a different one.
        return view;
    }
}
