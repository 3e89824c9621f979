/*
 * Accessibility delegate that passes non-null events on to the default send path, but drops events
 * flagged as content-description changes.
 */
package com.huawei.soundrecorder.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class InterceptContentChange extends View.AccessibilityDelegate {
    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        if (event == null) {
            return;
        }
        // This is a mask test, so an event that carries this flag along with other change types is
        // still dropped.
        if ((event.getContentChangeTypes() & AccessibilityEvent.CONTENT_CHANGE_TYPE_CONTENT_DESCRIPTION) != 0) {
            // Do not send the AccessibilityEvent if the content description has changed
            return;
        }
        super.sendAccessibilityEventUnchecked(host, event);
    }
}
