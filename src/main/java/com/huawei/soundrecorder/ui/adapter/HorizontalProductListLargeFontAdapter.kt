/*
 * Large-font horizontal package row: it extends HorizontalProductListAdapter and changes only the
 * inflated item layout.
 */
package com.huawei.soundrecorder.ui.adapter

import com.huawei.soundrecorder.R
import com.huawei.soundrecorder.model.bean.ProductInfo

// 套餐按钮 大字体
class HorizontalProductListLargeFontAdapter(
    color: Int,
    listener: OnItemClickProductListener<ProductInfo?>
) : HorizontalProductListAdapter(color, listener) {

    override fun getItemLayout(): Int {
        return R.layout.view_account_product_item_large_font
    }
}
