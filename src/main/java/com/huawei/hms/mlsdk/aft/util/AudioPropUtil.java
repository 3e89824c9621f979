/*
 * Opens a uri with MediaExtractor and takes the first track whose MIME type starts with "audio/".
 * It packs that track's status, duration, sample rate and an encoding name into a four-string
 * array. An I/O or runtime error, or a file with no audio track, gives the fixed failure array,
 * and the extractor is released in both cases.
 */
package com.huawei.hms.mlsdk.aft.util;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.IOException;

/**
 * Reads the properties of an audio file.
 */
public final class AudioPropUtil {
    private AudioPropUtil() {
    }

    /**
     * @return {status ("0", or "-1" if the file has no readable audio track), duration in
     *     microseconds, sample rate in Hz, encoding as a file extension (e.g. "mp3", "m4a")}
     */
    public static String[] getAudioProps(Context context, Uri uri) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, uri, null);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("audio/")) {
                    continue;
                }
                // A missing duration or sample rate becomes 0 while the status stays "0", so a 0
                // here does not mean failure.
                long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
                int sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE)
                        ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 0;
                return new String[] {"0", String.valueOf(duration), String.valueOf(sampleRate), encoding(uri, mime)};
            }
        } catch (IOException | RuntimeException e) {
            Logger.error("AudioPropUtil", "getAudioProps failed: " + e.getMessage());
        } finally {
            extractor.release();
        }
        return new String[] {"-1", "0", "0", ""};
    }

    private static String encoding(Uri uri, String mime) {
        String extension = FileUtil.getExtension(uri.getPath());
        if (extension != null) {
            return extension;
        }
        extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        // The extension of the uri path wins. Failing that, the MIME type is mapped to an
        // extension, and as a last step the MIME subtype is used, e.g. "audio/x-foo" gives
        // "x-foo".
        return extension != null ? extension : mime.substring(mime.indexOf('/') + 1);
    }
}
