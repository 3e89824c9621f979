package com.huawei.soundrecorder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.FileUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.testing.Background;
import com.huawei.soundrecorder.testing.ChinaArea;
import com.huawei.soundrecorder.testing.Recordings;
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
 * The consent dialog on the first convert to text, as a recording row's convert button asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyRightHelperTest {
    @After
    public void leaveChina() {
        ChinaArea.leave();
    }

    private static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.privacy_notification_title),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void firstConvertAsksConsentAndGoesOnOnlyWhenAgreed() throws Exception {
        ChinaArea.enter();
        CopyRightHelper.getInstance().setAgreed(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        File file = Recordings.place("20240101_120000.m4a", 60000);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(new byte[] {0, 0, 0, 0x18});
            out.write("ftypM4A ".getBytes(StandardCharsets.US_ASCII));
        }
        ActivityController<RecordListActivity> controller = Robolectric.buildActivity(RecordListActivity.class).setup();
        RecordListActivity list = controller.get();
        assertTrue(Background.await(() -> FileUtils.findFileInfoByPath(file.getPath()) != null));
        FileInfo recording = FileUtils.findFileInfoByPath(file.getPath());
        RecordVisualViewModel model = new ViewModelProvider(list).get(RecordVisualViewModel.class);
        shadowOf(list).clearNextStartedActivities();

        model.translateFileIfNotChild(list, recording, true);
        shadowOf(Looper.getMainLooper()).idle();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(CopyRightHelper.getInstance().isShowCopyright());
        assertEquals(Boolean.TRUE, CopyRightHelper.getInstance().isShowCopyrightLiveData().getValue());

        model.translateFileIfNotChild(list, recording, true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog consent = answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(CopyRightHelper.getInstance().isShowCopyright());
        assertEquals(Boolean.FALSE, CopyRightHelper.getInstance().isShowCopyrightLiveData().getValue());
        // convert goes on to its next check: offline, it says so
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(next != consent && next.isShowing());
        controller.pause().stop().destroy();
    }
}
