package com.huawei.soundrecorder.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors of the app. Each background executor is a single thread, so the tasks given to
 * one of them run one at a time, in the order they were submitted.
 */
public class AppExecutors {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final Executor MAIN = MAIN_HANDLER::post;

    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();

    /**
     * Database work on the encrypted tables.
     */
    private static final ExecutorService DATABASE = Executors.newSingleThreadExecutor();

    /**
     * Database work that needs no encryption, kept apart so it is not queued behind the encryption.
     */
    private static final ExecutorService NO_ENC_DATABASE = Executors.newSingleThreadExecutor();

    private AppExecutors() {
    }

    public static Executor single() {
        return SINGLE;
    }

    public static Executor main() {
        return MAIN;
    }

    public static Handler mainHandler() {
        return MAIN_HANDLER;
    }

    public static Executor databaseExecutor() {
        return DATABASE;
    }

    public static Executor noEncDatabaseExecutor() {
        return NO_ENC_DATABASE;
    }
}
