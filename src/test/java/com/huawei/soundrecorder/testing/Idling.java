package com.huawei.soundrecorder.testing;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper, its clock moving with the real time the app's worker threads take, until a condition holds
 * (at most 30 s).
 */
public final class Idling {
    private Idling() {
    }

    public static void until(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 30_000_000_000L;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!condition.getAsBoolean() && System.nanoTime() < deadline);
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
