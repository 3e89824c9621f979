/*
 * Accepts a reply as a PurchaseList only when both status codes agree on success, mapping the
 * whole body on success.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.google.gson.JsonObject;
import com.huawei.soundrecorder.model.bean.PurchaseList;
import com.huawei.soundrecorder.util.GsonUtil;

public class PurchasesResponseBean extends BaseResponseBean<PurchaseList> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        JsonObject jsonOb = GsonUtil.gsonToObject(json);
        if (jsonOb != null) {
            // responseCode is read only when retCode was already 0. So retCode 0 with responseCode
            // 7 fails, while retCode 4 with responseCode 0 still fails because responseCode keeps
            // 4.
            if (isSuccess && jsonOb.has("responseCode")) {
                responseCode = jsonOb.get("responseCode").getAsInt();
            }
            isSuccess = (responseCode == 0);
            if (isSuccess) {
                result = GsonUtil.gsonToBean(json, PurchaseList.class);
            }
        }
    }
}
