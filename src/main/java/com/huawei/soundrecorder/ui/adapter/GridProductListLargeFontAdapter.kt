/*
 * Grid adapter with the large-font row layout; it extends GridProductListAdapter and changes only
 * getItemLayout.
 */
package com.huawei.soundrecorder.ui.adapter

import com.huawei.soundrecorder.R
import com.huawei.soundrecorder.model.bean.ProductInfo

class GridProductListLargeFontAdapter(
    color: Int,
    listener: OnItemClickProductListener<ProductInfo?>
) : GridProductListAdapter(color, listener) {

    constructor(
        products: List<ProductInfo>,
        color: Int,
        listener: OnItemClickProductListener<ProductInfo?>
    ) : this(color, listener) {
        // Sets mItems directly without notifying, unlike setData, so the list is in place before
        // the first bind.
        mItems = ArrayList(products)
    }

    override fun getItemLayout(): Int {
        return R.layout.view_product_list_item_large_font
    }
}
