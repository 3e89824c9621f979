/*
 * Checks SoundRecordApplication.onCreate by running it under UpdatedApp, which first puts a
 * .nomedia file in the recordings folder and inserts a speech row with an empty iv. The test reads
 * the settings and LiveData onCreate sets, the activity stack, and how a Chinese locale change
 * switches speech support and record mode. It then waits for the background work to remove
 * .nomedia, broadcast a media scan of the folder, publish two shortcuts and rewrite the speech row
 * with keystore encryption. restoreLocale sets the US locale after each test.
 */
package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.common.ActivityStacker;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.voicetext.util.EncryptUtil;
import com.huawei.soundrecorder.model.local.AppDatabaseHelper;
import com.huawei.soundrecorder.observer.LocaleObserver;
import com.huawei.soundrecorder.testing.Background;
import com.huawei.soundrecorder.testing.Idling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Application start: onCreate over the data an older version left behind (a .nomedia marker in the recordings folder
 * and a speech text stored in plain).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SoundRecordApplicationTest.UpdatedApp.class)
public class SoundRecordApplicationTest {
    /**
     * Static because Robolectric creates the application, so the test reads the inserted row id
     * from here; insert returns -1 on failure.
     */
    private static long sPlainSpeechId;

    public static class UpdatedApp extends SoundRecordApplication {
        @Override
        public void onCreate() {
            // the area is a process-wide flag; an earlier test may have left a Chinese one
            PreferenceUtil.initAreaVer();
            // The recordings folder is created first, so the .nomedia file and the speech row's
            // path point into it.
            File dir = new File(FileUtils.getRecordDirAbsPath());
            dir.mkdirs();
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ContentValues row = new ContentValues();
            row.put("file_path", dir + "/a.m4a");
            row.put("speech_text", "hello");
            // An empty iv is what onCreate's background work later rewrites, to "keystore" with an
            // encrypted text.
            row.put("iv", "");
            sPlainSpeechId = AppDatabaseHelper.getInstance().getWritableDatabase().insert("speech", null, row);
            // super.onCreate runs last, so the folder marker and the plain row already exist when
            // it starts.
            super.onCreate();
        }
    }

    /**
     * Sets the product locale properties and the JVM default, then broadcasts the change and idles
     * the main looper so receivers and observers run before returning.
     */
    private static void changeLocale(Application app, Locale locale, String region) {
        ShadowSystemProperties.override("ro.product.locale.language", locale.getLanguage());
        ShadowSystemProperties.override("ro.product.locale.region", region);
        Locale.setDefault(locale);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the locale back to the US so no Chinese locale is left for later code in the process.
     */
    @After
    public void restoreLocale() {
        changeLocale(RuntimeEnvironment.getApplication(), Locale.US, "US");
    }

    @Test
    public void onCreateConfiguresTheAppAndFinishesItsBackgroundWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, SoundRecordApplication.getAppContext());
        // Before any locale change, record mode is 3 both at index 0 and as the current mode.
        assertEquals(3, PreferenceUtil.getInstance().getRecordModeAtIndex(0));
        assertEquals(3, PreferenceUtil.getInstance().getRecordMode());
        assertEquals(Boolean.FALSE, SoundRecordApplication.getSupportSpeechData().getValue());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Building an activity pushes it onto ActivityStacker, where it is the top.
        assertSame(activity, ActivityStacker.getInstance().getTop());

        // a Chinese locale on a Chinese release turns speech mode on and is handed on to the screens
        AtomicInteger localeChanges = new AtomicInteger();
        // The listener counts locale-change callbacks reaching the screen.
        LocaleObserver.create(activity, activity).setOnLocaleChangeListener(localeChanges::incrementAndGet).observe();
        changeLocale(app, Locale.CHINA, "CN");
        assertEquals(Boolean.TRUE, SoundRecordApplication.getSupportSpeechData().getValue());
        // With the Chinese locale, speech support turns on and the record mode becomes 5.
        assertEquals(5, PreferenceUtil.getInstance().getRecordMode());
        // Exactly one callback for one change.
        assertEquals(1, localeChanges.get());

        File recordDir = new File(FileUtils.getRecordDirAbsPath());
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Idling.await returns whether the condition came true, so a timeout fails here instead of
        // throwing.
        assertTrue(Idling.await(() -> !new File(recordDir, ".nomedia").exists()
                && shortcuts.getDynamicShortcuts().size() == 2));
        // The scan broadcast names the recordings folder itself in its data URI.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent ->
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())
                        && recordDir.getPath().equals(intent.getData().getPath())));
        // The speech rewrite goes through the database's background work, drained here before
        // reading.
        Background.drainDatabase();
        try (Cursor cursor = AppDatabaseHelper.getInstance().getReadableDatabase().query("speech",
                new String[] {"speech_text", "iv"}, "_id=" + sPlainSpeechId, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // After the rewrite, iv holds "keystore" and speech_text holds ciphertext that
            // decrypts back to "hello".
            assertEquals("keystore", cursor.getString(1));
            assertEquals("hello", EncryptUtil.getInstance().keystoreDecrypt(cursor.getString(0)));
        }
    }
}
