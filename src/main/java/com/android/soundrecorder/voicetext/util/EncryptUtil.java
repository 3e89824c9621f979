/*
 * Copies a key=value init file from the app assets into private storage and reads Base64-encoded
 * settings from it, including the name of the Mac algorithm. With these settings it computes
 * Base64 MACs of text, and it encrypts and decrypts text through the AesGcmKS keystore helper
 * under a fixed alias. The lazily built singleton's constructor runs three steps in order: copy
 * the asset when the app version changed or the file is missing, parse the file into the type
 * fields, then check that a MAC over the joined fields equals a stored check value. Failures along
 * the way set isError, after which hmacEncode(String) returns "*". decryptTextFromCursor joins the
 * two parts: rows marked in their iv column are decrypted, then accepted only if their recomputed
 * MAC matches the stored one.
 */
package com.android.soundrecorder.voicetext.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.CursorWrapper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.huawei.secure.android.common.encrypt.keystore.aes.AesGcmKS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    /**
     * Alias passed to every AesGcmKS encrypt and decrypt call, so both directions use the same
     * keystore entry.
     */
    private static final String APP_ALIAS = "HwSoundRecorder";
    /**
     * Preference key holding the app version for which the init file was last copied.
     */
    private static final String INIT_VERSION = "initVersion";
    /**
     * Value of the iv column that marks keystore-encrypted text.
     */
    private static final String INIT_KEY_STORE = "keystore";
    private static final String TAG = "EncryptUtil";
    /**
     * Name of both the asset and its copy in getFilesDir().
     */
    private static final String INIT_FILE_NAME = "a.ini";
    private static final String VERSION_1_0 = "1.0";

    /**
     * Cap of 10 MiB on the init file. A larger file is treated as unreadable.
     */
    private static final int FILE_MAX_LENGTH = 10 * 1024 * 1024;
    /**
     * Selects the getRootKey branch; getKey always passes VERSION_0.
     */
    private static final int VERSION_0 = 0;
    private static final int VERSION_1 = 1;

    /**
     * The JVM builds INSTANCE once, thread-safely, on the first getInstance call, so the
     * constructor's file I/O runs at that moment.
     */
    private static class SingletonHolder {
        private static final EncryptUtil INSTANCE = new EncryptUtil();
    }

    /**
     * Serializes the keystore encrypt and decrypt calls. The MAC methods do not take this lock.
     */
    private final Object mLock = new Object();
    /**
     * Before init these fields hold their own letters, which double as the keys looked up in the
     * init file. init then replaces each one with its value from the file.
     */
    private String typeA = "A";
    private String typeB = "B";
    private String typeC = "C";
    private String typeD = "D";
    private String typeE = "E";
    private String typeF = "F";
    /**
     * Checked first by hmacEncode(String) and getKey, and set by read, algorithm and key failures.
     */
    private boolean isError;

    private EncryptUtil() {
        loadEncryptInit();
        init(new File(AppUtils.getApp().getFilesDir(), INIT_FILE_NAME));
        checkValid();
    }

    /**
     * getInstance
     * @return EncryptUtil
     */
    public static EncryptUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * initialize
     */
    private void loadEncryptInit() {
        HwLog.warn(TAG, "loadEncryptInit");
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            PackageManager pm = AppUtils.getApp().getPackageManager();
            String packageName = AppUtils.getApp().getPackageName();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            String appVersion = pi.versionName;
            // When the preference is unset it defaults to "1.0", so on first run the asset is
            // copied unless versionName is exactly "1.0" and the file already exists.
            String initVersion = PreferenceUtil.getInstance().getString(INIT_VERSION, VERSION_1_0);
            HwLog.info(TAG, "appVersion = " + appVersion + " --- initVersion" + initVersion);
            File file = new File(AppUtils.getApp().getFilesDir(), INIT_FILE_NAME);
            // Copies when the recorded version differs from the installed one or the file is gone,
            // so an app update refreshes the file.
            if (!appVersion.equals(initVersion) || !file.exists()) {
                AssetManager am = AppUtils.getApp().getAssets();
                if (am == null) {
                    HwLog.error(TAG, "AssetManager is null");
                    return;
                }
                inputStream = am.open(INIT_FILE_NAME);
                // MODE_PRIVATE truncates any existing copy. The stream writes into getFilesDir(),
                // the same folder that file points to.
                fileOutputStream = AppUtils.getApp().openFileOutput(INIT_FILE_NAME, Context.MODE_PRIVATE);
                byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }
                fileOutputStream.flush();
                // The version is recorded only after a full copy, so an interrupted copy is
                // retried on the next start.
                PreferenceUtil.getInstance().putString(INIT_VERSION, appVersion);
                // The copy is made read-only and non-executable. The three results are combined so
                // a single log line reports any failure.
                boolean result1 = file.setExecutable(false);
                boolean result2 = file.setWritable(false);
                boolean result3 = file.setReadable(true);
                boolean result4 = result1 && result2 && result3;
                if (!result4) {
                    HwLog.error(TAG, "set 400 error ! ");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error(TAG, "loadEncryptInit: name not found.");
        } catch (IOException e) {
            HwLog.error(TAG, "loadEncryptInit: error.");
        } finally {
            // Closing in finally also covers the early return and both catch paths.
            VtUtil.closeStream(inputStream);
            VtUtil.closeStream(fileOutputStream);
        }
    }

    /**
     * The MAC of typeA to typeE joined must equal typeF. If isError is already set, hmacEncode
     * returns "*" and this check fails as well.
     */
    private void checkValid() {
        String initHmac = getInitHmac();
        if (!typeF.equals(initHmac)) {
            HwLog.error(TAG, "checkValid: You can't change the algorithm of encryption");
            isError = true;
            return;
        }
    }

    private String getInitHmac() {
        return hmacEncode(typeA + typeB + typeC + typeD + typeE);
    }

    private void init(File file) {
        HwLog.info(TAG, "Encrypt module has been initialied;");
        BufferedReader bufferedReader = null;
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        HashMap<String, String> hashMap = null;
        try {
            // A file that fails checkFile or exceeds 10 MiB is treated like a read error: isError
            // is set and no map is built.
            if (FileUtils.checkFile(file) && file.length() <= FILE_MAX_LENGTH) {
                fileInputStream = new FileInputStream(file);
                inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
                bufferedReader = new BufferedReader(inputStreamReader);
                hashMap = new HashMap<>(16);
                String line;
                // Each trimmed line is split at its first "=", so values may themselves contain
                // "=" (as Base64 padding does). Lines without "=" are skipped, and a repeated key
                // keeps its last value.
                while ((line = bufferedReader.readLine()) != null) {
                    line = line.trim();
                    int index = line.indexOf("=");
                    if (index == -1) {
                        continue;
                    }
                    hashMap.put(line.substring(0, index), line.substring(index + 1));
                }
            } else {
                throw new IOException("init: You can't change the algorithm of encryption");
            }
        } catch (IOException e) {
            HwLog.error(TAG, "init: error");
            isError = true;
        } finally {
            VtUtil.closeStream(bufferedReader);
            VtUtil.closeStream(inputStreamReader);
            VtUtil.closeStream(fileInputStream);
        }

        if (hashMap != null && hashMap.size() > 0) {
            // The lookups use the fields' current letters, so this block relies on all six keys, A
            // to F, being present. A missing key makes get return null, and the getBytes call then
            // throws an uncaught NullPointerException.
            typeA = new String(Base64.decode(hashMap.get(typeA).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT),
                    StandardCharsets.UTF_8);
            typeB = new String(Base64.decode(hashMap.get(typeB).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT),
                    StandardCharsets.UTF_8);
            typeC = new String(Base64.decode(hashMap.get(typeC).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT),
                    StandardCharsets.UTF_8);
            typeD = new String(Base64.decode(hashMap.get(typeD).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT),
                    StandardCharsets.UTF_8);
            typeE = new String(Base64.decode(hashMap.get(typeE).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT),
                    StandardCharsets.UTF_8);
            // typeF stays in its Base64 form because it is compared with the Base64 MAC text. The
            // appended separator matches the newline that Base64.DEFAULT adds at the end of that
            // output.
            typeF = hashMap.get(typeF) + System.lineSeparator();
        } else {
            HwLog.error(TAG, "init: You can't change the algorithm of encryption");
            isError = false;
        }
    }

    /**
     * Both the Mac algorithm and the key spec use typeB from the init file. The output is Base64
     * with DEFAULT flags, so it carries a trailing newline.
     */
    private byte[] hmacEncode(byte[] msg, byte[] key) {
        try {
            Mac sha256HMAC = Mac.getInstance(typeB);
            SecretKeySpec secretKey = new SecretKeySpec(key, typeB);
            sha256HMAC.init(secretKey);
            byte[] fr = sha256HMAC.doFinal(msg);
            return Base64.encode(fr, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Failure sets isError and returns an empty array, which hmacEncode(byte[]) turns into
            // "".
            HwLog.error(TAG, "hmacEncode: error");
            isError = true;
            return new byte[0];
        }
    }

    /**
     * MACs in two levels: the key is the Base64 MAC of typeD under the root key, and msg is then
     * MACed under that key.
     */
    private String hmacEncode(byte[] msg) {
        byte[] temp = hmacEncode(msg, getKey(typeD));
        if (temp.length == 0) {
            return "";
        }
        return new String(temp, StandardCharsets.UTF_8);
    }

    /**
     * hmacEncode
     * @param msg String
     * @return String
     */
    public String hmacEncode(String msg) {
        // The error check comes before the empty check, so an empty message yields "*" in the
        // error state and "" otherwise.
        if (isError) {
            return "*";
        }
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        return hmacEncode(msg.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * In the error state, returns an empty key without computing anything.
     */
    private byte[] getKey(String msg) {
        try {
            if (isError) {
                return "".getBytes(StandardCharsets.UTF_8);
            }
            String rootKey = getRootKey(VERSION_0);
            return hmacEncode(msg.getBytes(StandardCharsets.UTF_8), rootKey.getBytes(StandardCharsets.UTF_8));
        } catch (UnsupportedEncodingException e) {
            HwLog.error(TAG, "getKey: error");
            isError = true;
            return new byte[0];
        }
    }

    /**
     * Builds a nine-character string from a fixed array, using the branch that version selects.
     * Any other version throws UnsupportedEncodingException, which getKey turns into isError.
     */
    private String getRootKey(int version) throws UnsupportedEncodingException {
        char[] data = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        switch (version) {
            case VERSION_0:
                data[0] = (char) (data[1] - data[0]);
                data[1] = (char) (data[6] + data[7]);
                data[2] = (char) (data[4] + data[5]);
                data[3] = (char) (data[0] & data[7]);
                data[4] = (char) (data[5] & data[0]);
                data[5] <<= data[2];
                data[6] = (char) (data[4] - data[5]);
                data[7] = (char) (data[6] | data[4]);
                break;
            case VERSION_1:
                data[0] = (char) (data[2] - data[3]);
                data[1] = (char) (data[6] + data[4]);
                data[2] = (char) (data[5] + data[0]);
                data[3] = (char) (data[0] & data[7]);
                data[4] = (char) (data[1] & data[2]);
                data[5] <<= data[2];
                data[6] = (char) (data[3] - data[5]);
                data[7] = (char) (data[6] | data[4]);
                break;
            default:
                throw new UnsupportedEncodingException("getRootKey has the wrong Version");
        }
        return new String(data);
    }

    /**
     * decryptTextFromCursor
     * @param cursorWrapper CursorWrapper
     * @return String
     */
    public String decryptTextFromCursor(CursorWrapper cursorWrapper) {
        if (cursorWrapper == null) {
            return "";
        }
        // Reads the cursor's current row, so the caller must have moved it to a valid position
        // first.
        String oldHmac = cursorWrapper.getString(cursorWrapper.getColumnIndex("hmac"));
        String iv = cursorWrapper.getString(cursorWrapper.getColumnIndex("iv"));
        String encryptText = cursorWrapper.getString(cursorWrapper.getColumnIndex("speech_text"));
        return decryptTextFromCursor(oldHmac, iv, encryptText);
    }

    /**
     * decryptTextFromCursor
     * @param oldHmac String
     * @param iv String
     * @param encryptText String
     * @return String
     */
    public String decryptTextFromCursor(String oldHmac, String iv, String encryptText) {
        // Empty or null text returns "" before the iv check.
        if (TextUtils.isEmpty(encryptText)) {
            return "";
        }
        // Only rows whose iv is the keystore marker are decrypted. Any other row is returned as
        // stored.
        if (isKeystoreEncryption(iv)) {
            String decryptText = keystoreDecrypt(encryptText);
            // Integrity check. For example, if decryption yields "", its MAC is "" and matches
            // only an empty stored hmac, so the method returns "".
            String hmac = hmacEncode(decryptText);
            if (!hmac.equals(oldHmac)) {
                HwLog.error(TAG, "You can't change the algorithm of encryption");
                return "";
            }
            return decryptText;
        } else {
            return encryptText;
        }
    }

    /**
     * Objects.equals handles null, so a null iv returns false and the text is treated as not
     * encrypted.
     */
    public boolean isKeystoreEncryption(String iv) {
        return Objects.equals(iv, INIT_KEY_STORE);
    }

    /**
     * keystoreEncrypt
     * @param plainText String
     * @return String
     */
    public String keystoreEncrypt(String plainText) {
        synchronized (mLock) {
            // Null or empty input gives "". If AesGcmKS.encrypt returns null, map yields an empty
            // Optional, so the result is also "". The Base64.DEFAULT output may contain line
            // breaks.
            return Optional.ofNullable(plainText)
                    .filter(text -> !TextUtils.isEmpty(text))
                    .map(text -> text.getBytes(StandardCharsets.UTF_8))
                    .map(bytes -> AesGcmKS.encrypt(APP_ALIAS, bytes))
                    .map(bytes -> Base64.encodeToString(bytes, Base64.DEFAULT))
                    .orElse("");
        }
    }

    /**
     * keystoreDecrypt
     * @param encryptText String
     * @return String
     */
    public String keystoreDecrypt(String encryptText) {
        synchronized (mLock) {
            // Reverses keystoreEncrypt step by step: Base64 decode, keystore decrypt, then UTF-8.
            // Null, empty input or a null decrypt result gives "". Malformed Base64 makes
            // Base64.decode throw IllegalArgumentException, which is not caught here.
            return Optional.ofNullable(encryptText)
                    .filter(text -> !TextUtils.isEmpty(text))
                    .map(text -> Base64.decode(text, Base64.DEFAULT))
                    .map(bytes -> AesGcmKS.decrypt(APP_ALIAS, bytes))
                    .map(bytes -> new String(bytes, StandardCharsets.UTF_8))
                    .orElse("");
        }
    }
}
