/*
 * Binds consumed-order records into a list built by TextHeaderAdapter, which calls
 * onCreateItemViewHolder for item rows and fillValues for each bound position. fillValues writes
 * the title and consumed duration, then sets the button text, enabled state and time line from the
 * order status. After that it applies ink-screen colours, aging-mode margins, the divider and a
 * rounded background chosen from the neighbouring rows. The isClickable field is shared between
 * steps: the status switch writes it and adaptButtonForInk reads it right after, so the two must
 * stay in that order within one bind. Button clicks come back to onClick, which turns the stored
 * position into an order and hands it to the listener.
 */
package com.huawei.soundrecorder.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.TimeUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.bean.ConsumedOrderInfo;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 消费列表适配器
 */
public class ConsumedListAdapter extends TextHeaderAdapter<ConsumedOrderInfo> implements View.OnClickListener {
    private static final String TAG = "ConsumedListAdapter";

    /**
     * Receives the order of a clicked button; when it is null, clicks produce no callback.
     */
    private OnItemClickListener<ConsumedOrderInfo> mListener;

    /**
     * Reflects only the row currently being bound, not any stored row, and has meaning only
     * between the status switch in fillValues and adaptButtonForInk.
     */
    private boolean isClickable = false;

    public ConsumedListAdapter(OnItemClickListener<ConsumedOrderInfo> listener) {
        mListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        View view;
        Context context = parent.getContext();
        // The large-font layout is used when aging adaptation applies; both layouts must contain
        // every id that ItemHolder looks up.
        if (AdaptAgingUtils.isNeedSuitableForAging(context)) {
            view = LayoutInflater.from(context).inflate(R.layout.view_consumed_list_item_large_font, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_consumed_list_item, parent, false);
        }
        view.setFocusableInTouchMode(true);
        return new ItemHolder(view);
    }

    @Override
    protected void fillValues(int position, RecyclerView.ViewHolder viewHolder, ConsumedOrderInfo model) {
        // Holders of other types and null models are left untouched.
        if (!(viewHolder instanceof ItemHolder) || model == null) {
            return;
        }
        ItemHolder holder = (ItemHolder) viewHolder;
        initItemHolder(position, holder, model);
        // 订单状态：1 进行中，2 已完成，3 已取消
        switch (model.getOrderStatus()) {
            case 2:
                holder.mButton.setEnabled(true);
                holder.mButton.setText(R.string.consumed_order_completed);
                setCreateTime(holder, model, false);
                isClickable = true;
                break;
            case 3:
                holder.mButton.setEnabled(false);
                holder.mButton.setText(R.string.consumed_order_canceled);
                setCreateTime(holder, model, true);
                isClickable = false;
                break;
            case 1:
                holder.mButton.setEnabled(false);
                holder.mButton.setText(R.string.consumed_order_running);
                setCreateTime(holder, model, false);
                isClickable = false;
                break;
            default:
                HwLog.info(TAG, "Invalid order");
                holder.mButton.setEnabled(false);
                holder.mButton.setText(R.string.unknown_error);
                // setCreateTime is not called on this path, so the time line gets the error text
                // directly and a recycled row cannot keep an earlier time.
                holder.mTimed.setText(R.string.unknown_error);
                isClickable = false;
                break;
        }

        // Must run after the switch because it reads the isClickable value just computed for this
        // row.
        adaptButtonForInk(holder);

        AdaptAgingUtils.setViewDynamicTopMarginForAging(holder.mTitle.getContext(), holder.mTitle);

        AdaptAgingUtils.setViewDynamicBottomMarginForAging(holder.mButton.getContext(), holder.mButton);

        holder.mItemDivider.setVisibility(isShowDivider("ITEM", position) ? View.VISIBLE : View.GONE);
        roundBgShape(position, holder);
    }

    private void initItemHolder(int position, ItemHolder holder, ConsumedOrderInfo orderInfo) {
        holder.mTitle.setText(orderInfo.getOrderName());
        TextPaint textPaint = holder.mTitle.getPaint();
        // FILL_AND_STROKE with a 0.75 stroke width thickens the title glyphs slightly.
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth((float) 0.75);
        // getConsumed is read as seconds and converted to milliseconds for secToTime, e.g. 90
        // becomes 90000.
        String timeSummary = TimeUtils.secToTime(TimeUnit.SECONDS.toMillis(orderInfo.getConsumed()));
        holder.mSummary.setText(String.format(Locale.getDefault(), AppUtils.getString(R.string.consumed_order_consumed),
                timeSummary));
        // The position at bind time is stored on the button so onClick can find the order; each
        // rebind overwrites it.
        holder.mButton.setTag(R.id.position, position);
        holder.mButton.setOnClickListener(this);
    }

    private void adaptButtonForInk(ItemHolder holder) {
        if (InkDeviceUtils.isInkScreenDevice()) {
            holder.mItemDivider.setBackgroundColor(InkDeviceUtils.COLOR_BLACK_FOR_INK);
            InkDeviceUtils.makeTextInSubLayoutBlack(holder.mItem);
            if (isClickable) {
                holder.mButton.setTextColor(InkDeviceUtils.COLOR_BLACK_FOR_INK);
                holder.mButton.setBackgroundResource(R.drawable.account_button_ink_bg);
            } else {
                holder.mButton.setTextColor(AppUtils.getResources().getColor(R.color.convertingToTextButtonInk, null));
                holder.mButton.setBackgroundResource(R.drawable.consumed_button_ink_bg);
            }
        }
    }

    /**
     * 圆角背景
     *
     * @param position 位置
     * @param holder ViewHolder
     */
    private void roundBgShape(int position, ItemHolder holder) {
        // 类型 0 为列表项
        if (getItemType(position) != 0) {
            return;
        }

        // A position before the start or past the end of the list counts as type 1, i.e. not an
        // item, so edge rows get edge shapes.
        int preItemType = 1;
        if (position > 0) {
            preItemType = getItemType(position - 1);
        }

        int nextItemType = 1;
        if (position < getItemCount() - 1) {
            nextItemType = getItemType(position + 1);
        }

        // Item above but not below gives the bottom shape, items on both sides the center shape,
        // items on neither side the edit shape, and an item only below the top shape. E.g. with a
        // non-item at 0 and items at 1 to 3 ending the list, row 1 gets top, row 2 center and row
        // 3 bottom. Ink screens use the hwround_ variants.
        if (preItemType == 0) {
            if (nextItemType != 0) {
                if (InkDeviceUtils.isInkScreenDevice()) {
                    holder.mItem.setBackground(AppUtils.getApp().getDrawable(R.drawable.hwround_bottom_bg));
                } else {
                    holder.mItem.setBackground(AppUtils.getApp().getDrawable(R.drawable.round_bottom_bg));
                }
            } else {
                if (InkDeviceUtils.isInkScreenDevice()) {
                    holder.mItem.setBackground(AppUtils.getApp().getDrawable(R.drawable.hwround_center_bg));
                } else {
                    holder.mItem.setBackground(AppUtils.getApp().getDrawable(R.drawable.round_center_bg));
                }
            }
        } else {
            if (nextItemType != 0) {
                if (InkDeviceUtils.isInkScreenDevice()) {
                    holder.mItem.setBackground(AppUtils.getApp().getDrawable(R.drawable.hwround_edit_bg));
                } else {
                    holder.mItem.setBackground(AppUtils.getApp().getDrawable(R.drawable.round_edit_bg));
                }
            } else {
                if (InkDeviceUtils.isInkScreenDevice()) {
                    holder.mItem.setBackground(AppUtils.getApp().getDrawable(R.drawable.hwround_top_bg));
                } else {
                    holder.mItem.setBackground(AppUtils.getApp().getDrawable(R.drawable.round_top_bg));
                }

            }
        }
    }

    private void setCreateTime(ItemHolder holder, ConsumedOrderInfo orderInfo, boolean isCancel) {
        // Cancelled orders show the refund text in place of a creation time.
        if (isCancel) {
            holder.mTimed.setText(R.string.consumed_order_refund);
            return;
        }
        // getCreateTime is read as seconds; the long literal 1000L keeps the milliseconds product
        // in long arithmetic.
        String createTimeStr = TimeUtils.formatFileCreateTime(AppUtils.getApp(), 1000L * orderInfo.getCreateTime());
        holder.mTimed.setText(String.format(Locale.getDefault(), AppUtils.getString(R.string.consumed_order_create_time),
                createTimeStr));
    }

    @Override
    public void onClick(View view) {
        Object position = view.getTag(R.id.position);
        // Views without an integer position tag are ignored; getItem yields an optional value, so
        // a missing order or a null listener results in no callback.
        if (position instanceof Integer) {
            getItem((Integer) position).ifPresent(orderInfo -> {
                if (mListener != null) {
                    mListener.onItemClick(orderInfo);
                }
            });
        }
    }

    /**
     * Looks up each row's views once per holder, so binding repeats no findViewById calls.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mSummary;
        TextView mTimed;
        HwButton mButton;
        ImageView mItemDivider;
        LinearLayout mItem;

        ItemHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mSummary = itemView.findViewById(R.id.summary);
            mTimed = itemView.findViewById(R.id.time);
            mButton = itemView.findViewById(R.id.button);
            mItemDivider = itemView.findViewById(R.id.list_divider);
            mItem = itemView.findViewById(R.id.item);
        }
    }
}
