/*
 * Base tag holding an integer type, a weakly referenced context, the screen density captured at
 * construction and an optional content string; subclasses override doActualWork to fill the
 * content, while this base version only logs.
 */
package com.android.soundrecorder.visual;

import android.content.Context;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;

import java.lang.ref.WeakReference;

public class RecorderTag {
    private final static String TAG = "RecorderTag";
    private int mType;
    private float mDensity;
    /**
     * Weak, so a tag does not keep its context alive; setContext replaces the reference.
     */
    WeakReference<Context> mContextWrapper;
    String mContent = null;

    RecorderTag(Context context, int type) {
        mType = type;
        mContextWrapper = new WeakReference<Context>(context);
        mDensity = AppUtils.getResources().getDisplayMetrics().density;
    }

    public float getDensity() {
        return mDensity;
    }

    public void setContext(Context context) {
        mContextWrapper = new WeakReference<Context>(context);
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void doActualWork(boolean singleLine) {
        HwLog.debug(TAG, "doActualWork");
    }
}
