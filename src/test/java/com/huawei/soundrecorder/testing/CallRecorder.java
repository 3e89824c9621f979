package com.huawei.soundrecorder.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.android.phone.recorder.AutoRecordProvider;
import com.android.soundrecorder.util.RemainingTimeCalculator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The phone's call recorder (another app): a system app whose call recordings lie in Sounds/CallRecord and are listed
 * by its provider (stand-in AutoRecordProvider). Installed in every run and test by TestSoundRecordApplication.
 */
public final class CallRecorder {
    public static final String PACKAGE = "com.android.phone.recorder";

    private CallRecorder() {
    }

    /** Installs the call recorder as a system app and registers its provider, which the caller shuts down at the end. */
    public static ContentProviderController<AutoRecordProvider> install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(info);
        return Robolectric.buildContentProvider(AutoRecordProvider.class).create("com.android.phone.autorecord");
    }

    /** Records a call as the call recorder does: the file (Recordings.register gives its duration) and its row. */
    public static File place(String name, long durationMs) throws IOException {
        File file = new File(RemainingTimeCalculator.getInternalStorage() + "/Sounds/CallRecord", name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[(int) Math.max(1, durationMs / 10)]);
        Recordings.register(file.getPath(), durationMs);
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("duration", durationMs);
        values.put("date_added", file.lastModified() / 1000);
        values.put("title", name.substring(0, name.lastIndexOf('.')));
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.android.phone.autorecord/files"), values);
        return file;
    }
}
