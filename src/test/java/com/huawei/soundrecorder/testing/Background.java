package com.huawei.soundrecorder.testing;

import android.os.Looper;
import android.os.SystemClock;

import com.huawei.soundrecorder.util.AppExecutors;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for the app's background work (the database executor) and moves the test clock on past earlier tests'.
 */
public final class Background {
    private static long sClock;

    private Background() {
    }

    /**
     * Idles the main looper for step past the latest time reached here. Robolectric's clock starts again with each
     * test, while the app's singletons keep the times they read in earlier tests (e.g. FileListCache's last refresh).
     */
    public static void advanceClock(Duration step) {
        sClock = Math.max(sClock, SystemClock.uptimeMillis()) + step.toMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(sClock - SystemClock.uptimeMillis()));
    }

    /**
     * Waits until the tasks queued so far on AppExecutors.databaseExecutor() (a single thread) have run.
     */
    public static void drainDatabase() throws Exception {
        CompletableFuture.runAsync(() -> { }, AppExecutors.databaseExecutor()).get(10, TimeUnit.SECONDS);
    }
}
