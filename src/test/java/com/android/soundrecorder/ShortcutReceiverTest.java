/*
 * Checks that a locale-change broadcast leads ShortcutReceiver to publish exactly two dynamic
 * shortcuts: first a Start action on SoundRecorderInner, then RecordListActivity. Every published
 * intent must carry intent_from_shortcut set to true. The test waits for the application's own
 * publishing to finish before clearing the shortcuts, so the count reflects only the broadcast.
 */
package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
 * Launcher shortcuts: a locale change makes ShortcutReceiver publish the new-recording and list shortcuts.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutReceiverTest {
    @Test
    public void localeChangePublishesShortcutsMarkedAsFromShortcut() {
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // the Application publishes them too, off the main thread
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        // Cleared after the background publishing has settled, so only shortcuts published for the
        // broadcast remain.
        shortcuts.removeAllDynamicShortcuts();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        List<ShortcutInfo> published = shortcuts.getDynamicShortcuts();
        // Exactly two, in a fixed order: the record shortcut, then the list.
        assertEquals(2, published.size());
        Intent record = published.get(0).getIntent();
        assertEquals("com.android.soundrecorder.Start", record.getAction());
        assertEquals(SoundRecorderInner.class.getName(), record.getComponent().getClassName());
        assertEquals(RecordListActivity.class.getName(), published.get(1).getIntent().getComponent().getClassName());
        for (ShortcutInfo shortcut : published) {
            assertTrue(shortcut.getIntent().getBooleanExtra("intent_from_shortcut", false));
        }
    }
}
