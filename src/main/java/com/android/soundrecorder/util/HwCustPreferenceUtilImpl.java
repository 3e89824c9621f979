/*
 * Overrides the default hooks with values from system properties and from a private preferences
 * file named record_settings. The record mode and angle offset come from system properties. The
 * quick-record flag is written and read through preference objects that are created on first use
 * and cached in fields.
 */
package com.android.soundrecorder.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.android.os.SystemPropertiesEx;

public class HwCustPreferenceUtilImpl extends HwCustPreferenceUtil{
    private static final String NAME = "record_settings";
    private static final String QUICK_RECORD = "is_quick_record";
    private static final String EDISON = "EDISON";
    private static final int REVOLVE_ANGLE_OFFSET = 2;
    /**
     * The reader and the editor are cached separately, each created the first time it is needed.
     */
    private SharedPreferences mSharedPreferences = null;
    private SharedPreferences.Editor mEditor = null;
    public HwCustPreferenceUtilImpl(Context context) {
        super(context);
    }

    public int getRecordMode(int defaultMode) {
        return SystemPropertiesEx.getInt("ro.config.hw_recorder_defMode", defaultMode);
    }

    public void setQuickRecord(boolean isChecked) {
        if (mEditor == null) {
            mEditor = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                           .edit();
        }
        mEditor.putBoolean(QUICK_RECORD, isChecked);
        // apply() writes to disk asynchronously, so the caller is not blocked.
        mEditor.apply();
    }

    public boolean getQuickRecord() {
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        // Defaults to true when the key has never been written.
        return mSharedPreferences.getBoolean(QUICK_RECORD, true);
    }

    public int getAngleOffset(int offset) {
        // EDISON boards use a fixed angle offset
        boolean isFindEdison = SystemPropertiesEx.get("ro.product.board", "")
                                                 .equalsIgnoreCase(EDISON)
                || SystemPropertiesEx.get("ro.product.name", "")
                                     .equalsIgnoreCase(EDISON);
        // Example: board "edison" gives 2 whatever offset is passed; otherwise the argument comes
        // back unchanged.
        return isFindEdison
                ? REVOLVE_ANGLE_OFFSET
                : offset;
    }
    
}
