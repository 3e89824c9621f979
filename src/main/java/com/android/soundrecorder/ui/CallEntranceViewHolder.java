/*
 * Field-only holder for one call-entrance row's views. It has no logic; whoever uses it fills the
 * package-visible fields directly.
 */
package com.android.soundrecorder.ui;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import huawei.android.widget.SwipeLayout;

public class CallEntranceViewHolder {
    ViewGroup mCallItemRootLayout;

    RelativeLayout mFileDetail;

    SwipeLayout mSwipeLayout;

    TextView mCallNumber;

    HwAdvancedCardView mCardView;
}
