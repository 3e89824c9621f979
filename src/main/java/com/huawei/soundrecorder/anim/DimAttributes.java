package com.huawei.soundrecorder.anim;

import android.view.View;
import android.widget.ListView;

/**
 * The attributes of the DimInAnimator and DimOutAnimator, holding the source view, its list view,
 * the item position and the translation attributes.
 * <p>
 *   The source view object and the layout where the source view is located are required for creating an object.
 *   <p>
 *       The source view is covered to make the animation, and the rest of the views in the listView are shifted.
 * </p>
 *
 * see the nested class {@link Builder} for creating an object
 */
public class DimAttributes {
    /**
     * The view and list view are fixed at construction; the other fields stay 0 when their builder
     * setters are never called.
     */
    private final View mView;
    private final ListView mListView;
    /**
     * An adapter position, not a child index; the animators subtract the list's first visible
     * position to find the child.
     */
    private int mItemPosition;
    /**
     * Translation values are in pixels and are passed straight to setTranslationY.
     */
    private int mStartTranslationY;
    private int mEndTranslationY;

    private DimAttributes(View view, ListView listView) {
        mView = view;
        mListView = listView;
    }

    public View getView() {
        return mView;
    }

    public ListView getListView() {
        return mListView;
    }

    public int getItemPosition() {
        return mItemPosition;
    }

    public int getStartTranslationY() {
        return mStartTranslationY;
    }

    public int getEndTranslationY() {
        return mEndTranslationY;
    }

    /**
     * Builder class for creating a {@link DimAttributes}
     */
    public static class Builder {
        private final View mView;
        private final ListView mListView;
        private int mItemPosition;
        private int mStartTranslationY;
        private int mEndTranslationY;

        /**
         * Neither view is checked for null here, but the animators dereference the view while they
         * are being built.
         */
        public Builder(View view, ListView listView) {
            mView = view;
            mListView = listView;
        }

        public Builder setItemPosition(int itemPosition) {
            mItemPosition = itemPosition;
            return this;
        }

        public Builder setStartTranslationY(int StartTranslationY) {
            mStartTranslationY = StartTranslationY;
            return this;
        }

        public Builder setEndTranslationY(int endTranslationY) {
            mEndTranslationY = endTranslationY;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls do not change objects already
         * built.
         */
        public DimAttributes build() {
            final DimAttributes attrs = new DimAttributes(mView, mListView);
            attrs.mItemPosition = mItemPosition;
            attrs.mStartTranslationY = mStartTranslationY;
            attrs.mEndTranslationY = mEndTranslationY;
            return attrs;
        }
    }
}
