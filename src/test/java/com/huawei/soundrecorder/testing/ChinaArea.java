package com.huawei.soundrecorder.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Locale;

/**
 * Switches the device between a Chinese release in a Chinese locale (the app's China area, where the name card, the
 * agreement links and convert to text show) and en-US, the way a locale change reaches the app. The area is kept in
 * a static field, so a test that enters it leaves it in @After.
 */
public final class ChinaArea {
    private ChinaArea() {
    }

    public static void enter() {
        change(Locale.CHINA, "CN");
    }

    public static void leave() {
        change(Locale.US, "US");
    }

    private static void change(Locale locale, String region) {
        ShadowSystemProperties.override("ro.product.locale.language", locale.getLanguage());
        ShadowSystemProperties.override("ro.product.locale.region", region);
        Locale.setDefault(locale);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
