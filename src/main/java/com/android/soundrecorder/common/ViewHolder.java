package com.android.soundrecorder.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.soundrecorder.speech.widget.LrcTextView;
import com.huawei.soundrecorder.R;

/**
 * Holder of one transcript row (lrc_list_item): the root LinearLayout and its LrcTextView. It is
 * stored as the row view's tag, so a recycled row gets its holder back.
 */
public class ViewHolder {
    private final View mConvertView;
    private final LinearLayout mLinearLayout;
    private final LrcTextView mLrcTextView;

    private ViewHolder(View convertView) {
        mConvertView = convertView;
        mLinearLayout = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
        mLrcTextView = convertView.findViewById(R.id.lrc_row_text);
        convertView.setTag(this);
    }

    /**
     * Returns the holder of convertView, or inflates layoutId when convertView is null.
     *
     * @param context context to inflate with
     * @param convertView recycled row, or null
     * @param layoutId row layout
     * @return ViewHolder
     */
    public static ViewHolder getViewHolder(Context context, View convertView, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, null));
    }

    public View getConvertView() {
        return mConvertView;
    }

    public LinearLayout getLinearLayout() {
        return mLinearLayout;
    }

    public LrcTextView getLrcTextView() {
        return mLrcTextView;
    }
}
