/*
 * Binds purchase and recharge records into a list built by TextHeaderAdapter, which calls
 * onCreateItemViewHolder for item rows and fillValues for each bound position. fillValues writes
 * the product name, the purchase or obtain time, an optional gift-coins line, a validity line
 * chosen by status and the price. It then applies aging margins, divider visibility, ink-screen
 * colours and a rounded background picked from the types of the neighbouring rows. No click
 * handling is registered here.
 */
package com.huawei.soundrecorder.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.bean.RechargeInfo;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.InkDeviceUtils;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 购买列表适配器
 */
public class PurchaseListAdapter extends TextHeaderAdapter<RechargeInfo> {
    private static final String TAG = "PurchaseListAdapter";

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        View view;
        Context context = parent.getContext();
        // The large-font layout is used when aging adaptation applies; both layouts must contain
        // every id that ItemHolder looks up.
        if (AdaptAgingUtils.isNeedSuitableForAging(context)) {
            view = LayoutInflater.from(context).inflate(R.layout.view_purchase_list_item_large_font, parent,
                    false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_purchase_list_item, parent, false);
        }
        view.setFocusableInTouchMode(true);
        return new ItemHolder(view);
    }

    @Override
    protected void fillValues(int position, RecyclerView.ViewHolder viewHolder, RechargeInfo model) {
        // Holders of other types and null models are skipped.
        if (!(viewHolder instanceof ItemHolder) || model == null) {
            return;
        }
        ItemHolder holder = (ItemHolder) viewHolder;
        holder.mTitle.setText(model.getProductName());

        TextPaint textPaint = holder.mTitle.getPaint();
        // FILL_AND_STROKE with a 0.75 stroke width thickens the title glyphs; the price text gets
        // the same treatment further down.
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth((float) 0.75);

        // getCreateTime goes straight to formatDateTime, which expects milliseconds; the flags
        // produce a numeric date with the year and a 24-hour time.
        String createTime = DateUtils.formatDateTime(AppUtils.getApp(), model.getCreateTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_NUMERIC_DATE);
        // Free products get the obtain-time label, all others the buy-time label.
        holder.mSummary.setText(String.format(Locale.getDefault(), AppUtils.getString(model.isFreeType() ?
                R.string.product_obtain_time : R.string.product_buy_time), createTime));

        // The coins line is shown only for a non-empty gift and hidden otherwise, so a recycled
        // row never keeps an earlier gift.
        if (!TextUtils.isEmpty(model.getGift())) {
            holder.mGiveCoins.setVisibility(View.VISIBLE);
            holder.mGiveCoins.setText(String.format(Locale.getDefault(), AppUtils.getString(R.string.obtained_coins),
                    model.getGift()));
        } else {
            holder.mGiveCoins.setVisibility(View.GONE);
        }


        // Normal orders show their expiry time, unfinished ones the not-finished text, and every
        // other status the refund text.
        if (model.isNormalStatus()) {
            String validTime = DateUtils.formatDateTime(AppUtils.getApp(), model.getProductExpired(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_NUMERIC_DATE);
            HwLog.info(TAG, "validTime:" + validTime);
            holder.mProductValid.setText(String.format(Locale.getDefault(), AppUtils.getString(R.string.product_valid),
                    validTime));
        } else if (model.isUnFinishedStatus()) {
            holder.mProductValid.setText(R.string.product_not_finish);
        } else {
            holder.mProductValid.setText(R.string.product_refund);
        }
        // getPrice is read in hundredths and shown with two decimals, e.g. 1999 becomes 19.99 and
        // 5 becomes 0.05; multiplying by 1.0 forces floating-point division.
        String price = new DecimalFormat("#0.00").format(model.getPrice() * 1.0 / 100);
        holder.mProductPrice.setText(String.format(Locale.getDefault(), AppUtils.getString(R.string.product_price),
                price));

        TextPaint priceTextPaint = holder.mProductPrice.getPaint();
        priceTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        priceTextPaint.setStrokeWidth((float) 0.75);

        AdaptAgingUtils.setViewDynamicTopMarginForAging(holder.mTitle.getContext(), holder.mTitle);

        // The bottom aging margin goes on the coins view when a gift is shown and on the price
        // view otherwise, matching the visibility set above.
        View priceOrGiveCoinsView =
                TextUtils.isEmpty(model.getGift()) ? holder.mProductPrice :
                        holder.mGiveCoins;
        AdaptAgingUtils.setViewDynamicBottomMarginForAging(priceOrGiveCoinsView.getContext(), priceOrGiveCoinsView);

        holder.mItemDivider.setVisibility(isShowDivider("ITEM", position) ? View.VISIBLE : View.GONE);

        // On ink screens the divider and all text inside the item layout are drawn in ink black.
        if (InkDeviceUtils.isInkScreenDevice()) {
            holder.mItemDivider.setBackgroundColor(InkDeviceUtils.COLOR_BLACK_FOR_INK);
            InkDeviceUtils.makeTextInSubLayoutBlack(holder.mItem);
        }
        roundBgShape(position, holder);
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
        // A position before the start or past the end counts as type 1, i.e. not an item.
        int preItemType = 1;
        if (position > 0) {
            preItemType = getItemType(position - 1);
        }
        int nextItemType = 1;
        if (position < getItemCount() - 1) {
            nextItemType = getItemType(position + 1);
        }

        // Item above only gives the bottom shape, both sides the center shape, neither side the
        // edit shape, and below only the top shape. Ink screens use the hwround_ drawables.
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

    /**
     * Looks up each row's views once per holder.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mSummary;
        TextView mProductValid;
        TextView mProductPrice;
        ImageView mItemDivider;
        TextView mGiveCoins;
        LinearLayout mItem;

        ItemHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mSummary = itemView.findViewById(R.id.summary);
            mProductValid = itemView.findViewById(R.id.product_valid);
            mProductPrice = itemView.findViewById(R.id.product_price);
            mItemDivider = itemView.findViewById(R.id.list_divider);
            mGiveCoins = itemView.findViewById(R.id.give_coins_text);
            mItem = itemView.findViewById(R.id.item);
        }
    }
}
