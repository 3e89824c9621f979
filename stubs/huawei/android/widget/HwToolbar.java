// Stands in for the EMUI HwToolbar widget: a plain android.widget.Toolbar (title, navigation icon, menu)
// plus the start (cancel) icon of selection mode.
package huawei.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ActionMenuView;
import android.widget.Toolbar;

public class HwToolbar extends Toolbar {
    /** The menu row once laid out; RecordFragmentUtils reads it by reflection to place the badge. */
    private ActionMenuView mMenuView;

    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the icon (a close icon when null) as navigation button with the listener, or removes both. */
    public void setStartIcon(boolean isShow, Drawable icon, View.OnClickListener listener) {
        if (isShow) {
            setNavigationIcon(icon != null ? icon
                    : getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
        } else {
            setNavigationIcon(null);
        }
        setNavigationOnClickListener(isShow ? listener : null);
    }

    /**
     * EMUI framework icons (its back and cancel icons) are not on other hosts: the platform's close icon stands in for
     * a missing one.
     */
    @Override
    public void setNavigationIcon(int resId) {
        try {
            setNavigationIcon(getContext().getDrawable(resId));
        } catch (Resources.NotFoundException e) {
            setNavigationIcon(getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
        }
    }

    /** Column alignment is not drawn here: the toolbar always spans its full width. */
    public void setColumnEnabled(boolean isEnabled) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ActionMenuView) {
                mMenuView = (ActionMenuView) getChildAt(i);
            }
        }
    }
}
