/*
 * Maps the whole reply body onto ConsumedOrderList, but only when the base parse found retCode 0.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.huawei.soundrecorder.model.bean.ConsumedOrderList;
import com.huawei.soundrecorder.util.GsonUtil;

public class OrderListResponseBean extends BaseResponseBean<ConsumedOrderList> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        if (isSuccess) {
            result = GsonUtil.gsonToBean(json, ConsumedOrderList.class);
        }
    }
}
