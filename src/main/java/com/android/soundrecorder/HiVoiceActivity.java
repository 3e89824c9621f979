/*
 * SoundRecorder variant whose recording-permission check always reports that recording is
 * permitted.
 */
package com.android.soundrecorder;

public class HiVoiceActivity extends SoundRecorder {
    @Override // com.android.soundrecorder.SoundRecorder
    protected boolean isRecordingPermitted() {
        return true;
    }
}
