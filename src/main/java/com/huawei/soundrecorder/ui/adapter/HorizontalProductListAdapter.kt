/*
 * Horizontally scrolling row of packages; it keeps all ProductListAdapter binding and supplies
 * only its layout.
 */
package com.huawei.soundrecorder.ui.adapter

import com.huawei.soundrecorder.R
import com.huawei.soundrecorder.model.bean.ProductInfo

/** 套餐横着滚动的那一行 */
open class HorizontalProductListAdapter(
    color: Int,
    listener: OnItemClickProductListener<ProductInfo?>
) : ProductListAdapter(color, listener) {

    override fun getItemLayout(): Int {
        return R.layout.view_account_product_item
    }
}
