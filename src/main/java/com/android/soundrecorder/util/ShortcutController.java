package com.android.soundrecorder.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.huawei.soundrecorder.R;

import java.util.Arrays;

/**
 * Publishes the launcher's dynamic shortcuts: a new recording and the recording list. Both
 * intents carry the extra intent_from_shortcut, which the opened screen reports. Labels are read
 * again on each update, so a locale change relabels them.
 */
public final class ShortcutController {
    private static final String TAG = "ShortcutController";
    private static ShortcutController sInstance;

    private ShortcutController() {
    }

    public static synchronized ShortcutController getInstance() {
        if (sInstance == null) {
            sInstance = new ShortcutController();
        }
        return sInstance;
    }

    public void updateShortcuts() {
        Context context = AppUtils.getApp();
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            return;
        }
        Intent record = new Intent("com.android.soundrecorder.Start")
                .setClassName(context, "com.android.soundrecorder.SoundRecorderInner")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent list = new Intent(Intent.ACTION_MAIN)
                .setClassName(context, "com.android.soundrecorder.RecordListActivity");
        try {
            shortcutManager.setDynamicShortcuts(Arrays.asList(
                    build(context, "new_recording", R.string.shortcut_new_recording, record),
                    build(context, "record_list", R.string.shortcut_record_list, list)));
        } catch (IllegalStateException | IllegalArgumentException e) {
            // Rate limited or refused by the launcher; the previous shortcuts stay.
            HwLog.warn(TAG, "updateShortcuts failed: " + e.getMessage());
        }
    }

    private static ShortcutInfo build(Context context, String id, int labelRes, Intent intent) {
        intent.putExtra("intent_from_shortcut", true);
        return new ShortcutInfo.Builder(context, id)
                .setShortLabel(context.getString(labelRes))
                .setIntent(intent)
                .build();
    }
}
