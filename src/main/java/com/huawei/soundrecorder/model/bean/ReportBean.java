/*
 * One content_list entry of an analytics report; the SerializedName annotations give the
 * snake_case JSON keys Gson uses for each field.
 */
package com.huawei.soundrecorder.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 打点上报content_list中的一项
 */
public class ReportBean {
    @SerializedName("module_type")
    private String moduleType;

    @SerializedName("content_id")
    private String contentId;

    @SerializedName("content_pos")
    private String contentPos;

    @SerializedName("content_name")
    private String contentName;

    /**
     * Leaves every field null, to be filled through the two setters.
     */
    public ReportBean() {
    }

    public ReportBean(String moduleType, String contentId, String contentName) {
        this.moduleType = moduleType;
        this.contentId = contentId;
        this.contentName = contentName;
    }

    /**
     * Delegates to the three-argument constructor, then sets contentPos; built with the shorter
     * constructor, contentPos stays null.
     */
    public ReportBean(String moduleType, String contentId, String contentPos, String contentName) {
        this(moduleType, contentId, contentName);
        this.contentPos = contentPos;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}
