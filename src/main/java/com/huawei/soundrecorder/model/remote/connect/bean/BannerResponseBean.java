package com.huawei.soundrecorder.model.remote.connect.bean;

import com.huawei.soundrecorder.model.bean.BannerList;
import com.huawei.soundrecorder.util.GsonUtil;

/**
 * Maps the whole JSON body onto BannerList once the base parse has set isSuccess, so a failed
 * reply never gets a BannerList built from it.
 */
public class BannerResponseBean extends BaseResponseBean<BannerList> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        if (isSuccess) {
            result = GsonUtil.gsonToBean(json, BannerList.class);
        }
    }
}
