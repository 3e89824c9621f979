/*
 * Stand-in for the Play services class com.google.android.gms.tasks.Task: the result of work
 * that ends once, with a result or an exception. Listeners run on the main thread, also when
 * added after the end. Made by Tasks.forResult/forException.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<Runnable> mPending = new ArrayList<>();
    private boolean mComplete;
    private TResult mResult;
    private Exception mException;

    Task() {
    }

    /** The result; throws IllegalStateException while running or when the task failed. */
    public synchronized TResult getResult() {
        if (!mComplete || mException != null) {
            throw new IllegalStateException(mComplete ? "task failed" : "task not complete", mException);
        }
        return mResult;
    }

    /** Whether the task has ended with a result. */
    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> {
            if (mException == null) {
                listener.onSuccess(mResult);
            }
        });
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    private Task<TResult> whenDone(Runnable runnable) {
        synchronized (this) {
            if (!mComplete) {
                mPending.add(runnable);
                return this;
            }
        }
        new Handler(Looper.getMainLooper()).post(runnable);
        return this;
    }

    /** Ends the task (only the first call counts) and runs the waiting listeners. */
    void complete(TResult result, Exception exception) {
        List<Runnable> waiting;
        synchronized (this) {
            if (mComplete) {
                return;
            }
            mComplete = true;
            mResult = result;
            mException = exception;
            waiting = new ArrayList<>(mPending);
            mPending.clear();
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (Runnable runnable : waiting) {
            main.post(runnable);
        }
    }
}
