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

    /** Icons of the EMUI framework (resource package 0x02, e.g. its back and cancel icons) are not here: the close icon stands in. */
    @Override
    public void setNavigationIcon(int resId) {
        super.setNavigationIcon((resId >>> 24) == 0x02 ? android.R.drawable.ic_menu_close_clear_cancel : resId);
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
