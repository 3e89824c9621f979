/*
 * Stores three string attributes of a recording or note file state: module type, content id and
 * count. They can be set through the three-argument constructor or the setters.
 */
package com.huawei.soundrecorder.model.bean;

/**
 * 录音笔记文件状态
 *
 */
public class FileStateBean {
    /**
     * moduleType 模块（Share分享 Store存储/backupRecoder备份录音 backupFiles备份笔记 recordingscan扫描）
     *
     */
    private String moduleType;
    /**
     * contentId 模块ID
     */
    private String contentId;
    /**
     * nums 数量
     */
    private String nums;

    public FileStateBean() {
        // Delegates with all three values null, so every getter returns null until a setter
        // assigns a value.
        this(null, null, null);
    }

    public FileStateBean(String moduleType, String contentId, String nums) {
        this.moduleType = moduleType;
        this.contentId = contentId;
        this.nums = nums;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * The count is kept as a String, so any numeric use has to parse it first.
     */
    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }
}
