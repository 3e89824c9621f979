/*
 * Keeps an integer bit set of flags and turns it into a policy value for the shared record list
 * view model. Callers set and clear bits with addFlag and removeFlag, and getPolicy reads the view
 * model's current UI mode on every call. It returns -1 when any bit from FLAGS_SHOW_LEFT is set
 * and the mode is none of editing, pending speeching or speeching; otherwise it returns 1.
 */
package com.huawei.soundrecorder.viewmodel;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.UiMode;

public class FoldPolicy {
    private static final int[] FLAGS_SHOW_LEFT = new int[] {
            1, 4, 8, 16, 32, 64, 128, 256, 512
    };
    private int mFlag = 0;
    private RecordListViewModel mViewModel;

    public FoldPolicy(RecordListViewModel viewModel) {
        mViewModel = viewModel;
    }

    public void addFlag(int flag) {
        mFlag |= flag;
    }

    public void removeFlag(int flag) {
        mFlag &= ~flag;
    }

    /**
     * Clears only bits 4, 8, 32, 64 and 128; bits 1, 16, 256 and 512 stay as they were.
     */
    public void clearFocusRelatedFlag() {
        removeFlag(4);
        removeFlag(8);
        removeFlag(32);
        removeFlag(64);
        removeFlag(128);
    }

    /**
     * Example: with flags 16|2 in a mode that is not editing or speeching, 16 matches the list and
     * -1 is returned. With only 2 set, no listed bit matches, so 1 is returned. In editing mode
     * the result is 1 whatever the flags.
     */
    public int getPolicy() {
        HwLog.info("FoldPolicy", "getPolicy: flag = " + mFlag);
        Integer uiMode = mViewModel.getUiMode();
        if (!UiMode.isEditing(uiMode) && !UiMode.isPendingSpeeching(uiMode) && !UiMode.isSpeeching(uiMode)) {
            for (int flag : FLAGS_SHOW_LEFT) {
                if ((flag & mFlag) != 0) {
                    return -1;
                }
            }
        }
        return 1;
    }

}
