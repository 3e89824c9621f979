/*
 * Default customization hooks for recorder preferences: each getter returns its argument unchanged
 * or a fixed false, and the quick-record setter stores nothing.
 */
package com.android.soundrecorder.util;

import android.content.Context;

public class HwCustPreferenceUtil {
    protected Context mContext;
    public HwCustPreferenceUtil(Context context) {
        mContext = context;
    }

    public int getRecordMode(int defaultMode){
        return defaultMode;
    }

    public void setQuickRecord(boolean isChecked){

    };

    public boolean getQuickRecord() {
        return false;
    };

    public int getAngleOffset(int offset) {
        return offset;
    }
}
