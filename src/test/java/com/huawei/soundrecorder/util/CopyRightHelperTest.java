package com.huawei.soundrecorder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.FileUtils;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.secure.android.common.encrypt.hash.SHA;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.privacy.PrivacyRepo;
import com.huawei.soundrecorder.testing.AccountStandIns;
import com.huawei.soundrecorder.testing.AgreementService;
import com.huawei.soundrecorder.testing.ChinaArea;
import com.huawei.soundrecorder.testing.Connectivity;
import com.huawei.soundrecorder.testing.Idling;
import com.huawei.soundrecorder.testing.Recordings;
import com.huawei.soundrecorder.ui.ChangeDetailActivity;
import com.huawei.soundrecorder.ui.RecognizeActivity;
import com.huawei.soundrecorder.viewmodel.RecordVisualViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * The consent dialog on convert to text, as a recording row's convert button asks for it: the first time, and again
 * once the agreement service has published newer versions.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyRightHelperTest {
    /**
     * Set by openList, which every test here calls before tearDown uses it.
     */
    private ActivityController<RecordListActivity> mController;
    /**
     * FileInfo of the placed recording as FileUtils indexed it; convert() passes it to the view
     * model.
     */
    private FileInfo mRecording;

    @After
    public void tearDown() throws Exception {
        // Takes the list down in lifecycle order: pause, stop, destroy.
        mController.pause().stop().destroy();
        // Undoes the newer publish of the third test; the second test expects version 20200615 on
        // the server record.
        AgreementService.publish(20200615, 20200730);
        ChinaArea.leave();
    }

    /** Opens the list, which holds one m4a recording, and returns the list. */
    private RecordListActivity openList() throws Exception {
        // Granted before the list is built, because the list reads the recordings at setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        File file = Recordings.place("20240101_120000.m4a", 60000);
        // RandomAccessFile in rw mode writes from offset 0 without truncating, so only the first
        // 12 bytes change. They become a big-endian size of 0x18 (24), followed by the ftyp type
        // and the M4A brand, which is how an MP4-family file begins.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(new byte[] {0, 0, 0, 0x18});
            out.write("ftypM4A ".getBytes(StandardCharsets.US_ASCII));
        }
        mController = Robolectric.buildActivity(RecordListActivity.class).setup();
        // Waits for FileUtils to index the file and fails the test if the wait gives up.
        assertTrue(Idling.await(() -> FileUtils.findFileInfoByPath(file.getPath()) != null));
        mRecording = FileUtils.findFileInfoByPath(file.getPath());
        // Drops intents queued during list setup, so later assertNull and getNextStartedActivity
        // calls see only what convert starts.
        shadowOf(mController.get()).clearNextStartedActivities();
        return mController.get();
    }

    private void convert() {
        // Starts convert through the list's RecordVisualViewModel, then idles the main looper so
        // posted dialogs and callbacks run before the caller looks.
        new ViewModelProvider(mController.get()).get(RecordVisualViewModel.class)
                .translateFileIfNotChild(mController.get(), mRecording, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the newest dialog is showing with the given title string, then presses the
     * button and idles. It returns the dialog so callers can tell it apart from one shown next.
     */
    private static AlertDialog answer(int title, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void firstConvertAsksConsentAndGoesOnOnlyWhenAgreed() throws Exception {
        ChinaArea.enter();
        // Clearing the agreed flag makes convert ask for consent.
        CopyRightHelper.getInstance().setAgreed(false);
        RecordListActivity list = openList();

        convert();
        answer(R.string.privacy_notification_title, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(CopyRightHelper.getInstance().isShowCopyright());
        assertEquals(Boolean.TRUE, CopyRightHelper.getInstance().isShowCopyrightLiveData().getValue());

        convert();
        AlertDialog consent = answer(R.string.privacy_notification_title, AlertDialog.BUTTON_POSITIVE);
        assertFalse(CopyRightHelper.getInstance().isShowCopyright());
        assertEquals(Boolean.FALSE, CopyRightHelper.getInstance().isShowCopyrightLiveData().getValue());
        // convert goes on to its next check: offline, it says so
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        // Compared by identity: a dialog shown after the consent, not the consent dialog still
        // reported as latest.
        assertTrue(next != consent && next.isShowing());
    }

    @Test
    public void agreedOnlineConvertSignsInSignsTheAgreementOnTheServerAndOpensRecognize() throws Exception {
        AccountStandIns.reset();
        ChinaArea.enter();
        // Being online lets convert pass the connectivity check and reach the sign-in prompt.
        Connectivity.online();
        CopyRightHelper.getInstance().setAgreed(false);
        RecordListActivity list = openList();

        convert();
        answer(R.string.privacy_notification_title, AlertDialog.BUTTON_POSITIVE);
        // signed out: convert asks to sign in
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AccountStandIns.signIn(list);
        // Sign-in completes asynchronously, so the test waits until convert has queued its intent.
        AccountStandIns.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent recognize = shadowOf(list).getNextStartedActivity();
        assertEquals(RecognizeActivity.class.getName(), recognize.getComponent().getClassName());
        // play_id carries the recording's file path, and is_pending_signed is true when convert
        // went through sign-in first.
        assertEquals(mRecording.getFilePath(), recognize.getStringExtra("play_id"));
        assertTrue(recognize.getBooleanExtra("is_pending_signed", false));
        // Privacy records are keyed by the SHA-256 hash of the signed-in uid rather than the raw
        // uid; that hash is also kept as the related user.
        String uid = SHA.sha256Encrypt(AccountAuthManager.getSignedInAccount().getUid());
        assertEquals(1, PrivacyUtils.getStatus(PrivacyRepo.getPrivacy(uid).get()));
        assertEquals(uid, CopyRightHelper.getInstance().getRelatedUserId());
        AccountStandIns.await(() -> AgreementService.signed(10134) != null);
        assertTrue(AgreementService.signed(10134).get("isAgree").getAsBoolean());
        // The server record carries version 20200615, the value tearDown publishes.
        assertEquals(20200615, AgreementService.signed(311).get("version").getAsInt());
    }

    @Test
    public void newerAgreementOnTheServerAsksForItAndDecliningAsksForBoth() throws Exception {
        AccountStandIns.reset();
        ChinaArea.enter();
        Connectivity.online();
        // Agreed, with the current versions saved, so only a newer publish makes convert ask
        // again.
        CopyRightHelper.getInstance().setAgreed(true);
        CopyRightHelper.getInstance().saveUserAgreementVersion();
        CopyRightHelper.getInstance().savePrivacyStatementVersion();
        // A bare Activity gives sign-in a context before the list exists; login is started here
        // and then completed by signIn.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        HmsHelper.getInstance().login(true, null);
        AccountStandIns.signIn(home);
        // the user agreement changes: the list learns it on opening and convert asks for that one only
        AgreementService.publish(20240101, 20200730);
        RecordListActivity list = openList();
        // The list fetches the latest versions when it opens; waiting for 20240101 ensures that
        // convert sees the change.
        AccountStandIns.await(() -> CopyRightHelper.getInstance().getLatestAgreementVersion() == 20240101);
        convert();
        answer(R.string.user_agreement_update_notification, AlertDialog.BUTTON_NEGATIVE);
        // Declining the update starts nothing.
        assertNull(shadowOf(list).getNextStartedActivity());

        // declined, both documents count as changed: convert tells of the change, whose details page loads
        convert();
        // The change dialog's text holds clickable spans, and the first one opens
        // ChangeDetailActivity.
        TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_text_one);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        ChangeDetailActivity detail = Robolectric.buildActivity(ChangeDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Exact URL: the grs.base.url base, then the /change path with country, language, branch
        // and content tag parameters.
        assertEquals(System.getProperty("grs.base.url") + "/change?country=CN&language=zh_CN&branchid=0&contenttag=default",
                shadowOf((WebView) detail.findViewById(R.id.statement_webview)).getLastLoadedUrl());
        // Accepting the change goes on to RecognizeActivity, and the server record for that
        // agreement moves to version 20240101.
        answer(R.string.notification_change_title, AlertDialog.BUTTON_POSITIVE);
        AccountStandIns.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(RecognizeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent()
                .getClassName());
        AccountStandIns.await(() -> AgreementService.signed(311) != null);
        assertEquals(20240101, AgreementService.signed(311).get("version").getAsInt());
    }
}
