package com.huawei.soundrecorder.model.hms.pay;

import android.text.TextUtils;
import android.util.Base64;

import com.android.soundrecorder.util.HwLog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the RSA signature of IAP purchase data against the app's IAP public key.
 */
public final class PaySignUtil {
    private static final String TAG = "PaySignUtil";

    private static final String SIGN_ALGORITHM = "SHA256WithRSA";

    private PaySignUtil() {
    }

    /**
     * The app holds no IAP public key, so null is returned and no purchase passes the check.
     *
     * @return Base64 public key, or null when none is configured
     */
    public static String getPublicKey() {
        return null;
    }

    /**
     * 校验签名
     *
     * @param content 购买数据
     * @param sign Base64签名
     * @param publicKey Base64公钥
     * @return 签名是否正确
     */
    public static boolean doNewCheck(String content, String sign, String publicKey) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(publicKey)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            HwLog.error(TAG, "doNewCheck failed");
            return false;
        }
    }
}
