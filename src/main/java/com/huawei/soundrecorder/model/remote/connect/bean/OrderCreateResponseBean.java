/*
 * On a successful reply, reads the nested consumedOrder object into a ConsumedOrderInfo. The body
 * is parsed into a tree a second time here, because the base class keeps no parsed tree.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.google.gson.JsonObject;
import com.huawei.soundrecorder.model.bean.ConsumedOrderInfo;
import com.huawei.soundrecorder.util.GsonUtil;

public class OrderCreateResponseBean extends BaseResponseBean<ConsumedOrderInfo> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        JsonObject jsonOb = GsonUtil.gsonToObject(json);
        if (jsonOb != null) {
            // A successful reply without consumedOrder leaves result null, and getResult returns
            // that null without an error.
            if (isSuccess && jsonOb.has("consumedOrder")) {
                result = GsonUtil.gsonToBean(jsonOb.getAsJsonObject("consumedOrder").toString(), ConsumedOrderInfo.class);
            }
        }
    }
}
