/*
 * Maps the whole reply body onto RemainList, but only when the base parse has set isSuccess from
 * retCode 0.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.huawei.soundrecorder.model.bean.RemainList;
import com.huawei.soundrecorder.util.GsonUtil;

public class RemainListResponseBean extends BaseResponseBean<RemainList> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        if (isSuccess) {
            result = GsonUtil.gsonToBean(json, RemainList.class);
        }
    }
}
