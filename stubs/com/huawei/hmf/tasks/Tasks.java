/*
 * Stand-in for the HMS task library class com.huawei.hmf.tasks.Tasks: makes Task objects.
 */
package com.huawei.hmf.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tasks {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "hmf-tasks");
        thread.setDaemon(true);
        return thread;
    });

    /** Runs the callable on a background thread; the task ends with its value or exception. */
    public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable) {
        Task<TResult> task = new Task<>();
        BACKGROUND.execute(() -> {
            try {
                task.complete(callable.call(), null);
            } catch (Exception e) {
                task.complete(null, e);
            }
        });
        return task;
    }

    public static <TResult> Task<TResult> fromResult(TResult result) {
        Task<TResult> task = new Task<>();
        task.complete(result, null);
        return task;
    }

    public static <TResult> Task<TResult> fromException(Exception exception) {
        Task<TResult> task = new Task<>();
        task.complete(null, exception);
        return task;
    }
}
