/*
 * Cuts an AAC file by copying its compressed samples without re-encoding. prepare() opens the
 * source with MediaExtractor, selects the first audio track and starts a 3GPP MediaMuxer with that
 * track's format. cutAudio2DestFile() walks timeSlices in order and seeks to each slice start. It
 * writes samples up to the slice end, shifting timestamps so the removed gaps close up, and
 * reports percent progress. AudioEditor runs doCutOut on its executor and calls postEdit
 * afterwards, which releases the muxer and the extractor. stop() clears mIsActive, which makes
 * every remaining read loop exit.
 */
package com.huawei.soundrecorder.edit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Pair;

import com.android.soundrecorder.util.HwLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC audio editor
 */
public class AacAudioEditor extends AudioEditor {
    private static final String TAG = "AacAudioEditor";

    private MediaExtractor mediaExtractor = new MediaExtractor();

    private MediaMuxer mediaMuxer;

    private int audioTrackIndex = -1;

    private MediaFormat trackFormat;

    @Override
    public void doCutOut(String fileName, String destFileName) {
        // When no audio track is found, the method returns normally, so the base task still calls
        // onCompletion.
        if (!prepare(fileName, destFileName)) {
            return;
        }
        cutAudio2DestFile();
    }

    @Override
    protected void postEdit() {
        // The finally block means an extractor release is attempted even if releasing the muxer
        // throws.
        if (mediaMuxer != null) {
            try {
                //just guard in case of exception thrown at mediaMuxer.stop()
                mediaMuxer.release();
            } catch (IllegalStateException e) {
                HwLog.error(TAG, "sometimes muxer maybe on ill state, just go on");
            } finally {
                if (mediaExtractor != null) {
                    try {
                        mediaExtractor.release();
                    } catch (IllegalStateException e) {
                        HwLog.error(TAG, "sometimes extractor maybe on ill state, just go on");
                    }
                }
            }
        }
    }

    private boolean prepare(String fileName, String destFileName) {
        try {
            // The muxer is created first, so an IOException from the destination or from
            // setDataSource makes prepare() return false.
            mediaMuxer = new MediaMuxer(destFileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP);
            mediaExtractor.setDataSource(fileName);
            int trackCount = mediaExtractor.getTrackCount();
            audioTrackIndex = -1;
            for (int i = 0; i < trackCount; i++) {
                trackFormat = mediaExtractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                // Only the first audio track is used. The muxer starts right after that one track
                // is added, because MediaMuxer accepts no new tracks once started.
                if (mime.startsWith("audio")) {
                    mediaExtractor.selectTrack(i);
                    audioTrackIndex = mediaMuxer.addTrack(trackFormat);
                    mediaMuxer.start();
                    break;
                }
            }
        } catch (IOException e) {
            HwLog.error(TAG, "cut out audio exception");
            return false;
        }

        return audioTrackIndex != -1;
    }

    private void cutAudio2DestFile() {
        // Holds one sample at a time, so mBufferSize must be at least the largest sample size.
        ByteBuffer byteBuffer = ByteBuffer.allocate(mBufferSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.presentationTimeUs = 0;
        int sliceSize = timeSlices.size();
        long currentTimeUs = 0;
        long totalTimeUs;
        long lastSpendTimeUs = 0;
        for (int i = 0; i < sliceSize; i++) {
            Pair<Long, Long> slice = timeSlices.get(i);
            mediaExtractor.seekTo(slice.first, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // For slices (1s,3s) and (5s,8s), slice 0 discards 1s. Slice 1 discards 1s + (5s - 3s)
            // = 3s, so a sample at 5.2s is written at 2.2s.
            long discardTime = getTimeDiscardUs(i);
            while (mIsActive) {
                int frameSize = mediaExtractor.readSampleData(byteBuffer, 0);
                // End of stream ends only the current slice; later slices seek again.
                if (frameSize <= 0) {
                    //frameSize <= 0 indicate stream ends.
                    break;
                }
                long sampleTimeUs = mediaExtractor.getSampleTime();
                // Records the last written time, so the next slice cannot write a timestamp at or
                // before it.
                if (sampleTimeUs > slice.second) {
                    lastSpendTimeUs = currentTimeUs;
                    break;
                }
                currentTimeUs = sampleTimeUs - discardTime;
                // Drops samples before the slice start that the sync seek landed on, and any
                // sample that is not later than the previous slice's last timestamp.
                if (currentTimeUs < 0 || currentTimeUs <= lastSpendTimeUs) {
                    //case discard interval of time.
                    mediaExtractor.advance();
                    continue;
                }
                totalTimeUs = getTotalTimeUs();
                // With a 5s total and a current time of 2.2s, progress is 100 * 2.2 / 5 = 44.
                int progress = totalTimeUs != 0 ? Math.toIntExact(100L * currentTimeUs / totalTimeUs) : 0;
                listener.onProgress(progress);
                bufferInfo.offset = 0;
                bufferInfo.size = frameSize;
                // Every sample is marked as a key frame.
                bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                bufferInfo.presentationTimeUs = currentTimeUs;
                mediaMuxer.writeSampleData(audioTrackIndex, byteBuffer, bufferInfo);
                mediaExtractor.advance();
            }
        }
        // Runs even when stop() ended the loops early, so the output is finalized with whatever
        // was written.
        mediaMuxer.stop();
    }

    /**
     * Sums the slice lengths and is recomputed for each sample. For the slices above this gives 2s
     * + 3s = 5s.
     */
    private long getTotalTimeUs() {
        long totalTimeUs = 0L;
        for (Pair<Long, Long> slice : timeSlices) {
            totalTimeUs += (slice.second - slice.first);
        }
        return totalTimeUs;
    }

    /**
     * Adds the first slice's start to every gap between consecutive slices up to index.
     */
    private long getTimeDiscardUs(int index) {
        long timeDiscard = 0L;
        for (int i = 0; i <= index; i++) {
            timeDiscard += i == 0 ?
                    timeSlices.get(i).first :
                    (timeSlices.get(i).first - timeSlices.get(i - 1).second);
        }
        return timeDiscard;
    }
}
