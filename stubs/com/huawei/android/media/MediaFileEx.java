/*
 * Stand-in for the EMUI SDK class com.huawei.android.media.MediaFileEx: MIME type from the file
 * extension (platform MimeTypeMap first, then the audio types this app writes).
 */
package com.huawei.android.media;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MediaFileEx {
    public static String getMimeTypeForFile(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type != null) {
            return type;
        }
        switch (ext) {
            case "m4a": case "mp4": return "audio/mp4";
            case "mp3": return "audio/mpeg";
            case "aac": return "audio/aac";
            case "amr": return "audio/amr";
            case "awb": return "audio/amr-wb";
            case "3gp": case "3gpp": return "audio/3gpp";
            case "wav": return "audio/x-wav";
            case "ogg": return "audio/ogg";
            case "flac": return "audio/flac";
            default: return null;
        }
    }
}
