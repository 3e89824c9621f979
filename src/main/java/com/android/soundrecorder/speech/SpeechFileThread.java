/*
 * Feeds a recorded audio file to a speech service by resampling it and streaming the resampled
 * bytes, reporting progress and completion through a listener. The constructor derives the
 * expected byte total from the file's duration and sizes the resampler buffers. startThread begins
 * resampling only when speech is enabled and nothing is already running. The nested consumer
 * receives each resampled chunk, writes it to the service and computes a percentage, treating an
 * empty chunk as the end. The running, enabled and finish flags are shared between callers and the
 * consumer through synchronized accessors.
 */
package com.android.soundrecorder.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.SystemClock;

import com.android.soundrecorder.util.Log;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.huawei.soundrecorder.util.AudioUtils;
import com.iflytek.business.speech.SpeechServiceUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class SpeechFileThread {
    private static final String TAG = "SpeechFileThread";

    private SpeechServiceUtil mService;
    private final MediaResampler mMediaResampler;

    private final long mFileDuration;

    /** Total bytes of resampled audio. */
    private final long mTotalAudioLenInBytes;

    private String mFilePath;
    private final ResamplerOutputConsumer mResamplerOutputConsumer;
    private boolean mIsRunning;
    private boolean mIsSpeechEnable;
    private boolean mIsSpeechFinish = false;

    private FileSpeechListener mFileSpeechListener;

    SpeechFileThread(SpeechServiceUtil service, String filePath,
            FileSpeechListener fileSpeechListener) {
        mService = service;
        mFilePath = filePath;

        mFileSpeechListener = fileSpeechListener == null ? FileSpeechListener.EMPTY
                : fileSpeechListener;
        // Duration is truncated to whole seconds, so a file shorter than one second gives a total
        // of 0 bytes, and startThread then reports completion at once.
        mFileDuration = TimeUnit.MICROSECONDS
                .toSeconds(AudioUtils.getDurationUs(mFilePath));
        // 16 kHz, 16-bit mono: 32000 bytes per second
        mTotalAudioLenInBytes = mFileDuration * 32000L;

        // The input buffer is ten times the minimum 48 kHz stereo 16-bit record buffer, converted
        // from a byte count to a count of 16-bit units by dividing by Short.BYTES (2).
        int resampleInBufferSize = AudioRecord.getMinBufferSize(
                48000,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT)
                * 10
                / Short.BYTES;
        // The consumer must exist before the resampler, which receives it as its output target.
        mResamplerOutputConsumer = new ResamplerOutputConsumer(this);
        int speechBufferSize = AudioRecord.getMinBufferSize(
                16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mMediaResampler = new MediaResampler(resampleInBufferSize,
                speechBufferSize,
                mResamplerOutputConsumer);
    }

    void setSpeechServiceUtil(SpeechServiceUtil service) {
        mService = service;
    }

    void setOutputFile(String filePath) {
        mFilePath = filePath;
    }

    void startThread() {
        // This check comes before the enabled and running checks, so the listener gets
        // onSpeechFinished even when speech is disabled.
        if (mTotalAudioLenInBytes <= 0) {
            Log.e(TAG, "audio bytes is 0, exit");
            mFileSpeechListener.onSpeechFinished();
            return;
        }

        if (!isSpeechEnable() || isRunning()) {
            return;
        }

        // Running is set before resampling starts so that the consumer's end-of-data branch sees
        // it as true and notifies the listener.
        setRunning(true);

        PowerKitManager.getInstance().requestSpeechResource();

        SoundRecorderReporter.reportSpeechThreadStart(mFileDuration);
        Log.i(TAG, "begin to transfer audio to text");

        mMediaResampler.resample(mFilePath);
    }

    void stopThread() {
        // Running is cleared first, so an empty end chunk delivered while stopping does not fire
        // onSpeechFinished.
        setRunning(false);

        mMediaResampler.stopResample();
        PowerKitManager.getInstance().revokeSpeechResource();
    }

    private synchronized void setRunning(boolean running) {
        mIsRunning = running;
    }

    synchronized boolean isRunning() {
        return mIsRunning;
    }

    synchronized void setSpeechFinish(boolean isFinish) {
        mIsSpeechFinish = isFinish;
    }

    synchronized boolean isSpeechFinish() {
        return mIsSpeechFinish;
    }

    public int getFileCurrentSize(){
        // Returns the number of resampled bytes the consumer has received so far; the field is
        // read without synchronization.
        return mResamplerOutputConsumer.mConsumedLength;
    }

    public synchronized void setSpeechEnable(boolean isSpeechEnable) {
        mIsSpeechEnable = isSpeechEnable;
    }

    private synchronized boolean isSpeechEnable() {
        return mIsSpeechEnable;
    }

    interface FileSpeechListener {
        /**
         * A no-op listener stands in for a null argument, so callers need no null checks.
         */
        FileSpeechListener EMPTY = new FileSpeechListener() {

        };

        default void onSpeechPercentage(int percentage) {
        }

        default void onSpeechFinished() {
        }
    }

    private static class ResamplerOutputConsumer implements Consumer<byte[]> {
        private final WeakReference<SpeechFileThread> mThreadReference;
        private int mConsumedLength;

        ResamplerOutputConsumer(SpeechFileThread thread) {
            mThreadReference = new WeakReference<>(thread);
        }

        @Override
        public void accept(byte[] resampledData) {
            // If the owning object has been garbage-collected, incoming chunks are silently
            // dropped.
            SpeechFileThread thread = mThreadReference.get();
            if (thread == null) {
                return;
            }

            // An empty buffer marks the end of the resampled data
            if (thread.isSpeechEnable() && resampledData.length == 0) {
                Log.i(TAG, "transfer audio to text finished");
                // The reported duration is bytes / 32000 in integer seconds, e.g. 96000 consumed
                // bytes gives 3.
                SoundRecorderReporter.reportSpeechThreadEnd(mConsumedLength
                        / 32000);
                if (thread.isRunning() && thread.mFileSpeechListener != null) {
                    thread.mFileSpeechListener.onSpeechFinished();
                }
                return;
            }

            // The count grows even when speech is disabled or the service is null.
            mConsumedLength += resampledData.length;
            if (thread.isSpeechEnable() && thread.mService != null) {
                thread.mService.writeAudio(resampledData, 0, resampledData.length);
                // Progress is reported only while consumed bytes stay within the expected total,
                // e.g. 48000 of 96000 gives 50. Because the total comes from truncated seconds,
                // real data can exceed it, and updates then stop.
                if (thread.mFileSpeechListener != null &&
                        mConsumedLength <= thread.mTotalAudioLenInBytes) {
                    thread.mFileSpeechListener.onSpeechPercentage(
                            (int) (mConsumedLength * 100L
                                    / thread.mTotalAudioLenInBytes));
                }
            }
            // Each chunk blocks the calling thread for 40 ms, which paces delivery to the speech
            // service.
            SystemClock.sleep(40L);
        }
    }
}
