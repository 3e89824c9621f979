/*
 * Maps the whole reply body onto RechargeList, but only after the base parse has found retCode 0.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.huawei.soundrecorder.model.bean.RechargeList;
import com.huawei.soundrecorder.util.GsonUtil;

public class RechargeHistoryResponseBean extends BaseResponseBean<RechargeList> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        if (isSuccess) {
            result = GsonUtil.gsonToBean(json, RechargeList.class);
        }
    }
}
