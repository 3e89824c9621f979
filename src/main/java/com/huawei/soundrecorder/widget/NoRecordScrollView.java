/*
 * A ScrollView whose own touch handling never consumes events; setActivity only stores the given
 * Activity in a field.
 */
package com.huawei.soundrecorder.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NoRecordScrollView extends ScrollView {
    private Activity mActivity = null;

    public NoRecordScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoRecordScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRecordScrollView(Context context) {
        super(context);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch delivered here unconsumed, so drags reaching this
        // view do not scroll it.
        return false;
    }
}
