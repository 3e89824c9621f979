/*
 * A LinearLayout whose first child, if it is an ImageView, and second child, if it is a TextView,
 * are captured after inflation and then updated together. setTextAndImage loads an icon and a
 * string resource into them and copies the text as content description onto both children and the
 * layout. setEnabled passes the enabled state down and dims the image. setSwitchType and
 * setChecked only store flags, so they take effect the next time accessibility node info is built,
 * when a switch-type layout reports itself as a checkable Switch.
 */
package com.android.soundrecorder.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.huawei.soundrecorder.R;

public class ImageTextLinearLayout extends LinearLayout {

    private boolean mIsSwitchType = false;

    /**
     * Starts true, so a switch-type layout is reported as checked until setChecked(false) is
     * called.
     */
    private boolean mChecked = true;

    private ImageView mImageView;

    private TextView mTextView;

    public ImageTextLinearLayout(Context context) {
        super(context);
    }

    public ImageTextLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTextLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are found by position, so the layout XML must put the image at index 0 and the
        // text at index 1; otherwise the field stays null and every method skips that child.
        View barView = this.getChildAt(0);
        if (barView instanceof ImageView) {
            mImageView = (ImageView) barView;
        }
        View textView = this.getChildAt(1);
        if (textView instanceof TextView) {
            mTextView = (TextView) textView;
        }
    }

    public void setImage(int id) {
        if (mImageView != null) {
            mImageView.setImageResource(id);
        }
    }

    /**
     * Sets the icon and text.
     * @param icon  Drawable
     * @param text  text string resource id
     */
    public void setTextAndImage(int icon, int text) {
        // An id of 0 or below leaves that part unchanged, e.g. setTextAndImage(0, someString)
        // updates only the text and descriptions.
        if (icon > 0 && mImageView != null) {
            mImageView.setImageResource(icon);
        }
        if (text > 0) {
            String textCache = getResources().getString(text);
            // An empty string returns before any description is set, so the previous text and
            // descriptions stay.
            if (TextUtils.isEmpty(textCache)) {
                return;
            }
            if (mImageView != null) {
                mImageView.setContentDescription(textCache);
            }
            if (mTextView != null) {
                mTextView.setText(textCache);
                mTextView.setContentDescription(textCache);
            }
            this.setContentDescription(textCache);
        }
    }

    /**
     * set the ImageView ,TextView  enable status according to the status of Layout
     * @param enabled enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mImageView != null) {
            mImageView.setEnabled(enabled);
            // A disabled image is drawn at 38% opacity, while the text only receives setEnabled.
            mImageView.setAlpha(enabled ? 1.0f : 0.38f);
        }
        if (mTextView != null) {
            mTextView.setEnabled(enabled);
        }
    }

    /**
     * set if layout is switch type.
     * @param isSwitchType is switch type or not
     */
    public void setSwitchType(boolean isSwitchType) {
        mIsSwitchType = isSwitchType;
    }

    /**
     * set if layout is checked.
     * @param checked whether checked or not
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (info != null && mIsSwitchType) {
            info.setClassName(Switch.class.getName());
            info.setCheckable(true);
            info.setChecked(mChecked);
            // The spoken text comes from one of two string resources chosen by mChecked, while the
            // content description below uses the visible label; with no TextView, the description
            // left by super is kept.
            info.setText(getResources().getString(mChecked
                    ? R.string.callback_enhancement_has_enabled
                    : R.string.callback_enhancement_has_disabled));
            if (mTextView == null) {
                return;
            }
            info.setContentDescription(mTextView.getText());
        }
    }
}
