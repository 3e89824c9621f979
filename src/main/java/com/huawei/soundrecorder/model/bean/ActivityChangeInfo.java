/*
 * Holds one mutable refresh timestamp for an activity change, read and written through a single
 * getter and setter pair.
 */
package com.huawei.soundrecorder.model.bean;

/**
 * Activity变化信息
 *
 */
public class ActivityChangeInfo {

    /**
     * 刷新时间
     *
     */
    private long refreshTime;

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }
}
