/*
 * Drives the record screens and RecordService through Robolectric: open builds an activity with
 * the Start action, and StartedServices runs the started service commands that follow open and
 * click. The tests read RecordController's state: 1 after open, 2 after the first record_button
 * click and 1 again after the second, 0 after cancel, a refusal or the low-battery stop. Saving
 * and listing happen on pool threads, so listed waits for the common pool before searching
 * FileListCache. useThisTestsStorage runs before each test and is called again in one test to undo
 * its storage and battery changes.
 */
package com.android.soundrecorder;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.testing.RecordingDevice;
import com.huawei.soundrecorder.testing.Recordings;
import com.huawei.soundrecorder.testing.StartedServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The record screen as the list's "new recording" opens it (action Start), with RecordService run as Android runs it.
 * Robolectric's MediaRecorder writes nothing: the tests that save put the audio in place with Recordings.place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingDevice.Audio.class)
public class SoundRecorderTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Holds the services started by the screens and runs their commands when deliver is called.
     */
    private final StartedServices mServices = new StartedServices();
    /**
     * The same RecordController singleton the screens and service drive, read for state and the
     * sample file.
     */
    private final RecordController mController = RecordController.getInstance();

    /** A charged battery; the recordings go to this test's storage, where Robolectric's MediaStore puts its files. */
    @Before
    public void useThisTestsStorage() {
        shadowOf(mApp.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // Internal and external storage both point to the same folder, so remaining-space checks
        // look at it.
        RemainingTimeCalculator.setInternalStorage(Environment.getExternalStorageDirectory().getPath());
        RemainingTimeCalculator.setExternalStorage(RemainingTimeCalculator.getInternalStorage());
        RecordingDevice.mapMimeTypes();
    }

    private <T extends SoundRecorder> T open(Class<T> screen) throws Exception {
        // The Start action is the one the list's record button sends.
        T activity = Robolectric.buildActivity(screen, new Intent("com.android.soundrecorder.Start")).setup().get();
        // Delivering the service command here is what begins the recording once the screen asks
        // for it.
        mServices.deliver(RecordService.class);
        return activity;
    }

    private void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // A click may queue a service command, so one is delivered after each click.
        mServices.deliver(RecordService.class);
    }

    private void idle(long ms) {
        // Advances the main looper clock by ms, running timers due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Saving runs on a pool thread. */
    private FileInfo listed(String path) {
        // Waits for pool work such as saving, so the list reflects it; null comes back if the file
        // is not listed.
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        return FileListCache.getInstance().getAllFileInfoList().stream()
                .filter(info -> path.equals(info.getFilePath())).findFirst().orElse(null);
    }

    private void assertShown(int message) {
        // Compares the latest dialog's message with the given string resource.
        assertEquals(mApp.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void recordPauseResumeAndSave() throws Exception {
        SoundRecorder screen = open(SoundRecorderInner.class);
        assertEquals(1, mController.getCurrentState());
        // A second delivery returns the service, whose foreground notification is read.
        Notification notification = shadowOf(mServices.deliver(RecordService.class)).getLastForegroundNotification();
        // 2500 ms shows as 00:02, with the half second dropped.
        idle(2500);
        assertEquals("00:02", ((TextView) screen.findViewById(R.id.record_time)).getText().toString());
        // The notification opens the running session.
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SoundRecorder.class.getName(), content.getComponent().getClassName());
        // Opening the notification's target shows the session already recording.
        Activity session = Robolectric.buildActivity(SoundRecorder.class, content).setup().get();
        assertEquals(mApp.getString(R.string.recording),
                ((TextView) session.findViewById(R.id.record_state)).getText().toString());
        click(screen, R.id.record_button);
        assertEquals(2, mController.getCurrentState());
        click(screen, R.id.record_button);
        assertEquals(1, mController.getCurrentState());
        // The empty sample is replaced by a 3000 ms file of the same name, so saving has audio to
        // list.
        File file = Recordings.place(mController.getSampleFile().getName(), 3000);
        click(screen, R.id.record_stop);

        // Names start with eight digits, an underscore and six digits, and end in .m4a.
        assertTrue(file.getName().matches("\\d{8}_\\d{6}.*\\.m4a") && file.exists());
        assertEquals(3000, listed(file.getPath()).getDuration());
        // The toast names the first 15 characters: 8 digits, the underscore and 6 digits.
        assertEquals(mApp.getString(R.string.record_save_new, file.getName().substring(0, 15)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelDeletesFileAndSidecars() throws Exception {
        SoundRecorder screen = open(SoundRecorderInner.class);
        File file = Recordings.place(mController.getSampleFile().getName(), 3000);
        // A sidecar named by RecorderUtils with the "_text" suffix, written with one byte so it
        // exists.
        File sidecar = new File(RecorderUtils.getDataFileName(file.getPath(), "_text"));
        sidecar.getParentFile().mkdirs();
        Files.write(sidecar.toPath(), new byte[1]);
        // Recording mutes the ringer; cancelling gives it back.
        AudioManager audio = mServices.get(RecordService.class).getSystemService(AudioManager.class);
        // Read from the service's context; recording has set the ringer to silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        click(screen, R.id.record_cancel);

        // Cancel deletes the recording and its sidecar, and the file is not listed.
        assertFalse(file.exists() || sidecar.exists());
        assertNull(listed(file.getPath()));
        assertEquals(0, mController.getCurrentState());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void tagsAreSavedAndASecondTagWithinOneSecondIsRefused() throws Exception {
        SoundRecorder screen = open(SoundRecorderInner.class);
        File file = Recordings.place(mController.getSampleFile().getName(), 3000);
        idle(500);
        // Tags at 500 ms: the button tag is kept, and the broadcast right after falls within one
        // second of it and is refused. The broadcast at 2000 ms is kept, so two tags are saved.
        click(screen, R.id.record_tag);
        mApp.sendBroadcast(new Intent("com.android.soundrecorder.record.quicktag"));
        idle(1500);
        mApp.sendBroadcast(new Intent("com.android.soundrecorder.record.quicktag"));
        idle(100);
        click(screen, R.id.record_stop);

        assertNotNull(listed(file.getPath()));
        assertEquals(2, NormalRecorderDatabaseHelper.getInstance().getTagList(file.getPath()).size());
    }

    @Test
    public void busyMicrophoneAndFullStorageRecordNothingAndLowBatteryEndsTheRecording() throws Exception {
        AudioManager audio = mApp.getSystemService(AudioManager.class);
        // Another app recording from the microphone makes the screen refuse to start.
        shadowOf(audio).setActiveRecordingConfigurations(Collections.singletonList(shadowOf(audio)
                .createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "other.app")), false);
        open(SoundRecorderInner.class);
        assertShown(R.string.audio_occupy_error_Toast);
        assertEquals(0, mController.getCurrentState());
        // A refused start leaves no sample file.
        assertNull(mController.getSampleFile());

        shadowOf(audio).setActiveRecordingConfigurations(Collections.emptyList(), false);
        // Storage paths that do not exist make the start fail with storage full, and no service is
        // started.
        RemainingTimeCalculator.setInternalStorage("/nonexistent");
        RemainingTimeCalculator.setExternalStorage("/nonexistent");
        open(SoundRecorderInner.class);
        assertShown(R.string.record_error_storage_full);
        assertEquals(0, mController.getCurrentState());
        assertNull(shadowOf(mApp).peekNextStartedService());

        // The battery falls to 5 % while recording: at the next check the recording is saved and stopped.
        useThisTestsStorage();
        open(SoundRecorderInner.class);
        File file = Recordings.place(mController.getSampleFile().getName(), 3000);
        shadowOf(mApp.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 5);
        // Two minutes, 120000 ms, covers the next battery check.
        idle(TimeUnit.MINUTES.toMillis(2));
        // The stop queues a service command; delivering it finishes the save.
        mServices.deliver(RecordService.class);
        assertEquals(0, mController.getCurrentState());
        assertShown(R.string.battery_short_only);
        // The recording is saved with its 3000 ms duration before being stopped.
        assertEquals(3000, listed(file.getPath()).getDuration());
    }

    @Test
    public void lockScreenVariantFinishesOnScreenOff() throws Exception {
        // The lock screen variant is started with the keyguard locked.
        shadowOf(mApp.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        SoundRecorder screen = Robolectric.buildActivity(SoundRecorderSecurity.class).setup().get();
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off broadcast finishes the screen within 200 ms of idling.
        idle(200);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void voiceAssistantRecordsWithoutPermissionPrompt() throws Exception {
        SoundRecorder screen = open(SoundRecorder.class);
        // The plain SoundRecorder asks for a permission and does not start recording.
        assertNotNull(shadowOf(screen).getLastRequestedPermission());
        assertEquals(0, mController.getCurrentState());

        screen = open(HiVoiceActivity.class);
        // HiVoiceActivity starts recording without asking.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertEquals(1, mController.getCurrentState());
        // Cancelling stops the recording this test started.
        click(screen, R.id.record_cancel);
    }
}
