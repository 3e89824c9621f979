/*
 * Stand-in for the security SDK class
 * com.huawei.secure.android.common.encrypt.keystore.aes.AesGcmKS (AES-GCM with a key in the Android
 * keystore). Here the AES-256 key of each alias is made once and kept in a private file of the app
 * (files/aesgcmks_<alias>.key, so stored text stays readable across restarts), or only in memory
 * when no application is running. Output: 12-byte IV then the cipher text with its 16-byte tag.
 * Failures give null.
 */
package com.huawei.secure.android.common.encrypt.keystore.aes;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcmKS {
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] encrypt(String alias, byte[] plain) {
        if (alias == null || plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(alias), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return out;
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
    }

    public static byte[] decrypt(String alias, byte[] data) {
        if (alias == null || data == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(alias), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
    }

    private static synchronized SecretKey key(String alias) throws IOException {
        SecretKey key = KEYS.get(alias);
        if (key != null) {
            return key;
        }
        Application app = ActivityThread.currentApplication();
        File file = app == null ? null : new File(app.getFilesDir(), "aesgcmks_" + alias + ".key");
        byte[] raw;
        if (file != null && file.length() == 32) {
            raw = Files.readAllBytes(file.toPath());
        } else {
            raw = new byte[32];
            RANDOM.nextBytes(raw);
            if (file != null) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), raw);
            }
        }
        key = new SecretKeySpec(raw, "AES");
        KEYS.put(alias, key);
        return key;
    }
}
