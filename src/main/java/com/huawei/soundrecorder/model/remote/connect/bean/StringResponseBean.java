/*
 * Returns the signString value of a successful reply as a plain String. If the key is missing, the
 * result is null even on success.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.google.gson.JsonObject;
import com.huawei.soundrecorder.util.GsonUtil;

public class StringResponseBean extends BaseResponseBean<String> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        JsonObject jsonOb = GsonUtil.gsonToObject(json);
        if (jsonOb != null) {
            if (isSuccess && jsonOb.has("signString")) {
                result = jsonOb.get("signString").getAsString();
            }
        }
    }
}
