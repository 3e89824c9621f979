package com.huawei.hms.mlsdk.aft.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * File digests for the upload requests.
 */
public final class HashUtil {
    private HashUtil() {
    }

    /**
     * Digest algorithms.
     */
    public enum HashAlgorithm {
        SHA256("SHA-256");

        private final String name;

        HashAlgorithm(String name) {
            this.name = name;
        }
    }

    /**
     * @return the digest as lower-case hex, or "" if the file cannot be read
     */
    public static String getFileHash(File file, HashAlgorithm algorithm) {
        byte[] digest = digest(file, algorithm.name);
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format(Locale.ROOT, "%02x", b));
        }
        return hex.toString();
    }

    /**
     * @return the MD5 digest, empty if the file cannot be read
     */
    public static byte[] getFileMd5(File file) {
        return digest(file, "MD5");
    }

    private static byte[] digest(File file, String algorithm) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            return digest.digest();
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.error("HashUtil", "digest failed: " + e.getMessage());
            return new byte[0];
        }
    }
}
