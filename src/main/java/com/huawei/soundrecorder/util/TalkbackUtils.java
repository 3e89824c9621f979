/*
 * Accessibility helpers. One detects whether a screen reader is running, one speaks a string by
 * sending an accessibility event, and one builds a delegate that makes a view report itself to
 * accessibility services as a Button. Each static method logs an error and returns early or false
 * on null input.
 */
package com.huawei.soundrecorder.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.os.BuildEx;
import com.huawei.android.provider.SettingsEx;

import java.util.List;

public class TalkbackUtils {

    public static boolean isTalkbackEnabled(Context context) {
        if (context == null) {
            HwLog.error("TalkbackUtils", "isTalkbackEnabled --> context is null");
            return false;
        }

        // On newer EMUI SDK levels, a per-user secure setting for the current user is read. Only
        // the value 1 counts as enabled, and a missing setting reads as the default 0.
        if (BuildEx.VERSION.EMUI_SDK_INT >= 21) {
            if (SettingsEx.Secure.getIntForUser(context.getContentResolver(),
                    "accessibility_screenreader_enabled", 0,
                    ActivityManagerEx.getCurrentUser()) == 1) {
                return true;
            }
        } else {
            // On older levels, the first installed package of two known screen readers is chosen,
            // with the first preferred when both are present. If neither is installed, the result
            // is false.
            String talkBackService = "com.google.android.marvin.talkback/com.google.android."
                    + "marvin.talkback.TalkBackService";
            String byhdService = "com.bjbyhd.screenreader_huawei/com.bjbyhd.screenreader_huawei"
                    + ".ScreenReaderService";
            String serviceName = null;

            if (AppUtils.isAppExist("com.google.android.marvin.talkback")) {
                serviceName = talkBackService;
            } else if (AppUtils.isAppExist("com.bjbyhd.screenreader_huawei")) {
                serviceName = byhdService;
            }

            if (TextUtils.isEmpty(serviceName)) {
                return false;
            }

            String services = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // A substring test against the enabled accessibility services list, so the chosen
            // component only has to appear somewhere in that list.
            if (!TextUtils.isEmpty(services) && services.contains(serviceName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Nothing is sent, and nothing is logged, when accessibility is off. Empty text or a null
     * context is logged instead. The event's class name is the context's class, and the added
     * count equals the text length.
     */
    public static void sendTalkBack(Context context, String s) {
        if (!TextUtils.isEmpty(s) && context != null) {
            Object obj = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (obj instanceof AccessibilityManager) {
                AccessibilityManager am = (AccessibilityManager) obj;
                if (am.isEnabled()) {
                    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                    event.setClassName(context.getClass().getName());
                    event.setPackageName(context.getPackageName());
                    List<CharSequence> texts = event.getText();
                    texts.add(s);
                    event.setAddedCount(s.length());
                    am.sendAccessibilityEvent(event);
                }
            }
        } else {
            HwLog.error("TalkbackUtils", "sendTalkBack fail --> null params");
        }
    }

    /**
     * Keeps the default node info and only overrides the class name, so services describe the host
     * view as a button whatever its real type.
     */
    public static View.AccessibilityDelegate weightButtonTypeAnnounce() {
        return new View.AccessibilityDelegate() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info != null) {
                    info.setClassName(Button.class.getName());
                }
            }
        };
    }
}
