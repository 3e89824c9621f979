/*
 * Reads the integer signStatus out of a successful reply. A successful reply without that key
 * makes getResult return null.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.google.gson.JsonObject;
import com.huawei.soundrecorder.util.GsonUtil;

public class ProtocolResponseBean extends BaseResponseBean<Integer> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        JsonObject jsonOb = GsonUtil.gsonToObject(json);
        if (jsonOb != null) {
            if (isSuccess && jsonOb.has("signStatus")) {
                result = jsonOb.get("signStatus").getAsInt();
            }
        }
    }
}
