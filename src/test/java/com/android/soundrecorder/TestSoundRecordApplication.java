package com.android.soundrecorder;

import com.android.phone.recorder.AutoRecordProvider;
import com.huawei.soundrecorder.testing.CallRecorder;

import org.robolectric.android.controller.ContentProviderController;

/**
 * The app's Application in every Robolectric run and test (Robolectric picks "Test" + the manifest's Application
 * name): the same, on a phone that also has the call recorder installed.
 */
public class TestSoundRecordApplication extends SoundRecordApplication {
    private ContentProviderController<AutoRecordProvider> mCallRecorder;

    @Override
    public void onCreate() {
        mCallRecorder = CallRecorder.install(this);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        mCallRecorder.shutdown();
        super.onTerminate();
    }
}
