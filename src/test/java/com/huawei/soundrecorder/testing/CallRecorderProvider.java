package com.huawei.soundrecorder.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's call recorder (system app com.huawei.phone.recorder) and its provider
 * content://com.android.phone.autorecord/files: lists the call recordings placed for it.
 */
public class CallRecorderProvider extends ContentProvider {
    private final Map<String, Long> mDurations = new LinkedHashMap<>();

    /**
     * Installs the call recorder and its provider (first call of a test), then writes name into Sounds/CallRecord
     * with its duration.
     */
    public static File place(String name, long durationMs) throws IOException {
        CallRecorderProvider provider = (CallRecorderProvider) ShadowContentResolver.getProvider(Config.PHONE_AUTORECORD_URI);
        if (provider == null) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.huawei.phone.recorder";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            provider = Robolectric.buildContentProvider(CallRecorderProvider.class)
                    .create(Config.PHONE_AUTORECORD_URI.getAuthority()).get();
        }
        File dir = new File(FileUtils.getRecordDirAbsPath(), "CallRecord");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[16]);
        Recordings.register(file.getPath(), durationMs);
        provider.mDurations.put(file.getPath(), durationMs);
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns._ID});
        int id = 0;
        for (Map.Entry<String, Long> entry : mDurations.entrySet()) {
            cursor.addRow(new Object[]{entry.getKey(), entry.getValue(), new File(entry.getKey()).lastModified(), ++id});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
