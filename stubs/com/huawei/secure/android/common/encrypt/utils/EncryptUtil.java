/*
 * Stand-in for the security SDK class com.huawei.secure.android.common.encrypt.utils.EncryptUtil.
 */
package com.huawei.secure.android.common.encrypt.utils;

import java.security.SecureRandom;

public class EncryptUtil {
    /** A strong random source (the platform's SecureRandom). */
    public static SecureRandom genSecureRandom() {
        return new SecureRandom();
    }
}
