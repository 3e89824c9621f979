package com.huawei.soundrecorder.testing;

import com.android.phone.recorder.AutoRecordProvider;
import com.android.soundrecorder.SoundRecordApplication;

import org.robolectric.android.controller.ContentProviderController;

/**
 * The app's Application on a phone that also has the call recorder installed: for the launcher and the tests of call
 * recordings (@Config(application = PhoneWithCallRecorder.class)).
 */
public class PhoneWithCallRecorder extends SoundRecordApplication {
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
