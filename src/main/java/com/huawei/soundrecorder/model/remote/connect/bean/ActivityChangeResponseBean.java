/*
 * Turns a server reply into an ActivityChangeInfo by mapping the whole JSON body onto that type,
 * but only once the base parse has found retCode 0.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.huawei.soundrecorder.model.bean.ActivityChangeInfo;
import com.huawei.soundrecorder.util.GsonUtil;

public class ActivityChangeResponseBean extends BaseResponseBean<ActivityChangeInfo> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        if(isSuccess){
            result = GsonUtil.gsonToBean(json, ActivityChangeInfo.class);
        }
    }
}
