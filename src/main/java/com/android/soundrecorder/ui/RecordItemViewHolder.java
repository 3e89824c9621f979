/*
 * Holds package-visible references to the views of one recording list row (the card, name,
 * duration and time labels, the playback and seek controls, the selection checkbox, and the swipe
 * layout with its delete, share, cut and translate buttons) so they are looked up once and reused.
 */
package com.android.soundrecorder.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import huawei.android.widget.SwipeLayout;

import java.lang.ref.WeakReference;

public class RecordItemViewHolder {
    ViewGroup mItemRootLayout;
    HwAdvancedCardView mCardView;
    TextView mFileName;
    TextView mFileDuration;
    TextView mFileCreateTime;

    /**
     * Held weakly, so this holder does not by itself keep the row view reachable.
     */
    WeakReference<View> mView;
    View mFileDetail;
    View mLayoutPlay;
    ImageView mPlay;
    ProgressBar mProgressBar;

    SeekBar mProgress;
    TextView mElapsedTime;
    TextView mLeftTime;
    CheckBox mCheckBox;
    TextView mSeekBarStartText;
    TextView mSeekBarEndText;
    SwipeLayout mSwipeLayout;

    ImageView mDeleteButton;
    ImageView mShareButton;
    ImageView mCutEditButton;
    ImageView mTranslateButton;

    ImageView mImgTranslateStatus;
}
