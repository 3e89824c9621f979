package com.huawei.soundrecorder.edit;

import android.text.TextUtils;
import android.util.Pair;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.sample.AudioSampler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Audio intercept
 */
public abstract class AudioEditor {
    protected static final String TAG = "AudioEditor";

    private static final int MAX_POOL_SIZE = Runtime.getRuntime().availableProcessors();

    /**
     * With a core size of 0 and an unbounded queue, the pool never grows past one thread, which
     * ends once the queue is empty, so cuts queued on one editor run one at a time in order.
     */
    private Executor mExecutor = new ThreadPoolExecutor(0, MAX_POOL_SIZE, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

    protected int mBufferSize = 1 << 20;

    protected int mSampleRate = 16000;

    protected int mByteDepth = 2;

    protected int mChannelCount = 1;

    /**
     * (start, end) pairs in source microseconds. The AAC cutter subtracts each previous end from
     * the next start, so slices are expected in order without overlap.
     */
    protected final List<Pair<Long, Long>> timeSlices = new ArrayList<>(1);

    /**
     * Volatile because stop() runs on a different thread from the worker loop that reads it.
     */
    protected volatile boolean mIsActive = false;

    protected ProgressListener listener = ProgressListener.DEFAULT;

    protected boolean mIsSampleOutOfDate = false;

    public interface ProgressListener {
        ProgressListener DEFAULT = new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                //do nothing
            }

            @Override
            public void onCompletion() {
                HwLog.info(TAG, "edit finished");
            }

            @Override
            public void onException(Exception e) {
                HwLog.error(TAG, "edit failed");
            }
        };

        /**
         * notifying progress of edit operation
         * @param progress current progress
         */
        void onProgress(int progress);

        /**
         * when success, callback to current interface
         */
        void onCompletion();

        /**
         * when failed, callback to current interface
         * @param e failure described by exception
         */
        void onException(Exception e);
    }

    /**
     * set time slice to be edited
     * @param timeSlice specified time slice
     * @return AudioEditor itself
     */
    public AudioEditor setTimeSlice(List<Pair<Long, Long>> timeSlice) {
        // Appends, so repeated calls add slices rather than replacing them.
        this.timeSlices.addAll(timeSlice);
        return this;
    }

    /**
     * set byte size to read and write
     * @param bufferSize specified byte size
     * @return AudioEditor itself
     */
    public AudioEditor setBufferSize(int bufferSize) {
        // A non-positive size falls back to 1 MiB.
        if (bufferSize <= 0) {
            mBufferSize = 1 << 20;
            return this;
        }
        this.mBufferSize = bufferSize;
        return this;
    }

    /**
     * set if sample need to edit
     * @param isSampleOutOfDate true if sample need to edit
     * @return AudioEditor itself
     */
    public AudioEditor setIsSampleOutOfDate(boolean isSampleOutOfDate) {
        this.mIsSampleOutOfDate = isSampleOutOfDate;
        return this;
    }

    /**
     * set audio sample rate
     * @param sampleRate audio sample rate
     * @return AudioEditor itself
     */
    public AudioEditor setSampleRate(int sampleRate) {
        if (sampleRate <= 0) {
            this.mSampleRate = 16000;
            return this;
        }
        this.mSampleRate = sampleRate;
        return this;
    }

    /**
     * set audio byte depth
     * @param byteDepth audio byte size
     * @return AudioEditor itself
     */
    public AudioEditor setByteDepth(int byteDepth) {
        if (byteDepth <= 0) {
            this.mByteDepth = 2;
            return this;
        }
        this.mByteDepth = byteDepth;
        return this;
    }

    /**
     * set audio channel count
     * @param channelCount audio channel count
     * @return AudioEditor itself
     */
    public AudioEditor setChannelCount(int channelCount) {
        if (channelCount <= 0) {
            // A non-positive count falls back to the stereo count, not the field's initial value
            // of 1.
            this.mChannelCount = AudioSampler.Channel.STEREO.getChannelCount();
            return this;
        }
        this.mChannelCount = channelCount;
        return this;
    }

    /**
     * do cut out
     * @param sourceFile source audio file
     * @param destFile dest file to store cut audio data
     * @param listener progress listener to receive progress change
     * @return AudioEditor itself
     */
    public AudioEditor cutOut(String sourceFile, String destFile, ProgressListener listener) {
        // Checked on the caller's thread, so bad arguments throw before anything is queued. A null
        // listener keeps the current one.
        checkArgs(sourceFile, destFile, listener);
        startEditAsync(() -> doCutOut(sourceFile, destFile));
        return this;
    }

    protected abstract void doCutOut(String sourceFile, String destFile);

    protected abstract void postEdit();

    private void checkArgs(String sourceFile, String destFile, ProgressListener listener) {
        if (TextUtils.isEmpty(sourceFile) || TextUtils.isEmpty((destFile))) {
            throw new IllegalArgumentException("audio file or dest file should not by null");
        }
        if (listener != null) {
            this.listener = listener;
        }
        if (timeSlices.isEmpty()) {
            throw new IllegalStateException("time slice to edit is empty");
        }
    }

    private void startEditAsync(Runnable runnable) {
        // Set before queueing, so a stop() right after cutOut still takes effect.
        mIsActive = true;
        mExecutor.execute(() -> {
            try {
                runnable.run();
                // Called whenever doCutOut returns, even if it wrote nothing. Exceptions go to
                // onException, and postEdit runs on the worker thread either way.
                listener.onCompletion();
            } catch (Exception e) {
                listener.onException(e);
            } finally {
                postEdit();
            }
        });
    }

    /**
     * Only clears the flag. A loop polling mIsActive ends at its next check, and the task then
     * completes normally.
     */
    public void stop() {
        mIsActive = false;
    }
}
