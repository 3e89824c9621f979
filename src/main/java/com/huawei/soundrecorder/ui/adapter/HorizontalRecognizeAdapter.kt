/*
 * Recognize-product adapter that passes color and listener to RecognizeProductAdapter and
 * overrides getItemLayout.
 */
package com.huawei.soundrecorder.ui.adapter

import com.huawei.soundrecorder.R
import com.huawei.soundrecorder.model.bean.ProductInfo

open class HorizontalRecognizeAdapter(
    color: Int,
    listener: OnItemClickProductListener<ProductInfo?>
) : RecognizeProductAdapter(color, listener) {
    override fun getItemLayout(): Int {
        return R.layout.view_recognize_product_item
    }
}
