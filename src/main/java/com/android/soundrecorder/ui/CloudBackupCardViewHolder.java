/*
 * Field-only holder for the cloud backup card's views. It has no logic; whoever uses it fills the
 * package-visible fields directly.
 */
package com.android.soundrecorder.ui;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import huawei.android.widget.SwipeLayout;

public class CloudBackupCardViewHolder {

    HwAdvancedCardView mSwitchLayout;

    RelativeLayout mCloudBackupCardLayout;

    TextView mDonotText;

    TextView mOpenText;

    FrameLayout mFrameLayout;

    SwipeLayout mSwipeLayout;
}
