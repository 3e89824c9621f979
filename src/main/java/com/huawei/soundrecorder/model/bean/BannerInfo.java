/*
 * Exposes only getters and has no setters or constructor, so its fields can be set only by
 * reflection, and any field missing from the input stays null.
 */
package com.huawei.soundrecorder.model.bean;

/**
 * Banner或悬浮广告：标题、图片地址和点击跳转地址
 */
public class BannerInfo {
    private String title;
    private String titleLevel1;
    private String titleLevel2;
    /**
     * 图片地址
     */
    private String url;
    /**
     * 点击后跳转的地址（网页、ProductListActivity或本包内的Activity类名）
     */
    private String redirectUrl;

    public String getTitle() {
        return title;
    }

    public String getTitleLevel1() {
        return titleLevel1;
    }

    public String getTitleLevel2() {
        return titleLevel2;
    }

    public String getUrl() {
        return url;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
