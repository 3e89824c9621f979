package com.huawei.hms.mlsdk.aft.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Local task ids and block encryption.
 */
public final class AftTaskIdGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AftTaskIdGenerator() {
    }

    /**
     * @return a new unique task id (32 hex digits, usable as a directory name)
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Encrypts a block with the task's secret key: AES-256-GCM keyed with SHA-256 of the key text,
     * written as a 12-byte IV followed by the cipher text and its tag.
     *
     * @return 0 on success, -1 on failure
     */
    public static int encryptFile(String srcPath, String destPath, String secretKey) {
        if (srcPath == null || destPath == null || secretKey == null) {
            return -1;
        }
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            out.write(iv);
            try (OutputStream cipherOut = new CipherOutputStream(out, cipher)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    cipherOut.write(buffer, 0, len);
                }
            }
            return 0;
        } catch (IOException | GeneralSecurityException e) {
            Logger.error("AftTaskIdGenerator", "encryptFile failed: " + e.getMessage());
            return -1;
        }
    }
}
