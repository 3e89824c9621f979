/*
 * Stand-in for the security SDK class com.huawei.secure.android.common.encrypt.hash.SHA.
 */
package com.huawei.secure.android.common.encrypt.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA {
    /** Lower-case hex SHA-256 of the UTF-8 text; "" for null or empty text. */
    public static String sha256Encrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
