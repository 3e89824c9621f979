/*
 * Holds one agreement-signing record as a Gson-mapped bean. The agreement type travels under the
 * JSON key "agrType", and every other field maps by its own field name. The setters and getters
 * only store and return values.
 */
package com.huawei.soundrecorder.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 签名信息
 *
 */

public class SignatureInfo {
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
     * whether to agree
     */
    private boolean isAgree;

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

    public boolean isAgree() {
        return isAgree;
    }

    /**
     * Gson reads and writes the field directly, so the JSON key is "isAgree", whatever the
     * accessor names say.
     */
    public void setAgree(boolean agree) {
        isAgree = agree;
    }
}
