/*
 * Holds a user's signing status for one agreement type, country, branch and language as a
 * Gson-mapped bean. Beside the signed version and sign time it carries the latest version, the
 * needSign flag and a content tag from the same record. Only agreementType is renamed, to
 * "agrType"; every other field keeps its own name as the JSON key. The class does no checks or
 * derivation, so nothing here relates version, latestVersion and needSign.
 */
package com.huawei.soundrecorder.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 用户签署状态
 *
 */

public class UserSignatureStatus {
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
     * language type
     */
    private String language;

    /**
     * signature version
     */
    private int version;

    /**
     * signature time
     */
    private long signTime;

    /**
     * whether to agree
     */
    private boolean isAgree;

    /**
     * latest version
     */
    private int latestVersion;

    /**
     * whether to re-sign
     */
    private boolean needSign;

    /**
     * agree content
     */
    private String contentTag;

    /**
     * Holds the value read from or written to the JSON key "agrType".
     */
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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getSignTime() {
        return signTime;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public boolean isAgree() {
        return isAgree;
    }

    /**
     * Gson maps the field named isAgree, so the serialized key stays "isAgree" even though the
     * accessors are named isAgree/setAgree.
     */
    public void setAgree(boolean agree) {
        isAgree = agree;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(int latestVersion) {
        this.latestVersion = latestVersion;
    }

    public boolean isNeedSign() {
        return needSign;
    }

    public void setNeedSign(boolean needSign) {
        this.needSign = needSign;
    }

    public String getContentTag() {
        return contentTag;
    }

    /**
     * The value is stored as given, null included.
     */
    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }
}
