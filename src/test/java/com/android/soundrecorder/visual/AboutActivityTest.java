package com.android.soundrecorder.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.soundrecorder.RecordListActivity;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.testing.ChinaArea;
import com.huawei.soundrecorder.ui.OpenSourceLicenseActivity;
import com.huawei.soundrecorder.util.CopyRightHelper;

import huawei.android.widget.HwToolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * About, opened from the record list's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @After
    public void leaveChina() {
        ChinaArea.leave();
    }

    /**
     * Searches depth-first from view for the first toolbar whose menu has the about item,
     * returning null if there is none.
     */
    private static HwToolbar findMenuToolbar(View view) {
        if (view instanceof HwToolbar && ((HwToolbar) view).getMenu().findItem(R.id.about) != null) {
            return (HwToolbar) view;
        }
        // The instanceof check in the condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            HwToolbar found = findMenuToolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Intent next(Activity activity) {
        // Takes the next started intent off the queue, so each call sees a new one.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutShowsVersionAndYearsAndEachRowOpensItsScreen() {
        ChinaArea.enter();
        // Consent is turned off so that the personal-info row shows its notice first.
        CopyRightHelper.getInstance().setAgreed(false);
        ActivityController<RecordListActivity> list = Robolectric.buildActivity(RecordListActivity.class).setup();
        // Runs posted main-looper work before the toolbar is searched.
        shadowOf(Looper.getMainLooper()).idle();
        findMenuToolbar(list.get().getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.about, 0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(list.get())).setup().get();
        list.pause().stop().destroy();
        // Drops what the list started, so next(about) only returns intents from the About screen.
        shadowOf(about).clearNextStartedActivities();
        // The version text starts with a space.
        assertEquals(" 1.0.0", ((TextView) about.findViewById(R.id.txt_version_num)).getText().toString());
        assertEquals("Copyright © 2018-2021. All rights reserved.",
                ((TextView) about.findViewById(R.id.app_copyright)).getText().toString());

        TextView links = about.findViewById(R.id.app_privacy_policy);
        assertEquals(View.VISIBLE, links.getVisibility());
        // The text holds two links: the first opens the agreement, the second the privacy
        // statement.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(links);
        Intent agreement = next(about);
        assertEquals(RecorderStatementActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement opens RecorderStatementActivity with is_private false; the personal-info
        // row below opens the same screen with it true.
        assertEquals(false, agreement.getBooleanExtra("is_private", true));
        spans[1].onClick(links);
        Intent privacy = next(about);
        assertEquals(RecorderPrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getBooleanExtra("start_from_inside", false));

        about.findViewById(R.id.service_phone_layout).performClick();
        Intent dial = next(about);
        // The phone row opens the dialer with a tel: number rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:123456789", dial.getDataString());

        // before consent the personal-info page is behind a notice
        about.findViewById(R.id.personal_information_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click on the notice's positive button start the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent personal = next(about);
        assertEquals(RecorderStatementActivity.class.getName(), personal.getComponent().getClassName());
        assertTrue(personal.getBooleanExtra("is_private", false));

        about.findViewById(R.id.app_open_source).performClick();
        assertEquals(OpenSourceLicenseActivity.class.getName(), next(about).getComponent().getClassName());
    }
}
