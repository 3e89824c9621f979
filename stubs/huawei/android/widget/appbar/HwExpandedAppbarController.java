// Stands in for the EMUI expanded app bar controller: an app bar (toolbar over a large title) above the page;
// expanded it shows the large title, collapsed the title moves into the toolbar.
package huawei.android.widget.appbar;

import android.app.Activity;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.soundrecorder.R;

import huawei.android.widget.HwToolbar;

public class HwExpandedAppbarController {
    public static final int STATUS_COLLAPSED = 0;
    public static final int STATUS_EXPANDED = 1;

    /** Told after the app bar changes height: how far it is collapsed, of how far it can collapse. */
    public interface OnDragListener {
        void onDrag(int collapsed, int range);
    }

    private final Activity mActivity;
    private View mAppbar;
    private HwToolbar mToolbar;
    private TextView mTitleView;
    private CharSequence mTitle;
    private boolean mIsExpanded = true;
    private boolean mIsActived = true;
    private OnDragListener mDragListener;

    public HwExpandedAppbarController(Activity activity) {
        mActivity = activity;
    }

    /** The frame to inflate and add to the container before setContentView; one style for every type. */
    public int getLayoutRes(int type) {
        return R.layout.uistubs_expanded_appbar;
    }

    /** Inflates the page layout into the frame already added to the container. */
    public void setContentView(int layout, ViewGroup container) {
        mAppbar = container.findViewById(R.id.uistubs_appbar);
        mToolbar = container.findViewById(R.id.uistubs_appbar_toolbar);
        mTitleView = container.findViewById(R.id.uistubs_appbar_title);
        LayoutInflater.from(mActivity).inflate(layout, container.findViewById(R.id.uistubs_appbar_content), true);
        setTitle(mTitle);
    }

    public View getAppbar() {
        return mAppbar;
    }

    public HwToolbar getToolbar() {
        return mToolbar;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
            mToolbar.setTitle(mIsExpanded ? null : title);
        }
    }

    public void setOnDragListener(OnDragListener listener) {
        mDragListener = listener;
    }

    public void setExpanded(boolean isExpanded, boolean isAnimated) {
        mIsExpanded = isExpanded;
        if (mTitleView == null) {
            return;
        }
        if (isAnimated && mAppbar.getParent() instanceof ViewGroup) {
            TransitionManager.beginDelayedTransition((ViewGroup) mAppbar.getParent());
        }
        mTitleView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        mToolbar.setTitle(isExpanded ? null : mTitle);
        // heights are read after the next layout pass
        mAppbar.post(() -> {
            if (mDragListener != null) {
                int range = isExpanded ? getCurrentVisibleHeight() - getMinVisibleHeight() : mTitleView.getHeight();
                mDragListener.onDrag(isExpanded ? 0 : range, range);
            }
        });
    }

    /** An inactive app bar no longer expands or collapses with the page's scrolling. */
    public void setActived(boolean isActived) {
        mIsActived = isActived;
    }

    public boolean isActived() {
        return mIsActived;
    }

    public int getExpandedStatus() {
        return mIsExpanded ? STATUS_EXPANDED : STATUS_COLLAPSED;
    }

    public int getCurrentVisibleHeight() {
        return mAppbar == null ? 0 : mAppbar.getHeight();
    }

    public int getMinVisibleHeight() {
        return mToolbar == null ? 0 : mToolbar.getHeight();
    }

    /** The page pulled down past its top expands the app bar again. */
    public void notifyContentOverScroll(int damping) {
        if (damping > 0 && mIsActived && !mIsExpanded) {
            setExpanded(true, true);
        }
    }
}
