/*
 * Binds a list of ProductInfo entries to card rows whose layout a subclass supplies through
 * getItemLayout, and tracks one selected row. setData replaces the list and rebinds.
 * onBindViewHolder fills in the title, validity, package name and prices, and highlights the row
 * at mPosition. A row click goes through onClick, which acts only when at least a second has
 * passed since the previous click. It then tells the listener, moves the selection and rebinds
 * every row. While isFirstLoad holds, binds also collect report entries, which are sent once.
 */
package com.huawei.soundrecorder.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.android.soundrecorder.util.AppUtils
import com.android.soundrecorder.util.RecorderUtils
import com.android.soundrecorder.util.TimeUtils
import com.huawei.soundrecorder.R
import com.huawei.soundrecorder.model.bean.ProductInfo
import com.huawei.soundrecorder.model.bean.ProductPrice
import com.huawei.soundrecorder.model.bean.ReportBean
import com.huawei.soundrecorder.util.GsonUtil
import com.huawei.soundrecorder.util.HiAnalyticsReporter
import com.huawei.soundrecorder.util.InkDeviceUtils
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Locale

abstract class RecognizeProductAdapter(
    private val color: Int,
    private val listener: OnItemClickProductListener<ProductInfo?>
) : RecyclerView.Adapter<RecognizeProductAdapter.ItemHolder>(), View.OnClickListener {
    /**
     * Time in milliseconds of the last isFastClick call. It starts at 0, so the first click always
     * passes.
     */
    private var sLastClickTime = 0L
    var mItems: List<ProductInfo> = emptyList()

    private val mReportProducts = mutableListOf<ReportBean>()

    // 保留两位小数
    private val mDecimalFormat = DecimalFormat("#0.00")

    private var isFirstLoad = true

    /**
     * Index of the selected row. -1 means none, so no row is highlighted or shows its label until
     * a click.
     */
    private var mPosition = -1

    @SuppressLint("NotfiDataSetChanged")
    fun setData(items: List<ProductInfo>?) {
        // A null list is ignored and the current rows stay. Otherwise the list is copied, so later
        // changes to the caller's list do not reach the adapter.
        val data = items ?: return
        mItems = ArrayList(data)
        notifyDataSetChanged()
    }

    /**
     * Views the holder looks up by id may be missing from this layout. Any missing view stays null
     * and binding skips it.
     */
    @LayoutRes
    abstract fun getItemLayout(): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(getItemLayout(), parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val parentItem = holder.mParentItem
        parentItem?.let {
            // The tag is set before the bounds check, so even a row that is not filled still
            // reports its index on click.
            it.setTag(R.id.position, position)
            it.setOnClickListener(this)
        }
        // Guards against a position outside mItems, such as position 3 with three items. In that
        // case the row keeps its old content.
        if ((position + 1 > mItems.size) || position < 0) {
            return
        }
        val item = mItems[position]
        setProductInfoData(item, holder, position)
        val productPrice = item.productPrice
        setProductPriceData(productPrice, holder)

        // Only the row at mPosition gets the highlight colour. Every other row is reset to
        // transparent, because a recycled view may still carry it.
        if (mPosition == position) {
            holder.rRlProductSelectBg?.setBackgroundColor(
                AppUtils.getApp().getColor(R.color.recognize_product_select_bg)
            )
        } else {
            holder.rRlProductSelectBg?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun setProductPriceData(productPrice: ProductPrice, holder: ItemHolder) {
        // Price is held in hundredths: 1999 becomes 19.99 and 500 becomes 5.00.
        val productProcessPrice = mDecimalFormat.format((productPrice.price) / 100.0)
        val formatProcessPrice = String.format(
            Locale.getDefault(),
            AppUtils.getString(R.string.product_price),
            productProcessPrice
        )
        val sp = SpannableString(formatProcessPrice)
        // Only the character at index 1 of the formatted text gets the smaller size. The text
        // needs at least two characters, or setSpan throws.
        sp.setSpan(AbsoluteSizeSpan(RecorderUtils.dip2px(9)), 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        holder.mProductPrice?.text = sp

        holder.mOriginalPrice?.let { textView ->
            if (productPrice.originalPrice > productPrice.price) {
                val originalPrice = mDecimalFormat.format((productPrice.originalPrice) / 100.0)
                // The strike flag is never cleared. A recycled view that reaches the else branch
                // is hidden, so the flag does not show.
                holder.mOriginalPrice?.paint?.let { it.flags = it.flags or STRIKE_THRU_TEXT_FLAG }

                holder.mOriginalPrice?.text = String.format(
                    Locale.getDefault(),
                    AppUtils.getString(R.string.product_price),
                    originalPrice
                )
                holder.mProductPrice?.contentDescription = String.format(
                    Locale.getDefault(),
                    AppUtils.getString(R.string.accessibility_special_offers),
                    productProcessPrice
                )
                holder.mOriginalPrice?.contentDescription = String.format(
                    Locale.getDefault(),
                    AppUtils.getString(R.string.accessibility_original_price),
                    originalPrice
                )
                textView.visibility = View.VISIBLE
            } else {
                holder.mProductPrice?.contentDescription = String.format(
                    Locale.getDefault(),
                    AppUtils.getString(R.string.accessibility_product_price),
                    productProcessPrice
                )
                holder.mOriginalPrice?.contentDescription = null
                textView.visibility = View.GONE
            }
        }
    }

    private fun setProductInfoData(item: ProductInfo, holder: ItemHolder, position: Int) {
        // Until the first report, every bind adds an entry, including rebinds of the same row. The
        // list is sent once, when it first reaches three entries, and then cleared.
        if (isFirstLoad) mReportProducts.add(
            ReportBean(
                "user_activities",
                item.productId,
                item.productName
            )
        )
        if (mReportProducts.size >= 3 && isFirstLoad) {
            isFirstLoad = false
            HiAnalyticsReporter.reportProductMessage(GsonUtil.gsonString(mReportProducts))
            mReportProducts.clear()
        }

        holder.mCard?.setClickAnimationEnable(false)

        // On ink-screen devices the card, row and label switch to ink backgrounds, and the label
        // is nudged by margins.
        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.makeTextInSubLayoutBlack(holder.mCard)
            holder.mCard?.setBackgroundResource(R.drawable.hwlistdrawable_card_ink_bg)
            holder.mParentItem?.setBackgroundResource(R.drawable.hwlistdrawable_no_duration_card_ink_bg)
            holder.mLabel?.setBackgroundResource(R.drawable.hwlabel_card_ink_bg)

            val marginLayoutParams = holder.mLabel?.layoutParams as? ViewGroup.MarginLayoutParams
            marginLayoutParams?.let {
                // These are raw pixel values, not scaled by screen density.
                it.topMargin = 2
                it.rightMargin = 2
                holder.mLabel?.layoutParams = it
            }
        }

        holder.mTitle?.text = item.productName

        val validityUnit = item.properties.validityUnit
        val productValidity = item.properties.productValidity

        holder.mSummary?.text = String.format(
            Locale.getDefault(),
            AppUtils.getString(R.string.product_valid_time),
            TimeUtils.formatValidity(validityUnit, productValidity)
        )
        // The label shows only on the selected row, and only when labelName is not empty. Every
        // other row hides it.
        if (!TextUtils.isEmpty(item.labelName) && mPosition == position) {
            holder.mLabel?.visibility = View.VISIBLE
            holder.mLabel?.text = item.labelName
        } else {
            holder.mLabel?.visibility = View.GONE
        }

        holder.mTvProductType?.text = item.packageName
    }

    override fun onClick(view: View) {
        val position = view.getTag(R.id.position)
        // Acts only when the tag is an Int and the previous click was at least a second earlier.
        if (position is Int && isFastClick()) {
            listener.onItemClick(mItems[position], position)
            mPosition = position
            // A full rebind is needed so the old selection loses its highlight and label and the
            // new one gains them.
            notifyDataSetChanged()
        }
    }

    /**
     * Returns true when at least 1000 ms have passed since the previous call. Every call, even a
     * rejected one, restarts the window, so taps every 500 ms are all refused after the first.
     */
    fun isFastClick(): Boolean {
        val time = System.currentTimeMillis()
        val timeSpace = time - sLastClickTime
        sLastClickTime = time
        return timeSpace >= 1000
    }

    /**
     * Looks up each view once per inflated row. Fields stay null for ids the subclass layout
     * lacks.
     */
    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mItemView: View
        val mCard: HwAdvancedCardView?
        val mTitle: TextView?
        val mSummary: TextView?

        val mProductPrice: TextView?

        val mOriginalPrice: TextView?

        val mLabel: TextView?

        val mTvProductType: TextView?

        val mParentItem: RelativeLayout?
        val rRlProductSelectBg: RelativeLayout?

        init {
            this.mItemView = itemView
            mCard = itemView.findViewById(R.id.card)
            mTitle = itemView.findViewById(R.id.name)
            mSummary = itemView.findViewById(R.id.summary)

            mProductPrice = itemView.findViewById(R.id.product_price)
            mOriginalPrice = itemView.findViewById(R.id.original_price)

            mLabel = itemView.findViewById(R.id.label)
            mTvProductType = itemView.findViewById(R.id.tv_product_type)

            mParentItem = itemView.findViewById(R.id.item)

            rRlProductSelectBg = itemView.findViewById(R.id.rl_product_select_bg)
        }
    }

    companion object
}
