package com.huawei.soundrecorder.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.common.AudioType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * provided for audio file
 */
public final class AudioUtils {
    private static final String TAG = AudioUtils.class.getSimpleName();

    /**
     * Carriage-return-free AMR magic headers, one per variant, each ending in a newline.
     */
    private static final String[] AMR_HEADER_TAG = {"#!AMR\n", "#!AMR-WB\n",
            "#!AMR_MC1.0\n", "#!AMR-WB_MC1.0\n"
    };

    private AudioUtils() {
    }

    /**
     * parse duration of audio file
     *
     * @param path audio absolute path
     * @return duration in microseconds of the first audio track that has one, 0 otherwise
     */
    public static long getDurationUs(String path) {
        // Null or empty path yields 0 without touching MediaExtractor.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        return mediaFormat.getLong(MediaFormat.KEY_DURATION);
                    }

                    mediaExtractor.selectTrack(i);
                }
            }
        } catch (IOException e) {
            HwLog.error(TAG, "exception when parse duration ");
        } finally {
            // Release runs on every path, including the early return. Its IllegalStateException is
            // caught so a failed release cannot replace the duration already being returned.
            try {
                mediaExtractor.release();
            } catch (IllegalStateException e) {
                HwLog.error(TAG, "exception when release media extractor ");
            }
        }
        return 0;
    }

    /**
     * append audio samples to file
     *
     * @param audioFile audio file needed to append samples
     * @param sampleBytes sample bytes, an even count
     */
    public static void appendSamplesToAudioFile(File audioFile, byte[] sampleBytes) {
        if (audioFile == null || !audioFile.exists()) {
            HwLog.warn(TAG, "invalid audio file");
            return;
        }
        if (sampleBytes == null || sampleBytes.length == 0 || sampleBytes.length % 2 != 0) {
            HwLog.warn(TAG, "sample bytes should be a even");
            return;
        }
        ByteBuffer byteBuffer = buildSamplesBoxHeader(sampleBytes.length);
        byteBuffer.put(sampleBytes);

        appendSamplesToAudioFile(audioFile, byteBuffer);
    }

    /**
     * append samples to audio file
     *
     * @param m4aFile no more samples have attaches to the audio before append
     * @param samples samples written as shorts
     */
    public static void appendSamplesToAudioFile(File m4aFile, int[] samples) {
        if (m4aFile == null || !m4aFile.exists() || !isM4a(m4aFile)) {
            HwLog.warn(TAG,"only m4a file supported to append samples");
            return;
        }
        if (samples == null || samples.length == 0) {
            HwLog.warn(TAG,"no samples need to append");
            return;
        }

        // check old samples
        try {
            byte[] samples2 = getSamplesFromAudioFile(m4aFile.getCanonicalPath());
            if (samples2.length > 0) {
                HwLog.warn(TAG, "samples already in the audio file");
                return;
            }
        } catch (IOException e) {
            HwLog.warn(TAG, "append sample to audio file failed");
            return;
        }

        ByteBuffer byteBuffer = buildSamplesBoxHeader(samples.length * 2);

        // write short
        for (int sample : samples) {
            byteBuffer.putShort((short) sample);
        }

        appendSamplesToAudioFile(m4aFile, byteBuffer);
    }

    /**
     * Completes the box that buildSamplesBoxHeader started and appends it to the end of the file.
     * The buffer must already hold exactly the header and the samples.
     */
    private static void appendSamplesToAudioFile(File audioFile, ByteBuffer byteBuffer) {
        // finish sdtn box
        byteBuffer.putInt(byteBuffer.limit() - 4 - 4 - 16);
        // The box size reserves exactly four bytes for this tag.
        AudioType.SAMPLES_BOX_TAG.stream().forEach(aByte -> {
            byteBuffer.put(aByte.byteValue());
        });
        // The buffer is full at this point, so after the flip the limit equals the whole box
        // length.
        byteBuffer.flip();
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        // Append mode, so the box lands after the existing file content.
        try (OutputStream os = new BufferedOutputStream(
                new FileOutputStream(audioFile, true))) {
            os.write(bytes);
        } catch (IOException e) {
            HwLog.error(TAG, "append samples to audio file failed");
        }
    }

    /**
     * Allocates the whole box and fills its 24-byte header. The position is left at the first
     * sample byte.
     */
    private static ByteBuffer buildSamplesBoxHeader(int sampleLength) {
        // write box length: header (length, type, user-type) plus samples plus tail (length, tag)
        int boxLength = sampleLength + 4 + 4 + 16 + 4 + 4;
        // The body is little-endian, but the leading box size is written big-endian through a
        // separate buffer, as MP4 box headers require. For 100 sample bytes, 132 is stored as 00
        // 00 00 84.
        ByteBuffer byteBuffer = ByteBuffer.allocate(boxLength).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer intByteBuffer = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(boxLength);
        intByteBuffer.flip();
        byte[] lengthByteBuffer = new byte[4];
        intByteBuffer.get(lengthByteBuffer);

        byteBuffer.put(lengthByteBuffer);
        // write box type
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            byteBuffer.put("uuid".getBytes(StandardCharsets.UTF_8.name()));
        } catch (UnsupportedEncodingException e) {
            HwLog.error(TAG, "write box type failed");
        }
        // write box user-type
        byteBuffer.put(new byte[16]);
        return byteBuffer;
    }

    /**
     * read samples from sdtn box
     *
     * @param raf random access file
     * @return samples byte of sdtn box
     */
    public static byte[] getSamplesFromAudioFile(RandomAccessFile raf) {
        if (raf == null) {
            return new byte[0];
        }
        byte[] samplesArray = new byte[0];
        try {
            // determine sdtn exists
            long fileLength = raf.length();
            // seek to tail length
            raf.seek(fileLength - 4 - 4);
            byte[] tailLengthBytes = new byte[4 + 4];

            raf.readFully(tailLengthBytes);

            int typeLength = AudioType.SAMPLES_BOX_TAG.size();
            // Bytes 0..3 hold the length, and bytes 4..7 must equal the tag.
            for (int i = 4; i < 8; i++) {
                if (tailLengthBytes[i] != AudioType.SAMPLES_BOX_TAG.get(i % typeLength)) {
                    return new byte[0];
                }
            }

            ByteBuffer byteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(tailLengthBytes, 0, 4);
            // sdtn box length
            int sdtnBoxLength = byteBuffer.getInt(0);

            // invalid file size
            if (sdtnBoxLength < 8 || sdtnBoxLength >= fileLength || sdtnBoxLength >= 4 * 1024 * 1024) {
                return new byte[0];
            }
            // seek to the start of the samples
            raf.seek(fileLength - sdtnBoxLength);

            samplesArray = new byte[sdtnBoxLength - 4 - 4];
            raf.readFully(samplesArray);
        } catch (IOException e) {
            HwLog.error(TAG, "read sample data failed ");
        }
        return samplesArray;
    }

    /**
     * read samples from sdtn box
     *
     * @param audioPath audio absolute path
     * @return samples byte of sdtn box
     */
    public static byte[] getSamplesFromAudioFile(String audioPath) {
        if (TextUtils.isEmpty(audioPath) || !new File(audioPath).exists()) {
            return new byte[0];
        }
        RandomAccessFile raf;
        try {
            raf = new RandomAccessFile(audioPath, "r");
        } catch (IOException e) {
            HwLog.error(TAG, "read sample data failed ");
            return new byte[0];
        }
        // The file is closed once reading finishes, and a failure on close is logged and yields an
        // empty array.
        try (RandomAccessFile rf = raf) {
            return getSamplesFromAudioFile(rf);
        } catch (IOException e) {
            HwLog.error(TAG, "read sample data failed ");
            return new byte[0];
        }
    }

    /**
     * A m4a file contains file type box with "ftyp" following 4 byte
     *
     * @param file accept .m4a file
     * @return true if file type box contains "ftyp"
     */
    public static boolean isM4a(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        byte[] headerBytes = new byte[8];
        // Bytes 4..7 of the first box hold its type. Only the type is checked, not the file
        // extension.
        try (InputStream inputStream = new FileInputStream(file)) {
            if (inputStream.read(headerBytes) < 8) {
                return false;
            }
            byte[] ftypByte = "ftyp".getBytes(StandardCharsets.UTF_8.name());
            for (int i = 0; i < 4; i++) {
                if (headerBytes[i + 4] != ftypByte[i]) {
                    return false;
                }
            }
        } catch (IOException e) {
            HwLog.error(TAG, "parse audio file header failed");
            return false;
        }
        return true;
    }
}
