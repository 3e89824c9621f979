/*
 * Bundles what a long recognition needs on the worker thread: MLRemoteAftEngine.longRecognize
 * fills it with the uri string, a generated task id and the setting, then sends it as the obj of a
 * message whose what is 2.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftSetting;

public class LongContent {
    private String uri;
    private String taskId;
    private MLRemoteAftSetting setting;

    /**
     * Leaves every field null; the setters fill them one by one.
     */
    public LongContent() {
    }

    public LongContent(String uri, String taskId, MLRemoteAftSetting setting) {
        this.uri = uri;
        this.taskId = taskId;
        this.setting = setting;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public MLRemoteAftSetting getSetting() {
        return setting;
    }

    public void setSetting(MLRemoteAftSetting setting) {
        this.setting = setting;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
