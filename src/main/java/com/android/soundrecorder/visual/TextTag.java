/*
 * Text tag of type 1 whose content comes from an attached EditText.
 */
package com.android.soundrecorder.visual;

import android.content.Context;
import android.widget.EditText;

public class TextTag extends RecorderTag {
    private EditText mEditView = null;

    TextTag(Context context) {
        super(context, 1);
    }

    public void setEditView(EditText view) {
        mEditView = view;
    }

    @Override
    public void doActualWork(boolean singleLine) {
        String newText = mEditView != null ? mEditView.getText().toString() : "";
        // Content is the raw text, or null when no EditText is set or
        // VisualRecorderUtils.replaceBlankEnterChars returns an empty string for it.
        if (!"".equals(VisualRecorderUtils.replaceBlankEnterChars(newText))) {
            setContent(newText);
        } else {
            setContent(null);
        }
    }
}
