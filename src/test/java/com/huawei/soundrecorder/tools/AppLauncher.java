package com.huawei.soundrecorder.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.huawei.soundrecorder.testing.PhoneWithCallRecorder;
import com.huawei.soundrecorder.testing.TranscriptionStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher does (mvn test -Dtest=AppLauncher) and writes a screenshot of the first screen to
 * -Dlaunch.png (default target/launch.png). The order and transcription server stand-ins run and the device is online
 * (TranscriptionStandIns.connect).
 * Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneWithCallRecorder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        TranscriptionStandIns.connect();
        Class<? extends Activity> launcher = Class.forName(System.getProperty("launch.activity",
                "com.android.soundrecorder.RecordListActivity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("launch.png", "target/launch.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; screenshot " + System.getProperty("launch.png", "target/launch.png"));
    }
}
