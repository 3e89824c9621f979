package com.android.soundrecorder.imagecache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Key helpers of the image/tag file cache.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Turns a path into a file-name-safe key: the lowercase hex MD5 of its UTF-8 bytes, or its
     * hashCode if MD5 is unavailable. Equal strings always give equal keys.
     */
    public static String hashKeyForDisk(String key) {
        try {
            StringBuilder sb = new StringBuilder(32);
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
