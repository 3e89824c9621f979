/*
 * Request payload holding a statement version, an agreement version, an agree type and a
 * last-confirmation timestamp, each with a plain getter and setter. Every field starts at zero
 * until set.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

public class ConfirmResultUpdateBean extends BaseRequestBean {
    private int statementVersion;
    private int agreementVersion;
    /**
     * Kept as a bare int; this class puts no range check on it, so any value a caller sets is
     * stored as is.
     */
    private int agreeType;

    /**
     * Held as a long, so millisecond-scale values fit without overflow.
     */
    private long lastConfirmTimestamp;

    public int getStatementVersion() {
        return statementVersion;
    }

    public void setStatementVersion(int statementVersion) {
        this.statementVersion = statementVersion;
    }

    public int getAgreementVersion() {
        return agreementVersion;
    }

    public void setAgreementVersion(int agreementVersion) {
        this.agreementVersion = agreementVersion;
    }

    public int getAgreeType() {
        return agreeType;
    }

    public void setAgreeType(int agreeType) {
        this.agreeType = agreeType;
    }

    public long getLastConfirmTimestamp() {
        return lastConfirmTimestamp;
    }

    public void setLastConfirmTimestamp(long lastConfirmTimestamp) {
        this.lastConfirmTimestamp = lastConfirmTimestamp;
    }
}
