/*
 * Stand-in for the EMUI SDK class com.huawei.android.fsm.HwFoldScreenManagerEx. There is no fold
 * hardware here: the display mode stays 0 (unknown) and registered listeners are kept but never
 * told of a change.
 */
package com.huawei.android.fsm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HwFoldScreenManagerEx {
    private static final List<FoldDisplayModeListener> LISTENERS = new CopyOnWriteArrayList<>();

    public interface FoldDisplayModeListener {
        void onScreenDisplayModeChange(int displayMode);
    }

    public static int getDisplayMode() {
        return 0;
    }

    public static void registerFoldDisplayMode(FoldDisplayModeListener listener) {
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    public static void unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
        LISTENERS.remove(listener);
    }
}
