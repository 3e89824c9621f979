package com.huawei.soundrecorder.testing;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper while the app's worker threads really run, until a condition holds.
 */
public final class Idling {
    private Idling() {
    }

    /**
     * Runs the main looper, its clock moving with the real time the app's worker threads take, until a condition holds
     * (at most 30 s).
     */
    public static void until(BooleanSupplier condition) {
        until(condition, Duration.ofSeconds(30));
    }

    /**
     * The same, at most limit.
     */
    public static void until(BooleanSupplier condition, Duration limit) {
        if (!poll(condition, Duration.ofMillis(20), limit)) {
            throw new AssertionError("condition not reached");
        }
    }

    /**
     * Runs what is due on the main looper (its clock stands) until condition holds, at most 10 s.
     *
     * @return whether it held
     */
    public static boolean await(BooleanSupplier condition) {
        return poll(condition, Duration.ZERO, Duration.ofSeconds(10));
    }

    private static boolean poll(BooleanSupplier condition, Duration clockStep, Duration limit) {
        long deadline = System.nanoTime() + limit.toNanos();
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() >= deadline) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
