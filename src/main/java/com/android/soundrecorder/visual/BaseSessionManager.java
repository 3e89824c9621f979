/*
 * Forwards temp-content setup and dialog-state queries to the current MultiTag's picture tag,
 * doing nothing or returning false when either is null.
 */
package com.android.soundrecorder.visual;

public class BaseSessionManager {
    MultiTag mCurMultiTag;

    public void initTempContent() {
        if (null != mCurMultiTag && null != mCurMultiTag.getPicTag()) {
            mCurMultiTag.getPicTag().initTempContent();
        }
    }

    public boolean isDialogShowing() {
        if (mCurMultiTag != null && null != mCurMultiTag.getPicTag()) {
            return mCurMultiTag.getPicTag().isDialogShowing();
        }
        return false;
    }
}
