// Stands in for the EMUI search bar auto-hide: scrolling the list up hides the search bar (or collapses the
// expanded app bar), pulling down at the list's top brings it back. It never consumes the touch.
package huawei.android.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import huawei.android.widget.appbar.HwExpandedAppbarController;

public class SearchbarAutoHideAnimation {
    private final HwExpandedAppbarController mController;
    private final View mSearchHolder;
    private final View mSearchView;
    private final AbsListView mListView;
    private final int mTouchSlop;
    private float mDownY;

    public SearchbarAutoHideAnimation(Activity activity, HwExpandedAppbarController controller, View searchHolder,
            View searchView, AbsListView listView) {
        mController = controller;
        mSearchHolder = searchHolder;
        mSearchView = searchView;
        mListView = listView;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public boolean handleMotionEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        }
        float dy = ev.getY() - mDownY;
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || Math.abs(dy) <= mTouchSlop
                || (mSearchView != null && mSearchView.hasFocus())) {
            return false;
        }
        boolean isShow = dy > 0 && !mListView.canScrollVertically(-1);
        if (!isShow && (dy > 0 || !mListView.canScrollVertically(1))) {
            return false;
        }
        if (mController != null) {
            boolean isExpanded = mController.getExpandedStatus() == HwExpandedAppbarController.STATUS_EXPANDED;
            if (mController.isActived() && isExpanded != isShow) {
                mController.setExpanded(isShow, true);
            }
        } else if (mSearchHolder != null) {
            mSearchHolder.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        return false;
    }
}
