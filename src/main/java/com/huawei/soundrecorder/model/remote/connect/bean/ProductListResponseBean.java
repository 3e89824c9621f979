/*
 * Maps the whole reply body onto ProductList, but only once the base parse has set isSuccess from
 * retCode 0.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.huawei.soundrecorder.model.bean.ProductList;
import com.huawei.soundrecorder.util.GsonUtil;

public class ProductListResponseBean extends BaseResponseBean<ProductList> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        if (isSuccess) {
            result = GsonUtil.gsonToBean(json, ProductList.class);
        }
    }
}
