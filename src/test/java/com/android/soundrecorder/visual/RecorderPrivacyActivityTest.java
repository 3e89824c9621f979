package com.android.soundrecorder.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.huawei.secure.android.common.encrypt.hash.SHA;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.bean.Privacy;
import com.huawei.soundrecorder.privacy.PrivacyRepo;
import com.huawei.soundrecorder.testing.AccountStandIns;
import com.huawei.soundrecorder.testing.AgreementService;
import com.huawei.soundrecorder.testing.ChinaArea;
import com.huawei.soundrecorder.testing.Connectivity;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.PrivacyUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The privacy statement page: opened from About it waits for the network and loads the statement's address; opened
 * from outside before consent it shows the bundled statement.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderPrivacyActivityTest {
    @After
    public void forgetTheServer() {
        // the page loads from the agreement service's address once GRS names one
        System.clearProperty("grs.base.url");
    }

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
        // the page's "more" link opens the system's privacy centre
        ((HwPrivacyJs) shadowOf(web).getJavascriptInterface("checkMore")).agreementCheckMore();
        assertEquals("com.huawei.dataprivacycenter.MainActivity",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // opened without the extra (as the consent texts of convert to text do) and no consent given
        Intent outside = new Intent(about, RecorderPrivacyActivity.class);
        page = Robolectric.buildActivity(RecorderPrivacyActivity.class, outside).setup().get();
        assertEquals("file:///android_asset/html/EN/PrivacyStatement.htm",
                shadowOf((WebView) page.findViewById(R.id.statement_webview)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.unregister_service_frame).getVisibility());
        page.getAssets().open("html/EN/PrivacyStatement.htm").close();

        // in the China area (a Chinese release, zh-CN) the page names a Chinese statement, which ships too
        ChinaArea.enter();
        try {
            page = Robolectric.buildActivity(RecorderPrivacyActivity.class, outside).setup().get();
            String url = shadowOf((WebView) page.findViewById(R.id.statement_webview)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/html/") && !url.contains("/EN/"));
            page.getAssets().open(url.substring("file:///android_asset/".length())).close();
        } finally {
            ChinaArea.leave();
        }
    }

    @Test
    public void withdrawingConsentClearsItHereAndForTheLinkedUserOnTheServerAndFinishes() throws Exception {
        AccountStandIns.reset();
        // consent given on this device only: withdrawn here, nothing to tell the server
        CopyRightHelper.getInstance().setAgreed(true);
        CopyRightHelper.getInstance().saveUserAgreementVersion();
        CopyRightHelper.getInstance().savePrivacyStatementVersion();
        assertTrue(withdraw().isFinishing());
        assertTrue(CopyRightHelper.getInstance().isShowCopyright());

        // consent linked to the account: withdrawing signs in and tells the service
        String uid = SHA.sha256Encrypt("local-test-uid");
        Privacy privacy = new Privacy(uid);
        PrivacyUtils.setAgreed(privacy);
        CopyRightHelper.getInstance().attachPrivacy(privacy);
        RecorderPrivacyActivity page = withdraw();
        AccountStandIns.signIn(page);
        AccountStandIns.await(page::isFinishing);
        assertFalse(AgreementService.signed(311).get("isAgree").getAsBoolean());
        assertFalse(AgreementService.signed(10134).get("isAgree").getAsBoolean());
        assertEquals(0, PrivacyUtils.getStatus(PrivacyRepo.getPrivacy(uid).get()));
        assertEquals("", CopyRightHelper.getInstance().getRelatedUserId());
        assertTrue(CopyRightHelper.getInstance().isShowCopyright());
    }

    /** Opens the privacy page from About and confirms stopping the service there. */
    private static RecorderPrivacyActivity withdraw() {
        Activity about = Robolectric.buildActivity(Activity.class).setup().get();
        RecorderPrivacyActivity.start(about);
        RecorderPrivacyActivity page = Robolectric.buildActivity(RecorderPrivacyActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.unregister_service).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AccountStandIns.idle();
        return page;
    }
}
