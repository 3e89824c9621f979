/*
 * Shared time constants; MILLIS_PER_30_DAYS is 30 × 86,400,000 = 2,592,000,000 ms.
 */
package com.android.soundrecorder.util;

import java.util.concurrent.TimeUnit;

public final class Constant {
    public static final class Unit {
        public static final long MILLIS_PER_30_DAYS = TimeUnit.DAYS.toMillis(30);
    }
}
