/*
 * Binds purchasable products into RecyclerView rows whose layout each subclass chooses through
 * getItemLayout. Items come from setData or mItems, and mPosition marks one selected row;
 * onBindViewHolder reads both to fill names, validity, label, prices and selection styling. Each
 * row stores its index as a view tag, which onClick reads back to pass the item and index to the
 * listener. The first three bound rows are reported to analytics at most once, as one batch.
 */
package com.huawei.soundrecorder.ui.adapter

import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.soundrecorder.util.AppUtils
import com.android.soundrecorder.util.RecorderUtils
import com.android.soundrecorder.util.TimeUtils
import com.huawei.soundrecorder.R
import com.huawei.soundrecorder.model.bean.ProductInfo
import com.huawei.soundrecorder.model.bean.ReportBean
import com.huawei.soundrecorder.util.GsonUtil
import com.huawei.soundrecorder.util.HiAnalyticsReporter
import java.text.DecimalFormat
import java.util.Locale

abstract class ProductListAdapter(
    private val color: Int,
    private val listener: OnItemClickProductListener<ProductInfo?>
) : RecyclerView.Adapter<ProductListAdapter.ItemHolder>(), View.OnClickListener {
    /**
     * Direct assignment, as in subclass constructors, does not notify; setData copies and
     * notifies.
     */
    open var mItems: List<ProductInfo> = emptyList()
    /**
     * Selected row index; starts at 0, so the first item is drawn selected by default.
     */
    private var mPosition = 0
    private val mReportProducts: MutableList<ReportBean> = ArrayList()
    /**
     * Prices are stored in hundredths: 990 becomes 9.90, and 5 becomes 0.05.
     */
    private val mDecimalFormat = DecimalFormat("#0.00")
    /**
     * Never set back to true, so later setData calls do not report again.
     */
    private var isFirstLoad = true
    /**
     * A null list is ignored and the current items stay shown.
     */
    fun setData(list: List<ProductInfo>?) {
        if (list != null) {
            mItems = ArrayList(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Only stores the index; the caller must notify the adapter for rows to restyle.
     */
    open fun setmPosition(position: Int) {
        mPosition = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            getItemLayout(), parent,
            false
        )
        return ItemHolder(itemView)
    }

    /**
     * Every ItemHolder lookup is nullable, so the layout may omit any child view.
     */
    abstract fun getItemLayout(): Int
    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onBindViewHolder(holder: ItemHolder, i: Int) {
        // The index tag lets one shared click listener, this adapter, know which row was tapped.
        holder.mItemView?.apply {
            setTag(R.id.position, i)
            setOnClickListener(this@ProductListAdapter)
        }
        val info = mItems[i]
        val reportBean = ReportBean(
            "user_activities",
            info.productId,
            info.productName
        )
        // Beans are gathered only on first load; when the third row binds, e.g. indexes 0 to 2,
        // all are sent as one JSON string and cleared. With fewer than three items nothing is
        // reported.
        if (isFirstLoad) mReportProducts.add(reportBean)
        if (mReportProducts.size >= 3 && isFirstLoad) {
            isFirstLoad = false
            HiAnalyticsReporter.reportShowProduct(
                GsonUtil.gsonString(
                    mReportProducts
                )
            )
            mReportProducts.clear()
        }
        holder.mName?.text = info.productName
        holder.mDiscountName?.text = mItems[i].packageName
        // Title shows only on the selected row with a nonempty label; otherwise it is hidden,
        // since recycled holders may still show it.
        if (!TextUtils.isEmpty(info.labelName) && mPosition == i) {
            holder.mTitle?.visibility = View.VISIBLE
            holder.mTitle?.text = info.labelName
        } else {
            holder.mTitle?.visibility = View.GONE
        }
        val validityUnit = info.properties.validityUnit
        val productValidity = info.properties.productValidity
        holder.mSummary?.text = String.format(
            Locale.getDefault(),
            AppUtils.getString(R.string.product_valid_time),
            TimeUtils.formatValidity(validityUnit, productValidity)
        )
        // priceType 2 means special offer and consumeType 2 free; setLabel lets free win.
        setLabel(
            holder.mLabel, info.properties.gift, info.priceType == 2,
            info.consumeType == 2
        )
        val productPrice = info.productPrice
        val productPriceStr = mDecimalFormat.format(
            productPrice.price * 1.0 / 100
        )
        var price = String.format(
            Locale.getDefault(), AppUtils.getString(R.string.product_price), productPriceStr
        )
        // Sizes only the character at index 1 of the price text to 9 dp; which character that is
        // depends on the product_price string.
        val ss = SpannableString(price)
        val fontSize2 = RecorderUtils.dip2px(9)
        ss.setSpan(
            AbsoluteSizeSpan(fontSize2), 1, 2,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        holder.mProductPrice?.text = ss
        // The crossed-out original price shows only above the current price: original 1990 against
        // 990 shows 19.90 crossed out and announces 9.90 as a special offer; otherwise it is
        // hidden.
        holder.mOriginalPrice?.apply {
            val originalPriceStr = if (productPrice.originalPrice > productPrice.price) {
                val originalPriceStr = mDecimalFormat.format(
                    productPrice.originalPrice * 1.0 / 100
                )
                holder.mOriginalPrice?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
                holder.mOriginalPrice?.text = String.format(
                    Locale.getDefault(),
                    AppUtils.getString(R.string.product_price),
                    originalPriceStr
                )
                holder.mProductPrice?.contentDescription = String.format(
                    Locale.getDefault(),
                    AppUtils.getString(R.string.accessibility_special_offers),
                    productPriceStr
                )
                holder.mOriginalPrice?.contentDescription = String.format(
                    Locale.getDefault(),
                    AppUtils.getString(R.string.accessibility_original_price),
                    originalPriceStr
                )
                View.VISIBLE
            } else {
                holder.mProductPrice?.contentDescription = String.format(
                    Locale.getDefault(),
                    AppUtils.getString(R.string.accessibility_product_price),
                    productPriceStr
                )
                holder.mOriginalPrice?.contentDescription = null
                View.GONE
            }
            // originalPriceStr here holds the chosen visibility constant, not a price.
            visibility = originalPriceStr
        }
        holder.mLine?.visibility = View.VISIBLE
        // Set to selectedAnnounce(false) on every bind so a recycled row does not keep the true
        // delegate set below.
        holder.mItemView.accessibilityDelegate = AppUtils.selectedAnnounce(false)
        if (mPosition == i) { //item获取焦点后朗读选中状态
            holder.mItemView.postDelayed(Runnable {
                // After 100 ms the holder may show another index or the selection may have moved;
                // then nothing is announced.
                if (holder.mItemView.getTag(R.id.position) != i || mPosition != i) return@Runnable
                holder.mItemView.accessibilityDelegate = AppUtils.selectedAnnounce(true)
                holder.mItemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }, 100)
            // Selected styling; the else branch restores defaults because holders are reused.
            holder.mNameLayout?.setBackgroundResource(R.drawable.package_pay_bg)
            holder.mProductPrice?.setTextColor(
                AppUtils.getApp().getColor(R.color.product_price_click)
            )
            holder.mDiscountName?.setTextColor(
                AppUtils.getApp().getColor(R.color.discount_name_click)
            )
            holder.mLine?.visibility = View.INVISIBLE
        } else {
            holder.mNameLayout?.setBackgroundResource(R.drawable.shape_account_product_bg)
            holder.mProductPrice?.setTextColor(
                AppUtils.getApp().getColor(R.color.product_price)
            )
            holder.mDiscountName?.setTextColor(
                AppUtils.getApp().getColor(R.color.product_price)
            )
        }
    }

    /**
     * Free wins; an empty or 0 gift shows special-offer text when isSpecial, else hides the label;
     * any other gift fills present_coins.
     */
    private fun setLabel(view: TextView?, gift: String, isSpecial: Boolean, isFree: Boolean) {
        if (isFree) {
            view?.visibility = View.VISIBLE
            view?.text = AppUtils.getString(R.string.free_text)
            return
        }
        if (gift == "" || gift == "0") {
            if (isSpecial) {
                view?.visibility = View.VISIBLE
                view?.text = AppUtils.getString(R.string.special_offers)
                return
            }
            view?.visibility = View.GONE
            return
        }
        view?.visibility = View.VISIBLE
        view?.text = String.format(AppUtils.getString(R.string.present_coins), gift)
    }

    override fun onClick(v: View) {
        val tag = v.getTag(R.id.position)
        // A missing or non-Int tag is ignored; the index is looked up in the current mItems.
        if (tag is Int) listener.onItemClick(mItems[tag], tag)
    }

    companion object

    /**
     * Finds each child once per holder instead of on every bind.
     */
    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mItemView: View = itemView as View
        val mName: TextView? = itemView.findViewById(R.id.name)
        val mSummary: TextView? = itemView.findViewById(R.id.summary)
        val mProductPrice: TextView? = itemView.findViewById(R.id.product_price)
        val mOriginalPrice: TextView? = itemView.findViewById(R.id.original_price)
        val mLabel: TextView? = itemView.findViewById(R.id.label)
        val mTitle: TextView? = itemView.findViewById(R.id.title)
        val mNameLayout: LinearLayout? = itemView.findViewById(R.id.name_layout)
        val mDiscountName: TextView? = itemView.findViewById(R.id.discount_name)
        val mLine: View? = itemView.findViewById(R.id.line)
    }
}
