// Stands in for the uikit sub-header list: a RecyclerView (id hwsubheader_recyclerview) with a sticky header
// on top showing the group header of the first visible row, taken from the adapter.
package com.huawei.uikit.hwsubheader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.soundrecorder.R;

public class HwSubHeader extends FrameLayout {
    /** Adapter whose rows are typed by getItemType (its view types; 1 is a header row) and which builds the
     * group header shown for a row. */
    public abstract static class SubHeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public abstract int getItemType(int position);

        public abstract View getHeaderViewAsPos(int position, Context context);

        @Override
        public int getItemViewType(int position) {
            return getItemType(position);
        }
    }

    private final RecyclerView mRecyclerView;
    private final FrameLayout mHeader;
    private int mHeaderPosition = RecyclerView.NO_POSITION;

    public HwSubHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setId(R.id.hwsubheader_recyclerview);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHeader = new FrameLayout(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateHeader();
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(SubHeaderRecyclerAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    /** Hidden while the first visible row is itself a header resting at the top. */
    private void updateHeader() {
        View first = mRecyclerView.getChildAt(0);
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        int position = first == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(first);
        if (!(adapter instanceof SubHeaderRecyclerAdapter) || position == RecyclerView.NO_POSITION
                || (adapter.getItemViewType(position) == 1 && first.getTop() >= 0)) {
            mHeader.removeAllViews();
            mHeaderPosition = RecyclerView.NO_POSITION;
            return;
        }
        if (position != mHeaderPosition) {
            mHeaderPosition = position;
            mHeader.removeAllViews();
            mHeader.addView(((SubHeaderRecyclerAdapter) adapter).getHeaderViewAsPos(position, getContext()),
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
