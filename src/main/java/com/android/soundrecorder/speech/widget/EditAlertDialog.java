/*
 * Shows a dialog for editing the text of one transcript row and writes the result back.
 * showEditTextDialog builds the dialog, fills a multi-line field and opens the keyboard after a
 * short delay. The OK handler splices the edited text into the row at its selection span, saves
 * the row through RecorderSessionManager, and sends the local ACTION_LRC_EDITED broadcast that
 * makes the list views reload. The cancel button resumes playback only when the caller marked the
 * edit as having paused it, and onDestroy closes the dialog and drops the activity and view
 * references.
 */
package com.android.soundrecorder.speech.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.MathCompute;
import com.android.soundrecorder.util.ToastUtils;
import com.android.soundrecorder.visual.RecorderSessionManager;
import com.android.soundrecorder.visual.RecorderVisualFragment;
import com.android.soundrecorder.visual.SpeechFragment;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.HwReporter;

public class EditAlertDialog {
    private AlertDialog mEditTextDialog;
    private EditText mTextEditView;
    private Activity mActivity;
    private SpeechFragment mFragment;
    /**
     * Set by the caller when opening the editor paused playback. Cancel resumes play only while
     * this is true, and both buttons clear it.
     */
    private boolean mIsEditTextPausePlay = false;

    private Handler mHandler = new Handler();

    /**
     * Posted with a delay by showInput. It checks for null because onDestroy may clear the
     * references before it runs.
     */
    private Runnable mShowInputTask = new Runnable() {
        @Override
        public void run() {
            if (null == mActivity || null == mTextEditView) {
                return;
            }
            InputMethodManager manager =
                    AppUtils.getSystemService(InputMethodManager.class);
            if (manager != null) {
                manager.showSoftInput(mTextEditView, 0);
            }
        }
    };

    public EditAlertDialog(SpeechFragment fragment) {
        mFragment = fragment;
        mActivity = fragment.getActivity();
    }

    public void onDestroy() {
        closeEditTextDialog();
        mEditTextDialog = null;
        mActivity = null;
        mTextEditView = null;
    }

    public void setIsEditTextPausePlay(boolean isEditTextPausePlay) {
        mIsEditTextPausePlay = isEditTextPausePlay;
    }

    /**
     * 展示编辑框
     * @param lrcRow 被编辑的内容
     * @param contentArray 对应的内容
     */
    public void showEditTextDialog(LrcRow lrcRow, String contentArray) {
        if (null == lrcRow) {
            return ;
        }
        HwLog.info("EditAlertDialog", "showEditTextDialog");
        // Only one editor exists at a time: an earlier dialog is dismissed before a new one is
        // built.
        if (null != mEditTextDialog) {
            mEditTextDialog.dismiss();
        }
        if (null == mActivity) {
            return ;
        }
        mEditTextDialog = createDialog(lrcRow);
        LayoutInflater inflate = mEditTextDialog.getLayoutInflater();
        View renameLayout = inflate.inflate(R.layout.rename, null);
        mTextEditView = renameLayout.findViewById(R.id.rename);
        mTextEditView.setSingleLine(false);
        mTextEditView.setMaxLines(3);
        // Text passed in takes priority. Otherwise a row holding only the single-space placeholder
        // opens empty, and any other row opens with its full content.
        if (null != contentArray) {
            mTextEditView.setText(contentArray);
        } else if (lrcRow.getContent().equals(" ")) {
            mTextEditView.setText("");
        } else {
            mTextEditView.setText(lrcRow.getContent());
        }
        // The cursor goes to the end of the text, or to the start when the field holds just the
        // placeholder.
        if (mTextEditView.getText().toString().equals(" ")) {
            mTextEditView.setSelection(0);
        } else {
            mTextEditView.setSelection(mTextEditView.getText().toString().length());
        }
        mTextEditView.setShowSoftInputOnFocus(true);
        mTextEditView.requestFocus();
        showInput();
        mEditTextDialog.setView(renameLayout);
        // Cancelling with back or an outside touch only hides the keyboard; unlike the cancel
        // button, it does not resume playback.
        mEditTextDialog.setOnCancelListener(dialog -> hideSoftInput(mTextEditView));
        mEditTextDialog.show();
        HwReporter.editClicked();
    }

    private AlertDialog createDialog(LrcRow lrcRow) {
        return new AlertDialog.Builder(mActivity)
                .setTitle(R.string.text_edit)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    Fragment parentFragment = mFragment.getParentFragment();
                    if (parentFragment instanceof RecorderVisualFragment && mIsEditTextPausePlay) {
                        mIsEditTextPausePlay = false;
                        ((RecorderVisualFragment)parentFragment).continuePlay();
                    }
                    hideSoftInput(mTextEditView);
                })
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    if (null == mTextEditView) {
                        return;
                    }
                    mIsEditTextPausePlay = false;
                    String content = mTextEditView.getText().toString().trim();
                    String contentArray = lrcRow.getContent();
                    // Clamps the end index to the content length so the suffix substring stays
                    // within the content.
                    lrcRow.setEndIndex(MathCompute.minValue(lrcRow.getEndIndex(), contentArray.length()));
                    // A start index at or beyond the last character replaces the whole content.
                    // Otherwise only the selection is replaced: content "hello world" with start
                    // 6, end 11 and edit "there" gives "hello there".
                    if (lrcRow.getStartIndex() >= contentArray.length() - 1) {
                        // Results over 10000 characters are refused with a toast, and the row is
                        // left unchanged.
                        if (!TextUtils.isEmpty(content) && content.length() > 10000) {
                            ToastUtils.showShort(mActivity, R.string.max_length_reached);
                            return;
                        }
                        lrcRow.setContent(content);
                    } else {
                        String textNew = contentArray.substring(0, lrcRow.getStartIndex()) +
                                content + contentArray.substring(lrcRow.getEndIndex());
                        if (textNew.length() > 10000) {
                            ToastUtils.showShort(mActivity, R.string.max_length_reached);
                            return;
                        }
                        lrcRow.setContent(textNew);
                    }
                    // An empty result is stored as a single space, the placeholder that
                    // showEditTextDialog turns back into an empty field.
                    if (TextUtils.isEmpty(lrcRow.getContent())) {
                        // 内容为空时用空格替换
                        lrcRow.setContent(" ");
                    }
                    RecorderSessionManager.getInstance().updateLrcRow(lrcRow);

                    // LrcBaseListView receivers reload their list when they get this action.
                    Intent intent = new Intent("com.android.soundrecorder.ACTION_LRC_EDITED");
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                    mTextEditView.clearFocus();
                    hideSoftInput(mTextEditView);
                })
                .create();
    }

    /**
     * Returns the current field text untrimmed, or an empty string before any field is created and
     * after onDestroy.
     */
    public String getEditTextContent() {
        if (null == mTextEditView) {
            return "";
        }
        return mTextEditView.getText().toString();
    }

    /**
     * 获取编辑框展示状态
     * @return true:展示；false:未展示
     */
    public boolean isEditTextDialogShowing() {
        if (null == mEditTextDialog) {
            return false;
        }
        return mEditTextDialog.isShowing();
    }

    /**
     * 直接关闭该编辑框
     */
    public void closeEditTextDialog() {
        // Hides the keyboard first and then dismisses; does nothing when no dialog is showing.
        if (mEditTextDialog != null && mEditTextDialog.isShowing()) {
            hideSoftInput(mTextEditView);
            mEditTextDialog.dismiss();
        }
    }

    /**
     * Shows the keyboard 200 ms later through mShowInputTask, after the field has requested focus.
     */
    private void showInput() {
        // show keyboard delay a little time
        mHandler.postDelayed(mShowInputTask, 200);
    }

    private void hideSoftInput(EditText editText) {
        if (null == editText) {
            return;
        }
        InputMethodManager inputMethodManager =
                AppUtils.getSystemService(InputMethodManager.class);
        // Hides the keyboard only when the input method manager is active; a null field is
        // ignored.
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
