/*
 * Decodes the same extracted audio track as AacSampler, but uses MediaCodec's asynchronous mode
 * with callbacks delivered on a dedicated HandlerThread. prepareDecoder attaches the callback
 * before startDecode configures the codec. Input callbacks move the extractor forward to each
 * sample period. Output callbacks hand decoded PCM to handleSampleBytes in arrival order. doStop
 * queues postSample on the worker thread so the release runs there.
 */
package com.huawei.soundrecorder.sample.acc;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.util.BytesBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AsyncAacSampler extends AacSampler {

    private static final String TAG = AsyncAacSampler.class.getSimpleName();

    private volatile HandlerThread workThread;

    private volatile Handler handler;

    @Override
    protected void prepareDecoder() throws IOException {
        // super creates the decoder; MediaCodec requires the callback to be set before the
        // configure call in startDecode for asynchronous mode.
        super.prepareDecoder();
        if (mediaFormat != null) {
            workThread = new HandlerThread("Async Acc Sampler Thread");
            workThread.start();
            handler = new Handler(workThread.getLooper());
            mediaDecoder.setCallback(new DecoderCallBack(), handler);
        } else {
            stop();
            HwLog.error(TAG, "no media format found, is a valid acc file?");
        }
    }

    @Override
    protected void sampleAsync(float samplePeriodUs) {
        HwLog.info(TAG, "start sample async");
    }

    @Override
    protected void doStop() {
        super.doStop();
        HwLog.info(TAG, "stop sampler if necessary");
        if (workThread != null && handler != null) {
            HwLog.info(TAG, "schedule to stop");
            // Messages still queued on this handler are dropped first, and then postSample and
            // quit run on the worker thread after any callback already executing there.
            handler.removeCallbacksAndMessages(null);
            handler.post(() -> {
                postSample();
                workThread.quit();
            });
        }
        HwLog.info(TAG, "sample finished");
    }

    private class DecoderCallBack extends MediaCodec.Callback {

        /**
         * count is the number of input frames claimed so far and sets the next target time
         * samplePeriodUs * count; outputIdx is the next slot in samples.
         */
        private int count;

        private int outputIdx;


        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            try {
                long sampleTimeUs = mediaExtractor.getSampleTime();
                // Example: samplePeriodUs 20000 with count 2 advances the extractor until its
                // sample time reaches 40000 µs; running off the track queues an end-of-stream
                // buffer instead.
                while (sampleTimeUs < samplePeriodUs * count) {
                    if (!mediaExtractor.advance()) {
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        return;
                    }
                    sampleTimeUs = mediaExtractor.getSampleTime();
                }
                count++;
                ByteBuffer inputBuffer = codec.getInputBuffer(index);
                if (inputBuffer == null) {
                    return;
                }
                int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
                if (sampleSize >= 0) {
                    // After stop the buffer is not queued, so no more input reaches the codec.
                    if (active.get()) {
                        codec.queueInputBuffer(index, 0, sampleSize,
                                sampleTimeUs, mediaExtractor.getSampleFlags());
                    }
                }
            } catch (IllegalStateException e) {
                HwLog.warn(TAG, "Media codec state exception");
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            try {
                ByteBuffer outPutBuffer = codec.getOutputBuffer(index);
                if (outPutBuffer == null) {
                    return;
                }

                boolean endOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // 读取到结尾后结束
                if (endOfStream) {
                    // An end-of-stream buffer can still carry final PCM, which is stored before
                    // sampling stops.
                    if (outPutBuffer.remaining() > 0 && active.get()) {
                        handleOutputBuffer(outPutBuffer);
                    }
                    stop();
                } else if (!config && active.get()) {
                    handleOutputBuffer(outPutBuffer);
                } else {
                    HwLog.info(TAG, "Media codec config info.");
                }
                codec.releaseOutputBuffer(index, false);
            } catch (IllegalStateException e) {
                HwLog.warn(TAG, "Media codec state exception");
            }
        }

        private void handleOutputBuffer(ByteBuffer outPutBuffer) {
            // Slots are filled in decode order, one per output buffer, so the third output buffer
            // goes to index 2 whatever its timestamp.
            int idx = outputIdx++;
            if (idx < samples.length()) {
                byte[] data = new byte[outPutBuffer.remaining()];
                outPutBuffer.get(data, 0, data.length);
                handleSampleBytes(BytesBuffer.of(data), idx, samples);
            } else if (samples.length() > 0) {
                stop();
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            HwLog.error(TAG, "exception when decode in async mode");
            stop();
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        }

    }

}
