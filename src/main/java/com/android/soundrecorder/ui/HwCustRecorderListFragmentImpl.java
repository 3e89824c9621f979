/*
 * Hides the earpiece menu item when the system property ro.huawei.earpiece_available is false. The
 * property is read once at class load and defaults to true; otherwise the item's visibility is
 * left as it was.
 */
package com.android.soundrecorder.ui;

import android.content.Context;
import android.view.MenuItem;

import com.android.soundrecorder.util.Log;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * Add for requirement.
 */
public class HwCustRecorderListFragmentImpl extends HwCustRecorderListFragment {
    private static final String TAG = "HwCustRecorderListFragmentImpl";
    private final static boolean ISEARPIECEAVAILABLE = SystemPropertiesEx.getBoolean(
            "ro.huawei.earpiece_available", true);
    public HwCustRecorderListFragmentImpl(Context context) {
        super(context);
    }

    @Override
    public void setCustEarpieceVisible(MenuItem earPieceItem) {
        Log.w(TAG, "setCustEarpieceEnabled,ISEARPIECEAVAILABLE=" + ISEARPIECEAVAILABLE);
        if (!ISEARPIECEAVAILABLE && earPieceItem != null) {
            earPieceItem.setVisible(false);
        }
    }

}
