package com.huawei.soundrecorder.ui;

import static com.huawei.soundrecorder.testing.AccountStandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.webkit.WebView;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.SoundRecorderInner;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.testing.AccountStandIns;
import com.huawei.soundrecorder.testing.AgreementService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProxyDeepLinkActivityTest {
    @Test
    public void deepLinksOpenTheirScreensAndUnknownPagesFinish() throws Exception {
        AccountStandIns.reset();
        // the first translate page asks for the agreement; the account centre it opens signs in and signs it
        ProxyDeepLinkActivity proxy = open("Account");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the agreement dialog has been accepted, the proxy has queued the account screen,
        // and that intent is used to build AccountActivity.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, started(proxy)).setup().get();
        account.findViewById(R.id.ll_account_login).performClick();
        AccountStandIns.signIn(account);
        // Signing runs asynchronously after sign-in, so the test waits until the agreement helper
        // holds both records before reading the first one.
        await(() -> AgreementService.signed(311) != null && AgreementService.signed(10134) != null);
        assertTrue(AgreementService.signed(311).get("isAgree").getAsBoolean());
        assertEquals(ProductListActivity.class, type(started(open("Product"))));
        IncentiveActivity incentive = Robolectric.buildActivity(IncentiveActivity.class, started(open("Incentive")))
                .setup().get();
        // The incentive page loads its web content asynchronously, so the URL is polled until it
        // is set and then compared with the grs.base.url system property.
        await(() -> shadowOf((WebView) incentive.findViewById(R.id.statement_webview)).getLastLoadedUrl() != null);
        assertTrue(shadowOf((WebView) incentive.findViewById(R.id.statement_webview)).getLastLoadedUrl()
                .startsWith(System.getProperty("grs.base.url") + "/incentive?appId="));
        assertEquals(RecordListActivity.class, type(started(open("RecordList"))));
        // the recorder opens only with battery (and storage) left
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // The startPage value is used as it stands, SounderRecorder, and must start
        // SoundRecorderInner once the battery property has been set.
        assertEquals(SoundRecorderInner.class, type(started(open("SounderRecorder"))));
        // An unrecognised startPage: the proxy finishes and its started-activity queue stays
        // empty.
        proxy = open("Nothing");
        assertTrue(proxy.isFinishing());
        assertNull(shadowOf(proxy).getNextStartedActivity());
    }

    /**
     * Builds a VIEW intent for the given startPage and first asserts that the package manager
     * resolves it directly to ProxyDeepLinkActivity (activityInfo.name, not an alias target). A
     * broken intent filter therefore fails here rather than at a later step.
     */
    private static ProxyDeepLinkActivity open(String page) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("soundrecorder://com.huawei.soundrecorder?startPage=" + page));
        assertEquals(ProxyDeepLinkActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        return Robolectric.buildActivity(ProxyDeepLinkActivity.class, link).setup().get();
    }

    /**
     * Runs pending account work with AccountStandIns.idle before reading the queue, so intents
     * started by posted work are included; returns null when nothing was started.
     */
    private static Intent started(Activity activity) {
        AccountStandIns.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Maps a started intent to its class through the component's class name; a null intent or an
     * unknown class makes the test fail with an exception.
     */
    private static Class<?> type(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName());
    }
}
