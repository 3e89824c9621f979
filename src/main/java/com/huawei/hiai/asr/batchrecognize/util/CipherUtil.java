package com.huawei.hiai.asr.batchrecognize.util;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the uploaded chunks. The key is sent to the server with the chunk (decryptCode).
 * Format: AES-128-GCM, 12-byte IV, then the cipher text with its 16-byte tag.
 */
public final class CipherUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    private CipherUtil() {
    }

    /**
     * @return a new random key, 32 hex digits
     */
    public static String generateKey() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : key) {
            hex.append(String.format(Locale.ROOT, "%02x", b));
        }
        return hex.toString();
    }

    /**
     * @param key key from generateKey
     * @param data plain bytes
     * @return IV followed by the cipher text
     * @throws GeneralSecurityException if the key is malformed
     */
    public static byte[] encrypt(String key, byte[] data) throws GeneralSecurityException {
        byte[] keyBytes = new byte[key.length() / 2];
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
        byte[] out = new byte[iv.length + cipher.getOutputSize(data.length)];
        System.arraycopy(iv, 0, out, 0, iv.length);
        cipher.doFinal(data, 0, data.length, out, iv.length);
        return out;
    }
}
