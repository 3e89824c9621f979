/*
 * Maps the whole reply body onto ConfirmInfo, but only after the base parse has found retCode 0
 * and set isSuccess.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.huawei.soundrecorder.model.bean.ConfirmInfo;
import com.huawei.soundrecorder.util.GsonUtil;

public class ConfirmResultResponseBean extends BaseResponseBean<ConfirmInfo> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        if (isSuccess) {
            result = GsonUtil.gsonToBean(json, ConfirmInfo.class);
        }
    }
}
