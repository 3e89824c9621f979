/*
 * Value holder for the source view and the start and end bounds, given as x, y, width and height,
 * which ScaleDownAnimator interpolates between. Builder collects the values, and build copies them
 * into a new instance that has no setters. Any value never set stays 0.
 */
package com.huawei.soundrecorder.anim;

import android.view.View;

/**
 * The attributes of the ScaleAnimator are used to create animation objects,
 * animation duration, translation and scaling transformation attributes according to the source layout
 * <p>
   * Creating an object requires the source tile object, starting coordinates, and ending coordinates of the animation
 * </p>
 *
 * see the nested class {@link Builder} for creating an object
 */
public class ScaleAttributes {
    /**
     * The view whose bounds are changed directly during the animation.
     */
    private final View mView;
    /**
     * Start left and top edges, in the coordinate space used by View.setLeft and setTop.
     */
    private int mStartX;
    private int mStartY;
    /**
     * Start size; the right and bottom edges are derived as x + width and y + height.
     */
    private int mStartWidth;
    private int mStartHeight;
    /**
     * Ending counterparts of the start values, reached when the fraction is 1.
     */
    private int mEndX;
    private int mEndY;
    private int mEndWidth;
    private int mEndHeight;

    private ScaleAttributes(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }

    public int getStartX() {
        return mStartX;
    }

    public int getStartY() {
        return mStartY;
    }

    public int getStartWidth() {
        return mStartWidth;
    }

    public int getStartHeight() {
        return mStartHeight;
    }

    public int getEndX() {
        return mEndX;
    }

    public int getEndY() {
        return mEndY;
    }

    public int getEndWidth() {
        return mEndWidth;
    }

    public int getEndHeight() {
        return mEndHeight;
    }

    /**
     * Builder class for creating a {@link ScaleAttributes}
     */
    public static class Builder {
        /**
         * Working copies. If the end width or height is skipped, the end rectangle has zero size.
         */
        private final View mView;
        private int mStartX;
        private int mStartY;
        private int mStartWidth;
        private int mStartHeight;
        private int mEndX;
        private int mEndY;
        private int mEndWidth;
        private int mEndHeight;

        /**
         * The view is the only required input, and it is not checked for null.
         */
        public Builder(View view) {
            mView = view;
        }

        public Builder setStartX(int startX) {
            mStartX = startX;
            return this;
        }

        public Builder setStartY(int startY) {
            mStartY = startY;
            return this;
        }

        public Builder setStartWidth(int startWidth) {
            mStartWidth = startWidth;
            return this;
        }

        public Builder setStartHeight(int startHeight) {
            mStartHeight = startHeight;
            return this;
        }

        public Builder setEndX(int endX) {
            mEndX = endX;
            return this;
        }

        public Builder setEndY(int endY) {
            mEndY = endY;
            return this;
        }

        public Builder setEndWidth(int endWidth) {
            mEndWidth = endWidth;
            return this;
        }

        public Builder setEndHeight(int endHeight) {
            mEndHeight = endHeight;
            return this;
        }

        /**
         * Copies the current int values, so setters called on the builder afterwards do not change
         * an instance that is already built.
         */
        public ScaleAttributes build() {
            final ScaleAttributes attrs = new ScaleAttributes(mView);
            attrs.mStartX = mStartX;
            attrs.mStartY = mStartY;
            attrs.mStartWidth = mStartWidth;
            attrs.mStartHeight = mStartHeight;
            attrs.mEndX = mEndX;
            attrs.mEndY = mEndY;
            attrs.mEndWidth = mEndWidth;
            attrs.mEndHeight = mEndHeight;
            return attrs;
        }
    }
}
