/*
 * Carries the statement and agreement version numbers a user confirmed, the way the confirmation
 * was made and when it last happened. These are plain mutable fields with no validation and no
 * derived values.
 */
package com.huawei.soundrecorder.model.bean;

/**
 * 协议信息
 *
 */
public class ConfirmInfo {
    /**
     * Both version fields stay 0 until set, and the class itself never compares them with
     * anything.
     */
    private int statementVersion;
    private int agreementVersion;
    /**
     * 确认方式
     *
     */
    private int agreeType;
    /**
     * 最近一次确认的时间戳
     *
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
