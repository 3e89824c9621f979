/*
 * Drives the progress ring and the rolling percentage text together. Updates are animated over 200
 * ms and ignored while frozen or unchanged. When marking is on, a percentage lower than the last
 * is shown as the last one, so the figure never drops. Unmarking resets the text and freezes
 * updates until setProgressRunning is called.
 */
package com.android.soundrecorder.widget.circleview;

public class SpeechProgressManager {
    private MainCircleProgressView mProgressBar = null;
    private RollingView   mProgressText = null;

    private boolean mIsMarkLastPercentage = false;
    private boolean mIsFreeze;

    private int mLastPercentage;


    public SpeechProgressManager(MainCircleProgressView progressBar, RollingView progressText) {
        mProgressBar = progressBar;
        mProgressText = progressText;
    }

    public void setProgressRunning() {
        if (mProgressBar != null) {
            mProgressBar.setScanStatus();
        }

        mIsFreeze = false;
    }

    public void setProgressStop() {
        if (mProgressBar != null) {
            mProgressBar.setCompleteStatus();
        }
    }

    public void updateProgress(int percentage) {
        if (mIsFreeze) {
            return;
        }

        if (mLastPercentage == percentage) {
            return;
        }

        // For example, marked with last 60 and new 40: 60 is animated again and mLastPercentage
        // stays 60.
        if (mIsMarkLastPercentage && mLastPercentage > percentage) {
            update(mLastPercentage);
        } else {
            update(percentage);
            mLastPercentage = percentage;
        }
    }

    public void updateImmediately(int percentage) {
        // Unlike updateProgress, this ignores the freeze flag and sets the text without animation.
        if (!mIsMarkLastPercentage || mLastPercentage <= percentage) {
            mLastPercentage = percentage;
        }

        if (mProgressText != null) {
            mProgressText.setNumberImmediately(mLastPercentage);
        }

    }

    private void update(int newPercentage) {
        final int DURATION = 200;
        mProgressText.setNumberByDuration(newPercentage, DURATION);
    }

    private void reset() {
        if (mProgressText != null) {
            mProgressText.reset();
        }

        mIsFreeze = true;
    }

    public void markLastPercentage() {
        mIsMarkLastPercentage = true;
    }

    public void unMarkLastPercentage() {
        mIsMarkLastPercentage = false;
        reset();
    }

    public boolean isMarkLastPercentage() {
        return mIsMarkLastPercentage;
    }

    public int getPercentage() {
        return mLastPercentage;
    }

    public void setMarkLastPercentage(int percentage) {
        // Stores the value directly, without the mark check and without updating the text.
        mLastPercentage = percentage;
    }
}
