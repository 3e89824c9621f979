// Stands in for the EMUI ActionBarEx helpers. The start icon goes to the HwToolbar; the plain toolbar has
// no split (bottom) bar, so the split-bar calls change nothing and its blur is never on.
package huawei.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class ActionBarEx {
    private ActionBarEx() {
    }

    public static void setStartIcon(ActionBar actionBar, HwToolbar toolbar, boolean isShow, Drawable icon,
            View.OnClickListener listener) {
        if (toolbar != null) {
            toolbar.setStartIcon(isShow, icon, listener);
        }
    }

    public static boolean isSpiltViewBlurEnable(HwToolbar toolbar) {
        return false;
    }

    public static void setSplitBackgroundDrawable(HwToolbar toolbar, Drawable drawable) {
    }

    public static void setSplitViewLocation(ActionBar actionBar, HwToolbar toolbar, int start, int end) {
    }

    public static void setDynamicSplitToolbar(HwToolbar toolbar, boolean isDynamic) {
    }
}
