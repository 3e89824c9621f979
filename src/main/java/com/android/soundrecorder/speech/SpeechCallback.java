package com.android.soundrecorder.speech;

/**
 * Implemented in SpeechControl, which saves results to the output file and forwards all three
 * events to its listener.
 */
public interface SpeechCallback {

    /**
     * callback a recognized voice segment
     *
     * @param begin the voice start time.
     * @param end   the voice end time.
     * @param text  the voice description.
     */
    void onResult(long begin, long end, String text);


    /**
     * callback a network error
     *
     * @param overtime is the error number.
     */
    void onNetWorkError(int overtime);


    /**
     * callback when the speech flag becomes invalid.
     */
    void onSpeechFlagInvalid();
}
