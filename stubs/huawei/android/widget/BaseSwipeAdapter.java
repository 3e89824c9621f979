// Stands in for the EMUI BaseSwipeAdapter: a list adapter whose rows hold a SwipeLayout; it makes rows with
// generateView, binds them with fillValues, and keeps at most one row open (opening one closes the others).
package huawei.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    private final Map<SwipeLayout, Integer> mLayouts = new WeakHashMap<>();
    private SwipeLayout mOpenLayout;

    private final SwipeLayout.SwipeListener mTracker = new SimpleSwipeListener() {
        @Override
        public void onStartOpen(SwipeLayout layout) {
            for (SwipeLayout other : new ArrayList<>(mLayouts.keySet())) {
                if (other != layout) {
                    other.close();
                }
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            mOpenLayout = layout;
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (layout == mOpenLayout) {
                mOpenLayout = null;
            }
        }
    };

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? generateView(position, parent) : convertView;
        View swipe = view.findViewById(getSwipeLayoutResourceId(position));
        if (swipe instanceof SwipeLayout) {
            if (!mLayouts.containsKey(swipe)) {
                ((SwipeLayout) swipe).addSwipeListener(mTracker);
            }
            mLayouts.put((SwipeLayout) swipe, position);
        }
        fillValues(position, view);
        return view;
    }

    /** The open row's position, or -1 when none is open. */
    public List<Integer> getOpenItems() {
        Integer position = mOpenLayout == null ? null : mLayouts.get(mOpenLayout);
        return Collections.singletonList(position == null ? -1 : position);
    }

    public void closeAllItems() {
        for (SwipeLayout layout : new ArrayList<>(mLayouts.keySet())) {
            layout.close();
        }
    }
}
