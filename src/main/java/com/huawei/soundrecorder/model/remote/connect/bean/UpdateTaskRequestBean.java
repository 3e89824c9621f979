/*
 * Transcription task update request adding orderId, udid and taskId strings to the base requestId
 * and uid, each serialized only when set.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

/**
 * 转写任务更新请求
 */
public class UpdateTaskRequestBean extends BaseRequestBean {
    private String orderId;
    private String udid;
    private String taskId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
