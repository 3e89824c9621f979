package com.android.soundrecorder.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.testing.Connectivity;
import com.huawei.soundrecorder.util.CopyRightHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The privacy statement page: opened from About it waits for the network and loads the statement's address; opened
 * from outside before consent it shows the bundled statement.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderPrivacyActivityTest {
    @Test
    public void statementLoadsOnlineAndTheAssetWithoutConsent() throws Exception {
        // a set-up device (an unprovisioned one is in its setup wizard, where the page always shows the asset)
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        CopyRightHelper.getInstance().setAgreed(false);
        Activity about = Robolectric.buildActivity(Activity.class).setup().get();
        RecorderPrivacyActivity.start(about);
        Intent inside = shadowOf(about).getNextStartedActivity();
        RecorderPrivacyActivity page = Robolectric.buildActivity(RecorderPrivacyActivity.class, inside).setup().get();
        WebView web = page.findViewById(R.id.statement_webview);
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_network_layout).getVisibility());
        assertNull(shadowOf(web).getLastLoadedUrl());
        Connectivity.online();
        assertEquals("http://localhost:8080/privacy/statement?country=CN&language=en_US&branchid=0&contenttag=default",
                shadowOf(web).getLastLoadedUrl());

        // opened without the extra (as the consent texts of convert to text do) and no consent given
        Intent outside = new Intent(about, RecorderPrivacyActivity.class);
        page = Robolectric.buildActivity(RecorderPrivacyActivity.class, outside).setup().get();
        assertEquals("file:///android_asset/html/EN/PrivacyStatement.htm",
                shadowOf((WebView) page.findViewById(R.id.statement_webview)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.unregister_service_frame).getVisibility());
        page.getAssets().open("html/EN/PrivacyStatement.htm").close();
    }
}
