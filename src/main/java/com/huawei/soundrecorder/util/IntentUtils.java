/*
 * Reads Intent extras without letting unparcelling errors reach the caller. Each accessor returns
 * the caller's default, or an empty Optional, when the intent is null or when reading throws, and
 * logs which accessor failed. BadParcelableException and other exceptions get different log
 * messages but are handled the same way. getExtra applies the same idea to any Supplier, returning
 * null on a RuntimeException.
 */
package com.huawei.soundrecorder.util;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.android.soundrecorder.util.HwLog;

import java.util.Optional;
import java.util.function.Supplier;

public class IntentUtils {
    private static final String TAG = "IntentUtils";

    private IntentUtils() {
    }

    /**
     * Runs the supplier once, and any RuntimeException becomes a null result. A null return can
     * therefore mean either a failure or a supplier that produced null. An Error is not caught.
     */
    public static <T> T getExtra(Supplier<T> supplier) {
        try {
            return supplier.get();
        } catch (RuntimeException e) {
            HwLog.error(TAG, "getExtra. Exception. ");
            return null;
        }
    }

    public static Optional<Bundle> getExtras(Intent intent) {
        if (intent == null) {
            return Optional.empty();
        }
        Optional<Bundle> bundleOptional = Optional.empty();
        try {
            // An intent without extras gives null here, which ofNullable maps to empty, the same
            // result as a failed read.
            bundleOptional = Optional.ofNullable(intent.getExtras());
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "getExtras. BadParcelableException. ");
        } catch (Exception e) {
            HwLog.error(TAG, "getExtras. Exception. ");
        }
        return bundleOptional;
    }

    /**
     * getIntExtra also returns the default for a missing key, so callers cannot tell a missing key
     * from a failed read.
     */
    public static int getExtraInt(Intent intent, String key, int defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            return intent.getIntExtra(key, defaultValue);
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "getExtraInt. BadParcelableException. ");
        } catch (Exception e) {
            HwLog.error(TAG, "getExtraInt. Exception. ");
        }
        return defaultValue;
    }

    public static long getExtraLong(Intent intent, String key, long defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            return intent.getLongExtra(key, defaultValue);
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "getExtraLong. BadParcelableException. ");
        } catch (Exception e) {
            HwLog.error(TAG, "getExtraLong. Exception. ");
        }
        return defaultValue;
    }

    public static boolean getExtraBoolean(Intent intent, String key, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            return intent.getBooleanExtra(key, defaultValue);
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "getExtraBoolean. BadParcelableException. ");
        } catch (Exception e) {
            HwLog.error(TAG, "getExtraBoolean. Exception. ");
        }
        return defaultValue;
    }

    public static Optional<String> getExtraString(Intent intent, String key) {
        if (intent == null) {
            return Optional.empty();
        }
        Optional<String> strOptional = Optional.empty();
        try {
            // An absent key or a value that is not a String gives an empty Optional, just as a
            // failed read does.
            strOptional = Optional.ofNullable(intent.getStringExtra(key));
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "getExtraString. BadParcelableException. ");
        } catch (Exception e) {
            HwLog.error(TAG, "getExtraString. Exception. ");
        }
        return strOptional;
    }

    /**
     * Here defaultValue is not a fallback for a missing key: a readable intent returns the real
     * presence answer. defaultValue is returned only for a null intent or a failed read.
     */
    public static boolean hasExtra(Intent intent, String key, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            return intent.hasExtra(key);
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "hasExtra. BadParcelableException. ");
        } catch (Exception e) {
            HwLog.error(TAG, "hasExtra. Exception. ");
        }
        return defaultValue;
    }
}
