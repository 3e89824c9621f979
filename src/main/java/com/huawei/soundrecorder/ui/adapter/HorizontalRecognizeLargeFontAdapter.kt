/*
 * Large-font recognize adapter; it extends RecognizeProductAdapter directly, not
 * HorizontalRecognizeAdapter, and overrides only getItemLayout.
 */
package com.huawei.soundrecorder.ui.adapter

import com.huawei.soundrecorder.R
import com.huawei.soundrecorder.model.bean.ProductInfo

open class HorizontalRecognizeLargeFontAdapter(
    color: Int,
    listener: OnItemClickProductListener<ProductInfo?>
) : RecognizeProductAdapter(color, listener) {
    override fun getItemLayout(): Int {
        return R.layout.view_recognize_product_item_large_font
    }
}
