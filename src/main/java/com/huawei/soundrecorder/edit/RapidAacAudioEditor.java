/*
 * Cuts time ranges out of an audio file by keeping whole compressed samples, without decoding
 * them. cutOut sends input that is not M4a to an AacAudioEditor set up the same way. doCutOut runs
 * edit, which finds the sound track with mp4parser and maps each microsecond slice in timeSlices
 * to a range of sample indices. It then clips those ranges and appends them into a new movie,
 * writes the movie with M4aBuilder, and may append the matching stored sample bytes. While this
 * runs, a timer-driven ProgressReporter reports slowly rising progress, and a finally block
 * cancels it.
 */
package com.huawei.soundrecorder.edit;

import android.util.Pair;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.util.AudioUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.mp4parser.muxer.tracks.ClippedTrack;

public class RapidAacAudioEditor extends AudioEditor {
    private static final String TAG = "RapidAacAudioEditor";

    /**
     * Only M4a input takes the inherited path. For other input, a new AacAudioEditor gets this
     * editor's buffer size, byte depth, channel count, sample rate and time slices, so it cuts
     * with the same parameters, and its result is returned.
     */
    @Override
    public AudioEditor cutOut(String sourcePath, String targetPath, ProgressListener progressListener) {
        if (AudioUtils.isM4a(new File(sourcePath))) {
            return super.cutOut(sourcePath, targetPath, progressListener);
        }
        AudioEditor audioEditor = new AacAudioEditor();
        audioEditor.setBufferSize(mBufferSize);
        audioEditor.setByteDepth(mByteDepth);
        audioEditor.setChannelCount(mChannelCount);
        audioEditor.setSampleRate(mSampleRate);
        audioEditor.setTimeSlice(timeSlices);
        return audioEditor.cutOut(sourcePath, targetPath, progressListener);
    }

    @Override
    public void doCutOut(String srcFilePath, String tarFilePath) {
        edit(srcFilePath, tarFilePath, new CutOutTrackBuilder());
    }

    /**
     * A missing sound track or an empty slice list ends in IllegalArgumentException, and any
     * IOException is rethrown wrapped in IllegalStateException. Once inside the try, the finally
     * block always cancels the reporter's timer.
     */
    private void edit(String srcFilePath, String dstFilePath, TrackBuilder trackBuilder) {
        int sampleCount = 0;
        ProgressReporter progressReporter = new ProgressReporter(listener);
        List<Pair<Long, Long>> sampleSlices;
        if (srcFilePath == null) {
            HwLog.error(TAG, "invalid audio file, no audio track detected in audio file");
            return;
        }
        try {
            HwLog.info(TAG, "begin to fix audio track");
            Track audioTrack = fixAudioTrack(srcFilePath);
            if (audioTrack == null) {
                throw new IllegalArgumentException("invalid audio file input stream, no audio track "
                        + "detected in audio file");
            }
            // sampleCount is the number of samples in the track, or 0 when there are no durations.
            // pickNewSamples uses it to scale sample indices to byte offsets.
            sampleCount = Optional.ofNullable(audioTrack.getSampleDurations())
                    .map(sample -> sample.length)
                    .orElse(0);

            HwLog.info(TAG, "begin to fix start and end frame");
            sampleSlices = fixSampleSlices(audioTrack);
            if (sampleSlices.isEmpty()) {
                throw new IllegalArgumentException("invalid start time or end time, which can not fix a "
                        + "sample frame in audio file");
            }
            // Progress only starts ticking after the slices are known. The value 100 is sent
            // explicitly at the end because the timer's value only creeps toward it.
            progressReporter.start();
            HwLog.info(TAG, "begin to build output file");
            Movie out = new Movie();
            // The clipped tracks are joined into one AppendTrack, so the kept ranges play back to
            // back in slice order.
            out.addTrack(new AppendTrack(trackBuilder.build(audioTrack, sampleSlices, sampleCount)));
            buildOutput(dstFilePath, out);
            cutOutSamplesIfNeed(srcFilePath, dstFilePath, sampleSlices, sampleCount);
            listener.onProgress(100);
            HwLog.info(TAG, "edit finished");
        } catch (IOException e) {
            HwLog.error(TAG, "exception when edit audio file");
            throw new IllegalStateException(e);
        } finally {
            progressReporter.stop();
        }
    }

    /**
     * Reads the sample bytes stored with the source file and appends the part that matches the
     * kept sample ranges to the output. Nothing is appended when the source is M4a and
     * mIsSampleOutOfDate is set.
     */
    private void cutOutSamplesIfNeed(String srcFilePath, String dstFilePath,
                                     List<Pair<Long, Long>> sampleSlices, long sampleCount) {
        byte[] samples = AudioUtils.getSamplesFromAudioFile(srcFilePath);
        if (AudioUtils.isM4a(new File(srcFilePath)) && mIsSampleOutOfDate) {
            return;
        }
        AudioUtils.appendSamplesToAudioFile(new File(dstFilePath),
                pickNewSamples(sampleSlices, sampleCount, samples));
    }

    /**
     * Maps sample-index ranges to byte ranges, treating samples as 2-byte units; ratio is the
     * number of units per track sample. Example: 2000 bytes and 100 track samples give ratio 10,
     * so slice (5, 9) becomes start round(50)*2 = 100 and end round(91)*2 = 182. Returns null when
     * there are no slices or sampleCount is 0.
     */
    private byte[] pickNewSamples(List<Pair<Long, Long>> sampleSlices, long sampleCount, byte[] samples) {
        if (sampleSlices == null || sampleCount == 0) {
            return null;
        }
        List<Pair<Integer, Integer>> offsetSlices = new ArrayList<>(sampleSlices.size());
        int newSamplesLength = 0;
        float ratio = samples.length * 1.0f / 2 / sampleCount;
        for (Pair<Long, Long> sampleSlice : sampleSlices) {
            int start = Math.round(sampleSlice.first * ratio) * 2;
            // Adding one unit to the end includes the last sample's own bytes, and the end is then
            // clamped to the array length.
            int end = Math.round(sampleSlice.second * ratio + 1) * 2;
            if (end > samples.length) {
                end = samples.length;
            }
            if (end > start) {
                offsetSlices.add(new Pair<>(start, end));
            }
            newSamplesLength += (end - start);
        }
        // The kept byte ranges are copied one after another into a single array, in slice order.
        byte[] newSamples = new byte[newSamplesLength];
        int newSamplesIndex = 0;
        for (Pair<Integer, Integer> offsetSlice : offsetSlices) {
            System.arraycopy(samples, offsetSlice.first, newSamples, newSamplesIndex,
                    offsetSlice.second - offsetSlice.first);
            newSamplesIndex += (offsetSlice.second - offsetSlice.first);
        }
        return newSamples;
    }

    /**
     * Slices that cannot be matched to samples are dropped, so the result may be shorter than
     * timeSlices or empty, which edit rejects.
     */
    private List<Pair<Long, Long>> fixSampleSlices(Track audioTrack) {
        List<Pair<Long, Long>> sampleSlices = new ArrayList<>(timeSlices.size());
        for (Pair<Long, Long> timeSlice : timeSlices) {
            fixSampleSlice(audioTrack, timeSlice).ifPresent(sampleSlices::add);
        }
        return sampleSlices;
    }

    /**
     * Returns the last track whose handler is "soun", or null when the movie has none.
     */
    private Track fixAudioTrack(String srcFilePath) throws IOException {
        HwLog.debug(TAG, "begin to fixAudioTrack, audioFilePath = " + srcFilePath);
        Movie mp4Movie = MovieCreator.build(srcFilePath);
        HwLog.debug(TAG, "build mp4Movie finish");
        Track audioTrack = null;
        for (Track track : mp4Movie.getTracks()) {
            if ("soun".equals(track.getHandler())) {
                audioTrack = track;
            }
        }
        return audioTrack;
    }

    /**
     * Walks the samples while accumulating their start times in seconds (duration / timescale).
     * While a sample starts at or before startTime, it records that sample's index and start. It
     * returns once the span since that start reaches the slice length. Example: timescale 44100
     * and samples of 1024 units (about 0.0232 s) with slice 0.05 s to 0.1 s: index 2 starts at
     * 0.0464 s, and at index 5 (0.1161 s) the span is 0.0697 s, which is at least 0.05 s, so the
     * result is (2, 5). The result is empty when there are no durations or when no return
     * condition is met.
     */
    private Optional<Pair<Long, Long>> fixSampleSlice(Track audioTrack, Pair<Long, Long> timeSlice) {
        double timeScale = audioTrack.getTrackMetaData().getTimescale();
        double startTime = timeSlice.first / (double) TimeUnit.SECONDS.toMicros(1L);
        double cutOutTime = timeSlice.second / (double) TimeUnit.SECONDS.toMicros(1L) - startTime;
        double offset = 0d;
        double lastOffset = -1d;
        long sampleIndex = 0;
        long startAmend = -1L;
        long sampleCount = 0;
        long[] sampleDurations = audioTrack.getSampleDurations();
        if (sampleDurations == null) {
            HwLog.warn(TAG, "fixSampleSlice: sampleDurations is null");
            return Optional.empty();
        }
        for (long sampleDuration : sampleDurations) {
            if (offset <= startTime) {
                lastOffset = offset;
                startAmend = sampleIndex;
            } else if (offset - lastOffset >= cutOutTime) {
                return Optional.of(new Pair<>(startAmend, sampleIndex));
            } else if (sampleCount == sampleDurations.length - 1) {
                // If the track runs out before the span is covered, the range ends at the last
                // sample index and starts one sample earlier when startAmend is above 0. It starts
                // at 0 when no sample start was at or before startTime.
                return Optional.of(new Pair<>(startAmend > 0 ? startAmend - 1 : lastOffset == -1 ? 0 : startAmend,
                        sampleIndex));
            } else {
                HwLog.debug(TAG, "fixSampleSlice: do nothing.");
            }
            offset += (sampleDuration / timeScale);
            sampleIndex++;
            sampleCount++;
        }
        return Optional.empty();
    }

    /**
     * The container is built first, then written from position 0, and the file is truncated.
     * Without the truncation, a longer existing file at dstFilePath would keep its old tail.
     */
    private void buildOutput(String dstFilePath, Movie out) throws IOException {
        Container mp4File = new M4aBuilder().build(out);
        try (RandomAccessFile ras = new RandomAccessFile(dstFilePath, "rw");
            final FileChannel fc = ras.getChannel()){
            fc.position(0);
            mp4File.writeContainer(fc);
            fc.truncate(fc.position());
        } catch (IOException e) {
            HwLog.error(TAG, "build output failed");
            throw e;
        }
    }

    /**
     * Turns each sample range into a ClippedTrack over the same source track, keeping the slice
     * order.
     */
    private static class CutOutTrackBuilder implements TrackBuilder {
        @Override
        public Track[] build(Track audioTrack, List<Pair<Long, Long>> sampleSlices, long sampleCount)
                throws IOException {
            List<Track> tracks = new ArrayList<>(sampleSlices.size());
            sampleSlices.stream().forEach(sampleSlice -> tracks.add(new ClippedTrack(audioTrack,
                    sampleSlice.first, sampleSlice.second)));
            return tracks.toArray(new Track[tracks.size()]);
        }
    }

    @Override
    protected void postEdit() {}

    private interface TrackBuilder {
        Track[] build(Track audioTrack, List<Pair<Long, Long>> sampleSlices, long sampleCount) throws IOException;
    }

    /**
     * Reports rising progress to the listener from a Timer thread until stop cancels the timer. A
     * cancelled Timer cannot be scheduled again, so each edit creates its own reporter.
     */
    private static class ProgressReporter {
        private Timer timer;
        private float process;
        private final ProgressListener listener;

        ProgressReporter(ProgressListener listener) {
            timer = new Timer();
            this.listener = listener;
        }

        public void start() {
            // Progress approaches 100 asymptotically, ticking every 100 ms
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Each tick adds 1% of the remaining distance: 1.0, 1.99, 2.97 and so on.
                    // After 100 ticks, or ten seconds, the value reaches about 63.
                    process += ((100.0F - process) / 100.0F);
                    listener.onProgress(process < 100.0F ? (int) process : 100);
                }
            }, 0L, 100L);
        }

        public void stop() {
            timer.cancel();
        }
    }
}
