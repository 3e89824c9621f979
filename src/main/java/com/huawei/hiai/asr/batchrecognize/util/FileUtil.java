/*
 * Static file helpers. closeStream closes quietly, and getFileSignature streams a file through
 * MessageDigest and returns the digest as lowercase hex. TypeEnum pairs each digest choice with
 * the algorithm name that MessageDigest.getInstance expects.
 */
package com.huawei.hiai.asr.batchrecognize.util;

import com.huawei.hiai.asr.batchrecognize.log.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    private FileUtil() {}

    /**
     * 摘要算法
     */
    public enum TypeEnum {
        SHA256("SHA-256"),
        MD5("MD5");

        /**
         * Standard algorithm name passed to MessageDigest.getInstance.
         */
        private final String algorithm;

        TypeEnum(String algorithm) {
            this.algorithm = algorithm;
        }
    }

    /**
     * 关闭流，忽略异常
     *
     * @param closeable 流，可为null
     */
    public static void closeStream(Closeable closeable) {
        // A null stream is a no-op, so callers can pass streams that were never opened.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w(TAG, "close stream failed");
        }
    }

    /**
     * 计算文件摘要
     *
     * @param file 文件
     * @param type 摘要算法
     * @return 小写十六进制摘要，失败时为null
     */
    public static String getFileSignature(File file, TypeEnum type) {
        if (file == null || type == null) {
            return null;
        }
        // try-with-resources closes the file on every path, including failed reads.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(type.algorithm);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Writes each byte as two hex digits, for example -1 as "ff". SHA-256 gives 64
                // characters and MD5 gives 32.
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(TAG, "getFileSignature failed");
            return null;
        }
    }
}
