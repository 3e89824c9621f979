/*
 * Request body for a privacy signature query. Gson writes the agreement list under the key agrInfo
 * and the version flag under obtainVersion, so renaming the Java fields does not change the JSON.
 */
package com.huawei.soundrecorder.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私信息查询请求数据类
 *
 */
public class PrivacyQueryRequest {
    /**
     * 协议签名信息查询列表
     *
     */
    @SerializedName("agrInfo")
    private List<AgreementInfo> agreementInfoList = new ArrayList<>(16);

    /**
     * 是否需要获取协议版本号
     *
     */
    @SerializedName("obtainVersion")

    private boolean isObtainVersion;

    public List<AgreementInfo> getAgreementInfoList() {
        return agreementInfoList;
    }

    public void setAgreementInfoList(List<AgreementInfo> agreementInfoList) {
        this.agreementInfoList = agreementInfoList;
    }

    public boolean isObtainVersion() {
        return isObtainVersion;
    }

    /**
     * The flag defaults to false, so obtainVersion is serialized as false unless this setter is
     * called with true.
     */
    public void setObtainVersion(boolean obtainVersion) {
        isObtainVersion = obtainVersion;
    }
}
