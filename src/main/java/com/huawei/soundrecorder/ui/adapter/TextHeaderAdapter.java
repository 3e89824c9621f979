/*
 * Turns a flat list of grouped elements into the row list of a RecyclerView with sticky
 * sub-headers. setData sorts the input and inserts a header row (type 1) each time the group
 * changes, then a content row (type 0) for each element. onCreateViewHolder and onBindViewHolder
 * branch on that type: they build and bind header rows here and hand content rows to the subclass
 * hooks onCreateItemViewHolder and fillValues. getHeaderViewAsPos reuses the header binding to
 * make a detached header view for a position, and isShowDivider reads the same row list to decide
 * whether a row gets a divider.
 */
package com.huawei.soundrecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.uikit.hwsubheader.widget.HwSubHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * 文本头部item控制类，用于添加分组头部并控制分割线显示
 */
public abstract class TextHeaderAdapter<T extends TextGroup> extends HwSubHeader.SubHeaderRecyclerAdapter {

    /**
     * Adapter rows in display order, so an index here is an adapter position; each entry holds the
     * row type, its group string, and the element, which is null for header rows.
     */
    private List<TextGroupItem<T>> mItems = new ArrayList<>();

    /**
     * 设置data
     *
     * @param tTextGroupList tTextGroupList
     */
    public void setData(List<T> tTextGroupList) {
        // A null or empty list clears the rows from the previous call and returns early.
        mItems.clear();
        if (tTextGroupList == null || tTextGroupList.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        // sorted() uses the elements' natural ordering, and that ordering must keep elements of
        // one group next to each other, or a group gets a header for each run; for sorted groups
        // A, A, B the rows become [header A, A1, A2, header B, B1], five in all.
        tTextGroupList.stream().sorted().forEachOrdered(new Consumer<T>() {
            // Group of the last row added; it is compared with each element's group to detect the
            // start of a new group.
            String mGroup = "";

            @Override
            public void accept(T textItem) {
                if (textItem == null) {
                    return;
                }
                if (!Objects.equals(mGroup, textItem.getGroup())) {
                    mGroup = textItem.getGroup();
                    // 类型 1 为分组头部
                    mItems.add(new TextGroupItem<>(1, mGroup, null));
                }
                // 类型 0 为普通item
                mItems.add(new TextGroupItem<>(0, mGroup, textItem));
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getItemType(int position) {
        // Type 1 marks a header row and 0 a content row; both onCreateViewHolder and
        // isLastItemBelongLastGroup depend on these two values.
        return mItems.get(position).getType();
    }

    @Override
    public View getHeaderViewAsPos(int position, Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent because the view is returned to the sub-header widget rather
        // than attached to the list.
        View inflate = layoutInflater.inflate(R.layout.view_date_text_item, null, false);
        onBindViewHolder(new HeaderHolder(inflate), position);
        return inflate;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_date_text_item, parent, false);
            return new HeaderHolder(inflate);
        }
        return onCreateItemViewHolder(parent);
    }

    /**
     * 创建普通item的ViewHolder
     *
     * @param parent 父view
     * @return 自定义item layout
     */
    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // Content rows also store their group, so binding a header holder at any position
            // shows that position's group name.
            headerHolder.mTvDateText.setText(mItems.get(position).getGroup());
            // Ink-screen devices get fixed black text on a white background instead of the
            // layout's colors.
            if (InkDeviceUtils.isInkScreenDevice()) {
                headerHolder.mTvDateText.setTextColor(InkDeviceUtils.COLOR_BLACK_FOR_INK);
                headerHolder.mFrameLayoutContent.setBackgroundColor(InkDeviceUtils.COLOR_WHITE_FOR_INK);
            }
        } else {
            // Header rows carry a null element, so the Optional is empty for them and fillValues
            // only ever sees content rows.
            getItem(position).ifPresent(tTextGroup -> fillValues(position, holder, tTextGroup));
        }
    }

    /**
     * 可以直接获取当前的Item对象处理
     *
     * @param position      当前位置
     * @param holder        viewHolder
     * @param textGroupItem item对象
     */
    protected abstract void fillValues(int position, RecyclerView.ViewHolder holder, T textGroupItem);

    @Override
    public int getItemCount() {
        return Optional.ofNullable(mItems).map(List::size).orElse(0);
    }

    protected Optional<T> getItem(int position) {
        // Empty for header rows; a position outside the list throws from list.get.
        return Optional.ofNullable(mItems).map(list -> list.get(position).getItem());
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView mTvDateText;
        private FrameLayout mFrameLayoutContent;

        HeaderHolder(View itemView) {
            super(itemView);
            mTvDateText = itemView.findViewById(R.id.date_text);
            mFrameLayoutContent = itemView.findViewById(R.id.fl_content);
        }
    }

    private boolean isLastItemBelongLastGroup(int position) {
        // True when the position is the last row or the next row is not a header, that is, when
        // the row does not close its group.
        return (position + 1) >= getItemCount() || getItemType(position + 1) != 1;
    }

    boolean isShowDivider(String viewText, int position) {
        // The final row never gets a divider.
        if (position == getItemCount() - 1) {
            return false;
        }

        boolean lastItemBelongLastGroup = isLastItemBelongLastGroup(position);
        // "GROUP" shows a divider only under a row that closes its group, and "ITEM" only under a
        // row followed by one of the same group; with rows [header A, A1, A2, header B, B1],
        // position 1 gives ITEM true, position 2 gives GROUP true, and any other viewText gives
        // false.
        return ("GROUP".equals(viewText) && !lastItemBelongLastGroup)
                || ("ITEM".equals(viewText) && lastItemBelongLastGroup);

    }

}
