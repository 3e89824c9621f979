/*
 * Reports changes in a root view's width to a single listener, bound to a lifecycle owner.
 * Builder.observe checks that the owner is not destroyed and that a listener is set. It then
 * builds an instance and registers that instance's lifecycle observer. Between start and stop, a
 * global layout listener compares the view's width with the last width seen and calls the listener
 * only when they differ. On destroy, the lifecycle observer unregisters itself.
 */
package com.huawei.soundrecorder.observer;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.android.soundrecorder.util.HwLog;

import java.util.Objects;

public final class FragmentWidthObserver {

    private final LifecycleOwner mViewLifecycleOwner;

    private final View mRootView;

    /**
     * Starts at 0, so a first layout at width 0 reports nothing. A layout at 720 calls
     * onWidthChanged(720), and later layouts at 720 stay silent.
     */
    private int mLastWidth;

    private OnWidthChangeListener mWidthChangeListener;

    private FragmentWidthObserver(LifecycleOwner lifecycleOwner,
            View rootView) {
        this.mViewLifecycleOwner = lifecycleOwner;
        this.mRootView = rootView;
    }

    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = mRootView.getWidth();

                    // Boxes both ints, which gives the same result as width != mLastWidth.
                    if (!Objects.equals(width, mLastWidth)) {
                        mLastWidth = width;
                        onViewWidthChanged(width);
                    }
                }
            };

    private void startObserving() {
        // androidx replays missed lifecycle events during addObserver, so if the owner is already
        // started, onStart runs here and installs the layout listener at once.
        mViewLifecycleOwner.getLifecycle().addObserver(mLifecycleObserver);
    }

    private void onViewWidthChanged(int newWidth) {
        if (mWidthChangeListener != null) {
            mWidthChangeListener.onWidthChanged(newWidth);
        }
    }

    /**
     * Layout callbacks arrive only between start and stop. mLastWidth survives a stop, so a width
     * that changed while stopped is reported on the first layout after the next start.
     */
    private final DefaultLifecycleObserver mLifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStart(LifecycleOwner owner) {
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }

        @Override
        public void onStop(LifecycleOwner owner) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            // Removes itself so the destroyed owner no longer references this observer; the layout
            // listener was already removed in onStop.
            owner.getLifecycle().removeObserver(this);
        }
    };

    public static Builder create(LifecycleOwner viewLifecycleOwner, View fragmentRootView) {
        return new Builder(viewLifecycleOwner, fragmentRootView);
    }

    @FunctionalInterface
    public interface OnWidthChangeListener {
        void onWidthChanged(int newWidth);
    }

    public static class Builder {
        private final LifecycleOwner mViewLifecycleOwner;
        private final View mFragmentRootView;
        private OnWidthChangeListener mWidthChangeListener;

        private Builder(LifecycleOwner viewLifecycleOwner, View fragmentRootView) {
            mViewLifecycleOwner = viewLifecycleOwner;
            mFragmentRootView = fragmentRootView;
        }

        public Builder setOnWidthChangeListener(OnWidthChangeListener widthChangeListener) {
            mWidthChangeListener = widthChangeListener;
            return this;
        }

        public void observe() {
            final String tag = "FragmentWidthObserver";

            // do not observe after view destroyed, e.g. after fragment detached
            if (mViewLifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                HwLog.warn(tag, "observe: ignore.");
                return;
            }

            // With no listener every width change would be dropped, so no instance is created or
            // registered.
            if (mWidthChangeListener == null) {
                HwLog.warn(tag, "observe: no need to observe.");
                return;
            }

            FragmentWidthObserver widthObserver =
                    new FragmentWidthObserver(mViewLifecycleOwner, mFragmentRootView);
            // The listener is assigned before startObserving because onStart, and with it a layout
            // callback, may fire during addObserver.
            widthObserver.mWidthChangeListener = mWidthChangeListener;
            widthObserver.startObserving();
        }
    }
}
