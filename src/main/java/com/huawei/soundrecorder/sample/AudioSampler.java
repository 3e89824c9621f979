/*
 * Base for samplers that turn an audio source into peak amplitudes, plus the thread-safe array
 * that holds them. Fluent setters set format and source; sample() lets only one run start at a
 * time through the active flag and delegates to doSample, and stop() clears the flag and resets
 * samples to EMPTY. handleSampleBytes reduces one PCM chunk to a peak and stores it. When the
 * final slot is stored, quiet ranges are found and handed to a registered consumer, or marked
 * ready for one registered later.
 */
package com.huawei.soundrecorder.sample;

import android.util.Pair;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.util.BytesBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.Consumer;

public abstract class AudioSampler {

    private static final String TAG = AudioSampler.class.getSimpleName();

    /**
     * Format defaults are 16 kHz, mono, 2 bytes per sample; invalid setter values for depth and
     * rate fall back to these same values.
     */
    protected int originSampleRate = 16000;

    protected int channelCount = 1;

    protected int byteDepth = 2;

    protected String srcFile;

    protected float samplePeriodUs;

    private boolean mIsSampleOutOfDate = false;

    protected AtomicArrayDataSource samples;

    /**
     * Set by sample(), cleared by stop(); background sampling loops poll it to end early.
     */
    protected final AtomicBoolean active = new AtomicBoolean(false);

    protected ProgressListener progressListener = ProgressListener.EMPTY;

    public AudioSampler setByteDepth(int byteDepth) {
        if (byteDepth <= 0) {
            HwLog.error(TAG, "byte depth should be positive");
            this.byteDepth = 2;
            return this;
        }
        this.byteDepth = byteDepth;
        return this;
    }

    public AudioSampler setOriginSampleRate(int originSampleRate) {
        if (originSampleRate <= 0) {
            HwLog.error(TAG, "sample rate should be positive");
            this.originSampleRate = 16000;
            return this;
        }
        this.originSampleRate = originSampleRate;
        return this;
    }

    public AudioSampler setChannelCount(Channel channel) {
        if (channel == null) {
            // A null channel selects stereo, not the mono default of channelCount.
            channel = Channel.STEREO;
        }
        this.channelCount = channel.getChannelCount();
        return this;
    }

    public AudioSampler setSrcFile(String srcFile) {
        this.srcFile = srcFile;
        return this;
    }

    public AudioSampler setSamplePeriod(float samplePeriodUs) {
        this.samplePeriodUs = samplePeriodUs;
        return this;
    }

    /**
     * sample audio file, you should stop by your self,
     */
    public final DataSource sample(ProgressListener progressListener) {
        // Rejected before the active flag is touched, so a later call with a valid period can
        // still start.
        if (samplePeriodUs <= 0) {
            HwLog.error(TAG, "sample period must be positive");
            return DataSource.EMPTY;
        }

        // Only the caller that flips the flag from false to true starts sampling; others get the
        // earlier samples. A null listener keeps the listener already set.
        if (active.compareAndSet(false, true)) {
            if (progressListener != null) {
                this.progressListener = progressListener;
            }
            return this.samples = doSample();
        }

        HwLog.warn(TAG, "If you want to sample again, you should stop it first, just return samples last time");

        return this.samples;
    }

    /**
     * sample audio file, you should stop by your self,
     */
    public final DataSource sample() {
        return sample(ProgressListener.EMPTY);
    }

    protected abstract AtomicArrayDataSource doSample();

    protected void doStop() {

    }

    protected void postSample() {
        progressListener.onCompletion();
    }

    public final void stop() {
        // Only the call that clears the flag runs doStop, so repeated stop() calls do nothing. A
        // background task keeps its own reference to the old array, which is no longer reachable
        // through samples.
        if (active.compareAndSet(true, false)) {
            doStop();
            this.samples = AtomicArrayDataSource.EMPTY;
        }
    }

    public long getDuration() {
        return 0L;
    }

    public enum Channel {
        MONO(1),
        STEREO(2);

        private final int channelCount;

        Channel(int channelCount) {
            this.channelCount = channelCount;
        }

        public int getChannelCount() {
            return channelCount;
        }
    }

    /**
     * Stores the largest amplitude in the chunk at atIdx; a null or empty chunk stores 0, and a
     * byte depth other than 1 or 2 also stores 0.
     */
    protected void handleSampleBytes(BytesBuffer pcm, int atIdx, AtomicArrayDataSource samples) {
        if (samples == null) {
            return;
        }

        if (pcm == null || pcm.getLength() == 0) {
            samples.set(atIdx, 0);
            return;
        }

        final int length = pcm.getLength();
        final int start = pcm.getStart();
        final byte[] data = pcm.getBytes();

        int result = 0;

        switch (byteDepth) {
            case 1: {
                for (int i = 0; i < length; i++) {
                    // Depth 1 reads each byte as unsigned 0..255 and keeps the maximum.
                    int value = data[i + start] & 0xFF;
                    if (result < value) {
                        result = value;
                    }
                }
                break;
            }

            case 2: {

                // Depth 2 reads little-endian signed 16-bit values; i counts samples, and the loop
                // breaks once a pair would pass start+length, e.g. length 4 reads bytes 0-1 and
                // 2-3, then stops at i=2.
                for (int i = 0; i < length; i++) {
                    int hIdx = i * 2 + start + 1;
                    int lIdx = hIdx - 1;
                    int end = start + length;
                    if (hIdx >= end) break;
                    if (lIdx >= end) break;
                    // Low byte 0x00 with high byte 0x80 gives -32768; Math.abs on the short
                    // promotes to int, so the stored peak is 32768.
                    short value = (short) ((data[hIdx] << 8) | (data[lIdx] & 0xFF));
                    if (result < Math.abs(value)) {
                        result = Math.abs(value);
                    }
                }
                break;
            }
        }
        samples.set(atIdx, Math.abs(result));
    }

    public interface ProgressListener {
        ProgressListener EMPTY = () -> HwLog.error(TAG, "sample finished");

        void onCompletion();
    }

    public boolean isSampleOutOfDate() {
        return mIsSampleOutOfDate;
    }

    public void setStatusSampleOutOfDate(boolean statusSampleOutOfDate) {
        mIsSampleOutOfDate = statusSampleOutOfDate;
    }

    /**
     * Fixed-length array of per-period peaks; slots are written by the sampling thread and read by
     * other threads.
     */
    public static class AtomicArrayDataSource implements DataSource {

        public static final AtomicArrayDataSource EMPTY = new AtomicArrayDataSource(0);

        protected volatile AtomicIntegerArray array;
        private final Object peekerLock = new Object();
        private Consumer<List<Pair<Integer, Integer>>> muteSectionsPeeker;
        private int maxAsMute;
        private volatile boolean isAllDataReady = false;

        public AtomicArrayDataSource(int length) {
            if (length < 0) {
                throw new IllegalArgumentException("length should not positive!");
            }
            this.array = new AtomicIntegerArray(length);
        }

        @Override
        public int get(int idx) {
            return array.get(idx);
        }

        @Override
        public int length() {
            return array.length();
        }

        public void set(int idx, int val) {
            // Indices outside the array are ignored; every index below the last is written without
            // the lock.
            if (idx >= 0 && idx < array.length() - 1) {
                array.set(idx, val);
            }
            // Writing the last index marks completion: under the lock it either computes and
            // delivers mute sections right away or records that data is ready.
            if (idx == array.length() - 1) {
                synchronized (peekerLock) {
                    array.set(idx, val);
                    if (muteSectionsPeeker != null) {
                        muteSectionsPeeker.accept(filterMuteSections());
                    } else {
                        isAllDataReady = true;
                    }
                }
            }
        }

        @Override
        public void peekMuteSections(int maxAsMute, Consumer<List<Pair<Integer, Integer>>> muteSectionsPeeker) {
            synchronized (peekerLock) {
                this.muteSectionsPeeker = muteSectionsPeeker;
                this.maxAsMute = maxAsMute;
                if (isAllDataReady) {
                    this.maxAsMute = maxAsMute;
                    muteSectionsPeeker.accept(filterMuteSections());
                }
            }
        }

        private List<Pair<Integer, Integer>> filterMuteSections() {
            return filterNoise(buildMuteSection(findShiftPoint(maxAsMute)));
        }

        /**
         * Records each index where the value crosses the maxAsMute threshold, starting as if loud,
         * and appends len if it ends quiet, so the list alternates quiet-start, quiet-end; e.g.
         * threshold 10 with [20,5,5,5,30,2] gives [1,4,5,6].
         */
        private List<Integer> findShiftPoint(int maxAsMute) {
            List<Integer> shiftPoints = new ArrayList<>(16);

            int len = array.length();
            boolean preViewNoneMute = true;
            boolean viewNoneMute;
            for (int i = 0; i < len; i++) {
                viewNoneMute = array.get(i) >= maxAsMute;
                if (viewNoneMute != preViewNoneMute) {
                    shiftPoints.add(i);
                }
                preViewNoneMute = viewNoneMute;
            }

            if (!preViewNoneMute) {
                shiftPoints.add(len);
            }

            return shiftPoints;
        }

        private List<Pair<Integer, Integer>> buildMuteSection(List<Integer> shiftPoints) {
            List<Pair<Integer, Integer>> result = new ArrayList<>(16);
            final int size = shiftPoints.size();

            // Pairs the points into half-open [start,end) ranges and keeps those of at least 3
            // slots; from [1,4,5,6], (1,4) is kept and (5,6) dropped.
            for (int i = 0; i < size - 1; i += 2) {
                int start = shiftPoints.get(i);
                int end = shiftPoints.get(i + 1);
                int length = end - start;
                if (length >= 3) {
                    result.add(new Pair<>(start, end));
                }
            }
            return result;
        }

        /**
         * Merges neighbouring sections whose gap is judged noise; noise[i] describes the gap
         * between sections i and i+1. E.g. (0,5),(7,12),(20,25) with a quiet 2-slot first gap
         * becomes (0,12),(20,25).
         */
        private List<Pair<Integer, Integer>> filterNoise(List<Pair<Integer, Integer>> muteSections) {

            if (muteSections.size() <= 1) {
                return muteSections;
            }

            boolean[] noise = new boolean[muteSections.size() - 1];
            for (int i = 1, len = muteSections.size(); i < len; i++) {
                noise[i - 1] = handleSiblingSection(muteSections, i);
            }

            int start = 0;
            Pair<Integer, Integer> last = muteSections.get(start);
            List<Pair<Integer, Integer>> result = new ArrayList<>(noise.length);
            for (int i = 0, length = noise.length; i < length; i++) {
                if (noise[i]) {
                    last = new Pair<>(last.first, muteSections.get(i + 1).second);
                } else {
                    result.add(last);
                    last = muteSections.get(i + 1);
                }
                if (i == length - 1) {
                    result.add(last);
                }
            }
            return result;
        }

        /**
         * A gap of at most 3 slots counts as noise unless some slot in it reaches three times
         * maxAsMute.
         */
        private boolean handleSiblingSection(List<Pair<Integer, Integer>> muteSections, int i) {
            boolean isNoise = false;
            //make sure never shift border
            if (i >= 1 && i <= muteSections.size() - 1) {
                Pair<Integer, Integer> last = muteSections.get(i - 1);
                Pair<Integer, Integer> current = muteSections.get(i);

                int interval = current.first - last.second;
                if (interval <= 3) {
                    boolean peekWave = false;
                    for (int j = 0; j < interval; j++) {
                        if (array.get(last.second + j) >= maxAsMute * 3) {
                            peekWave = true;
                            break;
                        }
                    }
                    if (!peekWave) {
                        isNoise = true;
                    }
                }
            }
            return isNoise;
        }
    }
}
