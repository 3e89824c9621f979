/*
 * Extracts the productInfo object from a successful reply as a ProductInfo, parsing the body again
 * because the base class keeps no JSON tree.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.google.gson.JsonObject;
import com.huawei.soundrecorder.model.bean.ProductInfo;
import com.huawei.soundrecorder.util.GsonUtil;

public class ProductDetailResponseBean extends BaseResponseBean<ProductInfo> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        JsonObject jsonOb = GsonUtil.gsonToObject(json);
        if (jsonOb != null) {
            // With no productInfo key, a successful reply still yields a null result.
            if (isSuccess && jsonOb.has("productInfo")) {
                result = GsonUtil.gsonToBean(jsonOb.getAsJsonObject("productInfo").toString(), ProductInfo.class);
            }
        }
    }
}
