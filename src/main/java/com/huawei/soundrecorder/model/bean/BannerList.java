/*
 * Returns its own list, which starts empty rather than null.
 */
package com.huawei.soundrecorder.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner列表
 */
public class BannerList {
    private List<BannerInfo> bannerList = new ArrayList<>();

    public List<BannerInfo> getBannerList() {
        return bannerList;
    }
}
