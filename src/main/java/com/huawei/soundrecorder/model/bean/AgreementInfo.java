/*
 * A write-only holder with setters but no getters, so its values are read only through Gson, which
 * writes agreementType under the key agrType.
 */
package com.huawei.soundrecorder.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 协议查询请求中的一项：协议类型、国家和分支
 */
public class AgreementInfo {
    @SerializedName("agrType")
    private int agreementType;

    private String country;

    private int branchId;

    public void setAgreementType(int agreementType) {
        this.agreementType = agreementType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }
}
