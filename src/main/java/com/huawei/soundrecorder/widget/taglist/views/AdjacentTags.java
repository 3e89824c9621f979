package com.huawei.soundrecorder.widget.taglist.views;

import com.android.soundrecorder.visual.MultiTag;

/**
 * The tags on either side of a play position, with their list positions; a position below zero
 * means that side is unset.
 */
public class AdjacentTags {
    private MultiTag mLeft;
    private MultiTag mRight;
    private int mLeftPosition = -1;
    private int mRightPosition = -1;

    public MultiTag getLeft() {
        return mLeft;
    }

    public void setLeft(MultiTag left) {
        mLeft = left;
    }

    public MultiTag getRight() {
        return mRight;
    }

    public void setRight(MultiTag right) {
        mRight = right;
    }

    public int getLeftPosition() {
        return mLeftPosition;
    }

    public void setLeftPosition(int leftPosition) {
        mLeftPosition = leftPosition;
    }

    public int getRightPosition() {
        return mRightPosition;
    }

    public void setRightPosition(int rightPosition) {
        mRightPosition = rightPosition;
    }
}
