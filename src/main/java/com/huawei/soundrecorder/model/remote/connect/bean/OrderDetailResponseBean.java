/*
 * Reads the consumedOrder object out of a successful reply into a ConsumedOrderInfo, re-parsing
 * the body because the base parse keeps only the code and message.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.google.gson.JsonObject;
import com.huawei.soundrecorder.model.bean.ConsumedOrderInfo;
import com.huawei.soundrecorder.util.GsonUtil;

public class OrderDetailResponseBean extends BaseResponseBean<ConsumedOrderInfo> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        JsonObject jsonOb = GsonUtil.gsonToObject(json);
        if (jsonOb != null) {
            // If the key is absent, result stays null even though the reply counts as a success.
            if (isSuccess && jsonOb.has("consumedOrder")) {
                result = GsonUtil.gsonToBean(jsonOb.getAsJsonObject("consumedOrder").toString(), ConsumedOrderInfo.class);
            }
        }
    }
}
