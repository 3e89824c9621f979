// Stands in for the EMUI SimpleSwipeListener: a SwipeLayout.SwipeListener whose callbacks do nothing
// until overridden.
package huawei.android.widget;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onStartClose(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
