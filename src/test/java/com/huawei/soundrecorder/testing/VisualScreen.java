package com.huawei.soundrecorder.testing;

import android.Manifest;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.visual.RecorderVisualActivity;
import com.android.soundrecorder.visual.RecorderVisualFragment;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.viewmodel.RecordListViewModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The playback screen as the app opens it: the launcher list loads the placed recordings, a tap on one
 * (RecordListActivity.onItemClick, or onEditButtonClick for trimming) starts RecorderVisualActivity with the
 * intent the list made, bound to a real PlaybackService (PlaybackServiceBinding).
 */
public final class VisualScreen {
    public final RecordListViewModel listModel;
    public final RecorderVisualActivity activity;
    public final RecorderVisualFragment fragment;

    private VisualScreen(RecordListViewModel listModel, Intent intent) {
        this.listModel = listModel;
        activity = Robolectric.buildActivity(RecorderVisualActivity.class, intent).setup().get();
        // A few frames: the screen is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The device makes the waveform's surface once the view is laid out.
        SurfaceView wave = activity.findViewById(R.id.visual_wave_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(wave).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, wave.getWidth(), wave.getHeight());
        }
        idle();
        fragment = (RecorderVisualFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Opens file (already placed) from the list: play starts it at once, edit opens the trim mode.
     */
    public static VisualScreen open(File file, boolean play, boolean edit) {
        return open(launchList(), file, play, edit);
    }

    /**
     * The same from a list already started.
     */
    public static VisualScreen open(ActivityController<RecordListActivity> list, File file, boolean play, boolean edit) {
        RecordListViewModel model = new ViewModelProvider(list.get()).get(RecordListViewModel.class);
        until(() -> find(model, file.getPath()).isPresent());
        if (edit) {
            list.get().onEditButtonClick(find(model, file.getPath()).get());
        } else {
            list.get().onItemClick(null, find(model, file.getPath()).get(), play);
        }
        // The list goes to the background; as on a device its stopped window is no longer drawn (Robolectric's
        // stop() keeps laying it out).
        list.pause().stop();
        ReflectionHelpers.callInstanceMethod(list.get().getWindow().getDecorView().getParent(), "setWindowStopped",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        return new VisualScreen(model, shadowOf(list.get()).getNextStartedActivity());
    }

    /**
     * Starts the launcher list as the app does (the recordings placed so far load into it).
     */
    public static ActivityController<RecordListActivity> launchList() {
        // Frames come as the test's clock goes on: Robolectric otherwise moves the clock a frame on for each frame the
        // app asks for while it idles, and the transcript's scrolling asks for frames until playback ends.
        ShadowChoreographer.setPaused(true);
        // A device with picture tags (TagListFragment reads it once per process).
        ShadowSystemProperties.override("ro.build.soundrecorder.imgtag", "true");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        DeviceMediaStore.install();
        PlaybackServiceBinding.connect();
        return Robolectric.buildActivity(RecordListActivity.class).setup();
    }

    public static Optional<FileInfo> find(RecordListViewModel model, String path) {
        List<FileInfo> infos = model.getRecordFileInfoList().getValue();
        return infos == null ? Optional.empty() : infos.stream().filter(i -> path.equals(i.getFilePath())).findFirst();
    }

    public <T extends Fragment> T page(Class<T> type) {
        return type.cast(fragment.getChildFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().orElse(null));
    }

    /**
     * A slow horizontal drag on view (no fling: the view takes its fling speed from the wall clock).
     */
    public static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (3 * fromX + toX) / 4, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 50, 0));
        sleep(250);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 50, 0));
        sleep(20);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 50, 0));
        idle();
    }

    /**
     * Lets the app run (Idling.until) until done holds, at most 10 s.
     */
    public static void until(BooleanSupplier done) {
        idle();
        Idling.until(done, Duration.ofSeconds(10));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app run for 50 ms of its clock (a click's message, a frame).
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
