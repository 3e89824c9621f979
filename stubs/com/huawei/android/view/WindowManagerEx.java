/*
 * Stand-in for the EMUI SDK class com.huawei.android.view.WindowManagerEx. The vendor layout
 * flags (display side mode for curved screens) have no platform field, so the wrapper keeps them.
 */
package com.huawei.android.view;

import android.view.WindowManager;

public class WindowManagerEx {
    public static class LayoutParamsEx {
        private int mDisplaySideMode;

        public LayoutParamsEx(WindowManager.LayoutParams attrs) {
        }

        /** 1 = lay the window out into the curved screen sides. */
        public void setDisplaySideMode(int mode) {
            mDisplaySideMode = mode;
        }
    }
}
