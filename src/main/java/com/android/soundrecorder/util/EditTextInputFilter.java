/*
 * A length limit for an EditText that also shows a "max length reached" toast. As an InputFilter
 * it truncates inserted text through LengthFilter, and as a TextWatcher it checks the whole text
 * after each change. addTextInputListener installs the same instance in both roles. The context is
 * held weakly, and when it is absent or has been collected no toast appears.
 */
package com.android.soundrecorder.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.huawei.soundrecorder.R;

import java.lang.ref.WeakReference;

public class EditTextInputFilter extends InputFilter.LengthFilter implements TextWatcher {
    private static final String TAG = "EditTextInputFilter";

    /**
     * The same limit given to LengthFilter, kept here for the toast check.
     */
    private int mMaxLength;
    /**
     * Stays null when the constructor receives a null context, which turns the toast off.
     */
    private WeakReference<Context> mReference;
    /**
     * Constructor
     *
     * @param context context
     * @param max max length
     */
    public EditTextInputFilter(Context context, int max) {
        super(max);
        mMaxLength = max;
        if (context != null) {
            mReference = new WeakReference<Context>(context);
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        // Here source is only the text being inserted, so this fires for a single insertion at
        // least max long, such as a paste. The truncation itself is still done by LengthFilter.
        showToastWhenReachMaxLength(source);
        return super.filter(source, start, end, dest, dstart, dend);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Here the argument is the whole field text, so with max 10, typing the 10th character
        // triggers the toast.
        showToastWhenReachMaxLength(charSequence);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private void showToastWhenReachMaxLength(CharSequence source) {
        // The check is >=, so reaching the limit exactly already shows the toast.
        if (source != null && source.length() >= mMaxLength) {
            HwLog.debug(TAG, "max length reached . maxLength = " + mMaxLength);
            if (mReference == null) {
                return;
            }

            Context context = mReference.get();
            if (context == null) {
                return;
            }
            // Below Android R, KeyguardToast is used; from R on, the platform Toast is used.
            if (!AppUtils.isAtLeastR()) {
                KeyguardToast.makeText(context, R.string.max_length_reached, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(context, R.string.max_length_reached, Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

    public void addTextInputListener(EditText editText) {
        if (editText == null) {
            return;
        }
        // Replaces any filters already set on the field with this one alone.
        editText.setFilters(new InputFilter[] {this});
        editText.addTextChangedListener(this);
    }
}
