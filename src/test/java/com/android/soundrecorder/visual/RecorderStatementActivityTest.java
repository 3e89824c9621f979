/*
 * Drives the statement page through the intent About builds, with the extra is_private choosing
 * the page, and checks which address the web view loads and how the page waits while offline.
 * Connectivity sets the network state the page reacts to, so going online before open gives an
 * immediate load, while going online later makes the waiting page load.
 */
package com.android.soundrecorder.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.testing.Connectivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user agreement and personal-info pages, opened as About opens them (extra is_private).
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderStatementActivityTest {
    /**
     * Builds and fully sets up the page. False selects the agreement and true the personal-info
     * statement, as the two loaded addresses show.
     */
    private static RecorderStatementActivity open(boolean isPrivate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecorderStatementActivity.class)
                .putExtra("is_private", isPrivate);
        return Robolectric.buildActivity(RecorderStatementActivity.class, intent).setup().get();
    }

    @Test
    public void agreementLoadsOnlineAndWaitsOfflineForTheNetwork() {
        Connectivity.online();
        RecorderStatementActivity page = open(false);
        WebView web = page.findViewById(R.id.statement_webview);
        assertEquals("http://localhost:8080/privacy/agreement?country=CN&language=en_US&branchid=0&contenttag=default",
                shadowOf(web).getLastLoadedUrl());

        Connectivity.offline();
        page = open(true);
        web = page.findViewById(R.id.statement_webview);
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_network_layout).getVisibility());
        assertNull(shadowOf(web).getLastLoadedUrl());
        // Coming online after setup is what triggers the load; the no-network layout turns
        // INVISIBLE rather than GONE.
        Connectivity.online();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.no_network_layout).getVisibility());
        assertEquals("http://localhost:8080/privacy/statement?country=CN&language=en_US&branchid=0&contenttag=di",
                shadowOf(web).getLastLoadedUrl());
    }
}
