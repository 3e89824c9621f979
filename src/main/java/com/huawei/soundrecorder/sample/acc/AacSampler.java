/*
 * Samples an audio file by seeking a MediaExtractor to each sample time and decoding one
 * compressed frame synchronously with a MediaCodec. preSample builds the extractor from srcFile
 * and then a decoder for the selected audio track's MIME type. onPrepared configures and starts
 * that decoder only while the sampler is still active. Each sampleAt feeds one input buffer taken
 * at time samplePeriodUs * idx and pulls one decoded PCM buffer back out. postSample stops and
 * releases both objects, and setup failures call stop() instead of throwing.
 */
package com.huawei.soundrecorder.sample.acc;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.sample.AudioFileSampler;
import com.huawei.soundrecorder.util.BytesBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AacSampler extends AudioFileSampler {
    private static final String TAG = AacSampler.class.getSimpleName();

    protected MediaCodec mediaDecoder;

    protected MediaExtractor mediaExtractor;

    protected MediaFormat mediaFormat;

    protected MediaCodec.BufferInfo decodeBufferInfo = new MediaCodec.BufferInfo();

    @Override
    protected void preSample(float samplePeriodUs) {
        this.samplePeriodUs = samplePeriodUs;
        try {
            // The extractor must be prepared first because prepareDecoder depends on the
            // mediaFormat it picks.
            prepareExtractor();
            prepareDecoder();
        } catch (IOException e) {
            HwLog.error(TAG, "Prepare decoder failed ");
            stop();
        }
    }

    protected void prepareExtractor() throws IOException {
        mediaExtractor = new MediaExtractor();
        mediaExtractor.setDataSource(srcFile);
        int trackCount = mediaExtractor.getTrackCount();

        // Each track whose MIME starts with "audio" overwrites mediaFormat and the derived fields
        // and is selected, so with several audio tracks the last one's format is kept.
        for (int i = 0; i < trackCount; ++i) {
            MediaFormat format = mediaExtractor.getTrackFormat(i);

            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio")) {
                mediaFormat = format;
                if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                    byteDepth = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
                }
                if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
                originSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                mediaExtractor.selectTrack(i);
            }
        }
    }

    protected void prepareDecoder() throws IOException {
        // mediaFormat stays null when no audio track was found, and then no decoder is created and
        // sampling stops.
        if (mediaFormat != null) {
            mediaDecoder = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        } else {
            HwLog.error(TAG, "none audio format for decoder exist, exit.");
            stop();
        }
    }

    @Override
    protected void onPrepared() {
        // active may already be false if preparation called stop(), and in that case the decoder
        // is never configured or started.
        if (active.get()) {
            startDecode();
        }
    }

    protected void startDecode() {
        if (mediaDecoder != null && mediaFormat != null) {
            // A null surface and null crypto with flag 0 configure a plain decoder whose output is
            // read back as ByteBuffers.
            mediaDecoder.configure(mediaFormat, null, null, 0);
            mediaDecoder.start();
        } else {
            HwLog.error(TAG, "prepare decoder failed");
            stop();
        }

    }

    @Override
    protected long parseDurationUs(String srcFile) {
        // Duration comes from the selected track's format, and is -1 when no audio track was found
        // or the track carries no duration.
        if (mediaFormat != null && mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
            return mediaFormat.getLong(MediaFormat.KEY_DURATION);
        } else {
            return -1;
        }
    }

    @Override
    protected BytesBuffer sampleAt(float samplePeriodUs, int idx) {
        // Example: samplePeriodUs 20000 and idx 3 seek to 60000 µs; if no input could be queued,
        // an empty buffer is returned.
        if (prepareInput((long) (samplePeriodUs * idx))) {
            return sampleOutput();
        }

        return BytesBuffer.EMPTY;
    }

    @Override
    protected void postSample() {
        // The extractor and decoder releases sit in finally so they still run when stopping the
        // decoder throws.
        super.postSample();
        try {
            if (mediaDecoder != null) {
                mediaDecoder.stop();
            }
        } catch (IllegalStateException e) {
            HwLog.error(TAG, "close decoder exception");
        } finally {
            try {
                if (mediaExtractor != null) {
                    mediaExtractor.release();
                }
                if (mediaDecoder != null) {
                    mediaDecoder.release();
                }
            } catch (IllegalStateException e) {
                HwLog.error(TAG, "close extractor exception");
            }

        }
    }

    private boolean prepareInput(long timeUs) {
        // A timeout of -1 blocks until an input buffer is free, so a negative index here ends
        // sampling.
        int inIdx = mediaDecoder.dequeueInputBuffer(-1);

        if (inIdx < 0) {
            stop();
            return false;
        }

        ByteBuffer buffer = mediaDecoder.getInputBuffer(inIdx);
        buffer.clear();
        // Seeking to the closest sync frame means the decoded frame can start somewhat before
        // timeUs.
        mediaExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        // A negative length means the extractor has no sample left on the track, which ends
        // sampling.
        int length = mediaExtractor.readSampleData(buffer, 0);
        if (length < 0) {
            stop();
            return false;
        }

        // Presentation time and flags are left at 0 because sampleOutput reads only the PCM bytes,
        // not the timestamp.
        mediaDecoder.queueInputBuffer(inIdx, 0, length, 0, 0);

        mediaExtractor.advance();
        return true;
    }

    private BytesBuffer sampleOutput() {
        // Waits up to 10000 µs for decoded output; on a negative index (timeout or format change)
        // pcmBytes stays null and is passed to BytesBuffer.of as null.
        int outIndex = mediaDecoder.dequeueOutputBuffer(decodeBufferInfo, 10000);
        byte[] pcmBytes = null;
        if (outIndex >= 0) {
            ByteBuffer byteBuffer = mediaDecoder.getOutputBuffer(outIndex);
            // The PCM is copied into a new array sized by decodeBufferInfo.size before the buffer
            // is handed back to the codec with releaseOutputBuffer.
            pcmBytes = new byte[decodeBufferInfo.size];
            byteBuffer.get(pcmBytes);
            byteBuffer.clear();
            mediaDecoder.releaseOutputBuffer(outIndex, false);
            // This second dequeue waits another 10000 µs. Its buffer, if any, is returned unread,
            // and it overwrites decodeBufferInfo.
            int extraIndex = mediaDecoder.dequeueOutputBuffer(decodeBufferInfo, 10000);
            if (extraIndex >= 0) {
                mediaDecoder.releaseOutputBuffer(extraIndex, false);
            }
        }

        return BytesBuffer.of(pcmBytes);
    }

}
