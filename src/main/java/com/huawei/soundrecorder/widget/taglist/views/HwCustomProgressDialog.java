/*
 * Shows a horizontal progress bar with a percentage label and a cancel view inside an AlertDialog.
 * A message, progress or indeterminate state set before the layout exists is kept in fields and
 * applied in onCreate, which inflates the layout first. While the dialog is started, setProgress
 * writes to the bar directly and queues message 0 on an UpdateHandler. That handler recomputes the
 * percent label from the bar's progress and max, and at most one such message waits at a time.
 */
package com.huawei.soundrecorder.widget.taglist.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.soundrecorder.R;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

public class HwCustomProgressDialog extends AlertDialog {
    private Handler mViewUpdateHandler;
    private ProgressBar mProgress;
    private NumberFormat mProgressPercentFormat;
    private TextView mProgressPercent;
    private TextView mMessageView;
    private int mProgressVal;
    private boolean mIsIndeterminate;
    private CharSequence mMessage;
    private boolean mIsStarted;
    private View mCancel;

    public HwCustomProgressDialog(Context context) {
        super(context);
        initFormats();
    }

    private void initFormats() {
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        // With zero fraction digits a ratio such as 0.25 is shown as a whole percentage, 25%.
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view must be set before super.onCreate so AlertDialog builds its content from this
        // layout. The handler is created afterwards because it needs the inflated bar and label.
        initView(getContext());
        mViewUpdateHandler = new UpdateHandler(mProgress, mProgressPercentFormat, mProgressPercent);
        if (mProgressVal > 0) {
            if (mProgress != null) {
                mProgress.setProgress(mProgressVal);
            }
        }

        if (mMessage != null) {
            setMessage(mMessage);
        }
        setIndeterminate(mIsIndeterminate);
        // Queues a first label update so the percent text matches the bar when the dialog appears.
        onProgressChanged();
        super.onCreate(savedInstanceState);
    }

    private void initView(Context context) {
        View dialogView =
                LayoutInflater.from(context).inflate(R.layout.horizontal_progress_dialog_emui, null);

        mMessageView = dialogView.findViewById(R.id.message);
        mProgress = dialogView.findViewById(R.id.progress);
        mProgressPercent = dialogView.findViewById(R.id.progress_percent);
        mCancel = dialogView.findViewById(R.id.cancel);
        dialogView.setTag(this);
        setView(dialogView);
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStarted = false;
    }

    public void setProgress(int value) {
        // Before onStart, and after onStop, the value is only cached, and that cache is applied
        // only in onCreate.
        if (mIsStarted) {
            if (mProgress != null) {
                mProgress.setProgress(value);
            }
            onProgressChanged();
        } else {
            mProgressVal = value;
        }
    }

    private void setIndeterminate(boolean indeterminate) {
        if (mProgress != null) {
            mProgress.setIndeterminate(indeterminate);
        } else {
            mIsIndeterminate = indeterminate;
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        // A non-null progress bar field marks that the layout was inflated; until then the text is
        // kept for onCreate.
        if (mProgress != null) {
            mMessageView.setText(message);
        } else {
            mMessage = message;
        }
    }

    public View getCancelButton() {
        return mCancel;
    }

    private void onProgressChanged() {
        // Skipping the send while message 0 is pending merges rapid progress changes into one
        // label refresh.
        if (mViewUpdateHandler != null && !mViewUpdateHandler.hasMessages(0)) {
            mViewUpdateHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Weak references let a queued message outlive the dialog without keeping its views in memory.
     * If any referent is gone, the update is dropped.
     */
    private static class UpdateHandler extends Handler {
        WeakReference<ProgressBar> mProgressBarReference;
        WeakReference<NumberFormat> mFormatterReference;
        WeakReference<TextView> mProgressPercentReference;

        UpdateHandler(ProgressBar progressBar, NumberFormat progressPercentFormat,
                TextView progressPercentView) {
            mProgressBarReference = new WeakReference<>(progressBar);
            mFormatterReference = new WeakReference<>(progressPercentFormat);
            mProgressPercentReference = new WeakReference<>(progressPercentView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressBar mProgress = mProgressBarReference.get();
            NumberFormat mProgressPercentFormat = mFormatterReference.get();
            TextView mProgressPercent = mProgressPercentReference.get();
            if (mProgress == null || mProgressPercentFormat == null || mProgressPercent == null) {
                return;
            }

            int progress = mProgress.getProgress();
            int max = mProgress.getMax();
            // A max of 0 clears the label rather than dividing by zero. For example, progress 50
            // of max 200 gives 0.25, which is formatted as 25%.
            if (max != 0) {
                double percent = (double) progress / max;
                String progressReminder = mProgressPercentFormat.format(percent);
                SpannableString tmp = new SpannableString(progressReminder);
                mProgressPercent.setText(tmp);
            } else {
                mProgressPercent.setText("");
            }
        }
    }
}
