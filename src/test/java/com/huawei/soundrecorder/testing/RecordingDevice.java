package com.huawei.soundrecorder.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.webkit.MimeTypeMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The device as a recording needs it. Test classes that record add @Config(shadows = RecordingDevice.Audio.class) and
 * call prepare() first.
 */
public final class RecordingDevice {
    private RecordingDevice() {
    }

    /** Grants the app's runtime permissions, charges the battery and lets MediaStore know the recorder's MIME types. */
    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        mapMimeTypes();
    }

    /** Lets Robolectric's MediaStore know the MIME types the recorder writes. */
    public static void mapMimeTypes() {
        shadowOf(MimeTypeMap.getSingleton()).clearMappings();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("m4a", "audio/m4a");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("amr", "audio/amr");
    }

    /** AudioManager.setParameters as on a device, where one "key=value" needs no closing ';'. */
    @Implements(AudioManager.class)
    public static class Audio extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }
}
