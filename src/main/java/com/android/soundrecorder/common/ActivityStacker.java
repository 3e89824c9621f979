/*
 * Keeps an ordered list of live activities by acting as the application's lifecycle listener. An
 * activity moves to the end of the list when it is created, started or resumed, and it is dropped
 * when it is destroyed, so the last element is the one most recently brought forward. All reads
 * and writes of that list go through one static lock, and getInstance hands out a single lazily
 * built instance. init must be called with the Application before any activity is tracked. Resume,
 * pause and destroy events are also passed to the callbacks held in three lists.
 */
package com.android.soundrecorder.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.model.hms.common.IActivityDestroyedCallback;
import com.huawei.soundrecorder.model.hms.common.IActivityPauseCallback;
import com.huawei.soundrecorder.model.hms.common.IActivityResumeCallback;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.InputMethodUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理当前在前台的Activity栈，根据该管理可以很方便地可以获取当前前台Activity和任意指定Activity
 *
 */
public class ActivityStacker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ActivityStacker";

    /**
     * Guards every read and write of mActivityStack; the callback lists are not accessed under it.
     */
    private static final Object LOCK = new Object();

    /**
     * Ordered oldest first; the last element is the top returned by getTop.
     */
    private final List<Activity> mActivityStack = new ArrayList<>();
    private final List<IActivityResumeCallback> mResumeCallbacks = new ArrayList<>();
    private final List<IActivityPauseCallback> mPauseCallbacks = new ArrayList<>();
    private final List<IActivityDestroyedCallback> mDestroyedCallbacks = new ArrayList<>();

    private ActivityStacker() {
    }

    /**
     * Class initialization builds INSTANCE once, on the first getInstance call, so concurrent
     * first calls still see the same object.
     */
    private static class InstanceHolder {
        private static final ActivityStacker INSTANCE = new ActivityStacker();
    }

    public static ActivityStacker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Until this runs, no lifecycle events arrive and the list stays empty.
     */
    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Appends a new activity and moves an existing one to the end. For example, with [A, B, C],
     * add(A) finds A at 0, which is below the last index 2, so the list becomes [B, C, A]. A
     * second add(A) finds it already last and changes nothing.
     */
    public void add(Activity activity) {
        synchronized (LOCK) {
            int position = mActivityStack.indexOf(activity);
            if (position == -1) {
                mActivityStack.add(activity);
            } else if (position < mActivityStack.size() - 1) {
                mActivityStack.remove(activity);
                mActivityStack.add(activity);
            } else {
                HwLog.debug(TAG, "add: do nothing");
            }
        }
    }

    /**
     * Matches by equals; removing an activity that is not in the list does nothing.
     */
    public void remove(Activity activity) {
        synchronized (LOCK) {
            mActivityStack.remove(activity);
        }
    }

    public boolean isEmpty() {
        synchronized (LOCK) {
            return mActivityStack.isEmpty();
        }
    }

    /**
     * Returns null when no activity is tracked.
     */
    public Activity getTop() {
        synchronized (LOCK) {
            int len = mActivityStack.size();
            if (len > 0) {
                return mActivityStack.get(len - 1);
            }
            return null;
        }
    }

    /**
     * Entries are not removed here; each one leaves the list only when its onActivityDestroyed
     * arrives.
     */
    public void finishAll() {
        synchronized (LOCK) {
            for (Activity activity : mActivityStack) {
                ActivityUtils.finishActivity(activity);
            }
        }
    }

    /**
     * The exclusion compares references, so passing null finishes every tracked activity.
     */
    public void finishAll(Activity excludeActivity) {
        synchronized (LOCK) {
            for (Activity activity : mActivityStack) {
                if (activity != excludeActivity) {
                    ActivityUtils.finishActivity(activity);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The stack is updated before the callbacks run, so a callback calling getTop sees the
        // resumed activity.
        add(activity);
        // The loop iterates over a copy, so a change to mResumeCallbacks during dispatch does not
        // disturb it.
        for (IActivityResumeCallback resumeCallback : new ArrayList<>(mResumeCallbacks)) {
            resumeCallback.onActivityResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing leaves the stack unchanged; the paused activity stays on top until another one
        // is added.
        for (IActivityPauseCallback pauseCallback : new ArrayList<>(mPauseCallbacks)) {
            pauseCallback.onActivityPause(activity);
        }
    }

    /**
     * A stopped activity stays in the list until it is destroyed.
     */
    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The activity is removed first, so getTop handed to each callback is the activity left on
        // top afterwards, or null when none remain.
        remove(activity);
        InputMethodUtils.fixInputMethodManagerLeak(activity);
        for (IActivityDestroyedCallback destroyedCallback : new ArrayList<>(mDestroyedCallbacks)) {
            destroyedCallback.onActivityDestroyed(activity, getTop());
        }
    }
}
