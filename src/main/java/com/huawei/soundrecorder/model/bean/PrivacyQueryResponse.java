/*
 * Response of a privacy signature query, holding an error code and message, a growUpSignIndication
 * value, the per-agreement signature states and the agreement version list. Both lists start empty
 * on a new object, and the setters store whatever reference they are given.
 */
package com.huawei.soundrecorder.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私信息查询响应数据类
 *
 */
public class PrivacyQueryResponse {
    private int errorCode;
    private String errorMessage;

    private int growUpSignIndication;
    /**
     * 用户协议签名状态
     *
     */
    @SerializedName("signInfo")
    private List<UserSignatureStatus> userSignatureStatusList = new ArrayList<>();
    /**
     * 协议版本信息
     *
     */
    private List<VersionInfo> versionInfo = new ArrayList<>();

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getGrowUpSignIndication() {
        return growUpSignIndication;
    }

    public void setGrowUpSignIndication(int growUpSignIndication) {
        this.growUpSignIndication = growUpSignIndication;
    }

    /**
     * Gson fills this list from the JSON key signInfo, not from the field name.
     */
    public List<UserSignatureStatus> getUserSignatureStatusList() {
        return userSignatureStatusList;
    }

    public void setUserSignatureStatusList(
        List<UserSignatureStatus> userSignatureStatusList) {
        this.userSignatureStatusList = userSignatureStatusList;
    }

    /**
     * The accessor pair is named VersionInfoList, but the field is versionInfo. Gson matches the
     * field name, so the JSON key stays versionInfo.
     */
    public List<VersionInfo> getVersionInfoList() {
        return versionInfo;
    }

    public void setVersionInfoList(List<VersionInfo> versionInfoList) {
        this.versionInfo = versionInfoList;
    }
}
