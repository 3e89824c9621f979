/*
 * Product list adapter that keeps all ProductListAdapter binding and only sets which layout is
 * inflated.
 */
package com.huawei.soundrecorder.ui.adapter

import com.huawei.soundrecorder.R
import com.huawei.soundrecorder.model.bean.ProductInfo

open class GridProductListAdapter(color: Int, listener: OnItemClickProductListener<ProductInfo?>) :
    ProductListAdapter(color, listener) {

    constructor(
        products: List<ProductInfo>,
        color: Int,
        listener: OnItemClickProductListener<ProductInfo?>
    ) : this(color, listener) {
        // Copies the caller's list, so later edits to it do not change the shown items.
        mItems = ArrayList(products)
    }

    override fun getItemLayout(): Int {
        return R.layout.view_product_list_item
    }
}
