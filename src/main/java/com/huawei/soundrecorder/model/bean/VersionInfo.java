/*
 * Holds the latest agreement version for an agreement type, country and branch as a Gson bean.
 * Only agreementType is renamed, to "agrType"; the other fields use their field names as JSON
 * keys.
 */
package com.huawei.soundrecorder.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 签署协议版本信息
 *
 */

public class VersionInfo {
    /**
     * agreement type
     */
    @SerializedName("agrType")
    private int agreementType;

    /**
     * country code
     */
    private String country;

    /**
     * branch id
     */
    private int branchId;

    /**
     * latest version
     */
    private int latestVersion;

    public int getAgreementType() {
        return agreementType;
    }

    public void setAgreementType(int agreementType) {
        this.agreementType = agreementType;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setLatestVersion(int latestVersion) {
        this.latestVersion = latestVersion;
    }
}
