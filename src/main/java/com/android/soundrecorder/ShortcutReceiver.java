/*
 * Refreshes the app's launcher shortcuts when it receives pre-boot, locale-change or
 * package-replaced broadcasts, on API 25 (7.1) or later only. After each refresh it posts a check
 * one second later asking RecorderUtils whether the process should end.
 */
package com.android.soundrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ShortcutController;

import java.util.stream.Stream;

/**
 *
 * class that handle shortcut operate
 *
 */
public class ShortcutReceiver extends BroadcastReceiver {

    /**
     * Matched against the incoming action by exact string comparison.
     */
    private static final String[] ACTIONS = {
            "android.intent.action.PRE_BOOT_COMPLETED",
            Intent.ACTION_LOCALE_CHANGED,
            Intent.ACTION_MY_PACKAGE_REPLACED
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Launcher shortcuts need API 25, so earlier platforms ignore every broadcast.
        if (!AppUtils.isAtLeastNMR1() || intent == null) {
            return;
        }
        String action = intent.getAction();
        HwLog.info("SoundShortcut", "onReceive action = " + action);
        if (Stream.of(ACTIONS).anyMatch(item -> item.equals(action))) {
            ShortcutController.getInstance().updateShortcuts();
            // The no-argument Handler binds to the looper of the thread running onReceive.
            new Handler().postDelayed(RecorderUtils::checkKillSelf, 1000);
        }
    }
}
