package com.huawei.soundrecorder.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class ProgressAccessibilityDelegate extends View.AccessibilityDelegate {
    /**
     * 0 means not tracking and selection events are dropped; 2 means tracking and everything
     * passes; 1 means tracking just stopped.
     */
    private int mTalkBackState = 0;

    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        if (host == null || event == null) {
            return;
        }

        final int eventType = event.getEventType();
        if (mTalkBackState == 0){
            if (eventType == AccessibilityEvent.TYPE_VIEW_SELECTED) {
                // Do not send selection events while no touch tracking is in progress
                return;
            }
        }else if (mTalkBackState == 1){
            // Exactly one event after tracking stops passes, even a selection event; then
            // selection events are dropped again.
            mTalkBackState = 0;
        }
        super.sendAccessibilityEventUnchecked(host, event);
    }

    /**
     * Mark the start of touch tracking for the talkback progressbar
     */
    public void onStartTrackingTouch() {
        mTalkBackState = 2;
    }

    /**
     * Mark the end of touch tracking for the talkback progressbar
     */
    public void onStopTrackingTouch() {
        mTalkBackState = 1;
    }
}
