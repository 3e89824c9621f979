package com.android.soundrecorder;

/**
 * SoundRecorder variant that always permits recording.
 * class SoundRecorderInner
 */
public class SoundRecorderInner extends SoundRecorder{

  /**
   * Returns true unconditionally, so recording is always permitted here.
   */
  @Override
  protected boolean isRecordingPermitted() {
    return true;
  }
}
