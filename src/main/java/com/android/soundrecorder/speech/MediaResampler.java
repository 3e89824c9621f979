/*
 * Decodes the first audio track of a file on its own thread and streams a resampled form of it to
 * a consumer. resample() checks the file, picks the track, creates the decoder and starts the
 * thread. run() feeds extracted samples to the decoder and passes each decoded chunk to
 * handleOutput. handleOutput keeps two of every four bytes, batches them for VTResampler, and
 * collects the resampled bytes into fixed-size arrays for the consumer. When work ends, an empty
 * array is sent, and the decoder, extractor and buffers are released.
 */
package com.android.soundrecorder.speech;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.android.soundrecorder.util.Log;
import com.android.soundrecorder.voicetext.service.VTResampler;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class MediaResampler extends Thread{
    private static final String TAG = "MediaResampler";
    /**
     * Receives full output arrays, possibly a shorter final array, and an empty array as the end
     * signal; each full array is a fresh allocation, so the consumer may keep it.
     */
    private final Consumer<byte[]> mOutputConsumer;
    private int mDecodeOutputBufferPos = 0;
    private int mOutputBufferPos;
    /**
     * Volatile so that a stopResample() call from another thread is seen by the decode loop, which
     * checks this flag on each pass.
     */
    private volatile boolean mIsRunning;
    private final VTResampler mResampler = new VTResampler();
    /**
     * Collects the kept decoded bytes until full; its length is the batch handed to the resampler,
     * whose output array is one third that size.
     */
    private byte[] mDecodeOutputBuffers;
    /**
     * Collects resampled bytes until outputBufferSize of them are ready for the consumer;
     * mOutputBufferPos is its fill level.
     */
    private byte[] mOutputBuffers;
    private MediaExtractor mMediaExtractor;
    private MediaCodec mMediaDecoder;
    private MediaFormat mMediaFormat;

    MediaResampler(int bufferSize, int outputBufferSize,
            Consumer<byte[]> consumer) {
        super("MediaResampler");
        if (bufferSize <= 0 || outputBufferSize <= 0) {
            throw new IllegalArgumentException("buffer size should be positive");
        }
        // just init the buffers
        mDecodeOutputBuffers = new byte[bufferSize];
        mOutputBuffers = new byte[outputBufferSize];

        if (consumer != null) {
            mOutputConsumer = consumer;
        } else {
            // A null consumer becomes a no-op, so later accept calls need no null check.
            mOutputConsumer = data -> {};
        }
    }

    void resample(String inFilePath) {
        // The flag is set only after the decoder is ready and the thread is about to start.
        if (mIsRunning) {
            Log.e(TAG, "It is running already!");
            return;
        }

        // Fill levels restart at zero so no bytes carry over from an earlier run.
        mDecodeOutputBufferPos = 0;
        mOutputBufferPos = 0;

        if (TextUtils.isEmpty(inFilePath) || !new File(inFilePath).exists()) {
            Log.e(TAG, "invalid file");
            // Even on failure the consumer still receives the empty end signal.
            quit();
            return;
        }

        try {
            mResampler.initVtResampler();
            boolean fine = fixAudioStream(inFilePath);
            if (!fine) {
                Log.e(TAG, "no audio stream found in the file");
                quit();
            } else {
                // start to work
                mIsRunning = true;
                // start() runs run() on this thread; a Thread can be started only once.
                start();
            }
        } catch (IOException e) {
            Log.e(TAG, "exception when resample");
            quit();
        }
    }

    void stopResample() {
        mIsRunning = false;
    }

    private void quit() {
        // notify Exit
        mOutputConsumer.accept(new byte[0]);
        release();
    }

    private void quitSafely() {
        // Flushes partial batches before the end signal; quit() alone, used after a stop or an
        // error, drops them.
        handleRemainOutput();
        quit();
    }
    private boolean fixAudioStream(String inFilePath) throws IOException {
        boolean isFind = false;
        mMediaExtractor = new MediaExtractor();
        mMediaExtractor.setDataSource(inFilePath);
        MediaFormat oformat = null;
        MediaFormat format = null;
        String mime = null;
        final int count = mMediaExtractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            format = mMediaExtractor.getTrackFormat(i);
            mime = format.getString(MediaFormat.KEY_MIME);
            // Only the first track whose MIME type begins with "audio" is selected; later audio
            // tracks are ignored.
            if (mime.startsWith("audio")) {
                isFind = true;
                oformat = format;
                mMediaExtractor.selectTrack(i);
                break;
            }
        }
        if (isFind) {
            mMediaFormat = oformat;
            mMediaDecoder =
                    MediaCodec.createDecoderByType(oformat.getString(MediaFormat.KEY_MIME));
        }
        return isFind;
    }

    @Override
    public void run() {
        mMediaDecoder.configure(mMediaFormat, null, null, 0);
        mMediaDecoder.start();
        boolean outputEOS = false;
        boolean inputEOS = false;
        // 10 ms, which is 10000 µs, so neither dequeue blocks long and the loop rechecks
        // mIsRunning often.
        final long timeoutUs = TimeUnit.MILLISECONDS.toMicros(10);
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer[] inputBuffers = mMediaDecoder.getInputBuffers();
        ByteBuffer[] outputBuffers = mMediaDecoder.getOutputBuffers();

        while (mIsRunning && !outputEOS) {
            try {
                // Once the end-of-stream buffer is queued, no more input is offered, but output
                // keeps being drained until its EOS flag appears.
                if (!inputEOS) {
                    int inputBufIndex = mMediaDecoder.dequeueInputBuffer(timeoutUs);
                    if (inputBufIndex >= 0) {
                        inputEOS = handleInput(inputBuffers[inputBufIndex],inputBufIndex);
                    } else {
                        Log.e(TAG, "inputBufIndex " + inputBufIndex);
                    }
                }
                int outputBufIndex = mMediaDecoder.dequeueOutputBuffer(info, timeoutUs);
                if (outputBufIndex >= 0) {
                    outputEOS = handleOutput(info, outputBuffers[outputBufIndex], outputBufIndex);
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // The previous output buffer array is stale after this signal and must be
                    // fetched again before indexing.
                    outputBuffers = mMediaDecoder.getOutputBuffers();
                    Log.w(TAG, "[AudioDecoder]output buffers have changed.");
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    final MediaFormat oformat = mMediaDecoder.getOutputFormat();
                    Log.w(TAG, "[AudioDecoder]output format has changed to " + oformat);
                } else {
                    Log.w(TAG, "[AudioDecoder] dequeueOutputBuffer returned " + outputBufIndex);
                }
            } catch (IllegalStateException | MediaCodec.CryptoException e) {
                Log.e(TAG, "[decodeMP3] error:" + e.getMessage());
                break;
            }
        }

        // Only a reached end of stream flushes partial data; a stop or a codec exception ends
        // without it.
        if (outputEOS) {
            quitSafely();
        } else {
            quit();
        }
    }
    private boolean handleInput(ByteBuffer inputBuffer, int inputBufIndex) {
        boolean inputEOS = false;
        int sampleSize = mMediaExtractor.readSampleData(inputBuffer, 0);
        // A negative size means no samples remain, so an empty buffer flagged end of stream is
        // queued to let the decoder finish.
        if (sampleSize < 0) {
            Log.d(TAG, "saw input EOS. Stopping playback");
            inputEOS = true;
            sampleSize = 0;
            mMediaDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize, 0, MediaCodec
                    .BUFFER_FLAG_END_OF_STREAM);
        } else {
            final long presentationTimeUs = mMediaExtractor.getSampleTime();
            mMediaDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0);
        }
        if (!inputEOS) {
            mMediaExtractor.advance();
        }
        return inputEOS;
    }
    private boolean handleOutput(MediaCodec.BufferInfo info, ByteBuffer outputBuffer,
            int outputBufIndex) {
        boolean outputEOS = false;
        // info.size bytes are copied out so the codec buffer can be handed back right away.
        final byte[] chunks =  new byte[info.size];
        outputBuffer.get(chunks);
        ((Buffer) outputBuffer).clear();
        if (chunks.length > 0) {
            handleOutput(chunks);
        }
        // The buffer is returned without rendering, once its bytes have been copied.
        mMediaDecoder.releaseOutputBuffer(outputBufIndex, false);
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.d(TAG, "saw output EOS.");
            outputEOS = true;
        }
        return outputEOS;
    }

    private void handleOutput(byte[] dataDecodeOut) {
        handleOutput(dataDecodeOut, dataDecodeOut.length);
    }

    private void handleOutput(byte[] dataDecodeOut, int len) {
        byte[] dataResamplerOuts;
        // Keeps bytes i and i+1 of each four-byte group; for an 8-byte chunk b0..b7 it keeps b0,
        // b1, b4 and b5. The i + 1 < len test means a lone trailing byte is never read.
        for (int i =0; i + 1 < len; i+=4) {
            mDecodeOutputBuffers[mDecodeOutputBufferPos++] = dataDecodeOut[i];
            mDecodeOutputBuffers[mDecodeOutputBufferPos++] = dataDecodeOut[i+1];
            if (mDecodeOutputBufferPos == mDecodeOutputBuffers.length) {
                dataResamplerOuts = new byte[mDecodeOutputBuffers.length / 3];
                mResampler.vtResample(mDecodeOutputBuffers, dataResamplerOuts,
                        mDecodeOutputBuffers.length);
                handlerResampleData(dataResamplerOuts);
            }
        }
    }

    private void handlerResampleData(byte[] dataResamplerOut) {
        mDecodeOutputBuffers = new byte[mDecodeOutputBuffers.length];
        // loop to copy the remained data
        int dataResamplerPos = dataResamplerOut.length;
        while (dataResamplerPos > 0) {
            // gapSize is the smaller of the free room and the bytes left. Example: output size
            // 640, fill 600, 100 new bytes. The first 40 fill and send the buffer, then the other
            // 60 start a new one and the loop stops.
            final int gapSize = mOutputBuffers.length - mOutputBufferPos > dataResamplerPos
                    ? dataResamplerPos : mOutputBuffers.length - mOutputBufferPos;
            System.arraycopy(dataResamplerOut, dataResamplerOut.length - dataResamplerPos,
                    mOutputBuffers, mOutputBufferPos, gapSize);
            mOutputBufferPos = mOutputBufferPos + gapSize;
            dataResamplerPos = dataResamplerPos - gapSize;
            // If the buffer is not full, all remaining bytes already fit into it, so leaving the
            // loop drops nothing.
            if (mOutputBufferPos == mOutputBuffers.length) {
                mOutputConsumer.accept(mOutputBuffers);
                // A new array is allocated after each hand-off, so an array the consumer holds is
                // never overwritten.
                mOutputBuffers = new byte[mOutputBuffers.length];
                mOutputBufferPos = 0;
            } else {
                // nothing to do, we will deal with the remained data later
                break;
            }
        }
        // reset the decode output
        mDecodeOutputBufferPos = 0;
    }

    private void handleRemainOutput() {
        // At end of stream a partial decode batch is resampled by its own length, for example 300
        // kept bytes into a 100-byte array.
        if (mDecodeOutputBufferPos > 0 ) {
            byte[] dataResamplerOuts = new byte[mDecodeOutputBufferPos / 3];
            mResampler.vtResample(mDecodeOutputBuffers, dataResamplerOuts, mDecodeOutputBufferPos);
            handlerResampleData(dataResamplerOuts);
        }
        if (mOutputBufferPos > 0) {
            // Only the filled part of the last output batch is passed on.
            mOutputConsumer.accept(Arrays.copyOf(mOutputBuffers, mOutputBufferPos));
            mOutputBufferPos = 0;
        }
    }

    /**
     * Called on every quit path; the decoder and extractor may still be null if setup failed, and
     * release errors are only logged.
     */
    private void release() {
        try {
            if (mMediaDecoder != null) {
                mMediaDecoder.release();
            }
            if (mMediaExtractor != null) {
                mMediaExtractor.release();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "release decorder or extractor failed. Exception: " + e.getMessage());
        }
        mResampler.stopVtResampler();
        mOutputBuffers = null;
        mDecodeOutputBuffers = null;
    }
}
